/*
 * Drives the car source, route, violation query, web page, avatar, plate, car length, photo and
 * detail screens through one job each, starting each screen with the extras its code reads. The
 * tests act as a user would: they pick regions with pick, hand results back with back, then check
 * the screen. Where a job writes data, they also check the matching collection in the server's
 * store, read with list. Server replies and newly started screens arrive asynchronously, so those
 * waits go through until or AppHarness.next.
 */
package com.cyvonia.kzwlg.driverclient.more;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.more.OldMoreSteps.*;
import static com.cyvonia.kzwlg.driverclient.more.OldMoreSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.StartSteps;
import com.cyvonia.kzwlg.driverclient.homepage.ShowWebPageActivity;
import com.cyvonia.kzwlg.driverclient.more.carsource.CarSourceListActivity;
import com.cyvonia.kzwlg.driverclient.more.carsource.ReportCarSourceActivity;
import com.cyvonia.kzwlg.driverclient.more.carsource.SelectionTimeActivity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.IllegalQueryActivity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.QueryResultActivity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.SelectXzqhActivity;
import com.cyvonia.kzwlg.driverclient.more.myroute.AddRouteActivity;
import com.cyvonia.kzwlg.driverclient.more.myroute.MyRouteListActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * One test per job of the other versions' screens: car source, routes, violation
 * query, started with what their code reads, against the server stand-in.
 */
@RunWith(DriverTestRunner.class)
public class OldMoreJobsTest {

	@Test
	public void carSourceIsReportedListedAndDeleted() throws Exception {
		// The report starts at a district and ends at a whole city, and the stored start and end
		// codes asserted below come from these two picks.
		Activity report = screen(DR1, intent(ReportCarSourceActivity.class));
		Activity xzqh = open(report, R.id.startlayout);
		pick(xzqh, "浙江省", "杭州市", "西湖区");
		back(report, xzqh);
		xzqh = open(report, R.id.endlayout);
		pick(xzqh, "江苏省", "苏州市", "全市");
		back(report, xzqh);
		Activity time = open(report, R.id.startTimelayout);
		assertTrue(time instanceof SelectionTimeActivity);
		ListView days = (ListView) time.findViewById(R.id.lv);
		// Row 1 of the day list is the next day, which shows as 明天 and is stored as a departure
		// about 86400000 ms after submit.
		days.performItemClick(rowView(days, 1), 1, 1);
		back(report, time);
		assertEquals("明天", textOf(report, R.id.tv_startTime));
		// Tapping the return row ticks the checkbox, which is stored as isreturntrip.
		report.findViewById(R.id.returnLayout).performClick();
		assertTrue(((CheckBox) report.findViewById(R.id.checkbox)).isChecked());

		// Taken before submit, so the stored departure can be checked as one day later with up to
		// a minute of slack.
		long before = System.currentTimeMillis();
		report.findViewById(R.id.btn_submit).performClick();
		Activity list = AppHarness.next(500, 8000);
		assertTrue(list instanceof CarSourceListActivity);
		assertEquals("上报成功", toast());
		JSONArray stored = list("carsources", "driver", "dr0001");
		// The seed's one car source plus the new one in store order, which puts the new one at
		// index 1.
		assertEquals(2, stored.length());
		JSONObject added = stored.getJSONObject(1);
		assertEquals("330106", added.getString("startcitycode"));
		assertEquals("320500", added.getString("endcitycode"));
		assertTrue(added.getBoolean("isreturntrip"));
		assertTrue(Math.abs(added.getLong("departtime") - before - 86400000L) < 60000);

		final ListView rows = (ListView) list.findViewById(R.id.listview);
		assertTrue(until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4));
		// the list's header, the newest first, then the seed's, then the footer
		assertEquals("杭州市西湖区", textOf(rowView(rows, 1), R.id.tv_from));
		assertEquals("苏州市", textOf(rowView(rows, 1), R.id.tv_to));
		// Row 2 is the seed's report, so after deleting it the only stored record left must be the
		// new one, hence the recid comparison.
		clickAndConfirm(rowView(rows, 2).findViewById(R.id.deleteLayout));
		assertTrue(until(() -> rows.getAdapter().getCount() == 3));
		stored = list("carsources", "driver", "dr0001");
		assertEquals(1, stored.length());
		assertEquals(added.getString("recid"), stored.getJSONObject(0).getString("recid"));
	}

	@Test
	public void routesAreListedSwitchedAddedAndDeleted() throws Exception {
		final Activity routes = screen(DR1, intent(MyRouteListActivity.class));
		final ListView rows = (ListView) routes.findViewById(R.id.rl_myroute);
		// DR1 starts with a single route and with the listen switch on.
		assertTrue(until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
		assertEquals("杭州市", textOf(rowView(rows, 0), R.id.tv_start_place));
		assertEquals("上海市", textOf(rowView(rows, 0), R.id.tv_end_place));
		SlipButton tts = (SlipButton) routes.findViewById(R.id.slipButton);
		assertTrue(tts.getStatus());
		// Turning the switch off has to write routetts false into DR1's driver record, not just
		// change the screen.
		tts.performClick();
		assertTrue(toastIs("已关闭听单"));
		assertFalse(list("drivers", "recid", "dr0001").getJSONObject(0).getBoolean("routetts"));

		Activity add = open(routes, R.id.rl_add_route);
		assertTrue(add instanceof AddRouteActivity);
		Activity xzqh = open(add, R.id.rl_place1);
		pick(xzqh, "浙江省", "宁波市", "全市");
		back(add, xzqh);
		xzqh = open(add, R.id.rl_place2);
		pick(xzqh, "北京市", "北京市", "朝阳区");
		back(add, xzqh);
		// Adding finishes the add screen, and back hands its result to the list, which then shows
		// the new route at row 0.
		add.findViewById(R.id.btn_add).performClick();
		assertTrue(until(() -> add.isFinishing()));
		back(routes, add);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("宁波市", textOf(rowView(rows, 0), R.id.tv_start_place));
		assertEquals("北京市朝阳区", textOf(rowView(rows, 0), R.id.tv_end_place));
		assertEquals(2, list("routes", "driver", "dr0001").length());

		// After the addition, row 1 is the seed's route, so the route left in the store is the new
		// one, with the codes of the picks above.
		clickAndConfirm(rowView(rows, 1).findViewById(R.id.deleteLayout));
		assertTrue(until(() -> rows.getAdapter().getCount() == 1));
		JSONArray left = list("routes", "driver", "dr0001");
		assertEquals(1, left.length());
		assertEquals("330200", left.getJSONObject(0).getString("place1code"));
		assertEquals("110105", left.getJSONObject(0).getString("place2code"));
	}

	@Test
	public void violationQueryShowsAndRecordsTheResult() throws Exception {
		final Activity query = screen(DR1, intent(IllegalQueryActivity.class));
		// Waits for both the plate and the application's region list to be loaded before the city
		// picker is opened.
		assertTrue(until(() -> "浙A12345".equals(textOf(query, R.id.tv_carNum)) && AppHarness.app().getIllegalXzqhList() != null));
		Activity cities = open(query, R.id.queryCityLayout);
		assertTrue(cities instanceof SelectXzqhActivity);
		ListView list = (ListView) cities.findViewById(R.id.listview);
		StartSteps.clickRow(list, "浙江");
		StartSteps.clickRow(list, "杭州");
		back(query, cities);
		assertEquals("杭州", textOf(query, R.id.tv_queryCity));
		((EditText) query.findViewById(R.id.edt_VIN)).setText("lfwadrjf6f1123456");
		((EditText) query.findViewById(R.id.edt_engineNum)).setText("CA6DL2E5016789");
		// A lower-case VIN is shown in upper case, and frameno is later stored in that same
		// upper-case form.
		assertEquals("LFWADRJF6F1123456", textOf(query, R.id.edt_VIN));
		query.findViewById(R.id.btn_submit).performClick();

		Activity result = AppHarness.next(500, 8000);
		assertTrue(result instanceof QueryResultActivity);
		assertEquals("浙A12345", textOf(result, R.id.tv_carno));
		// The totals come from the reply: 3 points and 350 yuan over the two violations listed
		// below.
		assertEquals("总扣分:3分", textOf(result, R.id.tv_total_score));
		assertEquals("总罚款:350元", textOf(result, R.id.tv_total_money));
		ListView violations = (ListView) result.findViewById(R.id.listview);
		assertEquals(2, violations.getAdapter().getCount());
		assertEquals("机动车违反禁止标线指示的", textOf(rowView(violations, 0), R.id.tv_detail));
		assertEquals("扣3分", textOf(rowView(violations, 0), R.id.tv_score));
		// The query is recorded asynchronously, so the stored count is polled before the record is
		// read.
		assertTrue(until(() -> StartSteps.count("peccancyvalues", "driver", "dr0001") == 1));
		JSONObject recorded = list("peccancyvalues", "driver", "dr0001").getJSONObject(0);
		assertEquals("LFWADRJF6F1123456", recorded.getString("frameno"));
		assertEquals("CA6DL2E5016789", recorded.getString("engineno"));
	}

	@Test
	public void webPageLoadsItsUrl() throws Exception {
		String url = AppHarness.server().url() + "/files/guide.html";
		Activity page = screen(null, intent(ShowWebPageActivity.class).putExtra("url", url));
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// what the page engine reports: the page's title, a link tapped (opened in place)
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "司机指南");
		assertEquals("司机指南", textOf(page, R.id.tv_title));
		// A true return from shouldOverrideUrlLoading, with the new url then loaded, shows the
		// screen opens links itself in the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "#2"));
		assertEquals(url + "#2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void avatarIsTakenAndUploaded() throws Exception {
		final Activity avatar = screen(DR1, intent(ModifyAvatarActivity.class));
		avatar.findViewById(R.id.avatarPicLayout).performClick();
		avatar.findViewById(R.id.pic_choose_photograph_layout).performClick();
		// Choosing the camera starts a capture intent. The test plays the camera by writing a 300
		// by 300 PNG to the output uri and returning RESULT_OK.
		Intent capture = shadowOf(AppHarness.app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = StartSteps.png(300, 300);
		Files.write(new File(out.getPath()).toPath(), photo);
		result(avatar, capture, Activity.RESULT_OK, null);
		assertTrue(until(() -> ((ImageView) avatar.findViewById(R.id.img_avatar)).getDrawable() instanceof BitmapDrawable));

		avatar.findViewById(R.id.btn_submit).performClick();
		// If submit never finishes the screen, the current toast becomes the failure message.
		assertTrue(toast(), until(() -> avatar.isFinishing()));
		JSONObject enclosure = list("enclosures", "driver", "dr0001").getJSONObject(0);
		// The upload is stored as an enclosure of type 22, flagged uploaded, and the store holds a
		// non-empty file under its recid.
		assertEquals(22, enclosure.getInt("type"));
		assertTrue(enclosure.getBoolean("uploaded"));
		assertTrue(AppHarness.server().store().file(enclosure.getString("recid")).length > 0);
		// The result intent carries the uploaded file list, and its first entry's fid is the
		// enclosure's recid.
		ArrayList<?> files = (ArrayList<?>) shadowOf(avatar).getResultIntent().getSerializableExtra("arrivalfiles");
		assertEquals(enclosure.getString("recid"), ((FileBean) files.get(0)).getFid());
	}

	@Test
	public void plateIsTakenWithItsProvince() throws Exception {
		Activity plate = screen(null, intent(FillInCarNumActivity.class));
		Activity abb = open(plate, R.id.carLocLayout);
		assertTrue(abb instanceof SelectProAbbActivity);
		StartSteps.clickRow((ListView) abb.findViewById(R.id.listview), "浙江");
		back(plate, abb);
		assertEquals("浙", textOf(plate, R.id.tv_sname));
		((EditText) plate.findViewById(R.id.edt_carNum)).setText("a1-2345");
		assertEquals("A12345", textOf(plate, R.id.edt_carNum));
		plate.findViewById(R.id.btn_submit).performClick();
		assertTrue(plate.isFinishing());
		Intent data = shadowOf(plate).getResultIntent();
		// The result carries the plate without its province letter, the letter itself, and the
		// province code.
		assertEquals("A12345", data.getStringExtra(FillInCarNumActivity.INTENT_CARNUM_NO_SNAME));
		assertEquals("浙", data.getStringExtra(FillInCarNumActivity.INTENT_SNAME));
		assertEquals("330000", data.getStringExtra(FillInCarNumActivity.INTENT_SCODE));
	}

	@Test
	public void carLengthIsTypedOrPicked() throws Exception {
		// 9.6 arrives as a double extra and is shown as text, while the edited length comes back
		// as a string extra.
		Activity size = screen(null, intent(SetCarSizeActivity.class).putExtra("sizelength", 9.6));
		assertEquals("9.6", textOf(size, R.id.edt_long));
		((EditText) size.findViewById(R.id.edt_long)).setText("12.5");
		size.findViewById(R.id.btn_submit).performClick();
		assertTrue(size.isFinishing());
		assertEquals("12.5", shadowOf(size).getResultIntent().getStringExtra("sizelength"));

		Activity length = AppHarness.start(intent(SelectCarLengthActivity.class));
		GridView grid = (GridView) length.findViewById(R.id.gridview);
		// Cell 3 of the grid reads 6.8米, and clicking it returns 6.8 without the unit.
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("6.8米", textOf(cell, R.id.tv_name));
		cell.performClick();
		assertTrue(length.isFinishing());
		assertEquals("6.8", shadowOf(length).getResultIntent().getStringExtra("sizelength"));
	}

	@Test
	public void photoAndDetailsShowWhatTheyAreGiven() throws Exception {
		File file = new File(AppHarness.app().getCacheDir(), "licence.png");
		Files.write(file.toPath(), StartSteps.png(200, 120));
		Activity photo = screen(null, intent(BigPhotoShowActivity.class)
				.putExtra(BigPhotoShowActivity.INTENT_FILEPATH, file.getPath()).putExtra("title", "行驶证"));
		assertEquals("行驶证", textOf(photo, R.id.tv_indicator));
		ImageView image = (ImageView) photo.findViewById(R.id.img_bigphoto);
		// An intrinsic width of 200 shows the drawable is the 200 by 120 file's own bitmap.
		assertEquals(200, image.getDrawable().getIntrinsicWidth());
		// a tap on the photo (in the middle of the view) closes it
		float x = image.getWidth() / 2f;
		float y = image.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms later at the view's centre make up the tap.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(photo.isFinishing());

		Activity detail = AppHarness.start(intent(ShowDetailActivity.class));
		// The detail text starts with two full-width spaces as its indent.
		assertTrue(textOf(detail, R.id.tvInfo).startsWith("　　示例云科技有限公司"));
		// the district list was superseded: it opens empty
		Activity districts = AppHarness.start(intent(DistrictListActivity.class));
		// No children under the content view means the screen shows nothing.
		assertEquals(0, content(districts).getChildCount());
	}
}
