/*
 * A lazily created singleton that pads single digits with a leading zero.
 */
package com.game.engine.format;

/**
 * Formats whole numbers with at least two digits, as the hundredths after a decimal point: 5 reads
 * "05", 42 reads "42".
 */
public final class NumberFormatter {
	private static NumberFormatter instance;

	public static NumberFormatter getInstance() {
		// The instance is made on first use and not guarded, so this is meant for one thread.
		if (instance == null) {
			instance = new NumberFormatter();
		}
		return instance;
	}

	public String format(int value) {
		// Values from 0 to 9 gain a "0": 7 gives "07", while 10 and above print as they are.
		return value < 10 ? "0" + value : Integer.toString(value);
	}
}
