/*
 * Drives the driver app's waybill screens under Robolectric against the harness server, then
 * checks toasts, dialogs, finishing screens and the records the server stores. Every test calls
 * prepare() first, then reaches a screen through waybills(tab), openRow and tap. Between clicks a
 * test often patches a server record to stand for another party's change made while the screen is
 * open, so each check shows how the app treats the server's current answer. pickDate drives the
 * date picker of the shipment screen, and putFile uploads bytes over HTTP as a second device
 * would.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.waybill.WaybillSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ComplaintActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ComplaintResultActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailInTransportActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths the waybill jobs rest on. */
@RunWith(DriverTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WaybillRulesTest {

	/** The waybill screen on a tab, from the start; prepare() comes first. */
	private static FragmentActivity waybills(int tab) throws Exception {
		// launchHome needs the server and device binding that prepare() sets up. The tab index
		// picks a radio button: 0 transporting, 1 complete, 2 cancelled. Any other index throws
		// ArrayIndexOutOfBoundsException.
		FragmentActivity bills = (FragmentActivity) tap(launchHome(), R.id.rlyt_waybill);
		click(bills, new int[] { R.id.tab_rb_transporting, R.id.tab_rb_complete, R.id.tab_rb_cancel }[tab]);
		return bills;
	}

	@Test
	public void listsComeInPagesOfTwentyWithLoadMore() throws Exception {
		prepare();
		// Adds 22 cancelled waybills (state -1) next to the seed's own. That makes more than one
		// page of 20, and the seed's 上海市–杭州市 row is only looked for after the next page loads.
		for (int i = 0; i < 22; i++) {
			add("waybills", new JSONObject().put("driver", "dr0001").put("enterprise", "en0001").put("state", -1)
					.put("startcity", "城" + i).put("endcity", "杭州市").put("goodsdes", "杂货")
					.put("canceltime", 1700000000000L + i));
		}
		FragmentActivity bills = waybills(2);
		// Waits for min(serverCount(2), 20) rows, which is 20 here, since at least 22 cancelled
		// waybills exist.
		waitForRows(bills, 2);
		ListView list = list(bills, 2);
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The adapter's last item is the footer that rows() leaves out. A true result from
		// performClick means a listener took the click and asked for the next page.
		assertTrue(all.getView(all.getCount() - 1, null, list).performClick());
		// After loading more, the list must hold every cancelled waybill on the server, for
		// example 22 plus the seeded ones.
		waitForRows(bills, 2, serverCount(2));
		row(list, "上海市", "杭州市");
	}

	@Test
	public void arrivalAwayFromUnloadingPlaceNeedsConfirmationButNotNearIt() throws Exception {
		prepare();
		Activity home = launchHome();
		// A position in Hangzhou, one hour ahead of now so it is the driver's latest. Arrival is
		// then judged to be away from the unloading place and asks for confirmation.
		add("positions", new JSONObject().put("driver", "dr0001").put("lat", 30.2741).put("lng", 120.1551)
				.put("time", System.currentTimeMillis() + 3600000));
		Activity done = tap(home, R.id.btn_submit);
		click(done, R.id.btn_shipment);
		assertEquals("您当前的位置与卸货地不符，是否确认货物已运达？", dialogText());
		// Cancelling the dialog leaves the screen open and the waybill at state 12.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btncancel).performClick());
		assertFalse(done.isFinishing());
		assertEquals(12, waybill("wb0002").getInt("state"));

		// A second position, two hours ahead so it supersedes the first. This one counts as near
		// the unloading place: no dialog appears and the waybill moves to state 13.
		add("positions", new JSONObject().put("driver", "dr0001").put("lat", 31.2310).put("lng", 121.4740)
				.put("time", System.currentTimeMillis() + 7200000));
		click(done, R.id.btn_shipment);
		waitFor(done::isFinishing);
		assertEquals(13, waybill("wb0002").getInt("state"));
		// The finished screen hands the waybill id back to its caller in the result intent.
		assertEquals("wb0002", shadowOf(done).getResultIntent().getStringExtra("waybill_id"));
	}

	@Test
	public void shipmentNeedsInsuranceAgreementAndArrivalDateWithinThirtyDays() throws Exception {
		prepare();
		// With mustbeinsure set, the orange button refuses to ship and shows a toast instead of
		// starting a screen.
		patch("wb0001", new JSONObject().put("caninsure", true).put("mustbeinsure", true));
		FragmentActivity bills = waybills(0);
		waitForRows(bills, 0);
		Activity detail = openRow(bills, 0, "杭州市", "苏州市");
		click(detail, R.id.btn_orange);
		assertEquals("请先购买保险后再起运", ShadowToast.getTextOfLatestToast());
		// A null from getNextStartedActivity shows that the tap started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		patch("wb0001", new JSONObject().put("mustbeinsure", false));
		// The detail is reopened from the list so it loads the patched record with mustbeinsure
		// false.
		Activity reloaded = openRow(bills, 0, "杭州市", "苏州市");
		Activity ship = tap(reloaded, R.id.btn_orange);
		CheckBox agree = (CheckBox) ship.findViewById(R.id.checkbox);
		// The agreement box starts checked, and unchecking it blocks shipment with its own toast.
		assertTrue(agree.isChecked());
		agree.setChecked(false);
		click(ship, R.id.btn_shipment);
		assertEquals("请先阅读并同意《货物运输协议》", ShadowToast.getTextOfLatestToast());
		agree.setChecked(true);

		// The arrival date is traced through three picks. Today − 2 is refused as a wrong date.
		// Adding 40 gives today + 38, refused as beyond 30 days. Subtracting 35 gives today + 3,
		// which is accepted.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		pickDate(ship, day);
		click(ship, R.id.btn_shipment);
		assertEquals("请选择正确的运达时间", ShadowToast.getTextOfLatestToast());
		day.add(Calendar.DAY_OF_MONTH, 40);
		pickDate(ship, day);
		click(ship, R.id.btn_shipment);
		assertEquals("运达时间不可超过30天", ShadowToast.getTextOfLatestToast());
		day.add(Calendar.DAY_OF_MONTH, -35);
		pickDate(ship, day);
		click(ship, R.id.btn_shipment);
		waitFor(ship::isFinishing);
		Calendar arrive = Calendar.getInstance();
		arrive.setTimeInMillis(waybill("wb0001").getLong("arrivetime"));
		// Compares only the calendar day of the stored arrivetime with the picked day, not the
		// exact instant.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), arrive.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void cancelNeedsReasonAndFailsOnceTransportStarted() throws Exception {
		prepare();
		FragmentActivity bills = waybills(0);
		waitForRows(bills, 0);
		Activity detail = openRow(bills, 0, "杭州市", "苏州市");
		// The title's right button shows a popup, and the cancel entry in the popup's content view
		// starts the cancel screen.
		click(detail, R.id.title_right_btn);
		Activity cancel = tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_cancel));
		// Checks run in order: no reason chosen gives one toast, and choosing "other" with empty
		// text gives the next.
		click(cancel, R.id.btn_cancel);
		assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
		click(cancel, R.id.otherLayout);
		click(cancel, R.id.btn_cancel);
		assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
		((EditText) cancel.findViewById(R.id.edt_other)).setText("车辆故障");

		// State 12 on the server means transport has started. The server's refusal shows as a
		// toast and the screen stays open.
		patch("wb0001", new JSONObject().put("state", 12));
		click(cancel, R.id.btn_cancel);
		waitForToast("运单已起运，不能取消");
		assertFalse(cancel.isFinishing());

		// Back at state 11 the cancel goes through, and the server stores the chosen reason and
		// the typed text separately.
		patch("wb0001", new JSONObject().put("state", 11));
		click(cancel, R.id.btn_cancel);
		waitFor(cancel::isFinishing);
		JSONObject w = waybill("wb0001");
		assertEquals("其他原因", w.getString("cancelreason"));
		assertEquals("车辆故障", w.getString("cancelextra"));
	}

	@Test
	public void evaluationNeedsBothRatingsAndOnlyOnce() throws Exception {
		prepare();
		FragmentActivity bills = waybills(1);
		waitForRows(bills, 1);
		// In the complete tab the detail's orange button opens the evaluation screen.
		Activity evaluate = tap(openRow(bills, 1, "苏州市", "杭州市"), R.id.btn_orange);
		// Ratings are checked in order: reliability first, then attitude. Each missing one gives
		// its own toast.
		click(evaluate, R.id.btn_submit);
		assertEquals("守信分值未评价", ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluate.findViewById(R.id.rb_reliable)).setRating(3);
		click(evaluate, R.id.btn_submit);
		assertEquals("态度分值未评价", ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluate.findViewById(R.id.rb_attitude)).setRating(3);

		// rated meanwhile on another device
		patch("wb0004", new JSONObject().put("canevaluate", false)
				.put("drevaluate", new JSONObject().put("credit", 5).put("attitude", 5)));
		// The server refuses a second evaluation, and the screen stays open showing the server's
		// message.
		click(evaluate, R.id.btn_submit);
		waitForToast("该运单已评价");
		assertFalse(evaluate.isFinishing());
	}

	@Test
	public void appealAgainstOtherPartysClaimUntilDealtWith() throws Exception {
		prepare();
		FragmentActivity bills = waybills(2);
		waitForRows(bills, 2);
		Activity detail = openRow(bills, 2, "南京市", "苏州市");
		TextView info = (TextView) detail.findViewById(R.id.tv_cancelInfo);
		assertTrue(info.getText().toString().startsWith("对方已对此单提出索赔要求"));
		// The appeal link is a URLSpan in the info text whose URL is the word 申诉. Calling its
		// onClick is what starts the appeal screen.
		for (URLSpan span : ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class)) {
			if ("申诉".equals(span.getURL())) {
				span.onClick(info);
			}
		}
		Activity appeal = AppHarness.next(1000, 3000);
		assertEquals(ComplaintActivity.class, appeal.getClass());
		assertEquals("申诉", textOf(appeal, R.id.title_textview));
		assertEquals("500元", textOf(appeal, R.id.tv_other_yuan));
		((EditText) appeal.findViewById(R.id.edt_reason)).setText("已按约定装货，对方临时取消");
		click(appeal, R.id.btn_submit);
		waitFor(appeal::isFinishing);
		JSONObject complaint = waybill("wb0008").getJSONObject("complaint");
		// After submitting, the server's complaint is in state 3 and marked as an appeal.
		assertEquals(3, complaint.getInt("state"));
		assertTrue(complaint.getBoolean("isappeal"));
		// Returning the result makes the detail reload and show that the appeal is being
		// processed.
		back(detail, appeal);
		assertTrue(info.getText().toString().startsWith("您的申诉正在处理中"));

		// State 4 with a deal result stands for the complaint having been handled. After this,
		// tapping the info text opens the result screen.
		patch("wb0008", new JSONObject().put("complaint", complaint.put("state", 4)
				.put("dealresult", new JSONObject().put("result", "经核实，驳回对方索赔").put("amount", 0))));
		Activity result = tap(info);
		assertEquals(ComplaintResultActivity.class, result.getClass());
		assertEquals("您的申诉已处理", textOf(result, R.id.tv_statedes));
		assertEquals("经核实，驳回对方索赔", textOf(result, R.id.tv_result));
		assertEquals("500元", textOf(result, R.id.tv_other_yuan));
		// The result screen is finished by hand first, because back() asserts that the child is
		// finishing.
		result.finish();
		back(detail, result);
		assertTrue(info.getText().toString().startsWith("您的申诉意见已处理"));
	}

	@Test
	public void complaintRefusedWhenExpiredEmptyOrAlreadyFiled() throws Exception {
		prepare();
		FragmentActivity bills = waybills(2);
		waitForRows(bills, 2);
		Activity expired = openRow(bills, 2, "深圳市", "广州市");
		assertEquals("运单已过期。", textOf(expired, R.id.tv_cancelInfo));
		// A false from performClick shows that an expired waybill's info text has no click
		// listener.
		assertFalse(expired.findViewById(R.id.tv_cancelInfo).performClick());

		click(bills, R.id.tab_rb_transporting);
		waitForRows(bills, 0);
		Activity toLoad = openRow(bills, 0, "杭州市", "苏州市");
		click(toLoad, R.id.title_right_btn);
		Activity complaint = tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_complain));
		assertEquals(ComplaintActivity.class, complaint.getClass());
		click(complaint, R.id.btn_submit);
		assertEquals("请填写投诉理由", ShadowToast.getTextOfLatestToast());
		((EditText) complaint.findViewById(R.id.edt_reason)).setText("货主要求加装货物");
		// Stands for a complaint filed from another device. The server refuses the new one, and
		// the screen stays open with its toast.
		patch("wb0001", new JSONObject().put("complaint", new JSONObject().put("state", 1).put("reason", "另一台设备")));
		click(complaint, R.id.btn_submit);
		waitForToast("已提交，请耐心等待处理结果");
		assertFalse(complaint.isFinishing());
	}

	@Test
	public void detailOfUnknownWaybillShowsServerReason() throws Exception {
		prepare();
		// Opens the detail directly with an id the server does not know. The server's reason
		// appears as a toast and the fields stay empty.
		Activity detail = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), DetailInTransportActivity.class)
				.putExtra("waybill_id", "wb9999"));
		waitForToast("运单不存在");
		assertEquals("", textOf(detail, R.id.tv_startPlace_city));
	}

	@Test
	public void retakeArrivalPhotoUploadedAfterDetailLoaded() throws Exception {
		prepare();
		// An already uploaded enclosure of type 22 for wb0003 makes the detail offer "重传照片"
		// (retake photo).
		add("enclosures", new JSONObject().put("recid", "fa0001").put("driver", "dr0001").put("correlation", "wb0003")
				.put("type", 22).put("uploaded", true));
		FragmentActivity bills = waybills(1);
		waitForRows(bills, 1);
		Activity detail = openRow(bills, 1, "杭州市", "南京市");
		assertEquals("重传照片", textOf(detail, R.id.btn_orange));
		// The file is put on the server only after the detail has loaded, and the retake screen
		// then downloads it into the first photo box.
		putFile("fa0001", jpeg(Color.RED));

		final Activity reload = tap(detail, R.id.btn_orange);
		assertEquals("照片重拍", textOf(reload, R.id.title_textview));
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((ImageView) reload.findViewById(R.id.img_photo1)).getDrawable() instanceof BitmapDrawable;
			}
		});

		// Replaces the downloaded photo through the box's change option and a camera answer.
		click(reload, R.id.picLayout1);
		click(reload, R.id.pic_change_pic_layout);
		answerCamera(reload, R.id.img_photo1);
		// the device is unbound meanwhile: the request for upload addresses fails, the screen stays usable
		JSONObject binding = AppHarness.server().store().find("identities", "identity", DRIVER);
		binding.put("driver", "");
		click(reload, R.id.btn_shipment);
		waitForToast("设备未绑定或已在其他设备登录，请重新验证手机号");
		// The progress dialog has closed after the failed request.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		binding.put("driver", "dr0001");
		click(reload, R.id.btn_shipment);
		waitFor(reload::isFinishing);
		// Exactly one enclosure remains, uploaded and with a new recid, so fa0001 was replaced
		// rather than added to.
		assertEquals(1, enclosures("wb0003").length());
		assertFalse("fa0001".equals(enclosures("wb0003").getJSONObject(0).getString("recid")));
		assertTrue(enclosures("wb0003").getJSONObject(0).getBoolean("uploaded"));
	}

	@Test
	public void arrivalDatePickedAfterACancelledPickerIsKept() throws Exception {
		prepare();
		FragmentActivity bills = waybills(0);
		waitForRows(bills, 0);
		Activity detail = openRow(bills, 0, "杭州市", "苏州市");
		Activity ship = tap(detail, R.id.btn_orange);
		click(ship, R.id.timeLayout);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.shadowMainLooper().idle();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		pickDate(ship, day);
		// Expects yyyy-MM-dd; Calendar months count from zero, hence the + 1.
		assertEquals(String.format("%d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH)), textOf(ship, R.id.tv_time));
	}

	/**
	 * Opens the picker, sets the date and presses OK. Calendar.MONTH is zero-based, as updateDate
	 * expects. Idling the main looper lets the date listener update the screen before the next
	 * click.
	 */
	private static void pickDate(Activity ship, Calendar day) {
		click(ship, R.id.timeLayout);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.shadowMainLooper().idle();
	}

	/** Another device's upload of a file to the server. */
	private static void putFile(String name, byte[] content) throws Exception {
		// Sends the bytes with HTTP PUT to /files/<name> on the harness server. getResponseCode
		// completes the request, and anything other than 200 fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server().url() + "/files/" + name).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(content);
		out.close();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
