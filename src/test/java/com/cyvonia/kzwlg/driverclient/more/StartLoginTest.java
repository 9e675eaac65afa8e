/*
 * Walks a guest through login by SMS code against the test server and checks what the server holds
 * afterwards. setUp resets the server and fixes a location before each test. On the good path the
 * code is filled from the server's reply, this device's identity is bound to the driver, and the
 * phone's info is sent afterwards. On the error path the screen stays on login and no identity is
 * set. The third test registers Inbox as the sms content provider, so inserting a message notifies
 * the app, which fills in the code only from a message that names the app.
 */
package com.cyvonia.kzwlg.driverclient.more;

import static com.cyvonia.kzwlg.driverclient.AppHarness.list;
import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.AppHarness.type;
import static com.cyvonia.kzwlg.driverclient.AppHarness.until;
import static com.cyvonia.kzwlg.driverclient.StartSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.StartSteps;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.smsobserver.SMS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login by SMS code from the start, its checks and errors, the code from an SMS, and the device info sent after it. */
@RunWith(DriverTestRunner.class)
public class StartLoginTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.useServer();
		// Each test starts from the seeded server and the same fixed location.
		AppHarness.setLocation(30.2741, 120.1551);
	}

	@Test
	public void guestLogsInBySmsCodeAndReachesTheMainScreen() throws Exception {
		final Activity login = StartSteps.guestToLogin();
		assertTrue(login instanceof LoginValidatePhoneActivity);
		type(login, R.id.edt_phoneNum, "13800000001");
		click(login, R.id.btn_get_verifycode);
		// the stand-in returns the code in its reply, which the screen fills in
		assertTrue(until(() -> textOf(login, R.id.edt_verifycode).length() == 6));
		// The server's own record of the code it sent, read back through the admin call, must
		// equal what the field holds.
		String sent = AppHarness.admin("/admin/captcha", new JSONObject().put("telephone", "13800000001"))
				.getJSONObject("respdata").getString("captcha");
		assertEquals(sent, textOf(login, R.id.edt_verifycode));

		click(login, R.id.btn_submit);
		Activity main = AppHarness.next(1000, 8000);
		assertTrue(main instanceof SJYZActivity);
		SJYZApp app = AppHarness.app();
		assertEquals("张建国", app.getDriverInfo().getName());
		// hasFilledInfo is saved as 1 for a driver whose details are already on record.
		assertEquals("1", app.getSharedPrefs().getValuesByKey("hasFilledInfo"));
		// the device is now bound to the driver on the server
		JSONArray bound = list("identities", "identity", app.getDeviceId_2());
		assertEquals("dr0001", bound.getJSONObject(0).getString("driver"));
		// the phone's info reaches the server with the new identity
		assertTrue(until(() -> {
			try {
				return list("sysinfos", "identity", app.getDeviceId_2()).length() > 0;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		JSONObject info = list("sysinfos", "identity", app.getDeviceId_2()).getJSONObject(0);
		assertEquals("dr0001", info.getString("driver"));
		assertEquals("1.0", info.getString("version"));
		assertEquals(android.os.Build.MODEL, info.getString("model"));
	}

	@Test
	public void emptyPhoneAndWrongCodeStayOnTheLoginScreen() throws Exception {
		final Activity login = StartSteps.guestToLogin();
		click(login, R.id.btn_submit);
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		click(login, R.id.btn_get_verifycode);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.edt_phoneNum, "13800000001");
		click(login, R.id.btn_get_verifycode);
		assertTrue(until(() -> textOf(login, R.id.edt_verifycode).length() == 6));
		String good = textOf(login, R.id.edt_verifycode);
		// Types any six digits but the real code: 000000, or 000001 when the real code is 000000.
		type(login, R.id.edt_verifycode, good.equals("000000") ? "000001" : "000000");
		click(login, R.id.btn_submit);
		assertTrue(until(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast())));
		// No screen starts and the device identity stays empty, so nothing was bound.
		assertNull(AppHarness.next(500, 500));
		assertEquals("", AppHarness.app().getDeviceId_2());
	}

	@Test
	public void codeFromAnIncomingSmsThatNamesTheAppIsFilledIn() throws Exception {
		// Registers Inbox under the sms authority, so inserts through SMS.CONTENT_URI reach it.
		Robolectric.setupContentProvider(Inbox.class, "sms");
		final Activity login = StartSteps.guestToLogin();
		type(login, R.id.edt_phoneNum, "13800000001");
		click(login, R.id.btn_get_verifycode);
		assertTrue(until(() -> textOf(login, R.id.edt_verifycode).length() == 6));
		type(login, R.id.edt_verifycode, "");
		ContentResolver resolver = AppHarness.app().getContentResolver();
		// another app's code leaves the field alone; the platform's fills it
		resolver.insert(SMS.CONTENT_URI, sms("【某银行】验证码 778899"));
		// Gives the app's observer time to react before checking that the field is still empty.
		AppHarness.pump(200, 0, null);
		assertEquals("", textOf(login, R.id.edt_verifycode));
		resolver.insert(SMS.CONTENT_URI, sms("【司机驿站】您的验证码是 135246，5分钟内有效"));
		assertTrue(until(() -> textOf(login, R.id.edt_verifycode).equals("135246")));
	}

	private static ContentValues sms(String body) {
		ContentValues values = new ContentValues();
		// Type 1 with read 0 marks an unread received message.
		values.put("type", 1);
		values.put("address", "1069000000");
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		values.put("read", 0);
		values.put("protocol", 0);
		return values;
	}

	/** The phone's SMS store (content://sms): an inbox, newest first; ids keep growing like a phone's. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static, so ids keep rising across every Inbox the tests create.
		 */
		private static int lastId = 1000;
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// An in-memory database, so each provider starts with an empty inbox.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key, type integer, address text, body text,"
					+ " date integer, thread_id integer, read integer, protocol integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// With no sort order given, rows come newest first, and ties go to the higher id.
			return db.query("sms", projection, selection, args, null, null, sortOrder != null ? sortOrder : "date desc, _id desc");
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			values.put("_id", ++lastId);
			db.insert("sms", null, values);
			// This change notice is what makes the app read the new message.
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(lastId));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
