/*
 * Tests which image the splash screen shows and how long it waits before the main screen. One test
 * writes no configuration. The other test saves a JSON array of image entries under "key" in the
 * splash properties file. Each entry points at a PNG written with its own width, so the width of
 * the bitmap shown identifies the chosen entry. Timing is checked with AppHarness.next: it returns
 * nothing just before the display time and the main screen shortly after.
 */
package com.cyvonia.kzwlg.driverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The splash: its own image for 3 s, or the configured start image inside its window for its time. */
@RunWith(DriverTestRunner.class)
public class StartSplashTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.useServer();
		AppHarness.setLocation(30.2741, 120.1551);
	}

	@Test
	public void ownImageForThreeSecondsThenTheGuestsMainScreen() throws Exception {
		Activity splash = AppHarness.launch();
		assertTrue(splash instanceof LoadActivity);
		// 37 is the width of the configured image in the other test, so any other width means no
		// configured image was used.
		assertTrue(shownWidth(splash) != 37);
		assertNull(AppHarness.next(2900, 0));
		assertTrue(AppHarness.next(300, 3000) instanceof SJYZActivity);
	}

	@Test
	public void newestImageInsideItsWindowShowsForItsDisplayTime() throws Exception {
		long now = System.currentTimeMillis();
		// Two entries are valid now (versions 1 and 3). One starts in an hour and one ended an
		// hour ago. Version 3 is expected to win, with a width of 37 and 5 seconds on screen.
		JSONArray key = new JSONArray()
				.put(entry(1, now - 60000, now + 60000, 2, image("old.sjyz", 20)))
				.put(entry(3, now - 60000, now + 60000, 5, image("new.sjyz", 37)))
				.put(entry(9, now + 3600000, now + 7200000, 2, image("later.sjyz", 50)))
				.put(entry(8, now - 7200000, now - 3600000, 2, image("ended.sjyz", 60)));
		new PropertiesConfig(AppHarness.app(), "JQSJYZ_splashscreen.properties").saveProperty("key", key.toString());

		Activity splash = AppHarness.launch();
		assertEquals(37, shownWidth(splash));
		// A 4900 ms wait without a new screen covers the 5 s display time of the chosen entry, not
		// the default 3 s.
		assertNull(AppHarness.next(4900, 0));
		assertTrue(AppHarness.next(300, 3000) instanceof SJYZActivity);
	}

	/**
	 * fid is derived from the version, so version 3 gives "f3".
	 */
	static JSONObject entry(long version, long start, long end, int displaytime, String path) throws Exception {
		return new JSONObject().put("fid", "f" + version).put("version", version).put("starttime", start)
				.put("endtime", end).put("displaytime", displaytime).put("imagepath", path);
	}

	private static String image(String name, int width) throws Exception {
		File file = new File(AppHarness.app().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// The height is always 53; only the width varies, since the width is what shownWidth
		// reports.
		out.write(StartSteps.png(width, 53));
		out.close();
		return file.getPath();
	}

	/** The width of the bitmap the splash shows. */
	static int shownWidth(Activity splash) {
		Drawable shown = ((ImageView) splash.findViewById(R.id.img_splash)).getDrawable();
		// Any drawable that is not a bitmap gives -1, so it can never equal a configured width.
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : -1;
	}
}
