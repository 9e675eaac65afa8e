/*
 * Drives the older wallet screens one at a time. Each test starts or opens a screen with the
 * intent extras that screen reads, then checks its texts, its list rows and the activity it starts
 * next against the seeded store. The steps start, open, next, textOf, rows and row come from the
 * statically imported harness and step classes. Two tests first call januaryDeal, which uses
 * prepare and add to put one newer deal in the store, so the month-grouped lists show a heading
 * for the older month. fromJanuary then cuts the rows from that deal onward and compares them with
 * list.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.OldSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.push.PushEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older wallet screens, started with the extras their code reads, against the
 * stand-in (dr0001: balance 1280.50, three bills in Dec 2025, bail 500, cash coupons, coupons, score); the
 * deal lists each get one more bill in Jan 2026, so that December needs its own heading.
 */
@RunWith(DriverTestRunner.class)
public class OldWalletJobsTest {

	@Test
	public void myWalletShowsItsRowsAndOpensThem() throws Exception {
		// The null intent shows this screen needs no extras. Each expected text carries its unit
		// suffix, so a change in the format fails here as well as a change in the value.
		Activity wallet = start(MyWalletActivity.class, null);
		assertEquals("1280.50元", textOf(wallet, R.id.tv_cash));
		assertEquals("25分", textOf(wallet, R.id.tv_score_count));
		assertEquals("1张", textOf(wallet, R.id.tv_coupon_count));
		assertEquals("2张", textOf(wallet, R.id.tv_reward));
		// rows and screens are parallel arrays: the row at index i must open the screen at index
		// i. An entry added to one array needs its partner at the same index in the other.
		int[] rows = { R.id.tv_bills, R.id.rl_cash, R.id.rl_bankcard, R.id.rl_bail, R.id.rl_score, R.id.rl_coupon,
				R.id.rl_reward };
		Class<?>[] screens = { BillListActivity.class, MyCashActivity.class, BankCardListActivity.class,
				MyBailActivity.class, MyScoreActivity.class, CouponListActivity.class, CashCouponActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// performClick returns true only when the view has a click listener, so a row without
			// a handler fails here rather than at next().
			assertTrue(wallet.findViewById(rows[i]).performClick());
			Activity opened = next();
			assertEquals(screens[i], opened.getClass());
			opened.finish();
		}
	}

	@Test
	public void dealListGroupsTheDealsByMonthUnderTheBalance() throws Exception {
		// The extra deal goes into the store before the screen opens, so the list the screen loads
		// already includes it.
		januaryDeal();
		// canwithdraw is the extra the deal list reads; with it set to true, the withdraw button
		// clicked below is expected to open the bank card list.
		Activity deals = open(DealListActivity.class, new Intent().putExtra("canwithdraw", true));
		assertEquals("1280.50元", textOf(deals, R.id.tv_balance));
		// Expected order: the January deal, then the older month's heading, then the three seeded
		// deals (withdrawal -169.50, phone top-up -50.00, freight +1500.00).
		assertEquals(list("运费收入 +300.00", "2025年12月", "提现 -169.50", "话费充值 -50.00", "运费收入 +1500.00"),
				fromJanuary((ListView) deals.findViewById(R.id.listview)));
		deals.findViewById(R.id.btn_withdraw).performClick();
		Activity cards = next();
		assertEquals(BankCardListActivity.class, cards.getClass());
	}

	@Test
	public void bailListShowsTheBailRecords() throws Exception {
		Activity bail = start(BailListActivity.class, null);
		ListView list = (ListView) bail.findViewById(R.id.listview);
		// Here rows returns the list's adapter, so getCount is every row it holds; the seed has a
		// single bail record.
		assertEquals(1, rows(list).getCount());
		// getView with a null convertView inflates a fresh row, so the row's texts can be read
		// without laying the list out.
		View row = rows(list).getView(0, null, list);
		assertEquals("缴纳保证金", textOf(row, R.id.tv_typedes));
		assertEquals("+500.00", textOf(row, R.id.tv_amount));
	}

	@Test
	public void rewardListOpensADealsDetail() throws Exception {
		januaryDeal();
		Activity rewards = open(RewardListActivity.class, null);
		ListView list = (ListView) rewards.findViewById(R.id.listview);
		assertEquals(list("运费收入 +300.00", "2025年12月", "提现 -169.50", "话费充值 -50.00", "运费收入 +1500.00"),
				fromJanuary(list));
		// row finds the list row whose type text is the withdrawal; clicking it opens the detail
		// of that deal.
		row(list, R.id.tv_typedes, "提现").performClick();
		Activity detail = next();
		assertEquals(RewardDetailActivity.class, detail.getClass());
		assertEquals("-169.50", textOf(detail, R.id.tv_sum));
		// The description joins the bank name and the last four digits of the seeded card number
		// 6222021001112223334, which are 3334.
		assertEquals("提现到中国工商银行(尾号3334)", textOf(detail, R.id.tv_description));
		// Only the start is checked: holder name and bank on separate lines. The rest of the card
		// text is not asserted.
		assertTrue(textOf(detail, R.id.tv_bankcard).startsWith("张建国\n中国工商银行\n"));
	}

	@Test
	public void rewardDetailFromAPushLoadsTheDeal() throws Exception {
		// A push entity carrying only a bill id, together with isPush, is enough for the detail
		// screen to show the whole deal.
		PushEntity push = new PushEntity();
		push.setBillId("bl0001");
		Activity detail = start(RewardDetailActivity.class, new Intent().putExtra("isPush", true).putExtra("data", push));
		assertEquals("+1500.00", textOf(detail, R.id.tv_sum));
		assertEquals("运费收入", textOf(detail, R.id.tv_type));
		assertEquals("已到账", textOf(detail, R.id.tv_status));
		// Unlike the withdrawal detail above, this income deal is expected to hide its bank card
		// line.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_bankcard).getVisibility());
	}

	@Test
	public void cashCouponsShowTheUsableOnesAndAll() throws Exception {
		// The cashcoupon extra of 2 is the usable count shown in the first line; the totals line
		// counts all four records.
		Activity coupons = start(CashCouponActivity.class, new Intent().putExtra("cashcoupon", 2));
		// Worked: two usable coupons make 70.00 out of four making 110.00, so the other two add up
		// to 40.00.
		assertEquals("可用2张，共70.00元", textOf(coupons, R.id.tv_enable));
		assertEquals("累计获得4张，共110.00元", textOf(coupons, R.id.tv_total));
		ListView list = (ListView) coupons.findViewById(R.id.listview);
		assertEquals(4, rows(list).getCount());
		// row picks the coupon by its amount text, so these checks need the amounts to be unique
		// among the four rows.
		assertEquals("已过期", textOf(row(list, R.id.tv_amount, "￥10"), R.id.tv_state));
		assertEquals("满500元可用", textOf(row(list, R.id.tv_amount, "￥50"), R.id.tv_limit));
	}

	@Test
	public void couponAndScoreScreensListTheirRecords() throws Exception {
		Activity coupons = start(CouponListActivity.class, null);
		ListView list = (ListView) coupons.findViewById(R.id.listview);
		assertEquals(2, rows(list).getCount());
		assertEquals("已使用", textOf(row(list, R.id.tv_amount, "￥5"), R.id.tv_state));
		// The score extra of 25 fills the header; the list holds three records, the first being a
		// deduction of 15.
		Activity score = open(MyScoreActivity.class, new Intent().putExtra("score", 25));
		assertEquals("25分", textOf(score, R.id.tv_total_score));
		list = (ListView) score.findViewById(R.id.listview);
		assertEquals("-15", textOf(rows(list).getView(0, null, list), R.id.tv_amount));
		assertEquals(3, rows(list).getCount());
	}

	/** The seed's three deals of December 2025 and, ahead of them, the only one of January 2026. */
	private static void januaryDeal() throws Exception {
		// prepare runs before add, so the one added bill sits next to the seeded ones.
		prepare();
		// The keys follow the seeded bill records; amount 300 is expected to show as "+300.00".
		add("bills", new JSONObject().put("driver", "dr0001").put("typedes", "运费收入").put("amount", 300)
				.put("time", 1767585600000L).put("statedes", "已到账"));
	}

	/** The rows from the January deal on (the heading above it depends on today's date). */
	private static List<String> fromJanuary(ListView list) {
		List<String> texts = texts(list);
		// If the January row is missing, indexOf returns -1 and subList throws, so the test fails
		// there instead of at the comparison.
		return texts.subList(texts.indexOf("运费收入 +300.00"), texts.size());
	}

	/** Each row of a month-grouped list: its month, or its type and amount. */
	static List<String> texts(ListView list) {
		ListAdapter rows = rows(list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			// A heading row is recognised by having a tv_month view; any other row yields type and
			// amount joined by one space, e.g. "提现 -169.50".
			texts.add(row.findViewById(R.id.tv_month) != null ? textOf(row, R.id.tv_month)
					: textOf(row, R.id.tv_typedes) + " " + textOf(row, R.id.tv_amount));
		}
		return texts;
	}

	/**
	 * Returns a fresh ArrayList; List.equals compares element by element, so it matches the
	 * subList that fromJanuary returns.
	 */
	static List<String> list(String... texts) {
		List<String> list = new ArrayList<String>();
		for (String t : texts) {
			list.add(t);
		}
		return list;
	}
}
