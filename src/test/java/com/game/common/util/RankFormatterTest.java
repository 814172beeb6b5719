/*
 * Checks RankFormatter.format: 1, 2, 3 and 21 take st, nd and rd, while 11, 12, 13 and 112 take th
 * whatever their last digit.
 */
package com.game.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rank shown on the leaderboard and in its shared text. */
public class RankFormatterTest {
	@Test
	public void ranksTakeTheirEnglishSuffix () {
		assertEquals("1st", RankFormatter.format(1));
		assertEquals("2nd", RankFormatter.format(2));
		assertEquals("3rd", RankFormatter.format(3));
		assertEquals("11th", RankFormatter.format(11));
		assertEquals("12th", RankFormatter.format(12));
		assertEquals("13th", RankFormatter.format(13));
		assertEquals("21st", RankFormatter.format(21));
		assertEquals("112th", RankFormatter.format(112));
	}
}
