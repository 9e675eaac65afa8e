/*
 * Tests the recommendation summary, its detail lists and the reward page, each under Robolectric
 * on seeded server data. Every test acts as DR1 and first adds a driver who registers today naming
 * DR1's phone, so the today, month and total counts each gain one. It then starts a screen and
 * polls with until(), because the screens load their data asynchronously. The reward test checks
 * in order the HTML the page loaded, the cash it added, the share intent and that a second visit
 * adds nothing.
 */
package com.cyvonia.kzwlg.driverclient.myrecommend;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.OldScreensSteps.*;
import static com.cyvonia.kzwlg.driverclient.OldScreensSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.SharedAwardActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Recommendation: the summary of the drivers and enterprises a driver
 * recommended, their details by period, and the reward page that shares and takes the reward.
 * The seed: 李明 (dr0002) named 张建国's phone when he registered in 2025, and so did 杭州远航 in 2024.
 */
@RunWith(DriverTestRunner.class)
public class RecommendTest {

	/** Another driver registers today naming 张建国's phone; verified means identity state 2. */
	private static void registersToday(String name, String phone, int identitystate) throws Exception {
		// createtime is the current time, so the new driver counts in every period that includes
		// today.
		add("drivers", new JSONObject().put("name", name).put("telephone", phone).put("recommender", "13800000001")
				.put("createtime", System.currentTimeMillis()).put("identitystate", identitystate));
	}

	@Test
	public void summaryCountsThePeriodsAndOpensTheDetails() throws Exception {
		as(DR1);
		registersToday("王强", "13800000101", 2);
		final Activity sum = start(intent(MyRecommondActivity.class));
		// The wait is on the driver total because the counts arrive after the screen starts. A
		// total of 2 is the seeded driver plus today's one. Today and month are 1 each, since only
		// the new driver is from today. The one recommended enterprise is outside the year period,
		// so its year count is 0.
		assertTrue(until(() -> "2".equals(textOf(sum, R.id.tv_driver_total))));
		assertEquals("1", textOf(sum, R.id.tv_driver_today));
		assertEquals("1", textOf(sum, R.id.tv_driver_month));
		assertEquals("1", textOf(sum, R.id.tv_enterprise_total));
		assertEquals("0", textOf(sum, R.id.tv_enterprise_year));

		// open() clicks the view and returns the activity that click started.
		final Activity drivers = open(sum.findViewById(R.id.tv_driver_total));
		assertTrue(drivers instanceof RecommendDetailsActivity);
		assertEquals("推荐司机", textOf(drivers, R.id.txt_title));
		// Both the seeded recommendation and today's one must be listed, so the wait is on the
		// seeded name and the new driver is checked by phone.
		assertTrue(until(() -> text(drivers, "李明") != null));
		assertNotNull(text(drivers, "13800000101"));
		// a day header on the first row of each day, with the year for earlier years
		assertNotNull(text(drivers, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(1765000000000L)));

		// The enterprise today count is 0, so this detail list has nothing to load and shows its
		// error layout.
		final Activity enterprises = open(sum.findViewById(R.id.tv_enterprise_today));
		assertEquals("本日推荐企业", textOf(enterprises, R.id.txt_title));
		assertTrue(until(() -> shown(enterprises.findViewById(R.id.layout_error))));
	}

	@Test
	public void detailsShowOneDayHeaderPerDay() throws Exception {
		as(DR1);
		registersToday("王强", "13800000101", 2);
		registersToday("赵刚", "13800000102", 0);
		// The details screen is started directly with the type and datetype extras it reads,
		// instead of through the summary.
		final Activity month = start(intent(RecommendDetailsActivity.class).putExtra("type", 1).putExtra("datetype", 2));
		assertTrue(until(() -> text(month, "赵刚") != null && text(month, "王强") != null));
		View first = rowOf(text(month, "赵刚"));
		View second = rowOf(text(month, "王强"));
		// Both drivers registered today, so they share one day and exactly one of their two rows
		// shows the header. Counting shown headers keeps the check independent of which row is
		// listed first.
		assertEquals(1, (shown(first.findViewById(R.id.time_line)) ? 1 : 0) + (shown(second.findViewById(R.id.time_line)) ? 1 : 0));
	}

	@Test
	public void rewardPageTakesTheRewardAndShares() throws Exception {
		as(DR1);
		registersToday("王强", "13800000101", 2);
		final Activity award = start(intent(SharedAwardActivity.class));
		final WebView web = (WebView) award.findViewById(R.id.webView);
		// The page loads asynchronously, so the test waits until the WebView has a URL and then
		// fetches that URL itself to read the HTML.
		assertTrue(until(() -> shadowOf(web).getLastLoadedUrl() != null));
		String page = read(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("本次领取奖励20元"));
		// The stored cash already includes the 20 taken when the page opened.
		assertEquals(1300.5, record("drivers", "dr0001").getDouble("cash"), 0.001);

		// the page's share link opens the share sheet; a text message carries the invitation
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sjyz://share");
		// The intercepted share link opened the share dialog; tapping its SMS entry starts the
		// SENDTO intent checked next.
		dialog().findViewById(R.id.smsLayout).performClick();
		Intent sms = startedIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("推荐人填写13800000001"));
		assertTrue(sms.getStringExtra("sms_body").endsWith("/files/driverclient-1.0.apk"));
		dialog().dismiss();

		// startedBy gives the class of the component the list entry starts, written relative to
		// the app package.
		assertEquals(".myrecommend.MyRecommondActivity", startedBy(award.findViewById(R.id.lv_myrecommend)));
		// taken once: opening again adds nothing
		start(intent(SharedAwardActivity.class));
		// After the second visit the cash is still 1300.5, so the reward is credited only once.
		assertEquals(1300.5, record("drivers", "dr0001").getDouble("cash"), 0.001);
	}

	/**
	 * Reads the whole response body as UTF-8; the finally block closes the stream even when
	 * reading throws.
	 */
	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
