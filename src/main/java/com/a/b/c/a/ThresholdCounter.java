package com.a.b.c.a;

final class ThresholdCounter {
	/** the number that count plus offset must reach before the listener is called */
	int threshold;
	/** the callback to notify when the threshold is reached */
	CountListener listener;
	/** a starting count number, or "offset" value */
	int offset;
	/** the current internal count */
	private int count;

	public final void increment() {
		count++;
		checkThreshold();
	}

	final void checkThreshold() {
		// Fires on every check once reached, not just the first. E.g. threshold 5 and offset 2
		// call back at counts 3, 4, 5 and so on, passing count without the offset.
		if (count + offset >= threshold) {
			if (listener != null) {
				listener.onCount(count);
			}
		}
	}
}
