/*
 * Withdraws from the balance passed in the "cash" extra to a chosen bank card, gated by a
 * six-digit pay password. GetBankCardListTask loads the cards asynchronously and sends them to
 * cardListHandler, which selects the first card if none is chosen yet. The user can pick another
 * card in BankCardListActivity, which comes back through onActivityResult and triggers a fresh
 * card-list load. The confirm button checks card, amount, balance and password length before
 * doWithdraw posts the request. On success the screen sets RESULT_OK and closes.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetBankCardListTask;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 提现：把余额（"cash"）提到选定的银行卡，需输入支付密码；成功后返回RESULT_OK，钱包重新加载
 */
public class WithdrawActivity extends Activity {

	/**
	 * Request code for BankCardListActivity; onActivityResult acts only on this code.
	 */
	private static final int START4_CHOOSE_CARD = 1;

	private SJYZApp app;
	private ProgressDialog progressDialog;
	private TextView tv_available_num;
	private RelativeLayout rl_withdraw_type;
	private ImageView img_withdraw_type_icon;
	private TextView tv_withdraw_type;
	private EditText edt_money;
	private EditText edt_paypwd;
	private Button btn_confirm_withdraw;

	/**
	 * Taken from the "cash" extra with a default of 0. At 0, every positive amount fails the
	 * balance check.
	 */
	private double cash;
	/**
	 * Stays null until the first card-list message arrives.
	 */
	private ArrayList<BankCardItem> cardList;
	/**
	 * Stays null until a card is chosen or defaulted; confirm refuses to proceed while it is null.
	 */
	private BankCardItem selectedCard;

	/**
	 * Created during field initialization, so messages are handled on the thread that builds the
	 * activity, where the views it touches live.
	 */
	private Handler cardListHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				cardList = (ArrayList<BankCardItem>) msg.obj;
				// 默认提现到第一张银行卡
				if (selectedCard == null && cardList != null && cardList.size() > 0) {
					setSelectedCard(cardList.get(0));
				}
				break;
			// For this other code, the message object is shown as a toast when present.
			case 13715:
				if (msg.obj != null) {
					T.showShort(WithdrawActivity.this, msg.obj.toString());
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw1);
		app = (SJYZApp) getApplication();
		cash = getIntent().getDoubleExtra("cash", 0);

		initView();

		// Runs after initView because the handler's default selection writes into views found
		// there.
		new GetBankCardListTask(this, cardListHandler, null).execute(app.getDeviceId_2());
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = app.getProportion().titleH;
		findViewById(R.id.img_titleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		progressDialog.setCancelable(false);

		tv_available_num = (TextView) findViewById(R.id.tv_available_num);
		rl_withdraw_type = (RelativeLayout) findViewById(R.id.rl_withdraw_type);
		img_withdraw_type_icon = (ImageView) findViewById(R.id.img_withdraw_type_icon);
		tv_withdraw_type = (TextView) findViewById(R.id.tv_withdraw_type);
		edt_money = (EditText) findViewById(R.id.edt_money);
		edt_paypwd = (EditText) findViewById(R.id.edt_paypwd);
		btn_confirm_withdraw = (Button) findViewById(R.id.btn_confirm_withdraw);

		// Shown once from the intent value; it is not refreshed while the screen is open.
		tv_available_num.setText("可提现余额" + DecimalFormatUtil.price_Format.format(cash) + "元");

		// 选择提现银行卡
		rl_withdraw_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WithdrawActivity.this, BankCardListActivity.class);
				intent.putExtra(BankCardListActivity.INTENT_MODE, BankCardListActivity.MODE_SELECT_FOR_WITHDRAW);
				// The existing list is handed over only when non-empty; otherwise the chooser gets
				// no list extra.
				if (cardList != null && cardList.size() > 0) {
					intent.putExtra(BankCardListActivity.INTENT_CARD_LIST, cardList);
				}
				startActivityForResult(intent, START4_CHOOSE_CARD);
			}
		});

		btn_confirm_withdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String moneyStr = edt_money.getText().toString().trim();
				String paypwd = edt_paypwd.getText().toString().trim();
				// The checks run in order: card, empty amount, unparsable or non-positive amount,
				// amount over balance, then password length. The first failure shows its toast and
				// stops.
				if (selectedCard == null) {
					T.showShort(WithdrawActivity.this, "请选择提现银行卡");
					return;
				}
				if (TextUtils.isEmpty(moneyStr)) {
					T.showShort(WithdrawActivity.this, "请输入提现金额");
					return;
				}
				double amount;
				try {
					amount = Double.parseDouble(moneyStr);
				} catch (NumberFormatException e) {
					// Unparsable input such as "abc" becomes 0, so it falls into the "enter a
					// correct amount" message below.
					amount = 0;
				}
				if (amount <= 0) {
					T.showShort(WithdrawActivity.this, "请输入正确的金额");
					return;
				}
				// For example, 100 against a balance of 80 is refused here. An amount equal to the
				// balance is allowed.
				if (amount > cash) {
					T.showShort(WithdrawActivity.this, "提现金额不能大于可提现余额");
					return;
				}
				// Only the length is checked here; the characters are not checked to be digits.
				if (paypwd.length() != 6) {
					T.showShort(WithdrawActivity.this, "请输入6位支付密码");
					return;
				}
				doWithdraw(amount, paypwd);
			}
		});
	}

	/**
	 * Shows the bank name plus the last four digits. For card number 6222000011112222, the label
	 * gets "(尾号2222)" appended. Numbers shorter than four characters show the name only.
	 */
	private void setSelectedCard(BankCardItem card) {
		selectedCard = card;
		String name = card.getBank() != null ? card.getBank().getName() : "";
		String cardNo = card.getCardNo();
		if (cardNo != null && cardNo.length() >= 4) {
			name = name + "(尾号" + cardNo.substring(cardNo.length() - 4) + ")";
		}
		tv_withdraw_type.setText(name);
		int logoresid = R.drawable.bank_logo_default;
		HashMap<String, Integer> logoMap = app.getBankLogoMap();
		// The logo is looked up by the bank's recid. A missing bank, a missing map or an unknown
		// id keeps the default logo.
		if (card.getBank() != null && logoMap != null && logoMap.containsKey(card.getBank().getRecid())) {
			logoresid = logoMap.get(card.getBank().getRecid());
		}
		img_withdraw_type_icon.setImageResource(logoresid);
	}

	/**
	 * Sends card number, amount and password under "reqdata" beside the device identity, in the
	 * same envelope format as the other wallet requests.
	 */
	private void doWithdraw(double amount, String paypwd) {
		progressDialog.show();
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("cardno", selectedCard.getCardNo());
			reqData.put("amount", amount);
			reqData.put("paypwd", paypwd);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("Withdraw", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(app.getRequestURL().req(RequestURL.Wallet.Withdraw));
		post.setEntity(entity);
		new DoWithdrawTask(this, null, null).execute(new HttpJson(post));
	}

	private class DoWithdrawTask extends BaseAsyncTask {

		public DoWithdrawTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
			super(context, handler, taskQueue);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, WithdrawActivity.this);
			if (Helper.check(result)) {
				T.showShort(WithdrawActivity.this, "提现申请已提交");
				// RESULT_OK tells the caller the withdrawal was accepted so it can reload its
				// data.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			} else {
				T.showShort(WithdrawActivity.this, Helper.getErrReason(result));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == START4_CHOOSE_CARD && resultCode == Activity.RESULT_OK && data != null) {
			// The chosen card comes back as the "bankcard" serializable extra; a null extra leaves
			// the current selection.
			BankCardItem card = (BankCardItem) data.getSerializableExtra("bankcard");
			if (card != null) {
				setSelectedCard(card);
			}
		}
		// 选卡时可能新添加了银行卡
		if (requestCode == START4_CHOOSE_CARD) {
			new GetBankCardListTask(this, cardListHandler, null).execute(app.getDeviceId_2());
		}
	}
}
