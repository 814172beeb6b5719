package com.a.b.e;

/** Basic screen state that disposes its screen when released.
 *
 * @see ScreenManager */
public abstract class BaseScreenAdapter implements ScreenState {
	@Override
	public final void release(ScreenLifecycle screen) {
		// Release always disposes the screen and activate does nothing; both are final, so
		// subclasses supply only getScreen.
		screen.dispose();
	}

	@Override
	public final void activate() {
	}
}
