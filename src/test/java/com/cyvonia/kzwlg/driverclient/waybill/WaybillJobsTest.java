/*
 * Tests the current waybill screens, each job reached the way the app reaches it: from the home
 * screen, a list row, a home card or a push notification. The screen qualifiers fix the layout
 * size for every test. A job's screen finishes, the test checks the stored waybill, and back()
 * returns each finished screen's result to the one below it in order, so the lists and details
 * refresh. Tab indexes 0, 1 and 2 are the unfinished, completed and cancelled lists.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.waybill.WaybillSteps.*;
import static com.cyvonia.kzwlg.driverclient.waybill.WaybillSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.waybill.activity.CancelActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.CompleteWaybillActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ComplaintActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ComplaintResultActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCancelActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCompleteActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailInTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ImageViewPagerActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ReloadArrivaPicActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ShipmentActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.WaybillEvaluateActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.WaybillFragmentActivity;
import com.cyvonia.kzwlg.push.MyPushMessageReceiver;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The waybill jobs, each from the start or the screen the app opens it from, against the server stand-in. */
@RunWith(DriverTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WaybillJobsTest {

	private static FragmentActivity waybills(Activity home) throws Exception {
		// tap clicks the view and returns the activity it started; the class check catches a wrong
		// target before the cast.
		Activity bills = tap(home, R.id.rlyt_waybill);
		assertEquals(WaybillFragmentActivity.class, bills.getClass());
		return (FragmentActivity) bills;
	}

	@Test
	public void myWaybillsListedByState() throws Exception {
		FragmentActivity bills = waybills(home());
		waitForRows(bills, 0);
		// Each row's status label follows its waybill's state: waiting for delivery, in transport
		// or waiting to start.
		assertEquals("待交付", textOf(row(list(bills, 0), "杭州市", "广州市"), R.id.tv_status));
		assertEquals("运输中", textOf(row(list(bills, 0), "宁波市", "上海市"), R.id.tv_status));
		assertEquals("待起运", textOf(row(list(bills, 0), "杭州市", "苏州市"), R.id.tv_status));

		click(bills, R.id.tab_rb_complete);
		waitForRows(bills, 1);
		assertEquals("待确认", textOf(row(list(bills, 1), "杭州市", "南京市"), R.id.tv_status));
		assertEquals("待评价", textOf(row(list(bills, 1), "苏州市", "杭州市"), R.id.tv_status));
		assertEquals("已评价", textOf(row(list(bills, 1), "广州市", "深圳市"), R.id.tv_status));
		assertEquals("待结算", textOf(row(list(bills, 1), "杭州市", "宁波市"), R.id.tv_status));

		click(bills, R.id.tab_rb_cancel);
		waitForRows(bills, 2);
		Activity detail = openRow(bills, 2, "上海市", "杭州市");
		assertEquals(DetailCancelActivity.class, detail.getClass());
		assertEquals("已取消", textOf(detail, R.id.tv_time));
	}

	@Test
	public void detailsFromListHomeCardAndPushDialContacts() throws Exception {
		Activity home = home();
		FragmentActivity bills = waybills(home);
		waitForRows(bills, 0);
		Activity toLoad = openRow(bills, 0, "杭州市", "苏州市");
		assertEquals(DetailUnTransportActivity.class, toLoad.getClass());
		assertEquals("王芳", textOf(toLoad, R.id.tv_consignorName));
		// The expected text is built with the app's own formatFreight, so the check follows that
		// formatting.
		assertEquals(Helper.formatFreight(3200, false) + "元", textOf(toLoad, R.id.tv_freight));
		assertEquals("杭州顺达物流有限公司", textOf(toLoad, R.id.tv_enterprise_name));
		click(toLoad, R.id.img_consignorPhone);
		// The phone icon starts an intent with a tel: URI for the consignor's number.
		assertEquals("tel:13900000011", startedIntent().getDataString());

		// The home screen's waybill card opens the detail of the waybill in transport.
		Activity inTransport = tap(home, R.id.rl_waybill);
		assertEquals(DetailInTransportActivity.class, inTransport.getClass());
		assertEquals("预计运达日期", textOf(inTransport, R.id.tv_waybilltimeStr));
		assertEquals("孙丽", textOf(inTransport, R.id.tv_consigneeName));
		click(inTransport, R.id.img_consigneePhone);
		assertEquals("tel:13900000022", startedIntent().getDataString());

		Application app = RuntimeEnvironment.getApplication();
		// A push with push_type 209 and a waybill id makes the receiver post a notification. The
		// test starts the intent saved in that notification to reach the completed detail.
		new MyPushMessageReceiver().onMessage(app, new JSONObject().put("title", "运单已完成")
				.put("description", "广州-深圳的运单已完成").put("custom_content",
						new JSONObject().put("push_type", 209).put("waybill_id", "wb0005")).toString(), null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The push posted the only notification, so it is the first.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Activity complete = AppHarness.start(shadowOf(notification.contentIntent).getSavedIntent());
		loaded();
		assertEquals(DetailCompleteActivity.class, complete.getClass());
		assertTrue(shown(complete, R.id.ratingLayout));
		assertEquals("货主守信，结算及时", textOf(complete, R.id.tv_dr_remark));
	}

	@Test
	public void startTransportWithPhotoFromDetail() throws Exception {
		FragmentActivity bills = waybills(home());
		waitForRows(bills, 0);
		Activity detail = openRow(bills, 0, "杭州市", "苏州市");
		Activity ship = tap(detail, R.id.btn_orange);
		assertEquals(ShipmentActivity.class, ship.getClass());
		takePhoto(ship, R.id.picLayout1, R.id.img_photo1);
		// Taking a photo also checks the checkbox.
		assertTrue(((CheckBox) ship.findViewById(R.id.checkbox)).isChecked());
		click(ship, R.id.btn_shipment);
		waitFor(ship::isFinishing);

		JSONObject w = waybill("wb0001");
		// Starting transport stores state 12 and a transporttime.
		assertEquals(12, w.getInt("state"));
		assertTrue(w.getLong("transporttime") > 0);
		runUploads("wb0001", 20, 1);

		// The results go back in order, shipment to detail and then detail to list, after which
		// the list row reads 运输中.
		back(detail, ship);
		back(bills, detail);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "运输中".equals(textOf(row(list(bills, 0), "杭州市", "苏州市"), R.id.tv_status));
			}
		});
	}

	@Test
	public void reportArrivalFromHomeCardWithPhotosViewedAndDeleted() throws Exception {
		Activity home = home();
		// The home card's button reads 运达 for the waybill in transport.
		assertEquals("运达", textOf(home, R.id.btn_submit));
		Activity done = tap(home, R.id.btn_submit);
		assertEquals(CompleteWaybillActivity.class, done.getClass());
		assertEquals("确认到货", textOf(done, R.id.title_textview));
		takePhoto(done, R.id.picLayout1, R.id.img_photo1);
		takePhoto(done, R.id.picLayout2, R.id.img_photo2);
		// Each photo taken reveals the next slot, so two photos show the third slot.
		assertTrue(shown(done, R.id.picLayout3));

		// the second photo: view it, then delete it
		click(done, R.id.picLayout2);
		Activity viewer = tap(done, R.id.pic_open_bigpic_layout);
		assertEquals(ImageViewPagerActivity.class, viewer.getClass());
		assertEquals("2/2", textOf(viewer, R.id.title_textview));
		click(viewer, R.id.img_delete);
		// Deleting the second photo in the viewer leaves one photo, which hides the third slot
		// again.
		assertFalse(shown(done, R.id.picLayout3));

		click(done, R.id.btn_shipment);
		assertTrue(dialogText().endsWith("是否确认货物已运达？"));
		confirmDialog();
		waitFor(done::isFinishing);
		JSONObject w = waybill("wb0002");
		// After confirming the dialog, the arrival stores state 13.
		assertEquals(13, w.getInt("state"));
		runUploads("wb0002", 22, 1);
	}

	@Test
	public void uploadArrivalPhotoForArrivedWaybill() throws Exception {
		FragmentActivity bills = waybills(home());
		click(bills, R.id.tab_rb_complete);
		waitForRows(bills, 1);
		Activity detail = openRow(bills, 1, "杭州市", "南京市");
		// An arrived waybill's button offers the photo upload.
		assertEquals("上传照片", textOf(detail, R.id.btn_orange));
		Activity reload = tap(detail, R.id.btn_orange);
		assertEquals(ReloadArrivaPicActivity.class, reload.getClass());
		assertEquals("照片上传", textOf(reload, R.id.title_textview));
		takePhoto(reload, R.id.picLayout1, R.id.img_photo1);
		click(reload, R.id.btn_shipment);
		waitFor(reload::isFinishing);
		assertEquals(1, enclosures("wb0003").length());
		// The photo is stored as the waybill's only enclosure and marked uploaded.
		assertTrue(enclosures("wb0003").getJSONObject(0).getBoolean("uploaded"));

		back(detail, reload);
		// Once a photo exists, the button label changes to the re-upload text.
		assertEquals("重传照片", textOf(detail, R.id.btn_orange));
	}

	@Test
	public void cancelWithReasonClosesDetailAndMovesWaybill() throws Exception {
		FragmentActivity bills = waybills(home());
		// The row count is kept so that the move out of this list can be checked.
		int before = waitForRows(bills, 0).getCount();
		Activity detail = openRow(bills, 0, "杭州市", "苏州市");
		click(detail, R.id.title_right_btn);
		// The title button opens a popup; its cancel entry starts the cancel screen.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Activity cancel = tap(popup.findViewById(R.id.rl_cancel));
		assertEquals(CancelActivity.class, cancel.getClass());
		click(cancel, R.id.noGoodsLayout);
		click(cancel, R.id.btn_cancel);
		waitFor(cancel::isFinishing);

		JSONObject w = waybill("wb0001");
		assertEquals(-1, w.getInt("state"));
		// The chosen reason layout is stored as the cancel reason, and the state becomes -1.
		assertEquals("企业无货物", w.getString("cancelreason"));
		back(detail, cancel);
		// The cancel result makes the detail finish as well.
		assertTrue(detail.isFinishing());
		back(bills, detail);
		// The list returns with one row fewer, and the waybill is then looked up in the cancelled
		// tab.
		assertEquals(before - 1, rows(list(bills, 0)).getCount());
		click(bills, R.id.tab_rb_cancel);
		waitForRows(bills, 2);
		row(list(bills, 2), "杭州市", "苏州市");
	}

	@Test
	public void evaluateCompletedWaybill() throws Exception {
		FragmentActivity bills = waybills(home());
		click(bills, R.id.tab_rb_complete);
		waitForRows(bills, 1);
		Activity detail = openRow(bills, 1, "苏州市", "杭州市");
		assertTrue(shown(detail, R.id.bottomlayout));
		Activity evaluate = tap(detail, R.id.btn_orange);
		assertEquals(WaybillEvaluateActivity.class, evaluate.getClass());
		((RatingBar) evaluate.findViewById(R.id.rb_reliable)).setRating(4);
		((RatingBar) evaluate.findViewById(R.id.rb_attitude)).setRating(5);
		((EditText) evaluate.findViewById(R.id.edt_review)).setText("装卸顺利");
		click(evaluate, R.id.btn_submit);
		waitFor(evaluate::isFinishing);

		JSONObject rating = waybill("wb0004").getJSONObject("drevaluate");
		// The ratings are stored as numbers and compared as doubles.
		assertEquals(4, rating.getDouble("credit"), 0);
		assertEquals(5, rating.getDouble("attitude"), 0);
		back(detail, evaluate);
		assertTrue(shown(detail, R.id.ratingLayout));
		assertEquals("装卸顺利", textOf(detail, R.id.tv_dr_remark));
	}

	@Test
	public void complainAboutCancelledWaybillAndSeeItsState() throws Exception {
		FragmentActivity bills = waybills(home());
		click(bills, R.id.tab_rb_cancel);
		waitForRows(bills, 2);
		Activity detail = openRow(bills, 2, "上海市", "杭州市");
		// Before any complaint, the cancel text invites one, and tapping it opens the complaint
		// screen.
		assertTrue(textOf(detail, R.id.tv_cancelInfo).startsWith("如果是对方原因取消运单"));
		Activity complaint = tap(detail, R.id.tv_cancelInfo);
		assertEquals(ComplaintActivity.class, complaint.getClass());
		((EditText) complaint.findViewById(R.id.edt_reason)).setText("货主临时取消，车辆空跑");
		takePhoto(complaint, R.id.picLayout1, R.id.img_photo1);
		click(complaint, R.id.btn_submit);
		waitFor(complaint::isFinishing);
		// The complaint is stored with state 1.
		assertEquals(1, waybill("wb0007").getJSONObject("complaint").getInt("state"));
		runUploads("wb0007", 21, 1);

		back(detail, complaint);
		// After the result returns, the same text reports the complaint in progress and opens the
		// result screen with the reason and photo.
		assertTrue(textOf(detail, R.id.tv_cancelInfo).startsWith("您的投诉正在处理中"));
		Activity result = tap(detail, R.id.tv_cancelInfo);
		assertEquals(ComplaintResultActivity.class, result.getClass());
		assertEquals("您的投诉正在处理中，请耐心等待", textOf(result, R.id.tv_statedes));
		assertEquals("货主临时取消，车辆空跑", textOf(result, R.id.tv_complain));
		assertTrue(shown(result, R.id.img_other_photo1));
	}
}
