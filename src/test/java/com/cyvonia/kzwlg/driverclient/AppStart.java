package com.cyvonia.kzwlg.driverclient;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app (not a test: mvn test leaves it out):
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the server stand-in, points the app at it, launches the launcher activity (LoadActivity),
 * runs the main looper until the splash has handed over, prints each screen that shows and saves
 * target/screen.png. A fresh install starts as a guest; -Dstart.identity=ID starts as a device bound
 * to a driver (the seed's "identities").
 */
@RunWith(DriverTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHarness.useServer();
		// the phone has a GPS fix (杭州), which the location stand-in reads
		AppHarness.setLocation(30.2741, 120.1551);
		String identity = System.getProperty("start.identity", "");
		if (identity.length() > 0) {
			AppHarness.bindDevice(identity);
		}
		Activity splash = AppHarness.launch();
		AppHarness.printScreen(splash);
		// the splash shows for 3 s of app time, then logs in or opens the main screen
		Activity shown = AppHarness.next(10000, 10000);
		if (shown == null) {
			throw new AssertionError("the splash did not hand over");
		}
		AppHarness.settle();
		AppHarness.printScreen(shown);
		AppHarness.screenshot(shown, "target/screen.png");
	}
}
