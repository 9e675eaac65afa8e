/*
 * Walks each wallet job end to end. wallet(DR1) or wallet(DR2) resets the store to its seed and
 * goes from the launcher through the main screen's wallet entry. The test then clicks rows to open
 * the real screens, fills fields with type, and waits with settle or finished. A finished screen's
 * result goes back to its caller through deliverResultAndSettle, and the caller's refreshed views
 * are checked afterwards. Each job is also checked against the stored records through list, record
 * and walletOf, so a passing test covers both what the screen shows and what was saved.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.more.wallet.WalletSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.homepage.WalletActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * One test per wallet job, from the launcher through Home's 我的钱包 and the real screens,
 * against the server stand-in.
 */
@RunWith(DriverTestRunner.class)
public class WalletJobsTest {

	@Test
	public void walletShowsBalanceAndCardCount() throws Exception {
		Activity wallet = wallet(DR1);
		assertTrue(wallet instanceof WalletActivity);
		assertEquals("1280.50元", textOf(wallet, R.id.tv_cash));
		assertEquals("1张", textOf(wallet, R.id.tv_bankcard));
	}

	@Test
	public void bankCardListShowsTheCards() throws Exception {
		Activity cards = open(wallet(DR1), R.id.rl_bankcard);
		assertTrue(cards instanceof BankCardListActivity);
		ListView list = (ListView) cards.findViewById(R.id.listview);
		// A ListView adapter counts header and footer views too; subtracting both leaves the data
		// rows, here the one seeded card.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Position 0 holds the header view, so the first card sits at position 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("中国工商银行", ((TextView) row.findViewById(R.id.tv_bankname)).getText().toString());
		// Only the last four digits of 6222021001112223334 show; the rest is masked in groups of
		// four.
		assertEquals("**** **** **** 3334", ((TextView) row.findViewById(R.id.tv_cardno)).getText().toString());
	}

	@Test
	public void addBankCardFindsTheBankAndBindsItWithTheCode() throws Exception {
		Activity cards = open(wallet(DR1), R.id.rl_bankcard);
		// The variable is final because the lambda passed to until below reads it.
		final Activity add = open(cards, R.id.linear_add);
		assertTrue(add instanceof AddBankCardActivity);
		AppHarness.settle();
		assertEquals("张建国", textOf(add, R.id.tv_name));
		type(add, R.id.edt_cardNum, "6217001234567890123");
		// The bank is expected only after the number is typed, so the check waits through until
		// instead of asserting at once.
		assertTrue("bank found by card number", until(() -> "中国建设银行".equals(textOf(add, R.id.tv_bank))));
		type(add, R.id.edt_phoneNum, "13800000001");

		Activity code = open(add, R.id.btn_addbankcard);
		assertTrue(code instanceof ValidateCaptchaActivity);
		// The code the store recorded for this driver is read back and compared with the field,
		// showing that the screen fills in the code it was sent.
		String sent = list("walletcaptchas", "driver", "dr0001").getJSONObject(0).getString("captcha");
		assertEquals(sent, textOf(code, R.id.edt_captcha));
		code.findViewById(R.id.btn_submit).performClick();
		assertTrue(finished(code));
		// Two hops. The code screen's result goes to the add screen, which shows the toast and
		// finishes. The add screen's result then goes to the card list, which reloads.
		deliverResultAndSettle(add, code);
		assertEquals("添加银行卡成功", toast());
		assertTrue(add.isFinishing());
		deliverResultAndSettle(cards, add);

		JSONArray stored = list("bankcards", "driver", "dr0001");
		// The seeded card plus the new one; the new record is second because the store keeps
		// records in the order they were added, and its bank code was derived from the number.
		assertEquals(2, stored.length());
		assertEquals("CCB", stored.getJSONObject(1).getString("bankcode"));
		ListView list = (ListView) cards.findViewById(R.id.listview);
		// Position 2: the header at 0, the seeded card at 1, the new card at 2.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("中国建设银行", ((TextView) row.findViewById(R.id.tv_bankname)).getText().toString());
	}

	@Test
	public void bankCardDetailUnbindsTheCard() throws Exception {
		Activity cards = open(wallet(DR1), R.id.rl_bankcard);
		Activity detail = openRow((ListView) cards.findViewById(R.id.listview), 1);
		assertTrue(detail instanceof BankCardDetailActivity);
		assertEquals("中国工商银行", textOf(detail, R.id.tv_bank));
		detail.findViewById(R.id.btn_delete).performClick();
		// dialog(true) reads the question and then clicks confirm, which carries out the unbind.
		assertEquals("确定取消绑定该银行卡?", dialog(true));
		assertTrue(finished(detail));
		assertEquals("该银行卡取消绑定成功", toast());
		// The store already has no card for the driver, but the list only changes once the result
		// has been delivered below.
		assertEquals(0, list("bankcards", "driver", "dr0001").length());
		deliverResultAndSettle(cards, detail);
		ListView list = (ListView) cards.findViewById(R.id.listview);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void billListOpensTheBillDetail() throws Exception {
		Activity bills = open(wallet(DR1), R.id.tv_bills);
		assertTrue(bills instanceof BillListActivity);
		AppHarness.settle();
		ListView list = (ListView) bills.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("提现", ((TextView) row.findViewById(R.id.tv_typedes)).getText().toString());
		assertEquals("-169.50", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());

		// openRow counts the header, so position 1 is the first bill, the same withdrawal read
		// just above.
		Activity detail = openRow(list, 1);
		assertTrue(detail instanceof BillDetailActivity);
		AppHarness.settle();
		assertEquals("-169.50", textOf(detail, R.id.tv_sum));
		assertEquals("已到账", textOf(detail, R.id.tv_status));
		assertTrue(textOf(detail, R.id.tv_bankcard).contains("中国工商银行"));
	}

	@Test
	public void myCashShowsBalanceAndItsRecords() throws Exception {
		Activity cash = open(wallet(DR1), R.id.rl_wallet_icon);
		assertTrue(cash instanceof MyCashActivity);
		AppHarness.settle();
		assertEquals("1280.50元", textOf(cash, R.id.tv_balance));
		ListView list = (ListView) cash.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Index 3 is the last of the three data rows after the header: the freight income.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("运费收入", ((TextView) row.findViewById(R.id.tv_typedes)).getText().toString());
		assertEquals("+1500.00", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
	}

	@Test
	public void myBailShowsTheBailAndItsWithdrawMovesItToTheBalance() throws Exception {
		Activity bail = open(wallet(DR1), R.id.rl_bail);
		assertTrue(bail instanceof MyBailActivity);
		AppHarness.settle();
		assertEquals("500.00元", textOf(bail, R.id.tv_bail));
		bail.findViewById(R.id.btn_withdraw).performClick();
		dialog(true);
		AppHarness.settle();
		assertEquals("保证金提现申请已提交", toast());
		assertEquals("0.00元", textOf(bail, R.id.tv_bail));
		// Worked: a balance of 1280.50 plus the 500.00 bail gives 1780.50 in the driver record,
		// while the screen shows the bail as 0.00.
		assertEquals(1780.5, record("drivers", "dr0001").getDouble("cash"), 0.001);
		ListView list = (ListView) bail.findViewById(R.id.listview);
		// Two records: the seeded deposit and the record added by this withdraw.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void rechargeEndsUnpaidAndTheBalanceStays() throws Exception {
		Activity inpour = open(wallet(DR1), R.id.rl_recharge);
		assertTrue(inpour instanceof InpourActivity);
		AppHarness.settle();
		assertEquals("余额充值", textOf(inpour, R.id.tv_title));
		assertEquals("支付宝", textOf(inpour, R.id.tv_inpour_type_hint));
		type(inpour, R.id.edt_money, "100");
		inpour.findViewById(R.id.btn_recharge).performClick();
		AppHarness.settle();
		// The recharge gets no payment result, so the dialog reports it as unfinished; confirming
		// that dialog finishes the screen.
		assertEquals("充值未完成：等待支付结果", dialog(true));
		assertTrue(inpour.isFinishing());
		// The balance stays at 1280.50 while a bill of 100 with state 0 is stored: the recharge is
		// recorded but not credited.
		assertEquals(1280.5, record("drivers", "dr0001").getDouble("cash"), 0.001);
		JSONObject bill = last(list("bills", "driver", "dr0001"));
		assertEquals(100, bill.getDouble("amount"), 0.001);
		assertEquals(0, bill.getInt("state"));
	}

	@Test
	public void withdrawToTheCardLowersTheBalance() throws Exception {
		Activity wallet = wallet(DR1);
		Activity withdraw = open(wallet, R.id.rl_withdraw);
		assertTrue(withdraw instanceof WithdrawActivity);
		AppHarness.settle();
		assertEquals("中国工商银行(尾号3334)", textOf(withdraw, R.id.tv_withdraw_type));
		// Worked: 1280.50 - 280.50 leaves 1000.00, which shows once the result reaches the wallet.
		// The bill stores -280.5 and the seeded card's full number.
		type(withdraw, R.id.edt_money, "280.5");
		type(withdraw, R.id.edt_paypwd, "123456");
		withdraw.findViewById(R.id.btn_confirm_withdraw).performClick();
		assertTrue(finished(withdraw));
		deliverResultAndSettle(wallet, withdraw);
		assertEquals("1000.00元", textOf(wallet, R.id.tv_cash));
		JSONObject bill = last(list("bills", "driver", "dr0001"));
		assertEquals(-280.5, bill.getDouble("amount"), 0.001);
		assertEquals("6222021001112223334", bill.getString("cardno"));
	}

	@Test
	public void phoneRechargeLowersTheBalance() throws Exception {
		Activity charge = open(wallet(DR1), R.id.rl_phoneRecharges);
		assertTrue(charge instanceof PhoneRechargeActivity);
		assertEquals("13800000001", textOf(charge, R.id.edt_phone));
		GridView denoms = (GridView) charge.findViewById(R.id.gridview);
		// performItemClick takes the item view, its position and its id; index 3 is the
		// denomination that costs 50, so 1280.50 - 50 = 1230.50.
		denoms.performItemClick(denoms.getAdapter().getView(3, null, denoms), 3, 3);
		type(charge, R.id.edt_paypwd, "123456");
		charge.findViewById(R.id.btn_recharge).performClick();
		assertTrue(finished(charge));
		assertEquals("话费充值成功", toast());
		assertEquals(1230.5, record("drivers", "dr0001").getDouble("cash"), 0.001);
		JSONObject bill = last(list("bills", "driver", "dr0001"));
		assertEquals("话费充值", bill.getString("typedes"));
		assertEquals(-50, bill.getDouble("amount"), 0.001);
	}

	@Test
	public void payPasswordIsSetAfterThePhoneIsValidated() throws Exception {
		// DR2 has no pay password, so this row opens phone validation first.
		Activity pwd = open(wallet(DR2), R.id.rl_paypwd);
		assertTrue(pwd instanceof ValidatePhoneActivity);
		pwd.findViewById(R.id.tv_get_captcha).performClick();
		AppHarness.settle();
		// The code is read from the store for dr0002, the driver DR2 signs in as.
		type(pwd, R.id.edt_captcha, list("walletcaptchas", "driver", "dr0002").getJSONObject(0).getString("captcha"));
		pwd.findViewById(R.id.btn_next).performClick();
		AppHarness.settle();
		// The password fields become visible only after the code has been accepted.
		assertEquals(View.VISIBLE, pwd.findViewById(R.id.pwdLayout).getVisibility());
		type(pwd, R.id.edt_paypwd, "246810");
		type(pwd, R.id.edt_confirm_paypwd, "246810");
		pwd.findViewById(R.id.btn_submit).performClick();
		assertTrue(finished(pwd));
		assertEquals("支付密码设置成功", toast());
		assertEquals("246810", walletOf("dr0002").getString("paypwd"));
		// The app's own flag changes too, not just the stored wallet record.
		assertFalse(((SJYZApp) RuntimeEnvironment.getApplication()).isNoPayPwd());
	}

	@Test
	public void helpShowsTheQuestionsAndAnswers() throws Exception {
		Activity qna = open(wallet(DR1), R.id.tv_helper);
		assertTrue(qna instanceof QnaActivity);
		assertEquals("余额说明", textOf(qna, R.id.tv_title));
		ListView list = (ListView) qna.findViewById(R.id.ls_qna);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second of the two question rows; this list has no header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2.　余额提现多久能到账？", ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
	}

	/** The newest record (the store keeps them in the order added). */
	static JSONObject last(JSONArray records) throws Exception {
		// On an empty array the index is -1, and getJSONObject throws JSONException instead of
		// returning null.
		return records.getJSONObject(records.length() - 1);
	}
}
