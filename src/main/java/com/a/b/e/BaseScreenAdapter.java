package com.a.b.e;

/** Basic screen state that disposes its screen when released.
 *
 * @see ScreenManager */
public abstract class BaseScreenAdapter implements ScreenState {
	@Override
	public final void onLoaded(ScreenLifecycle screen) {
		// onLoaded always disposes the screen and dispose does nothing; both are final, so
		// subclasses supply only createScreen.
		screen.dispose();
	}

	@Override
	public final void dispose() {
	}
}
