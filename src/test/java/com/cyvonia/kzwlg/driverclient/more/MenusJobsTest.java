/*
 * Walks each job of the Me and Discover menus from a started main screen. These cover account
 * edits, settings and push, the about screen's version, share, feedback, log upload and server
 * address, the FAQ, notices and oil cards. Most tests open a screen with open(tab(...)) and check
 * both what it shows and what the server recorded, through record(), list() and add() on the
 * server's collections. Oil-card tests that need a particular entry mode start OilCardListActivity
 * directly after useServer() and bindDevice(). The list helpers at the end read a ListView through
 * its wrapped adapter, so header and footer views are left out of counts and positions.
 */
package com.cyvonia.kzwlg.driverclient.more;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.more.MenusSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.NoticeBean;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardDetailActivity;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardListActivity;
import com.cyvonia.kzwlg.driverclient.more.oilcard.SearchListActivity;
import com.cyvonia.kzwlg.driverclient.more.oilcard.adapter.ChooseOilCardAdapter;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;
import com.cyvonia.kzwlg.driverclient.update.service.UpdateService;
import com.cyvonia.kzwlg.driverclient.util.Constants;
import com.cyvonia.kzwlg.driverclient.view.MaterialProgressDialog;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;
import com.cyvonia.kzwlg.push.MyPushMessageReceiver;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * One test per job of the Me and Discover menus, from the launcher through the real
 * screens against the server stand-in.
 */
@RunWith(DriverTestRunner.class)
public class MenusJobsTest {

	@Test
	public void myAccountShowsTheDriverAndChangesTheName() throws Exception {
		// The account screen opens from the Me tab's my-info row and shows the second driver's
		// seeded name and phone.
		Activity info = open(tab(mainScreen(DR2), R.id.img_me), R.id.rl_myInfo);
		assertTrue(info instanceof ModifyInfoActivity);
		assertEquals("李明", textOf(info, R.id.tv_name));
		assertEquals("13800000002", textOf(info, R.id.tv_telephone));

		Activity name = open(info, R.id.nameLayout);
		EditText edt = (EditText) name.findViewById(R.id.edt_name);
		assertEquals("李明", edt.getText().toString());
		// The trailing space is typed on purpose, because the saved name is expected to be
		// trimmed.
		edt.setText("李明亮 ");
		name.findViewById(R.id.btn_submit).performClick();
		assertTrue(finished(name));
		assertEquals("李明亮", record("drivers", "dr0002").getString("name"));
		// deliverResult hands the name screen's result back. The account screen must then show the
		// new name.
		deliverResult(info, name);
		assertEquals("李明亮", textOf(info, R.id.tv_name));
	}

	@Test
	public void myAccountChangesPhoneAndEmailWithACode() throws Exception {
		Activity info = open(tab(mainScreen(DR2), R.id.img_me), R.id.rl_myInfo);
		// The phone and email rows share one code screen, which changeWithCode drives. Each change
		// is checked on the server before the result is handed back.
		Activity phone = changeWithCode(info, R.id.telephoneLayout, "13800000099");
		assertEquals("13800000099", record("drivers", "dr0002").getString("telephone"));
		deliverResult(info, phone);
		assertEquals("13800000099", textOf(info, R.id.tv_telephone));

		Activity email = changeWithCode(info, R.id.emailLayout, "liming@example.com");
		// The shared screen titles itself after the row that opened it.
		assertEquals("邮箱", textOf(email, R.id.tv_title));
		assertEquals("liming@example.com", record("drivers", "dr0002").getString("email"));
		deliverResult(info, email);
		assertEquals("liming@example.com", textOf(info, R.id.tv_email));
	}

	/** Types the new phone or email, gets the code (filled in from the reply), submits. */
	private static Activity changeWithCode(Activity info, int row, String value) throws Exception {
		Activity screen = open(info, row);
		((EditText) screen.findViewById(R.id.edt_phoneNum)).setText(value);
		// Asking for a code makes the screen fill it in from the server's reply; until waits for
		// all six digits.
		screen.findViewById(R.id.btn_get_verifycode).performClick();
		final EditText code = (EditText) screen.findViewById(R.id.edt_verifycode);
		assertTrue("no code", until(() -> code.length() == 6));
		screen.findViewById(R.id.btn_submit).performClick();
		// toast() is used as the failure message, so a refused submit shows its reason.
		assertTrue(toast(), finished(screen));
		return screen;
	}

	@Test
	public void myAccountSavesTheDistrictOnTheServer() throws Exception {
		Activity info = open(tab(mainScreen(DR2), R.id.img_me), R.id.rl_myInfo);
		Activity xzqh = open(info, R.id.liveDistrictLayout);
		assertTrue(xzqh instanceof XzqhActivity);
		// The district picker is walked one level at a time: province, city, district. Each row is
		// clicked once its text appears.
		for (String name : new String[] { "浙江省", "杭州市", "上城区" }) {
			until(() -> text(xzqh, name) != null);
			clickRow(text(xzqh, name));
			// The pump lets the next level load before its names are searched.
			AppHarness.pump(200, 300, null);
		}
		assertTrue(toast(), finished(xzqh));
		// Picking the last level closes the picker and saves the district code 330102 on the
		// driver record.
		assertEquals("330102", record("drivers", "dr0002").getString("residentcode"));
		deliverResult(info, xzqh);
		assertTrue(textOf(info, R.id.tv_liveDistrict), textOf(info, R.id.tv_liveDistrict).contains("上城区"));
	}

	@Test
	public void settingsLoadAndSaveAndStopThePush() throws Exception {
		ActivityGroup main = mainScreen(DR1);
		// The settings record is added after the main screen starts but before the settings screen
		// opens, so the screen loads these values.
		add("settings", new JSONObject().put("driver", "dr0001").put("acceptpush", true).put("usevoice", false)
				.put("silent", true).put("silentfrom", "22:00").put("silentto", "6:30"));
		Activity set = open(tab(main, R.id.img_me), R.id.rl_settting);
		// The stored silent end "6:30" is shown zero-padded as "06:30". Waiting on it marks the
		// settings as loaded.
		assertTrue(until(() -> "06:30".equals(textOf(set, R.id.tv_silentTo))));
		assertEquals("22:00", textOf(set, R.id.tv_silentFrom));
		assertFalse(((SlipButton) set.findViewById(R.id.slipBtn_isVoicePush)).getStatus());
		// With voice off, the voice options stay hidden.
		assertEquals(View.GONE, set.findViewById(R.id.voiceSetLayout).getVisibility());

		// Clearing the log first means only this test's push unbind is found below.
		ShadowLog.clear();
		// Turning push off also hides the voice row.
		set.findViewById(R.id.slipBtn_isReceivePush).performClick();
		assertEquals(View.GONE, set.findViewById(R.id.voiceLayout).getVisibility());
		set.findViewById(R.id.tv_submit).performClick();
		assertTrue(finished(set));
		assertEquals("保存设置成功", toast());
		JSONObject saved = list("settings", "driver", "dr0001").getJSONObject(0);
		assertFalse(saved.getBoolean("acceptpush"));
		assertTrue(saved.getBoolean("silent"));
		// The padded time is what gets saved back, so "6:30" becomes "06:30" on the server.
		assertEquals("06:30", saved.getString("silentto"));
		// The push choice is also kept locally, as "no" in the "voiceset" preferences.
		assertEquals("no", set.getSharedPreferences("voiceset", Context.MODE_PRIVATE).getString("isReceive", ""));
		AppHarness.pump(200, 200, null);
		// The unbind result is logged under the receiver's tag, so the check comes after a pump.
		assertTrue(ShadowLog.getLogsForTag(MyPushMessageReceiver.TAG).stream()
				.anyMatch(l -> l.msg.startsWith("onUnbind errorCode=0")));
	}

	@Test
	public void aboutShowsVersionAndHotlineAndOffersUpdates() throws Exception {
		Activity about = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_about);
		// The installed version is 1.0, as the update dialog texts below expect.
		assertEquals("版本号：1.0", textOf(about, R.id.tv_version));
		about.findViewById(R.id.hotlineLayout).performClick();
		dialog().findViewById(R.id.dialog_btnconfirm).performClick();
		// Confirming the hotline dialog starts a dial intent for the hotline string resource.
		Intent dial = startedIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + about.getString(R.string.hotlineNumber), dial.getDataString());

		// A newer 1.1 release that is not forced makes the update check show a dialog with the
		// version step and the release notes.
		add("appversions", new JSONObject().put("clientos", 1).put("version", "1.1").put("forceupdate", false)
				.put("file", "driverclient-1.1.apk").put("instruction", "修复已知问题"));
		about.findViewById(R.id.updateLayout).performClick();
		assertTrue(until(() -> dialog() != null && dialog().isShowing()
				&& text(dialog().getWindow().getDecorView(), "版本升级 1.0 → 1.1\n修复已知问题") != null));
		dialog().findViewById(R.id.dialog_btnconfirm).performClick();
		// Confirming starts UpdateService with the file's download address under "apkurl".
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getStringExtra("apkurl").endsWith("/files/driverclient-1.1.apk"));

		// With a forced 1.2 also stored, the test expects the 1.2 notes, shown in a
		// MaterialProgressDialog instead of the plain dialog.
		add("appversions", new JSONObject().put("clientos", 1).put("version", "1.2").put("forceupdate", true)
				.put("file", "driverclient-1.2.apk").put("instruction", "必须升级"));
		about.findViewById(R.id.updateLayout).performClick();
		assertTrue(until(() -> dialog() instanceof MaterialProgressDialog && dialog().isShowing()));
		assertNotNull(text(dialog().getWindow().getDecorView(), "版本升级 1.0 → 1.2\n必须升级"));
	}

	@Test
	public void aboutShareSheetSendsBySmsAndToTheApps() throws Exception {
		Activity about = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_about);
		about.findViewById(R.id.shareLayout).performClick();
		// The same sheet stays open across the clicks below until cancel.
		Dialog sheet = dialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.smsLayout).performClick();
		// The SMS row starts a SENDTO intent with the share text under "sms_body".
		Intent sms = startedIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("优质好货源，尽在司机驿站"));
		// Sharing to an app that is not installed only shows a toast.
		sheet.findViewById(R.id.sinaLayout).performClick();
		assertEquals("您尚未安装新浪微博客户端", toast());
		sheet.findViewById(R.id.qqfriendLayout).performClick();
		assertEquals("分享失败:未安装手机QQ", toast());
		sheet.findViewById(R.id.wechatLayout).performClick();
		assertEquals("您尚未安装微信客户端", toast());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing the package makes the same row start an intent aimed at it, with the share
		// text as EXTRA_TEXT.
		shadowOf(about.getPackageManager()).installPackage(wechat);
		sheet.findViewById(R.id.wechatLayout).performClick();
		Intent friend = startedIntent();
		assertEquals("com.tencent.mm", friend.getComponent().getPackageName());
		assertEquals("优质好货源，尽在司机驿站，点击下载安装", friend.getStringExtra(Intent.EXTRA_TEXT));
		sheet.findViewById(R.id.wechatFriendsLayout).performClick();
		// The second row for that app starts a different component of it.
		assertFalse(friend.getComponent().equals(startedIntent().getComponent()));
		sheet.findViewById(R.id.cancelBarStub).performClick();
		assertFalse(sheet.isShowing());
	}

	@Test
	public void aboutShareSheetClosesWhenTheQQShareIsDone() throws Exception {
		Activity about = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_about);
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// With this package installed, the row is expected to report success and close the sheet.
		shadowOf(about.getPackageManager()).installPackage(qq);
		about.findViewById(R.id.shareLayout).performClick();
		Dialog sheet = dialog();
		sheet.findViewById(R.id.qqfriendLayout).performClick();
		assertEquals("分享成功", toast());
		assertFalse(sheet.isShowing());
	}

	@Test
	public void aboutFeedbackSendsTheText() throws Exception {
		Activity about = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_about);
		Activity feedback = open(about, R.id.feedbackLayout);
		// Empty text is refused before anything is sent.
		feedback.findViewById(R.id.tv_submit).performClick();
		assertEquals("请先填写内容后再提交", toast());
		((EditText) feedback.findViewById(R.id.editTextContent)).setText("希望增加回程货源推荐");
		feedback.findViewById(R.id.tv_submit).performClick();
		assertTrue(finished(feedback));
		assertEquals("提交成功，感谢您的反馈", toast());
		JSONArray sent = list("feedbacks", "driver", "dr0001");
		// Exactly one feedback is stored, holding the typed text.
		assertEquals(1, sent.length());
		assertEquals("希望增加回程货源推荐", sent.getJSONObject(0).getString("content"));
	}

	@Test
	public void aboutLongPressUploadsTheErrorLogs() throws Exception {
		Activity about = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_about);
		// where UpLogTask looks: external storage when mounted, else the app's files
		File dir = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : about.getFilesDir(), Constants.ERROR_FILE_NAME);
		// The folder may not exist yet, so it is created before the log is written.
		dir.mkdirs();
		File log = new File(dir, "crash-1.log");
		FileWriter out = new FileWriter(log);
		out.write("java.lang.NullPointerException\n\tat Foo.bar(Foo.java:1)\n");
		out.close();

		// A long press on the about row offers the upload, and the confirm button starts it.
		about.findViewById(R.id.aboutusLayout).performLongClick();
		dialog().findViewById(R.id.dialog_btnconfirm).performClick();
		// Straight after confirming, the success toast must not be shown yet, which shows the
		// upload runs without blocking the screen.
		assertNotEquals("the screen does not wait for the upload", "上传成功", toast());
		assertTrue(until(() -> "上传成功".equals(toast())));
		// The uploaded log is deleted, and the server keeps its file name and content.
		assertFalse(log.exists());
		JSONObject sent = list("logs", "driver", "dr0001").getJSONObject(0);
		assertEquals("crash-1.log", sent.getString("filename"));
		assertEquals("java.lang.NullPointerException\n\tat Foo.bar(Foo.java:1)\n", sent.getString("content"));
	}

	@Test
	public void aboutHiddenSettingWritesTheServerAddress() throws Exception {
		Activity about = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_about);
		String url = AppHarness.server().url();
		for (int i = 0; i < 3; i++) {
			// Three clicks on this view, then one on the title, open the hidden server dialog.
			about.findViewById(R.id.changeServerIpView).performClick();
		}
		about.findViewById(R.id.title_textview).performClick();
		AlertDialog setting = (AlertDialog) dialog();
		((EditText) setting.findViewById(R.id.edittext)).setText(url.replace("http://", "https://"));
		((CheckBox) setting.findViewById(R.id.checkbox)).setChecked(false);
		// Although https was typed, the test expects several results once the SSL box is
		// unchecked. The address is stored as the plain http one, and the SSL flag is off in
		// HttpJson and in preferences. The second device id is also cleared.
		setting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(finished(about));
		SJYZApp app = (SJYZApp) about.getApplication();
		assertEquals(url, app.getServerIP());
		assertFalse(HttpJson.IsRequestBySSLClient);
		assertEquals("false", app.getSharedPrefs().getValuesByKey("isRequestBySSL"));
		assertEquals("", app.getDeviceId_2());
	}

	@Test
	public void faqLoadsItsPage() throws Exception {
		Activity faq = open(tab(mainScreen(DR1), R.id.img_me), R.id.rl_FAQ);
		assertEquals("常见问题", textOf(faq, R.id.tv_title));
		// The FAQ loads a fixed page address, not one from the server.
		assertEquals("http://www.driver-service.example/m/questions.html",
				shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void noticesListRefreshAndLoadMore() throws Exception {
		ActivityGroup main = mainScreen(DR1);
		Activity notices = open(tab(main, R.id.img_discover), R.id.rl_notice);
		ListView list = (ListView) notices.findViewById(R.id.xListview);
		// rows() gives -1 while the list is hidden or has no adapter, so the wait passes only on a
		// loaded list of three.
		assertTrue(until(() -> rows(list) == 3));
		assertEquals("春节期间平台服务安排", title(list, 0));

		for (int i = 0; i < 20; i++) {
			// Twenty older notices, each 1000 ms before the last, so old19 is the oldest.
			add("notices", new JSONObject().put("recid", "old" + i).put("type", 0).put("title", "旧公告" + i)
					.put("content", "内容" + i).put("createtime", 1700000000000L - i * 1000));
		}
		// The pull-to-refresh loads a first page of 20 of the 23 notices.
		pullDown(list);
		assertTrue(until(() -> rows(list) == 20));
		// The footer's load-more adds the remaining three. The test expects the oldest, old19, to
		// be last at index 22.
		footer(list).performClick();
		assertTrue(until(() -> rows(list) == 23));
		assertEquals("旧公告19", title(list, 22));
	}

	@Test
	public void noticeOpensAsTextOrAsWebPage() throws Exception {
		Activity notices = open(tab(mainScreen(DR1), R.id.img_discover), R.id.rl_notice);
		ListView list = (ListView) notices.findViewById(R.id.xListview);
		assertTrue(until(() -> rows(list) == 3));
		// The first notice is plain text, shown with the web view hidden.
		Activity text = open(row(list, 0));
		assertEquals("春节期间平台服务安排", textOf(text, R.id.tvTitleName));
		assertTrue(textOf(text, R.id.tvContent).startsWith("春节期间平台照常运行"));
		assertEquals(View.GONE, text.findViewById(R.id.webView).getVisibility());

		// The second notice opens its server page in the web view.
		Activity web = open(row(list, 1));
		assertEquals(View.VISIBLE, web.findViewById(R.id.webView).getVisibility());
		assertEquals(AppHarness.server().url() + "/files/notice-guide.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void noticePushOpensTheNotice() throws Exception {
		mainScreen(DR1);
		// A push click whose payload has push_type 100 and a notice id opens that notice's detail,
		// loaded from the server.
		PushManager.deliverNotificationClick(RuntimeEnvironment.getApplication(), "新公告", "油卡使用说明",
				"{\"push_type\":100,\"notice_id\":\"nt0003\"}");
		Activity detail = AppHarness.next(500, 3000);
		assertTrue(detail instanceof NoticeDetailActivity);
		assertTrue(until(() -> "油卡使用说明".equals(textOf(detail, R.id.tvTitleName))));
		assertTrue(textOf(detail, R.id.tvContent).startsWith("运单的部分运费以油卡支付"));
	}

	@Test
	public void oilCardsListLoadMoreSearchAndDetail() throws Exception {
		ActivityGroup main = mainScreen(DR1);
		// The ten added cards join the seed's three, so the list shows a page of 10 and then 3
		// more.
		addOilCards();
		Activity cards = open(tab(main, R.id.img_discover), R.id.rl_MyOilCard);
		ListView list = (ListView) cards.findViewById(R.id.listview);
		assertTrue(until(() -> rows(list) == 10));
		footer(list).performClick();
		assertTrue(until(() -> rows(list) == 13));
		// Thirteen distinct codes show that the second page repeats no card from the first.
		assertEquals(13, distinctCodes(list));

		Activity search = open(cards, R.id.searchLayout);
		assertTrue(search instanceof SearchListActivity);
		((EditText) search.findViewById(R.id.edt_search)).setText("9030");
		// The count is read straight after typing, without until, and two cards match the typed
		// digits.
		assertEquals(2, ((ListView) search.findViewById(R.id.listview)).getAdapter().getCount());

		// Row 0 is expected to be a seeded card tied to waybill wb0001.
		Activity detail = open(row(list, 0).findViewById(R.id.rl_bg));
		assertTrue(detail instanceof OilCardDetailActivity);
		assertTrue(until(() -> textOf(detail, R.id.tv_from).equals("杭州市")));
		assertEquals("编号：1000113300012345", textOf(detail, R.id.tv_num));
		assertEquals("待起运", textOf(detail, R.id.tv_waybillstate));
		assertEquals("杭州顺达物流有限公司", textOf(detail, R.id.tv_enName));
		detail.findViewById(R.id.rl_waybill).performClick();
		Intent waybill = startedIntent();
		// Its waybill row opens DetailUnTransportActivity with the WaybillInfo under "waybill".
		assertEquals(DetailUnTransportActivity.class.getName(), waybill.getComponent().getClassName());
		assertEquals("wb0001", ((WaybillInfo) waybill
				.getSerializableExtra("waybill")).getRecid());
	}

	@Test
	public void oilCardsOfAWaybill() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DR1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OilCardListActivity.class);
		intent.putExtra("isFromWaybill", true);
		intent.putExtra("waybillid", "wb0001");
		Activity cards = AppHarness.start(intent);
		ListView list = (ListView) cards.findViewById(R.id.listview);
		// Opened from a waybill, the list shows only that waybill's two cards, with the plain
		// title and no search.
		assertTrue(until(() -> rows(list) == 2));
		assertEquals("油卡", textOf(cards, R.id.tv_title));
		assertEquals(View.GONE, cards.findViewById(R.id.searchLayout).getVisibility());
	}

	@Test
	public void oilCardsToPayLoadMoreOnce() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DR1);
		addOilCards();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OilCardListActivity.class);
		intent.putExtra("isFromPaymentType", true);
		Activity cards = AppHarness.start(intent);
		ListView list = (ListView) cards.findViewById(R.id.listview);
		assertTrue(until(() -> rows(list) == 10));
		assertEquals("选择油卡", textOf(cards, R.id.tv_title));
		// A card is picked on the first page before the second page is loaded.
		row(list, 0).findViewById(R.id.rl_bg).performClick();
		footer(list).performClick();
		assertTrue(until(() -> rows(list) == 13));
		assertEquals(13, distinctCodes(list));
		// the new page starts with nothing picked, as its sum does
		assertEquals(0, ((ChooseOilCardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getSelectedCount());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_choose).getVisibility());
	}

	@Test
	public void oilCardsToPayMarkTheChosenAndAskTheAmountOfOneWithoutDenomination() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DR1);
		// This card has denomination 0 and the latest time; the test expects it at row 0, with the
		// three seeded cards after it.
		add("oilcards", new JSONObject().put("recid", "ocx0").put("driver", "dr0001").put("code", "5550000000000010")
				.put("company", "中石化").put("denomination", 0).put("time", 1770000000000L));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OilCardListActivity.class);
		intent.putExtra("isFromPaymentType", true);
		// maxamount caps what the picked cards may pay.
		intent.putExtra("maxamount", 300.0);
		Activity cards = AppHarness.start(intent);
		ListView list = (ListView) cards.findViewById(R.id.listview);
		assertTrue(until(() -> rows(list) == 4));
		// Picking row 1, a card with a denomination, marks it.
		row(list, 1).findViewById(R.id.rl_bg).performClick();
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_choose).getVisibility());

		// Picking the card with no denomination marks it and shows an amount field for it. It also
		// drops the earlier pick of row 1.
		row(list, 0).findViewById(R.id.rl_bg).performClick();
		View chosen = row(list, 0);
		assertEquals(View.VISIBLE, chosen.findViewById(R.id.img_choose).getVisibility());
		assertEquals(View.VISIBLE, chosen.findViewById(R.id.edt_oilcard).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_choose).getVisibility());
	}

	/** Ten more oil cards of dr0001: with the seed's, a page of 10 and three more. */
	private static void addOilCards() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Codes run from 5550000000000010 to 5550000000000019 and times step down by 1 ms, so
			// each added card is distinct.
			add("oilcards", new JSONObject().put("recid", "ocx" + i).put("driver", "dr0001")
					.put("code", "55500000000000" + (10 + i)).put("company", "中石化").put("denomination", 200)
					.put("time", 1760000000000L - i));
		}
	}

	/** How many different card codes the list shows. */
	private static int distinctCodes(ListView list) {
		Set<String> codes = new HashSet<String>();
		// rows() counts wrapped items only, so i indexes the data without header offsets; on -1
		// the loop does not run.
		for (int i = 0; i < rows(list); i++) {
			codes.add(((OilCard) wrapped(list).getItem(i)).getCode());
		}
		return codes.size();
	}

	// --- lists

	static ListAdapter wrapped(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// When the list has a header or footer, ListView wraps the adapter in a
		// HeaderViewListAdapter. Unwrapping gives data positions only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	static int rows(ListView list) {
		// -1 while the list has no adapter or is not visible, a value that never equals an
		// expected count.
		return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? -1 : wrapped(list).getCount();
	}

	static View row(ListView list, int i) {
		// A fresh row view is built from the data on each call, so a row must be fetched again
		// after a click to see its new state.
		return wrapped(list).getView(i, null, list);
	}

	/** XListView's footer ("查看更多"), the last view of the list's adapter. */
	static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is taken from the outer adapter, where it is the last position.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	static String title(ListView list, int i) {
		// The cast holds only for the notice list.
		return ((NoticeBean) wrapped(list).getItem(i)).getTitle();
	}

	/** A finger drawn down from the top of the list: XListView's pull-to-refresh. */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// All events share timestamp t. The finger goes down at y 10, moves to 810 in 16 steps of
		// 50, and lifts at 810.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 810; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 810, 0));
	}
}
