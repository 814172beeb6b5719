/*
 * A SocialClient that also receives Android activity results with their request code, result code
 * and intent.
 */
package com.game.common.services;

import android.content.Intent;

public interface ActivityResultListener extends SocialClient{
	void onActivityResult(int requestCode, int responseCode, Intent intent);
}
