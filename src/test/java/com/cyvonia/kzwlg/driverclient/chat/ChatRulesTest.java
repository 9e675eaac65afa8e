/*
 * Checks three chat rules through the real screens: which profiles a contact-list refresh keeps,
 * the phone checks on the add-contact search, and what registration refuses. Each test begins with
 * fresh(...), which resets the server, deletes the named chat accounts and logs out of the chat
 * service. Friendships are set up with request(), which logs in as the other user, sends the
 * invitation to dr0001, then logs back in as dr0001 and accepts. Only after that are screens
 * opened, and results that load asynchronously are polled with until().
 */
package com.cyvonia.kzwlg.driverclient.chat;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.chat.ChatSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.chat.activity.AddContactActivity;
import com.cyvonia.kzwlg.driverclient.chat.activity.ContactlistActivity;
import com.cyvonia.kzwlg.driverclient.more.RegistMoreInfoActivity;
import com.easemob.chat.EMContactManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the chat jobs rest on — which profiles a refresh brings, the checks before
 * and after a search by phone, and what registration refuses.
 */
@RunWith(DriverTestRunner.class)
public class ChatRulesTest {

	@Test
	public void contactsTakeOnlyNewerProfilesAndDropUsersThePlatformDoesNotKnow() throws Exception {
		fresh("dr0001", "dr0002", "zz0001");
		request("dr0002", "", true);
		// zz0001 is accepted as a chat friend like dr0002, so its later absence comes from the
		// refresh and not from the request.
		request("zz0001", "", true);
		final ListView list = (ListView) start(ContactlistActivity.class, null).findViewById(R.id.list);
		// The expected text is the notifications row, then one row holding the letter header and
		// the name; any "删除|" piece is removed first, so the check does not depend on that text
		// being shown.
		assertTrue(rows(list), until(() -> rows(list).replace("删除|", "").equals("申请与通知\nL|李明")));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains("zz0001"));

		patch("drivers", "dr0002", new JSONObject().put("name", "李明亮"));	// same version: the saved profile stays
		final ListView again = (ListView) start(ContactlistActivity.class, null).findViewById(R.id.list);
		// Here the test checks that nothing changes, so it cannot poll with until; settle lets the
		// refresh finish before the single read.
		AppHarness.settle();
		assertTrue(rows(again), rows(again).endsWith("L|李明"));

		// Only the version bump lets the name patched earlier replace the saved one on the next
		// refresh.
		patch("drivers", "dr0002", new JSONObject().put("version", 2));
		final ListView third = (ListView) start(ContactlistActivity.class, null).findViewById(R.id.list);
		assertTrue(rows(third), until(() -> rows(third).endsWith("L|李明亮")));
	}

	@Test
	public void searchByPhoneChecksTheNumberAndReportsAnUnknownOne() throws Exception {
		fresh("dr0001");
		asDr1();
		Bundle extras = new Bundle();
		// The telephone extra is dr0001's own number, which the second case below relies on.
		extras.putString("telephone", "13800000001");
		Activity add = start(AddContactActivity.class, extras);
		EditText edt = (EditText) add.findViewById(R.id.edit_note);
		// The cases run in order: a 7-digit number, the driver's own number, then an 11-digit
		// number that no driver has.
		String[][] cases = { { "1380000", "请输入正确的手机号" }, { "13800000001", "请输入他人的手机号" },
				{ "13800000077", "该手机号未注册" } };
		for (String[] c : cases) {
			edt.setText(c[0]);
			add.findViewById(R.id.btn_search).performClick();
			// The server answers asynchronously, so the toast is polled, and startsWith allows
			// extra text after the message.
			assertTrue(toast(), until(() -> toast().startsWith(c[1])));
		}
	}

	@Test
	public void registerRefusesAShortNameARegisteredPhoneAndATakenPlate() throws Exception {
		fresh();
		// Registration uses the phone saved in shared prefs, and this number is expected to belong
		// to a driver already.
		app().getSharedPrefs().saveValues("telephone", "13800000001");
		Activity reg = start(RegistMoreInfoActivity.class, null);
		ChatJobsTest.fillIn(reg, "赵", "浙B12345");
		reg.findViewById(R.id.btn_submit).performClick();
		// The one-character name is refused without a server call, so the toast is read at once
		// with no polling.
		assertEquals("请输入姓名且不能少于两位字符", toast());

		((EditText) reg.findViewById(R.id.edt_name)).setText("赵强");
		reg.findViewById(R.id.btn_submit).performClick();
		assertTrue(toast(), until(() -> toast().startsWith("该手机号已注册，请直接登录")));

		// An unused number gets past the phone check, so the taken plate becomes the next refusal.
		app().getSharedPrefs().saveValues("telephone", "13800000098");
		((EditText) reg.findViewById(R.id.edt_carNum)).setText("浙A12345");	// 张建国's truck
		reg.findViewById(R.id.btn_submit).performClick();
		assertTrue(toast(), until(() -> toast().startsWith("该车辆已被其他司机绑定")));
		assertFalse(reg.isFinishing());
		// The refused submit must leave the screen open and store no driver record under the new
		// number.
		assertEquals(0, list("drivers", "telephone", "13800000098").length());
	}
}
