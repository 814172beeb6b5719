// Stand-in for the Facebook Android SDK's CallbackManager (com.facebook, not served here): the
// login and the dialogs register here, by request code, the callback that hears how their window
// ended; the activity passes its activity results on to onActivityResult. The stand-in's login and
// dialog windows are opened with open(): each answers on the main looper, and its answer goes to
// the activity's onActivityResult, as Android hands an activity the result of one it started.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Here this is a final class. The SDK's CallbackManager is an interface with only
 * onActivityResult, whose Factory.create returns its own implementation; register and open exist
 * only here.
 */
public final class CallbackManager {
	/** the answer's extra holding why a window failed */
	public static final String ERROR = "error";

	/** What a login or dialog window does while open: it fills in its answer and gives its result code. */
	public interface Window {
		int answer (Intent data);
	}

	/** What a login or dialog makes of its window's answer when it succeeded. */
	public interface Answer<RESULT> {
		RESULT read (Intent data);
	}

	public static final class Factory {
		public static CallbackManager create () {
			return new CallbackManager();
		}
	}

	private interface Receiver {
		void onActivityResult (int resultCode, Intent data);
	}

	private final Map<Integer, Receiver> receivers = new HashMap<Integer, Receiver>();

	/** Registers callback, in place of the one before, for the answers of the windows opened with requestCode. */
	public <RESULT> void register (int requestCode, final FacebookCallback<RESULT> callback, final Answer<RESULT> answer) {
		receivers.put(requestCode, new Receiver() {
			@Override
			public void onActivityResult (int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED)
					callback.onCancel();
				else if (data.hasExtra(ERROR))
					callback.onError(new FacebookException(data.getStringExtra(ERROR)));
				else
					callback.onSuccess(answer.read(data));
			}
		});
	}

	/** @return false when nothing here waits for requestCode */
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		Receiver receiver = receivers.get(requestCode);
		if (receiver == null) return false;
		receiver.onActivityResult(resultCode, data);
		return true;
	}

	/** Opens a window from activity; its answer comes back to activity with requestCode. */
	public static void open (final Activity activity, final int requestCode, final Window window) {
		// The answer comes from posting to the main looper and calling the activity's
		// onActivityResult by reflection. The SDK instead starts its own FacebookActivity for a
		// result and Android hands that result back.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run () {
				Intent data = new Intent();
				int resultCode = window.answer(data);
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
						Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (InvocationTargetException e) {
					// what the activity's onActivityResult threw
					if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
					if (e.getCause() instanceof Error) throw (Error)e.getCause();
					throw new IllegalStateException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot deliver the activity result", e);
				}
			}
		});
	}
}
