/*
 * Single-method contract: a call to show() asks the implementer to display an ad.
 */
package com.game.common.ads;

public interface AdDisplayer{
	void show();
}
