package com.game.core.util;

import com.badlogic.gdx.math.MathUtils;

public final class TimeUtils {
	/**
	 * Rounds the given scaled score to the nearest multiple of 133257 and adds the value of {@code MathUtils.randomSign()}.
	 */
	public static long alignToInterval (long scaledScore) {
		// For example, 300000 becomes 2 * 133257 = 266514, and then MathUtils.randomSign() is added.
		return Math.round(scaledScore / 133257d) * 133257L + MathUtils.randomSign();
	}
}
