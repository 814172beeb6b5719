package com.a.b.c.a;

final class ThresholdCounter {
	/** the number that count plus errorCount must reach before the listener is called */
	int threshold;
	/** the callback to notify when the threshold is reached */
	CountListener listener;
	/** failed items, which count toward the threshold but are not passed to the listener */
	int errorCount;
	/** the current internal count */
	private int count;

	public final void increment() {
		count++;
		checkThreshold();
	}

	final void checkThreshold() {
		// Fires on every check once reached, not just the first. E.g. threshold 5 and errorCount 2
		// call back at counts 3, 4, 5 and so on, passing count without the errors.
		if (count + errorCount >= threshold) {
			if (listener != null) {
				listener.onCount(count);
			}
		}
	}
}
