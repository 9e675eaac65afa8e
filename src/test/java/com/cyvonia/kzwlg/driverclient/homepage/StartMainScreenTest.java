/*
 * Drives the main screen as a bound driver and checks each tab against the server's data, then
 * checks the home banner for a verified and an unverified driver. Each test binds a driver and
 * launches the app. It then reads the shown tab through tab(), which pumps and asks the activity
 * group's LocalActivityManager for its current child. setUp gives every test the server and a
 * fixed location. It also resets the home page's static banner flag, because a static field keeps
 * its value between tests run in one process.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import static com.cyvonia.kzwlg.driverclient.AppHarness.launchAndWait;
import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.AppHarness.until;
import static com.cyvonia.kzwlg.driverclient.StartSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.StartSteps;
import com.cyvonia.kzwlg.driverclient.homepage.adapter.ImagePagerAdapter;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.UploadIdPicActivity;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.view.bannerview.ViewFlow;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The main screen: its three tabs with the driver's data, and the home banner. */
@RunWith(DriverTestRunner.class)
public class StartMainScreenTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.useServer();
		AppHarness.setLocation(30.2741, 120.1551);
		// a new process: the home page loads its banner again
		HomeActivity.needUpdataBanner = true;
	}

	@Test
	public void threeTabsShowTheDriversHomeMeAndDiscover() throws Exception {
		AppHarness.bindDevice(StartSteps.DRIVER1);
		// The cast expects the launch of a bound device to end on the main tab group.
		SJYZActivity main = (SJYZActivity) launchAndWait();
		final Activity home = tab(main);
		assertTrue(home instanceof HomeActivity);
		// what the server gives for the home page: the balance and the current waybill
		JSONObject info = StartSteps.ask("/servlets/dr/homepage/info", StartSteps.DRIVER1, new JSONObject());
		final JSONObject waybill = info.getJSONObject("waybill");
		// The expected text is built the way the app builds it, with Helper.formatFreight on the
		// seeded balance 1280.5. until() retries because the home data arrives asynchronously.
		assertTrue(until(() -> textOf(home, R.id.tv_wallet_memo).equals("余额" + Helper.formatFreight(1280.5, true))));
		// The waybill block must be visible, and its fields are compared with the same reply
		// fetched directly from the home-page endpoint.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_waybill).getVisibility());
		assertEquals(waybill.getString("startcity"), textOf(home, R.id.tv_from));
		assertEquals(waybill.getString("endcity"), textOf(home, R.id.tv_to));
		assertEquals(waybill.getString("goodsdes"), textOf(home, R.id.tv_info));
		assertEquals(waybill.getString("enname"), textOf(home, R.id.tv_company));
		// in transport: "arrived", else to load: "start"
		assertEquals(waybill.getInt("state") == 12 ? "运达" : "起运", textOf(home, R.id.btn_submit));

		click(main, R.id.img_me);
		final Activity me = tab(main);
		assertTrue(me instanceof MeActivity);
		// until waits for the Me tab's own request; the other fields are read once the name has
		// arrived.
		assertTrue(until(() -> textOf(me, R.id.tv_name).equals("张建国")));
		assertEquals("13800000001", textOf(me, R.id.tv_phone));
		// identity and vehicle verified: the plate instead of a state icon
		assertEquals("浙A12345", textOf(me, R.id.tv_plano));
		// For a verified driver the vehicle state icon is hidden and the plate text is shown in
		// its place.
		assertEquals(View.GONE, me.findViewById(R.id.iv_vehicleAuthState).getVisibility());

		click(main, R.id.img_discover);
		Activity discover = tab(main);
		assertTrue(discover instanceof DiscoverActivity);
		for (int id : new int[] { R.id.rl_nearbyGarden, R.id.rl_insurance, R.id.rl_notice, R.id.rl_MyOilCard }) {
			assertEquals(View.VISIBLE, discover.findViewById(id).getVisibility());
		}

		click(main, R.id.img_homepage);
		// Going back to the home tab must return the same activity instance, not a new one, and
		// its window must still be attached.
		assertSame(home, tab(main));
		assertTrue(home.getWindow().getDecorView().getParent() != null);
	}

	@Test
	public void bannerShowsTheServersPicturesOnceDownloaded() throws Exception {
		AppHarness.bindDevice(StartSteps.DRIVER1);
		SJYZActivity main = (SJYZActivity) launchAndWait();
		Activity home = tab(main);
		final ImagePagerAdapter banner = (ImagePagerAdapter) ((ViewFlow) home.findViewById(R.id.viewflow)).getAdapter();
		// the built-in picture first, then the server's two, each shown from its downloaded file
		assertTrue(until(() -> banner.getItem(2).getLocalUri() != null
				&& banner.getItem(2).getLocalUri().getPath().endsWith("loopplaypic_banner-02.png.txt")));
		// Item 2 is waited for first; once it has a local file, item 1's downloaded file is
		// compared by length with the bytes the server stores.
		File first = new File(banner.getItem(1).getLocalUri().getPath());
		assertEquals(AppHarness.server().store().file("banner-01.png").length, first.length());
		// Item 0 is the packaged picture, addressed by an android.resource URI rather than a
		// downloaded file.
		assertTrue(banner.getItem(0).getLocalUri().toString().startsWith("android.resource://"));
	}

	@Test
	public void unverifiedDriverSeesTheNeedVerificationBanner() throws Exception {
		AppHarness.bindDevice(StartSteps.DRIVER2);
		SJYZActivity main = (SJYZActivity) launchAndWait();
		Activity home = tab(main);
		ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		ImagePagerAdapter banner = (ImagePagerAdapter) flow.getAdapter();
		// An unverified driver gets a single banner item whose link is HomeActivity.NEEDAUTH_URL
		// instead of the server's pictures.
		assertEquals(1, banner.getCount());
		assertEquals(HomeActivity.NEEDAUTH_URL, banner.getItem(0).getLinkUrl());
		// its click opens the identity verification
		banner.getView(0, null, flow).performClick();
		// The started intent is read from the application's queue of started activities.
		Intent started = shadowOf(AppHarness.app()).getNextStartedActivity();
		assertEquals(UploadIdPicActivity.class.getName(), started.getComponent().getClassName());
	}

	/** The tab the main screen shows, once its view is in place. */
	static Activity tab(SJYZActivity main) throws Exception {
		// Pumping first lets pending tab switches and loads run before the current child is read.
		AppHarness.pump(300, 0, null);
		return main.getLocalActivityManager().getCurrentActivity();
	}
}
