/*
 * Changes only the class-loader configuration; everything else about running the test is
 * RobolectricTestRunner's.
 */
package com.game.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * A Robolectric runner for tests that open the game's window. LWJGL is left to the JVM's own class
 * loader: its natives load once per JVM, and a second Robolectric sandbox that loaded them again
 * would fail with "already loaded in another classloader".
 */
public class WindowTestRunner extends RobolectricTestRunner {
	public WindowTestRunner (Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig (FrameworkMethod method) {
		// Starts from Robolectric's own configuration for this method and adds the org.lwjgl.
		// exclusion, so packages it already excludes stay excluded.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
			.doNotAcquirePackage("org.lwjgl.")
			.build();
	}
}
