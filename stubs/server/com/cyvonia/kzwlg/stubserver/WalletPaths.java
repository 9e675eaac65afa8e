// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wallet. The balance is the driver's "cash" (the home page shows it too); the rest of a driver's
 * wallet is one "wallets" record (driver, bail, paypwd, and canwithdraw/withdrawdes,
 * canrecharge/rechargedes when the platform stops withdrawing or phone recharge). Every money move
 * adds a "bills" record (type 1 recharge, 2 withdraw, 3 phone recharge, 4 freight income, 5 bail
 * back; state 0 pending, 1 done, 2 failed) and, when it changes the balance or the bail, a
 * "cashrecords" or "bailrecords" entry. Bound cards are "bankcards" (driver, cardno, name,
 * telephone, bankcode), banks are "banks" (code, name). Paying in through an outside channel
 * (Alipay, WeChat, a bank: "paymentchannels") is not confirmed here: the bill stays pending, the
 * balance stays. The wallet's SMS codes ("walletcaptchas": driver, purpose, captcha, validated)
 * come back in the reply (no SMS gateway). The card bin lookup outside service is answered too.
 */
public class WalletPaths implements Area {

	static final int BILL_RECHARGE = 1, BILL_WITHDRAW = 2, BILL_PHONE = 3;
	static final int STATE_PENDING = 0, STATE_DONE = 1;

	private final Random random = new Random();

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/wallet/my", this::my);	// Wallet.My
		paths.put("/servlets/dr/wallet/cash/my", this::myCash);	// Wallet.MyCash
		paths.put("/servlets/dr/wallet/cash/getrecords", r -> records(r, "cashrecords"));	// Wallet.CashRecords
		paths.put("/servlets/dr/wallet/bail/my", this::myBail);	// Wallet.Bail
		paths.put("/servlets/dr/wallet/bail/getrecords", r -> records(r, "bailrecords"));	// Wallet.BailRecods
		paths.put("/servlets/dr/wallet/bail/withdrawapply", this::bailWithdrawApply);	// Wallet.WithdrawApply
		paths.put("/servlets/dr/wallet/bill/getrecords", this::bills);	// Wallet.MyRecords
		paths.put("/servlets/dr/wallet/bill/getdetail", this::billDetail);	// Wallet.MyRecordDetail
		paths.put("/servlets/dr/wallet/bankcard/getlist", this::bankcards);	// Wallet.BankcardList
		paths.put("/servlets/dr/wallet/bankcard/verify", this::verifyBankcard);	// Wallet.VerifyBankcard
		paths.put("/servlets/dr/wallet/bankcard/add", this::addBankcard);	// Wallet.AddBankcard
		paths.put("/servlets/dr/wallet/bankcard/delete", this::deleteBankcard);	// Wallet.DeleteBankcard
		paths.put("/servlets/basedata/bank/getlist", this::banks);	// Basedata.BankList
		paths.put("/servlets/dr/wallet/paymentway", this::paymentWay);	// Wallet.PaymentWay
		paths.put("/servlets/dr/wallet/pay", this::pay);	// Wallet.Pay
		paths.put("/servlets/dr/wallet/cash/withdraw", this::withdraw);	// Wallet.Withdraw
		paths.put("/servlets/dr/wallet/phonerecharge", this::phoneRecharge);	// Wallet.PhoneCharge
		paths.put("/servlets/dr/wallet/captcha/send", this::sendCaptcha);	// Wallet.GetCaptcha
		paths.put("/servlets/dr/wallet/captcha/validate", this::validateCaptcha);	// Wallet.ValidateCaptcha
		paths.put("/servlets/dr/wallet/paypwd/set", this::setPayPwd);	// Wallet.SetPayPWD
		// The card bin service (outside): ?cardNo= -> {validated, bank, cardType, stat}
		paths.put("/validateAndCacheCardInfo.json", (Area.Outside) this::cardInfo);
	}

	private JSONObject my(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject wallet = wallet(r.store, driver);
		return new JSONObject().put("cash", cash(driver))
				.put("bankcardcount", r.store.findAll("bankcards", "driver", driver.optString("recid")).size())
				.put("bail", wallet.optDouble("bail", 0))
				// the older wallet screen's rows (OldWalletPaths): usable cash coupons, coupons, score
				.put("cashcoupon", OldWalletPaths.usable(r.store, "cashcoupons", driver.optString("recid")).size())
				.put("reward", OldWalletPaths.sum(OldWalletPaths.usable(r.store, "cashcoupons", driver.optString("recid"))))
				.put("couponcount", OldWalletPaths.usable(r.store, "coupons", driver.optString("recid")).size())
				.put("score", OldWalletPaths.score(r.store, driver.optString("recid")))
				.put("nopaypwd", wallet.optString("paypwd").length() == 0)
				.put("identitystate", driver.optInt("identitystate"))
				.put("vehiclelicstate", driver.optInt("vehiclelicstate"))
				.put("withdraw", withdrawState(wallet))
				.put("phonerecharge", new JSONObject().put("canrecharge", wallet.optBoolean("canrecharge", true))
						.put("extrades", wallet.optString("rechargedes")));
	}

	private JSONObject myCash(Req r) throws Exception {
		JSONObject driver = r.driver();
		return new JSONObject().put("cash", cash(driver)).put("withdraw", withdrawState(wallet(r.store, driver)));
	}

	private JSONObject myBail(Req r) throws Exception {
		return new JSONObject().put("bail", wallet(r.store, r.driver()).optDouble("bail", 0));
	}

	/** One page of the driver's balance or bail changes, newest first: time, typedes, amount, payment, memo. */
	private JSONObject records(Req r, String kind) throws Exception {
		JSONArray list = new JSONArray();
		boolean hasmore = page(r, newestFirst(r.store.findAll(kind, "driver", r.driver().optString("recid"))), list,
				new String[] { "time", "typedes", "amount", "payment", "memo" });
		return new JSONObject().put("list", list).put("hasmore", hasmore);
	}

	private JSONObject bills(Req r) throws Exception {
		JSONArray list = new JSONArray();
		boolean hasmore = page(r, newestFirst(r.store.findAll("bills", "driver", r.driver().optString("recid"))), list,
				new String[] { "recid", "type", "typedes", "amount", "time", "state", "statedes" });
		return new JSONObject().put("list", list).put("hasmore", hasmore);
	}

	private JSONObject billDetail(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject bill = r.store.byId("bills", r.reqdata().optString("recid"));
		if (bill == null || !bill.optString("driver").equals(driver.optString("recid"))) {
			throw new Req.Fail(2001, "账单不存在");
		}
		JSONObject view = new JSONObject();
		for (String key : new String[] { "recid", "type", "typedes", "amount", "time", "state", "statedes",
				"description", "extrades" }) {
			if (bill.has(key)) {
				view.put(key, bill.get(key));
			}
		}
		if (bill.has("cardno")) {
			view.put("bankcard", new JSONObject().put("cardno", bill.optString("cardno"))
					.put("name", bill.optString("cardname")).put("bank", bankName(r.store, bill.optString("bankcode"))));
		}
		return new JSONObject().put("bill", view);
	}

	private JSONObject bankcards(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject card : r.store.findAll("bankcards", "driver", r.driver().optString("recid"))) {
			list.put(cardView(r.store, card));
		}
		return new JSONObject().put("list", list);
	}

	/** Checks the card to bind and sends a code to its reserved phone. */
	private JSONObject verifyBankcard(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		checkCard(r, driver, q);
		JSONObject rec = captcha(r, driver, "bankcard");
		rec.put("cardno", q.optString("cardno")).put("telephone", q.optString("telephone"));
		return new JSONObject().put("captcha", rec.optString("captcha"));
	}

	/** Binds the card with the code its reserved phone got. */
	private JSONObject addBankcard(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		checkCard(r, driver, q);
		JSONObject rec = useCaptcha(r, driver, "bankcard");
		if (!q.optString("cardno").equals(rec.optString("cardno")) || !q.optString("telephone").equals(rec.optString("telephone"))) {
			throw new Req.Fail(2001, "验证码错误，请重新输入");
		}
		JSONObject card = r.store.add("bankcards", new JSONObject().put("driver", driver.optString("recid"))
				.put("cardno", q.optString("cardno")).put("name", q.optString("name"))
				.put("telephone", q.optString("telephone")).put("bankcode", q.optString("bankcode"))
				.put("time", r.store.now()));
		return new JSONObject().put("recid", card.optString("recid"));
	}

	private JSONObject deleteBankcard(Req r) throws Exception {
		JSONObject card = ownCard(r, r.driver(), r.reqdata().optString("cardno"));
		r.store.remove("bankcards", card);
		return null;
	}

	private JSONObject banks(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject bank : r.store.all("banks")) {
			list.put(new JSONObject().put("code", bank.optString("code")).put("name", bank.optString("name")));
		}
		return new JSONObject().put("list", list);
	}

	/** The ways to pay: the balance, the outside channels that are on, the bound cards. */
	private JSONObject paymentWay(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject respdata = new JSONObject().put("cash", cash(driver))
				.put("usealipay", channelOn(r.store, "9700")).put("usewechat", channelOn(r.store, "9701"));
		JSONArray list = new JSONArray();
		for (JSONObject card : r.store.findAll("bankcards", "driver", driver.optString("recid"))) {
			list.put(cardView(r.store, card));
		}
		return respdata.put("list", list);
	}

	/**
	 * Pays an amount into the balance (scene 0) through a channel or a bound card. The outside
	 * channel's confirmation never comes here: the bill is left pending and the balance stays.
	 */
	private JSONObject pay(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		double amount = q.optDouble("amount", 0);
		if (!(amount > 0)) {
			throw new Req.Fail(2001, "请输入正确的充值金额");
		}
		String payment = q.optString("payment");
		String channel;
		if (payment.equals("9700") || payment.equals("9701")) {
			if (!channelOn(r.store, payment)) {
				throw new Req.Fail(2001, "该支付方式暂不可用");
			}
			channel = r.store.find("paymentchannels", "code", payment).optString("name");
		} else if (payment.equals("9702")) {
			throw new Req.Fail(2001, "余额充值不能使用余额支付");
		} else {
			JSONObject card = ownCard(r, driver, payment);
			channel = bankName(r.store, card.optString("bankcode")) + tail(card.optString("cardno"));
		}
		JSONObject bill = bill(r, driver, BILL_RECHARGE, "余额充值", amount, STATE_PENDING, "等待支付结果",
				"通过" + channel + "充值");
		return new JSONObject().put("recid", bill.optString("recid")).put("state", STATE_PENDING)
				.put("statedes", bill.optString("statedes"));
	}

	/** The balance to a bound card: the balance goes down at once, the bill waits for the bank. */
	private JSONObject withdraw(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject wallet = wallet(r.store, driver);
		JSONObject q = r.reqdata();
		if (!wallet.optBoolean("canwithdraw", true)) {
			throw new Req.Fail(2001, wallet.optString("withdrawdes", "暂不能提现"));
		}
		checkPayPwd(wallet, q);
		JSONObject card = ownCard(r, driver, q.optString("cardno"));
		double amount = spend(driver, q.optDouble("amount", 0), "提现");
		String channel = bankName(r.store, card.optString("bankcode")) + tail(card.optString("cardno"));
		JSONObject bill = bill(r, driver, BILL_WITHDRAW, "提现", -amount, STATE_PENDING, "处理中", "提现到" + channel);
		bill.put("cardno", card.optString("cardno")).put("cardname", card.optString("name"))
				.put("bankcode", card.optString("bankcode")).put("extrades", "视银行不同，一般2小时到一天到账");
		r.store.add("cashrecords", record(r, driver, "提现", -amount, channel, ""));
		return new JSONObject().put("cash", cash(driver)).put("recid", bill.optString("recid"));
	}

	private JSONObject phoneRecharge(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject wallet = wallet(r.store, driver);
		JSONObject q = r.reqdata();
		if (!wallet.optBoolean("canrecharge", true)) {
			throw new Req.Fail(2001, wallet.optString("rechargedes", "暂不能话费充值"));
		}
		String telephone = q.optString("telephone");
		if (!telephone.matches("1\\d{10}")) {
			throw new Req.Fail(2001, "手机号码格式不正确");
		}
		checkPayPwd(wallet, q);
		double amount = spend(driver, q.optDouble("amount", 0), "话费充值");
		JSONObject bill = bill(r, driver, BILL_PHONE, "话费充值", -amount, STATE_DONE, "充值成功", "为" + telephone + "充值话费");
		r.store.add("cashrecords", record(r, driver, "话费充值", -amount, "余额", telephone));
		return new JSONObject().put("cash", cash(driver)).put("recid", bill.optString("recid"));
	}

	/** The bail back to the balance, all of it (a smaller amount asked for moves only that). */
	private JSONObject bailWithdrawApply(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject wallet = wallet(r.store, driver);
		double bail = wallet.optDouble("bail", 0);
		double amount = r.reqdata().optDouble("amount", bail);
		if (!(bail > 0)) {
			throw new Req.Fail(2001, "暂无可提现的保证金");
		}
		if (!(amount > 0) || amount > bail + 1e-9) {
			throw new Req.Fail(2001, "提现金额超出保证金余额");
		}
		wallet.put("bail", round(bail - amount));
		driver.put("cash", round(cash(driver) + amount));
		r.store.add("bailrecords", record(r, driver, "保证金提现", -amount, "余额", "退回至余额"));
		r.store.add("cashrecords", record(r, driver, "保证金退回", amount, "保证金", ""));
		bill(r, driver, 5, "保证金退回", amount, STATE_DONE, "已到账", "保证金提现至余额");
		return new JSONObject().put("bail", wallet.optDouble("bail")).put("cash", cash(driver));
	}

	/** A code to the driver's own phone, for setting the pay password. */
	private JSONObject sendCaptcha(Req r) throws Exception {
		JSONObject driver = r.driver();
		return new JSONObject().put("captcha", captcha(r, driver, "paypwd").optString("captcha"));
	}

	private JSONObject validateCaptcha(Req r) throws Exception {
		JSONObject rec = pending(r, r.driver(), "paypwd");
		rec.put("validated", true);
		return null;
	}

	private JSONObject setPayPwd(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject rec = pending(r, driver, "paypwd");
		if (!rec.optBoolean("validated")) {
			throw new Req.Fail(2001, "请先验证手机号");
		}
		String paypwd = r.reqdata().optString("paypwd");
		if (!paypwd.matches("\\d{6}")) {
			throw new Req.Fail(2001, "支付密码须为6位数字");
		}
		r.store.remove("walletcaptchas", rec);
		wallet(r.store, driver).put("paypwd", paypwd);
		return null;
	}

	/** The bin lookup: the bank whose "cardbins" entry begins the card number. */
	private JSONObject cardInfo(Req r) throws Exception {
		String cardNo = r.reqdata().optString("cardNo");
		JSONObject found = null;
		if (cardNo.matches("\\d{15,19}")) {
			for (JSONObject bin : r.store.all("cardbins")) {
				if (cardNo.startsWith(bin.optString("bin"))) {
					found = bin;
				}
			}
		}
		JSONObject reply = new JSONObject().put("validated", found != null).put("stat", "ok").put("key", cardNo)
				.put("messages", new JSONArray());
		if (found != null) {
			reply.put("bank", found.optString("bank")).put("cardType", found.optString("cardtype", "DC"));
		}
		return reply;
	}

	// ---- helpers

	/** The driver's wallet record, made on first use. */
	static JSONObject wallet(Store store, JSONObject driver) throws Exception {
		JSONObject wallet = store.find("wallets", "driver", driver.optString("recid"));
		if (wallet == null) {
			wallet = store.add("wallets", new JSONObject().put("driver", driver.optString("recid")).put("bail", 0));
		}
		return wallet;
	}

	private static double cash(JSONObject driver) {
		return driver.optDouble("cash", 0);
	}

	private static JSONObject withdrawState(JSONObject wallet) throws Exception {
		return new JSONObject().put("canwithdraw", wallet.optBoolean("canwithdraw", true))
				.put("extrades", wallet.optString("withdrawdes"));
	}

	/** Takes an amount from the balance: 2001 for no amount or more than the balance. */
	private static double spend(JSONObject driver, double amount, String what) throws Exception {
		if (!(amount > 0)) {
			throw new Req.Fail(2001, "请输入正确的" + what + "金额");
		}
		if (amount > cash(driver) + 1e-9) {
			throw new Req.Fail(2001, "余额不足");
		}
		driver.put("cash", round(cash(driver) - amount));
		return amount;
	}

	private static void checkPayPwd(JSONObject wallet, JSONObject q) throws Req.Fail {
		if (wallet.optString("paypwd").length() == 0) {
			throw new Req.Fail(2001, "请先设置支付密码");
		}
		if (!wallet.optString("paypwd").equals(q.optString("paypwd"))) {
			throw new Req.Fail(2101, "支付密码错误");
		}
	}

	/** A card to bind: a known bank, the holder's real name, a card number, not bound yet. */
	private static void checkCard(Req r, JSONObject driver, JSONObject q) throws Req.Fail {
		if (r.store.find("banks", "code", q.optString("bankcode")) == null) {
			throw new Req.Fail(2001, "请选择开户行");
		}
		if (!q.optString("name").equals(driver.optString("name"))) {
			throw new Req.Fail(2001, "持卡人须为本人");
		}
		if (!q.optString("cardno").matches("\\d{15,19}")) {
			throw new Req.Fail(2001, "请输入正确的卡号");
		}
		if (!q.optString("telephone").matches("1\\d{10}")) {
			throw new Req.Fail(2001, "请输入正确的手机号");
		}
		if (r.store.find("bankcards", "cardno", q.optString("cardno")) != null) {
			throw new Req.Fail(2001, "该银行卡已绑定");
		}
	}

	private static JSONObject ownCard(Req r, JSONObject driver, String cardno) throws Req.Fail {
		for (JSONObject card : r.store.findAll("bankcards", "driver", driver.optString("recid"))) {
			if (card.optString("cardno").equals(cardno)) {
				return card;
			}
		}
		throw new Req.Fail(2001, "银行卡不存在或已解除绑定");
	}

	private JSONObject captcha(Req r, JSONObject driver, String purpose) throws Exception {
		JSONObject rec = find(r.store, driver, purpose);
		if (rec == null) {
			rec = r.store.add("walletcaptchas", new JSONObject().put("driver", driver.optString("recid")).put("purpose", purpose));
		}
		rec.put("captcha", String.format("%06d", random.nextInt(1000000))).put("validated", false)
				.put("telephone", driver.optString("telephone")).put("time", r.store.now());
		return rec;
	}

	/** The code sent for the purpose, when the request carries it: 2001 otherwise. */
	private static JSONObject pending(Req r, JSONObject driver, String purpose) throws Req.Fail {
		JSONObject rec = find(r.store, driver, purpose);
		String captcha = r.reqdata().optString("captcha");
		if (rec == null || captcha.length() == 0 || !captcha.equals(rec.optString("captcha"))) {
			throw new Req.Fail(2001, "验证码错误，请重新输入");
		}
		return rec;
	}

	private static JSONObject useCaptcha(Req r, JSONObject driver, String purpose) throws Req.Fail {
		JSONObject rec = pending(r, driver, purpose);
		r.store.remove("walletcaptchas", rec);
		return rec;
	}

	private static JSONObject find(Store store, JSONObject driver, String purpose) {
		for (JSONObject rec : store.findAll("walletcaptchas", "driver", driver.optString("recid"))) {
			if (purpose.equals(rec.optString("purpose"))) {
				return rec;
			}
		}
		return null;
	}

	private static JSONObject bill(Req r, JSONObject driver, int type, String typedes, double amount, int state,
			String statedes, String description) throws Exception {
		return r.store.add("bills", new JSONObject().put("driver", driver.optString("recid")).put("type", type)
				.put("typedes", typedes).put("amount", round(amount)).put("time", r.store.now()).put("state", state)
				.put("statedes", statedes).put("description", description));
	}

	private static JSONObject record(Req r, JSONObject driver, String typedes, double amount, String payment, String memo)
			throws Exception {
		return new JSONObject().put("driver", driver.optString("recid")).put("time", r.store.now())
				.put("typedes", typedes).put("amount", round(amount)).put("payment", payment).put("memo", memo);
	}

	private static JSONObject cardView(Store store, JSONObject card) throws Exception {
		return new JSONObject().put("recid", card.optString("recid")).put("cardno", card.optString("cardno"))
				.put("name", card.optString("name")).put("bank", new JSONObject().put("code", card.optString("bankcode"))
						.put("name", bankName(store, card.optString("bankcode"))));
	}

	private static String bankName(Store store, String code) {
		JSONObject bank = store.find("banks", "code", code);
		return bank != null ? bank.optString("name") : "";
	}

	private static String tail(String cardno) {
		return cardno.length() >= 4 ? "(尾号" + cardno.substring(cardno.length() - 4) + ")" : "";
	}

	private static boolean channelOn(Store store, String code) {
		JSONObject channel = store.find("paymentchannels", "code", code);
		return channel != null && channel.optBoolean("enabled");
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(records);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		return sorted;
	}

	/** reqdata offset/limit (default 20) of the records into list, with the given fields; true when more follow. */
	private static boolean page(Req r, List<JSONObject> records, JSONArray list, String[] fields) throws Exception {
		int offset = Math.max(0, r.reqdata().optInt("offset"));
		int limit = r.reqdata().optInt("limit", 20);
		if (limit <= 0) {
			limit = 20;
		}
		for (int i = offset; i < records.size() && i < offset + limit; i++) {
			JSONObject view = new JSONObject();
			for (String key : fields) {
				if (records.get(i).has(key)) {
					view.put(key, records.get(i).get(key));
				}
			}
			list.put(view);
		}
		return offset + limit < records.size();
	}

	private static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}
}
