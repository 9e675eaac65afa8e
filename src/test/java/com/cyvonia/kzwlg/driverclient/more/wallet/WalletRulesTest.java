/*
 * Checks the gates and error paths around the wallet jobs. These cover verification and
 * pay-password checks before recharge, phone recharge and adding a card; the amount and password
 * checks on withdraw; and the code check when binding a card. They also cover bill-list paging and
 * a bill detail opened from a push. Tests that change the seed call useServer first, then patch or
 * add records, then call enter, because wallet() would reseed the store after the change. A
 * blocked action is checked through its toast or dialog and through startedNothing, which fails if
 * any activity was started.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.more.wallet.WalletSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.push.MyPushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules, gates and error paths the wallet jobs rest on.
 */
@RunWith(DriverTestRunner.class)
public class WalletRulesTest {

	@Test
	public void rechargeAndPhoneRechargeNeedFullVerification() throws Exception {
		Activity wallet = wallet(DR2);
		wallet.findViewById(R.id.rl_recharge).performClick();
		// The two gates use different messages, and the exact text is asserted for each one.
		assertEquals("请您先通过全部认证再操作", toast());
		wallet.findViewById(R.id.rl_phoneRecharges).performClick();
		assertEquals("请您先通过全部认证后重试操作", toast());
		// getNextStartedActivity takes intents off Robolectric's started queue, so this single
		// call covers both taps: neither of them started a screen.
		startedNothing(wallet);
		// no pay password yet: the pay password screen opens even unverified
		assertTrue(open(wallet, R.id.rl_paypwd) instanceof ValidatePhoneActivity);
	}

	@Test
	public void withoutPayPasswordRechargeLeadsToSettingIt() throws Exception {
		AppHarness.useServer();
		patch("wallets", "wl0001", new JSONObject().put("paypwd", ""));
		Activity wallet = enter(DR1);
		wallet.findViewById(R.id.rl_phoneRecharges).performClick();
		// Without a pay password, phone recharge only shows a toast, while recharge offers a
		// dialog whose confirm leads to the password setup.
		assertEquals("请先设置支付密码", toast());
		wallet.findViewById(R.id.rl_recharge).performClick();
		assertEquals("设置支付密码才能充值，是否前往设置支付密码?", dialog(true));
		assertTrue(AppHarness.next(500, 2000) instanceof ValidatePhoneActivity);
	}

	@Test
	public void phoneRechargeNeedsTenYuan() throws Exception {
		AppHarness.useServer();
		// 9.99 is one cent under the ten that the test name requires, so the refusal comes before
		// any screen opens.
		patch("drivers", "dr0001", new JSONObject().put("cash", 9.99));
		Activity wallet = enter(DR1);
		wallet.findViewById(R.id.rl_phoneRecharges).performClick();
		assertEquals("余额不足,无法进行话费充值", toast());
		startedNothing(wallet);
	}

	@Test
	public void withdrawChecksAmountAndPasswordAndTakesTheChosenCard() throws Exception {
		AppHarness.useServer();
		// A second card, so the chooser below lists two cards after its header.
		add("bankcards", new JSONObject().put("driver", "dr0001").put("cardno", "6217001234567890123")
				.put("name", "张建国").put("telephone", "13800000001").put("bankcode", "CCB"));
		Activity withdraw = open(enter(DR1), R.id.rl_withdraw);
		AppHarness.settle();
		// 1280.51 is one cent over the 1280.50 balance; the check on the amount refuses it even
		// with the right password.
		type(withdraw, R.id.edt_money, "1280.51");
		type(withdraw, R.id.edt_paypwd, "123456");
		withdraw.findViewById(R.id.btn_confirm_withdraw).performClick();
		assertEquals("提现金额不能大于可提现余额", toast());

		Activity choose = open(withdraw, R.id.rl_withdraw_type);
		assertTrue(choose instanceof BankCardListActivity);
		ListView cards = (ListView) choose.findViewById(R.id.listview);
		// Position 2 is the added card. Clicking that row view picks it and finishes the chooser
		// with the card in the bankcard extra.
		cards.getAdapter().getView(2, null, cards).performClick();
		assertTrue(finished(choose));
		assertEquals("6217001234567890123",
				((BankCardItem) shadowOf(choose).getResultIntent().getSerializableExtra("bankcard")).getCardNo());
		deliverResultAndSettle(withdraw, choose);
		// 0123 is the last four digits of 6217001234567890123.
		assertEquals("中国建设银行(尾号0123)", textOf(withdraw, R.id.tv_withdraw_type));

		type(withdraw, R.id.edt_money, "100");
		type(withdraw, R.id.edt_paypwd, "654321");
		withdraw.findViewById(R.id.btn_confirm_withdraw).performClick();
		AppHarness.settle();
		// A wrong password leaves the screen open and the stored balance unchanged.
		assertEquals("支付密码错误", toast());
		assertFalse(withdraw.isFinishing());
		assertEquals(1280.5, record("drivers", "dr0001").getDouble("cash"), 0.001);

		type(withdraw, R.id.edt_paypwd, "123456");
		withdraw.findViewById(R.id.btn_confirm_withdraw).performClick();
		assertTrue(finished(withdraw));
		// Worked: 1280.50 - 100 = 1180.50, and the bill takes the chosen card, not the seeded one.
		assertEquals(1180.5, record("drivers", "dr0001").getDouble("cash"), 0.001);
		assertEquals("6217001234567890123", WalletJobsTest.last(list("bills", "driver", "dr0001")).getString("cardno"));
	}

	@Test
	public void addingACardIsBlockedUntilFullyVerified() throws Exception {
		Activity cards = open(wallet(DR2), R.id.rl_bankcard);
		AppHarness.settle();
		// an unverified driver with no card is not sent to add one
		startedNothing(cards);
		cards.findViewById(R.id.linear_add).performClick();
		assertEquals("请您先通过全部认证再重试操作", toast());
		startedNothing(cards);
	}

	@Test
	public void aVerifiedDriverWithoutCardsIsSentToAddOne() throws Exception {
		AppHarness.useServer();
		// Moving the seeded card to dr0002 leaves the verified DR1 with no card.
		patch("bankcards", "bc0001", new JSONObject().put("driver", "dr0002"));
		Activity cards = open(enter(DR1), R.id.rl_bankcard);
		Activity add = AppHarness.next(500, 5000);
		assertTrue(add instanceof AddBankCardActivity);
		// The action marks this as the first-card start, and the card list stays open behind the
		// add screen.
		assertEquals("START4_FIRST_ADD_CARD", add.getIntent().getAction());
		assertFalse(cards.isFinishing());
	}

	@Test
	public void cardScanRecognisesNothingSoTheNumberIsTyped() throws Exception {
		Activity add = open(open(wallet(DR1), R.id.rl_bankcard), R.id.linear_add);
		AppHarness.settle();
		Activity scan = open(add, R.id.img_ocr);
		// The scan screen finishes at once and hands over to a result screen, after which the
		// number field stays empty.
		assertTrue(scan.isFinishing());
		Activity result = AppHarness.next(500, 5000);
		assertTrue(result instanceof com.cyvonia.kzwlg.driverclient.more.wallet.ocr.ShowResult);
		AppHarness.settle();
		assertEquals("识别失败", toast());
		assertEquals("", textOf(add, R.id.edt_cardNum));
	}

	@Test
	public void addCardTakesAChosenBankAndRefusesAWrongCodeOrABoundCard() throws Exception {
		Activity cards = open(wallet(DR1), R.id.rl_bankcard);
		Activity add = open(cards, R.id.linear_add);
		AppHarness.settle();
		Activity banks = open(add, R.id.bankLayout);
		assertTrue(banks instanceof BankListActivity);
		ListView list = (ListView) banks.findViewById(R.id.listview);
		// Seven banks in the list; index 5 is the one expected in the bank field below.
		assertEquals(7, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		assertTrue(banks.isFinishing());
		deliverResultAndSettle(add, banks);
		assertEquals("招商银行", textOf(add, R.id.tv_bank));

		// a number the bin service does not know leaves the chosen bank
		type(add, R.id.edt_cardNum, "6230001122334455");
		AppHarness.settle();
		assertEquals("招商银行", textOf(add, R.id.tv_bank));
		type(add, R.id.edt_phoneNum, "13800000001");
		Activity code = open(add, R.id.btn_addbankcard);
		String sent = textOf(code, R.id.edt_captcha);
		// Picks a code that surely differs from the one filled in: 000001 if the sent code is
		// 000000, otherwise 000000.
		type(code, R.id.edt_captcha, sent.equals("000000") ? "000001" : "000000");
		code.findViewById(R.id.btn_submit).performClick();
		AppHarness.settle();
		assertEquals("验证码错误，请重新输入", toast());
		assertFalse(code.isFinishing());
		// Still only the seeded card: the wrong code bound nothing.
		assertEquals(1, list("bankcards", "driver", "dr0001").length());

		// The seeded card's own number, typed into the add screen that is still open, is refused
		// as already bound.
		type(add, R.id.edt_cardNum, "6222021001112223334");
		AppHarness.settle();
		add.findViewById(R.id.btn_addbankcard).performClick();
		AppHarness.settle();
		assertEquals("该银行卡已绑定", toast());
	}

	@Test
	public void billListLoadsMorePages() throws Exception {
		AppHarness.useServer();
		// 25 bills with amounts 1 to 25, one minute apart, so a larger i means a newer bill.
		for (int i = 0; i < 25; i++) {
			add("bills", new JSONObject().put("driver", "dr0002").put("typedes", "运费收入").put("amount", i + 1)
					.put("time", 1766476800000L + i * 60000L).put("state", 1).put("statedes", "已到账"));
		}
		Activity bills = open(enter(DR2), R.id.tv_bills);
		AppHarness.settle();
		ListView list = (ListView) bills.findViewById(R.id.listview);
		// Here rows is this class's int helper, which excludes header and footer.
		assertEquals(20, rows(list));
		// newest first
		assertEquals("+25.00", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_amount)).getText().toString());
		// The last adapter position is the footer; clicking its view loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppHarness.settle();
		assertEquals(25, rows(list));
		// Position 25 comes after the header at 0 and 24 newer bills, so it is the oldest bill,
		// amount 1.
		assertEquals("+1.00", ((TextView) list.getAdapter().getView(25, null, list).findViewById(R.id.tv_amount)).getText().toString());
	}

	@Test
	public void billDetailOpensFromItsPush() throws Exception {
		// The wallet is entered first; the push click then starts the detail for bill bl0001 named
		// in its JSON payload.
		wallet(DR1);
		new MyPushMessageReceiver().onNotificationClicked(RuntimeEnvironment.getApplication(), "账单",
				"运费已到账", "{\"push_type\":802,\"bill_id\":\"bl0001\"}");
		Activity detail = AppHarness.next(500, 5000);
		assertTrue(detail instanceof BillDetailActivity);
		AppHarness.settle();
		assertEquals("+1500.00", textOf(detail, R.id.tv_sum));
		assertEquals("运费收入", textOf(detail, R.id.tv_type));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_bankcard).getVisibility());
	}

	@Test
	public void payPasswordNeedsTheValidatedCodeAndTwoEqualEntries() throws Exception {
		Activity pwd = open(wallet(DR2), R.id.rl_paypwd);
		pwd.findViewById(R.id.tv_get_captcha).performClick();
		AppHarness.settle();
		// A code that is not the one sent, so the next step is refused and the password fields
		// stay hidden.
		type(pwd, R.id.edt_captcha, "0000000");
		pwd.findViewById(R.id.btn_next).performClick();
		AppHarness.settle();
		assertEquals("验证码错误，请重新输入", toast());
		assertEquals(View.GONE, pwd.findViewById(R.id.pwdLayout).getVisibility());

		type(pwd, R.id.edt_captcha, list("walletcaptchas", "driver", "dr0002").getJSONObject(0).getString("captcha"));
		pwd.findViewById(R.id.btn_next).performClick();
		AppHarness.settle();
		type(pwd, R.id.edt_paypwd, "246810");
		type(pwd, R.id.edt_confirm_paypwd, "246811");
		pwd.findViewById(R.id.btn_submit).performClick();
		assertEquals("两次输入的支付密码不一致", toast());
		// has checks for the key itself: after the mismatch the wallet record still has no paypwd
		// entry at all.
		assertFalse(walletOf("dr0002").has("paypwd"));
	}

	private static int rows(ListView list) {
		// The adapter count minus header and footer views, leaving only data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
