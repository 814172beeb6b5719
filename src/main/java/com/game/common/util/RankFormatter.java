/*
 * Appends an English ordinal suffix to a whole number.
 */
package com.game.common.util;

public final class RankFormatter {
	/**
	 * The rank with its English suffix: 1st, 2nd, 3rd, 4th ... 11th, 12th, 13th ... 21st, 112th.
	 */
	public static String format (int rank) {
		int lastTwo = rank % 100;
		// The teens come first: 112 gives lastTwo 12, so "112th" rather than "112nd"; 21 gives 21,
		// falls through, and 21 % 10 = 1 gives "21st".
		if (lastTwo >= 11 && lastTwo <= 13) {
			return rank + "th";
		}
		switch (rank % 10) {
		case 1:
			return rank + "st";
		case 2:
			return rank + "nd";
		case 3:
			return rank + "rd";
		default:
			return rank + "th";
		}
	}
}
