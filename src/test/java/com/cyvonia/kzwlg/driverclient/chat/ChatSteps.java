package com.cyvonia.kzwlg.driverclient.chat;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.chat.db.InviteMessgeDao;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMUserService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Steps the chat tests share besides AppHarness's. The chat service stand-in lives as long as the
 * JVM, so each test first removes the chat accounts it uses (as the platform would) and starts logged out.
 */
class ChatSteps {

	/** 张建国, chat user dr0001 */
	static final String DR1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";

	/** Server reset, chat accounts of these users removed, nobody logged in to the chat service. */
	static void fresh(String... chatUsers) throws Exception {
		AppHarness.useServer();
		for (String user : chatUsers) {
			EMUserService.deleteUser(user);
		}
		InstHXSDKHelper.getInstance().logout(false, null);
	}

	/** The device of dr0001, logged in to the chat service as the app's chat screens expect. */
	static void asDr1() throws Exception {
		AppHarness.bindDevice(DR1);
		login("dr0001", "hx7c2e9a41");
		app().setUserName("dr0001");
	}

	/** Logs in to the chat service (another user's login stands for that user's own device). */
	static void login(String user, String pwd) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicInteger error = new AtomicInteger();
		EMChatManager.getInstance().login(user, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				done.countDown();
			}

			@Override
			public void onError(int code, String message) {
				error.set(code);
				done.countDown();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue("chat login " + user + ": " + error.get(), error.get() == 0);
	}

	/** The chat password the tests give a user other than dr0001. */
	static String pwd(String user) {
		return "pw-" + user;
	}

	/** other asks dr0001 to be friends (from other's device); with accept, dr0001 agrees. */
	static void request(String other, String reason, boolean accept) throws Exception {
		login(other, pwd(other));
		EMContactManager.getInstance().addContact("dr0001", reason);
		asDr1();
		if (accept) {
			EMChatManager.getInstance().acceptInvitation(other);
			new InviteMessgeDao(app()).deleteMessage(other);
		}
	}

	static Activity start(Class<? extends Activity> screen, Bundle extras) throws Exception {
		Intent intent = new Intent(app(), screen);
		if (extras != null) {
			intent.putExtras(extras);
		}
		Activity activity = AppHarness.start(intent);
		AppHarness.pump(200, 200, null);
		return activity;
	}

	/** Clicks a list row and builds the activity it starts. */
	static Activity openRow(ListView list, int position) throws Exception {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from row " + position, next);
		return next;
	}

	/** The texts of a list's shown rows, each row's visible TextViews joined by "|". */
	static String rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			all.append(i == 0 ? "" : "\n").append(texts(list.getChildAt(i)));
		}
		return all.toString();
	}

	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String t = texts(group.getChildAt(i));
				if (t.length() > 0) {
					s.append(s.length() == 0 ? "" : "|").append(t);
				}
			}
		}
		return s.toString();
	}
}
