package com.cyvonia.kzwlg.driverclient;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every Robolectric test and of the start. android-all carries legacy copies of
 * some org.apache.http classes that would shadow httpclient 4.5's inside the sandbox; the package
 * is handed to the class path instead, where httpcore and httpclient come before android-all.
 */
public class DriverTestRunner extends RobolectricTestRunner {
	public DriverTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.build();
	}
}
