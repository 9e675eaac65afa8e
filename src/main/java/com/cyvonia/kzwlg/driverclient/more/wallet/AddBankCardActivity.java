/*
 * Collects a new bank card for the driver's wallet and sends it for verification. The cardholder
 * name comes from the intent or the app's driver info. The card number is typed into a field that
 * a text watcher reformats, or it arrives from a scan broadcast. Whenever the field holds 16 to 19
 * digits, a background lookup matches the issuing bank against the bank list cached on the
 * application object; the bank can also be picked from BankListActivity. The add button validates
 * the fields, posts a JSON verify request and opens ValidateCaptchaActivity; when that returns OK,
 * this activity finishes with RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.LawWebViewActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetBankListTask;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.QueryBankByCardNumTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddBankCardActivity extends Activity {
	private final String TOAST_READLAW = "请阅读并同意相关条款";

	private RelativeLayout titleLayout, rl_cardno, rl_phoneNum;
	private TextView tv_name, tv_bankStr;
	private EditText edt_cardno, edt_phoneNum;
	private Button btn_add;
	private CheckBox cb_law;
	private TextView tv_read;

	/**
	 * Cursor position carried from the pass of afterTextChanged that rewrites the text to the
	 * follow-up pass that restores it.
	 */
	private int selectionStart;

	private ArrayList<BankItem> bankList = null;
	/**
	 * beforeLen holds the length of the text last written back by the watcher, so equal lengths on
	 * the next pass mean the change came from that setText rather than from the user.
	 */
	private int beforeLen = 0, afterLen = 0;

	/**
	 * Set by the number lookup or by the bank list screen, and cleared when the digit count leaves
	 * 16 to 19 or a scan arrives. The add button requires it to be non-null with a non-empty
	 * recid.
	 */
	private BankItem selectedBank;
	public final static String BANK = "bank";
	public final static String BANK_ID = "bank_id";
	public final static String BANK_STR = "bank_str";
	/**
	 * Request codes that onActivityResult switches on.
	 */
	public final static int START4_BANK = 0x04, START4_VERIFY_CAPTCHA = 0x05;
	private RelativeLayout rl_bankLayout;
	private SJYZApp app;
	private RequestURL reqUrl;
	private ProgressDialog progressDialog;
	private ImageView img_titleback, img_ocr;
	private LayoutProportion layoutProportion;

	/**
	 * Cursor-move categories chosen in getSelectionStart.
	 */
	public final int TYPE_ADD_END = 1;
	public final int TYPE_ADD_NOT_END = 2;;
	public final int TYPE_DELETE_END = 3;;
	public final int TYPE_DELETE_NOT_END = 4;;

	private OcrReceiver ocrReceiver;

	/**
	 * Handles the bank code sent by the number lookup under what 0 and finds the cached BankItem
	 * whose recid equals it. If the list is not loaded yet or nothing matches, the current
	 * selection and label are left as they were.
	 */
	private Handler queryBankByCardNoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String bankCode = (String) msg.obj;
				if (!TextUtils.isEmpty(bankCode) && bankList != null) {
					Iterator<BankItem> iterator = bankList.iterator();
					BankItem item;
					while (iterator.hasNext()) {
						item = iterator.next();
						if (bankCode.equals(item.getRecid())) {
							selectedBank = item;
							tv_bankStr.setText(item.getName());
							break;
						}
					}

				}
				break;

			default:
				break;
			}
			return true;
		}
	});

	/**
	 * what 1 carries the fetched list, which is stored on the application so later openings skip
	 * the request; any other what shows its message string if it is non-empty.
	 */
	private Handler getBankListHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bankList = (ArrayList<BankItem>) msg.obj;
				app.setBankList(bankList);
				break;

			default:
				String errmsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errmsg)) {
					T.showShort(AddBankCardActivity.this, errmsg);
				}
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard);
		app = (SJYZApp) getApplicationContext();
		reqUrl = app.getRequestURL();

		// The name shown is read back by the add button, which needs at least two characters; when
		// no source supplies one, it falls back to an empty string.
		String cardholderName = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(cardholderName)) {
			if (app.getDriverInfo() != null
					&& !TextUtils.isEmpty(app.getDriverInfo().getName())) {
				cardholderName = app.getDriverInfo().getName();
			} else {
				cardholderName = "";
			}
		}

		layoutProportion = app.getProportion();

		// Shown when the verify request starts and hidden in DoVerifyBankcardTask.onPostExecute;
		// it cannot be cancelled, so the user waits for the reply.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		progressDialog.setCancelable(false);

		// initView must run first because initData writes into tv_name.
		initView();

		initData(cardholderName);
	}

	private void initData(String cardholderName) {

		tv_name.setText(cardholderName);
		ocrReceiver = new OcrReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("sjyzdr.bankcard.ocr.broadcast");
		// Registered here and unregistered in onDestroy.
		registerReceiver(ocrReceiver, filter);

		bankList = app.getBankList();
		// The list is fetched only when nothing is cached; until it arrives, lookup replies find
		// no match.
		if (bankList == null || bankList.size() <= 0) {
			new GetBankListTask(AddBankCardActivity.this, getBankListHandler,
					null).execute(app.getDeviceId_2());
		}

	}

	private void initView() {

		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		tv_name = (TextView) findViewById(R.id.tv_name);
		edt_cardno = (EditText) findViewById(R.id.edt_cardNum);
		edt_phoneNum = (EditText) findViewById(R.id.edt_phoneNum);
		tv_bankStr = (TextView) findViewById(R.id.tv_bank);
		rl_cardno = (RelativeLayout) findViewById(R.id.cardNumLayout);
		rl_phoneNum = (RelativeLayout) findViewById(R.id.phoneNumLayout);
		rl_bankLayout = (RelativeLayout) findViewById(R.id.bankLayout);
		btn_add = (Button) findViewById(R.id.btn_addbankcard);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_ocr = (ImageView) findViewById(R.id.img_ocr);

		cb_law = (CheckBox) findViewById(R.id.cb_law);
		tv_read = (TextView) findViewById(R.id.tv_read);

		edt_cardno.setOnFocusChangeListener(new CarNoLayoutBgListener());
		edt_cardno.addTextChangedListener(new BankcardInputWatcherListener());
		edt_phoneNum.setOnFocusChangeListener(new PhoneNumLayoutBgListener());
		btn_add.setOnClickListener(new BtnAddListener());
		rl_bankLayout.setOnClickListener(new RlbankLayoutListener());
		img_ocr.setOnClickListener(new OcrOnClick());
		img_titleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddBankCardActivity.this.finish();
			}
		});

		cb_law.setChecked(true);
		tv_read.setText(Helper.getSpannedFromHtml("阅读并同意  "
				+ "<font color=blue><u>相关条款</u></font>"));
		tv_read.setOnClickListener(new ToLawListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only for RESULT_OK, so a cancelled child screen changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case START4_BANK:
				// BankListActivity returns the chosen BankItem under the BANK key.
				BankItem bank = (BankItem) data.getSerializableExtra(BANK);
				selectedBank = bank;
				tv_bankStr.setText(bank.getName());
				break;
			case START4_VERIFY_CAPTCHA:
				// The captcha screen returning OK means the card was added, so the same result is
				// passed on to this screen's caller.
				T.showShort(this, "添加银行卡成功");
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;

			default:
				break;
			}
		}
	}

	private class BankcardInputWatcherListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Runs twice for each user edit. First the length differs from beforeLen: the digits are
		 * looked up, reformatted and written back with setText, which fires this watcher again. On
		 * that second pass the lengths match, so only the cursor saved from the first pass is
		 * restored.
		 */
		@Override
		public void afterTextChanged(Editable s) {

			String currentStr = edt_cardno.getText().toString();
			afterLen = currentStr.length();
			if (afterLen != beforeLen) {// 光标需在之前计算处理 计算后的变化
				selectionStart = edt_cardno.getSelectionStart();
				String str = getBankCardNum();
				// Only 16 to 19 digits start a lookup; any other count clears the bank so a stale
				// match is not submitted.
				if (str.length() > 15 && str.length() < 20) {
					queryBankByCardno(str);
				} else {
					selectedBank = null;
					tv_bankStr.setText("");
				}
				str = Helper.formatStr4BankCard(str);
				// The formatted length is passed as the new length and compared with the length
				// written on the previous edit.
				selectionStart = getSelectionStart(str.length(), beforeLen,
						selectionStart);
				// beforeLen is updated before setText so the re-entrant call sees equal lengths
				// and takes the cursor branch.
				beforeLen = str.length();
				edt_cardno.setText(str);
			} else {
				try {
					// setSelection throws IndexOutOfBoundsException for a position past the text
					// end; it is caught and logged.
					edt_cardno.setSelection(selectionStart);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 第一种情况：增加，在最后一位插入 中间或者头部插入 第二种情况:删除 删除后出现空格时 继续退格，前进一格 删除的是空格 前进
	 * 删除的字符在中间 不前进 直接删除 最后一个数字 不前进 不操作
	 * 
	 * @param beforeLen
	 *            为增加删除的标志 after大于before 表示插入再判单插入的位置是不是尾部 ＝ 表示删除 此时去处理退格和移动相关逻辑
	 */
	private int getSelectionStart(int afterLen, int beforeLen,
			int currentSelectionStart) {
		// The move is chosen by comparing lengths. Growth with the cursor at the end or one before
		// it jumps to the end. Growth elsewhere moves past a position that is a multiple of 5:
		// beforeLen 9, afterLen 10, cursor 5 gives 6. Equal lengths keep the cursor. Shrinking
		// with the cursor at or past the new end steps back from a nonzero multiple of 5: cursor
		// 10 gives 9.
		int type = 0;
		if (afterLen > beforeLen) {
			if (currentSelectionStart == afterLen
					|| currentSelectionStart == (afterLen - 1)) {
				type = TYPE_ADD_END;
			} else {
				type = TYPE_ADD_NOT_END;
			}
		} else if (afterLen == beforeLen) {
			type = TYPE_DELETE_NOT_END;
		} else {
			if (afterLen < currentSelectionStart || afterLen == currentSelectionStart) {
				type = TYPE_DELETE_END;
			} else {
				type = TYPE_DELETE_NOT_END;
			}
		}
		int selectionStart = currentSelectionStart;
		switch (type) {
		case TYPE_ADD_END:// 增加字符 在最后一位插入 直接跳到最后
			selectionStart = afterLen;
			break;
		case TYPE_ADD_NOT_END:// 增加字符 在中间和头部插入
			if (currentSelectionStart % 5 == 0) {
				selectionStart = currentSelectionStart + 1;
			} else {
				selectionStart = currentSelectionStart;
			}
			break;
		case TYPE_DELETE_END:// 删除 退格
			if (currentSelectionStart % 5 == 0 && currentSelectionStart != 0) {
				selectionStart = currentSelectionStart - 1;
			} else {
				selectionStart = currentSelectionStart;
			}
			break;
		case TYPE_DELETE_NOT_END:// 删除在中间

			selectionStart = currentSelectionStart;
			break;
		default:
			selectionStart = afterLen;
			break;
		}
		return selectionStart;
	}

	/**
	 * Strips ASCII and full-width spaces, so the lookup, the stale-reply check and the submission
	 * all see digits without separators.
	 */
	private String getBankCardNum() {
		String str = edt_cardno.getText().toString();
		str = str.replaceAll(" ", "");
		str = str.replaceAll("　", "");
		return str;
	}

	private String getBankCardName() {
		String str = tv_name.getText().toString().trim();
		str = str.replaceAll(" ", "");
		str = str.replaceAll("　", "");
		return str;
	}

	private String getPhoneNum() {
		String str = edt_phoneNum.getText().toString().trim();
		str = str.replaceAll(" ", "");
		str = str.replaceAll("　", "");
		return str;
	}

	/**
	 * Reads the name, cardno and phoneno fields set by BtnAddListener just before, and
	 * selectedBank, which that listener has already checked. The body is {"identity": device id,
	 * "reqdata": {bankcode, name, cardno, telephone}}. JSON errors are only printed, so the
	 * request still goes out with whatever was built.
	 */
	private void doVerifyBankcard() {
		progressDialog.show();
		DoVerifyBankcardTask task = new DoVerifyBankcardTask(this, null, null);
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("bankcode", selectedBank.getRecid());
			reqData.put("name", name);
			reqData.put("cardno", cardno);
			reqData.put("telephone", phoneno);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("VerifyBankCard", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The full URL comes from the app's RequestURL for this servlet path.
		HttpPost post = new HttpPost(
				reqUrl.req("/servlets/dr/wallet/bankcard/verify"));
		post.setEntity(entity);
		task.execute(new HttpJson(post));
	}

	/**
	 * Written by BtnAddListener, and cardno also by OcrReceiver; read when the request is built
	 * and again when its reply arrives.
	 */
	private String name, cardno;
	public String phoneno;

	/**
	 * 验证银行卡信息
	 */
	private class DoVerifyBankcardTask extends BaseAsyncTask {

		public DoVerifyBankcardTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
			super(context, handler, taskQueue);
		}

		/**
		 * Hides the dialog first. On a passing result, the card is packed as a BankCardItem from
		 * the same fields and sent to the captcha screen with intent_mode 1. Any captcha found in
		 * respdata is added too. Otherwise the error reason is shown.
		 */
		@Override
		protected void onPostExecute(final JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, AddBankCardActivity.this);
			if (Helper.check(result)) {
				JSONObject respData = result.optJSONObject("respdata");
				String captcha = null;
				if (respData != null) {
					captcha = respData.optString("captcha");
				}

				Intent intent = new Intent();
				intent.setClass(AddBankCardActivity.this,
						ValidateCaptchaActivity.class);
				intent.putExtra("intent_mode", 1);
				BankCardItem card = new BankCardItem();
				card.setCardNo(cardno);
				card.setName(name);
				card.setTelephone(phoneno);
				card.setBank(selectedBank);
				intent.putExtra("bankcard", card);
				if (!TextUtils.isEmpty(captcha)) {
					intent.putExtra("captcha", captcha);
				}
				startActivityForResult(intent, START4_VERIFY_CAPTCHA);
			} else {
				T.showShort(AddBankCardActivity.this, Helper.getErrReason(result));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because the receiver is created only in initData.
		if (ocrReceiver != null)
			unregisterReceiver(ocrReceiver);
	}

	/**
	 * Switches the phone row background between the focused and normal drawables.
	 */
	private class PhoneNumLayoutBgListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				rl_phoneNum
						.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				rl_phoneNum
						.setBackgroundResource(R.drawable.edt_bg_n);
			}
		}

	}

	/**
	 * Same focus highlight for the card number row.
	 */
	private class CarNoLayoutBgListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				rl_cardno.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				rl_cardno.setBackgroundResource(R.drawable.edt_bg_n);
			}

		}

	}

	private class RlbankLayoutListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the list opens; the choice returns under START4_BANK.
			Helper.hideKeyboard(AddBankCardActivity.this, edt_cardno);

			Intent intent = new Intent();
			intent.setClass(AddBankCardActivity.this, BankListActivity.class);
			startActivityForResult(intent, START4_BANK);
		}

	}

	private class ToLawListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AddBankCardActivity.this,
					LawWebViewActivity.class);
			// Opens the terms page with intent_mode 2.
			intent.putExtra("intent_mode", 2);
			startActivity(intent);
		}

	}

	private class BtnAddListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Checks run in this order and stop at the first failure with a toast: name, bank,
			// card, phone presence, phone format, then lengths. The card needs at least 15 digits
			// here, although the lookup only runs from 16.
			name = getBankCardName();
			cardno = getBankCardNum();
			phoneno = getPhoneNum();

			if (TextUtils.isEmpty(name) || name.length() < 2) {
				T.showShort(AddBankCardActivity.this, "请输入姓名且不能少于两位字符");
				return;
			}

			if (!(selectedBank != null && !TextUtils.isEmpty(selectedBank
					.getRecid()))) {
				T.showShort(AddBankCardActivity.this, "请选择开户行");
				return;
			}

			if (TextUtils.isEmpty(cardno)) {
				T.showShort(AddBankCardActivity.this, "请输入卡号");
				return;
			}

			if (TextUtils.isEmpty(phoneno)) {
				T.showShort(AddBankCardActivity.this, "请输入银行预留手机号");
				return;
			}

			if (!Helper.isMobileNO(phoneno)) {
				T.showShort(AddBankCardActivity.this, "请输入正确的手机号");
				return;
			}

			if (!(name.length() >= 2)) {
				T.showShort(AddBankCardActivity.this, "请输入真实姓名");
				return;
			}
			if (!(cardno.length() >= 15)) {
				T.showShort(AddBankCardActivity.this, "请输入正确的卡号");
				return;
			}

			if (!(phoneno.length() == 11)) {
				T.showShort(AddBankCardActivity.this, "请输入正确的手机号");
				return;
			}

			// The terms checkbox is checked last, so the field errors are shown before it.
			if (cb_law.isChecked()) {
				doVerifyBankcard();
			} else {
				T.showShort(AddBankCardActivity.this, "请阅读并同意相关条款");
			}
		}

	}

	/**
	 * The task runs on a plain Thread. The wrapping Handler is created on the calling thread, so
	 * its callback runs there. A reply is dropped unless the field still holds the same digits, so
	 * a slow reply for an older number cannot overwrite the current bank. dispatchMessage hands
	 * the message straight to the bank-code handler.
	 */
	private void queryBankByCardno(final String cardno) {
		QueryBankByCardNumTask task = new QueryBankByCardNumTask(this,
				new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						if (cardno.equals(getBankCardNum())) {
							queryBankByCardNoHandler.dispatchMessage(msg);
						}
						return true;
					}
				}));
		task.setCardNo(cardno);
		new Thread(task).start();
	}

	private class OcrOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Starts the scan camera by intent action. The ShowResult class name is passed as both
			// the return and the result screen, and the recognized number comes back through the
			// broadcast OcrReceiver listens for.
			Intent intentTack = new Intent(
					"sjyzdr.wintone.bankcard.camera.ScanCamera");
			intentTack.putExtra("devCode", "YOUR_DEV_CODE");
			String captureImageUri = "com.cyvonia.kzwlg.driverclient.more.wallet.ocr.ShowResult";
			// 拍照后再次显示的界面，传入所要启动的activity的全包名
			intentTack.putExtra("ReturnAciton", captureImageUri);
			// 提取结果后显示的界面，传入所要启动的activity的全包名
			intentTack.putExtra("ResultAciton", captureImageUri);
			AddBankCardActivity.this.startActivity(intentTack);
		}

	}

	public class OcrReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// The number arrives as a char array extra named "bankcard". A missing extra is
				// ignored silently, while an empty one shows the failure toast.
				char[] bankcard = intent.getCharArrayExtra("bankcard");
				if (bankcard != null) {
					try {
						String bankcardStr = String.valueOf(bankcard);
						if (TextUtils.isEmpty(bankcardStr)) {
							T.showShort(AddBankCardActivity.this, "识别失败");
						} else {
							cardno = bankcardStr.trim()
									.replaceAll(" ", "")
									.replaceAll("　", "");
							// setText fires the text watcher, which reformats the digits. The bank
							// is then cleared and looked up again for the scanned number.
							edt_cardno.setText(cardno);
							
							selectedBank = null;
							tv_bankStr.setText("");
							queryBankByCardno(cardno);
						}
					} catch (Exception e) {
						T.showShort(AddBankCardActivity.this, "识别失败");
						e.printStackTrace();
					}
				}
			}
		}
	}
}
