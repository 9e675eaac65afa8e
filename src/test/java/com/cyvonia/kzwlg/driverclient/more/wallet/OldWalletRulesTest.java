/*
 * Checks the rules under the older wallet lists and the withdraw button. Paging adds only the
 * deals still missing, and a pause and resume goes back to the first page. A withdraw is refused
 * without a pay password or without enough balance. A device binding the server does not accept
 * leads to a log-in-again dialog. Each test changes the store through prepare, add or patch before
 * opening a screen. loadMore and pauseAndResume are shared with other tests; both wait for the
 * load and then settle the harness.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.OldSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.ui.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The paging, withdraw and device rules the older wallet screens rest on. */
@RunWith(DriverTestRunner.class)
public class OldWalletRulesTest {

	/**
	 * Milliseconds in one day; subtracting i * DAY moves each added record one more day into the
	 * past.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Test
	public void loadingMoreRewardsSkipsNoDealAndAResumeDoesNotRepeatThem() throws Exception {
		prepare();
		// 24 more deals, one a day back from 2025-11-30: with the seed's 3 there are 27 over 2 months
		for (int i = 0; i < 24; i++) {
			add("bills", new JSONObject().put("driver", "dr0001").put("typedes", "运费收入").put("amount", 100 + i)
					.put("time", 1764432000000L - i * DAY).put("statedes", "已到账"));
		}
		Activity rewards = open(RewardListActivity.class, null);
		ListView list = (ListView) rewards.findViewById(R.id.listview);
		assertEquals(22, rows(list).getCount());	// 2 month headers + 20 deals
		loadMore(list);
		assertEquals(29, rows(list).getCount());	// 2 month headers + 27 deals
		// 117 is 100 + 17, the deal with i = 17. The seed's three newer deals plus i = 0..16 fill
		// the first page of 20, so this deal can only come from the second page.
		assertTrue(OldWalletJobsTest.texts(list).contains("运费收入 +117.00"));
		pauseAndResume(rewards);
		// Back to 22 rows, the first page's count, so a resume reloads from page one rather than
		// appending the second page again.
		assertEquals(22, rows(list).getCount());
	}

	@Test
	public void bailListResumedAfterLoadingMoreStartsAgain() throws Exception {
		prepare();
		for (int i = 0; i < 20; i++) {
			add("bailrecords", new JSONObject().put("driver", "dr0001").put("typedes", "缴纳保证金").put("amount", 10)
					.put("time", 1764432000000L - i * DAY));
		}
		Activity bail = open(BailListActivity.class, null);
		ListView list = (ListView) bail.findViewById(R.id.listview);
		// There are 21 bail records (20 added plus the seed's one) and the list shows no headings,
		// so the first page holds 20 and the second holds 1.
		assertEquals(20, rows(list).getCount());
		loadMore(list);
		assertEquals(21, rows(list).getCount());
		pauseAndResume(bail);
		assertEquals(20, rows(list).getCount());
	}

	@Test
	public void withdrawingNeedsABalanceAndAPayPassword() throws Exception {
		prepare();
		// Only the password is emptied here; the seeded balance of 1280.50 stays, so the first tap
		// meets the password gate.
		patch("wallets", "wl0001", new JSONObject().put("paypwd", ""));
		Activity deals = open(DealListActivity.class, null);
		deals.findViewById(R.id.btn_withdraw).performClick();
		assertEquals("设置钱包密码才能提现,是否前往设置钱包密码?", dialogText());
		// The password is still empty when the balance drops to 0.05, yet the tap after the resume
		// shows the balance toast. When both gates fail, the balance check is the one that shows.
		patch("drivers", "dr0001", new JSONObject().put("cash", 0.05));
		pauseAndResume(deals);
		deals.findViewById(R.id.btn_withdraw).performClick();
		assertEquals("金额不足，无法提现", toast());
	}

	@Test
	public void dealsOfAnUnboundDeviceAskToLogInAgain() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice("00000000000000000000000000000000");
		open(DealListActivity.class, null);
		assertEquals("用户验证未通过请重新登录", dialogText());
		// Besides the dialog, the app's getDeviceId_2 value is expected to be emptied.
		assertTrue(android.text.TextUtils.isEmpty(AppHarness.app().getDeviceId_2()));
	}

	/** Taps the list's "load more" footer and waits for the page. */
	static void loadMore(ListView list) throws Exception {
		// mFooterView is a private field of XListView read through reflection; if that field is
		// renamed, this helper throws NoSuchFieldException.
		java.lang.reflect.Field footer = XListView.class.getDeclaredField("mFooterView");
		footer.setAccessible(true);
		// The click has to reach a listener (performClick returns true); if no listener is set,
		// this assert fails before any wait.
		assertTrue(((View) footer.get(list)).performClick());
		loaded();
		AppHarness.settle();
	}

	static void pauseAndResume(Activity screen) throws Exception {
		// A bare Instrumentation calls onPause and then onResume directly, without a stop or
		// restart in between.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
		loaded();
		AppHarness.settle();
	}
}
