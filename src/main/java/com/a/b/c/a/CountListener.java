package com.a.b.c.a;

/** the method to call when reaching a count of some number */
interface CountListener {
	/** called when a count is reached
	 * @param count the current count
	 */
	void onCount(int count);
}
