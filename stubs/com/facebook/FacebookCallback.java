// Stand-in for the Facebook Android SDK's FacebookCallback (com.facebook, not served here): told how
// a login or dialog ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess (RESULT result);

	void onCancel ();

	void onError (FacebookException error);
}
