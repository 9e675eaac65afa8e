/*
 * Lets a driver quote on a goods listing, or re-quote an earlier quote, and sends the outcome back
 * to the caller. onCreate takes the goods from the "quote" extra if present, otherwise from
 * "goods", and closes if neither supplies one. initData chooses which inputs appear from the
 * fixed-price flag and whether the goods are bulk. Submitting validates the inputs and hands them
 * to QuoteTask with quoteHandler, whose reply either returns the updated goods or quote at once or
 * first shows a blocking dialog. selectedPriceType is shared by the type buttons, showPriceType,
 * the submit and the success path.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.QuoteInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil.Const;
import com.cyvonia.kzwlg.driverclient.findsupply.task.QuoteTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

/**
 * 报价界面：报价、重新报价，大宗货源填写承运量（一口价的大宗只改承运量）。
 * 传入"goods"(SupplyInfo)或报过价的"quote"(QuoteInfo)；报价后带回"goods"或"quoteInfo"，
 * 以及"retcode"：0 报价成功，1 货源已被修改，2 货源已被删除。
 */
public class QuoteActivity extends Activity {

	private RelativeLayout titleLayout;// 标题布局
	private ImageView img_titleback;// 返回

	private TextView tv_src_dest;// 始发地-目的地
	private TextView tv_supply_info;// 货物信息
	private TextView tv_freightStr;// 运价/一口价
	private TextView tv_price;// 运价

	private RelativeLayout rl_quote_input;// 报价输入
	private TextView tv_quote_unit;// 报价单位
	private EditText edt_quote;

	private RelativeLayout rl_pricetype;// 报价方式（大宗）
	private Button btn_type_single;// 按单价
	private Button btn_type_all;// 按整车

	private RelativeLayout rl_quantity_input;// 承运量输入（大宗）
	private TextView tv_quantity_unit;
	private EditText edt_quantity;

	private Button btn_telephone;// 联系货主
	private Button btn_quote;// 提交报价

	private ProgressDialog progressDialog;
	private MaterialDialog whiteDialog;

	private SJYZApp app;
	private LayoutProportion layoutProportion;

	private SupplyInfo supplyInfo;
	private QuoteInfo quoteInfo;

	// 大宗报价方式，默认按单价
	private int selectedPriceType = Const.PRICE_QUOTE_UNIT;

	/**
	 * Message.what values that quoteHandler acts on. Success returns the result at once; the two
	 * failures open the dialog with result codes 1 and 2.
	 */
	public static final int MSG_QUOTE_SUCCESS = 101;
	public static final int MSG_QUOTE_FAIL_GOODS_UPDATE = 102;
	public static final int MSG_QUOTE_FAIL_GOODS_DELETE = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quote2);

		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		// 报过价进来的带"quote"，否则带"goods"
		quoteInfo = (QuoteInfo) getIntent().getSerializableExtra("quote");
		if (quoteInfo != null) {
			supplyInfo = quoteInfo.getGoods();
		} else {
			supplyInfo = (SupplyInfo) getIntent().getSerializableExtra("goods");
		}
		// The return after finish is needed so that initView and initData never run with no goods,
		// since initData reads supplyInfo right away.
		if (supplyInfo == null) {
			T.showShort(this, "缺少货源信息，请返回重试");
			finish();
			return;
		}

		initView();
		initData();
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		// The title bar height comes from the layout proportions held by the application object.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);

		tv_src_dest = (TextView) findViewById(R.id.tv_src_dest);
		tv_supply_info = (TextView) findViewById(R.id.tv_supply_info);
		tv_freightStr = (TextView) findViewById(R.id.tv_freightStr);
		tv_price = (TextView) findViewById(R.id.tv_price);

		rl_quote_input = (RelativeLayout) findViewById(R.id.rl_quote_input);
		tv_quote_unit = (TextView) findViewById(R.id.tv_quote_unit);
		edt_quote = (EditText) findViewById(R.id.edt_quote);

		rl_pricetype = (RelativeLayout) findViewById(R.id.rl_pricetype);
		btn_type_single = (Button) findViewById(R.id.btn_type_single);
		btn_type_all = (Button) findViewById(R.id.btn_type_all);

		rl_quantity_input = (RelativeLayout) findViewById(R.id.rl_quantity_input);
		tv_quantity_unit = (TextView) findViewById(R.id.tv_quantity_unit);
		edt_quantity = (EditText) findViewById(R.id.edt_quantity);

		btn_telephone = (Button) findViewById(R.id.btn_telephone);
		btn_quote = (Button) findViewById(R.id.btn_quote);

		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_type_single.setOnClickListener(new PriceTypeOnClick(Const.PRICE_QUOTE_UNIT));
		btn_type_all.setOnClickListener(new PriceTypeOnClick(Const.PRICE_QUOTE_CAR));
		btn_telephone.setOnClickListener(new BtnPhoneOnClick());
		btn_quote.setOnClickListener(new BtnQuoteOnClick());
	}

	/**
	 * 货源信息与输入项：一口价不填报价；大宗可选报价方式并填承运量。
	 */
	private void initData() {
		tv_src_dest.setText(supplyInfo.getStartPlace().getCity() + "-"
				+ supplyInfo.getEndPlace().getCity());

		// 货物说明和吨方
		String des = supplyInfo.getGoodsDes() + " ";
		if (supplyInfo.getWeight1() > 0) {
			des += Helper.formatDouble(supplyInfo.getWeight1());
			if (supplyInfo.getWeight2() > 0) {
				des += "-" + Helper.formatDouble(supplyInfo.getWeight2());
			}
			des += "吨";
		}
		if (supplyInfo.getVolume1() > 0) {
			des += Helper.formatDouble(supplyInfo.getVolume1());
			if (supplyInfo.getVolume2() > 0) {
				des += "-" + Helper.formatDouble(supplyInfo.getVolume2());
			}
			des += "方";
		}
		tv_supply_info.setText(des);

		tv_freightStr.setText(supplyInfo.isFixedPrice() ? "一口价" : "运价");
		// A price that Helper.isZero accepts shows 面议 in place of a number and a unit.
		if (Helper.isZero(supplyInfo.getPrice())) {
			tv_price.setText("面议");
		} else {
			tv_price.setText(Helper.formatDouble(supplyInfo.getPrice())
					+ SupplyUtil.getPriceTypeStr(supplyInfo.getPriceType(), supplyInfo.getUnit()));
		}

		boolean isBulk = supplyInfo.getGoodstype() == Const.GOODSTYPE_BULK;
		// Fixed-price goods hide both the quote field and the type selector, and submit sends the
		// listing's own price. For fixed-price goods that are not bulk, no input is shown at all.
		if (supplyInfo.isFixedPrice()) {
			// 一口价按货源运价承接，只填承运量
			rl_quote_input.setVisibility(View.GONE);
			rl_pricetype.setVisibility(View.GONE);
			btn_quote.setText("确定承运量");
		} else {
			rl_quote_input.setVisibility(View.VISIBLE);
			// The type selector appears only for bulk goods without a fixed price, so
			// selectedPriceType can change only in that case.
			rl_pricetype.setVisibility(isBulk ? View.VISIBLE : View.GONE);
			btn_quote.setText("提交报价");
		}

		if (isBulk) {
			rl_quantity_input.setVisibility(View.VISIBLE);
			// A unit of 2 shows 方; any other unit shows 吨.
			tv_quantity_unit.setText(supplyInfo.getUnit() == 2 ? "方" : "吨");
		} else {
			rl_quantity_input.setVisibility(View.GONE);
		}
		// Called here to set the initial unit label and the button colors before any type button
		// has been tapped.
		showPriceType();
	}

	/**
	 * 报价单位：大宗按所选方式，整车按车。
	 */
	private void showPriceType() {
		if (supplyInfo.getGoodstype() == Const.GOODSTYPE_BULK) {
			// The selection constants (PRICE_QUOTE_*) are mapped to label constants
			// (PRICE_TYPE_*): a per-car choice gets the per-car label, and anything else gets the
			// per-unit label.
			tv_quote_unit.setText(SupplyUtil.getPriceTypeStr(
					selectedPriceType == Const.PRICE_QUOTE_CAR ? Const.PRICE_TYPE_CAR : Const.PRICE_TYPE_UNIT,
					supplyInfo.getUnit()));
			// The selected button is drawn in orange and the other in gray.
			btn_type_single.setTextColor(selectedPriceType == Const.PRICE_QUOTE_UNIT ? Color.parseColor("#f58332") : Color.GRAY);
			btn_type_all.setTextColor(selectedPriceType == Const.PRICE_QUOTE_CAR ? Color.parseColor("#f58332") : Color.GRAY);
		} else {
			// Goods that are not bulk are always labeled per car, whatever selectedPriceType
			// holds.
			tv_quote_unit.setText(SupplyUtil.getPriceTypeStr(Const.PRICE_TYPE_CAR, supplyInfo.getUnit()));
		}
	}

	private double parseInput(EditText edt) {
		String str = edt.getText().toString().trim();
		// Empty or unparsable text reads as 0, which the submit checks reject as not positive. For
		// example, "12.5" gives 12.5, "abc" gives 0, and "-3" gives -3, which is also rejected.
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Created while the activity object is being constructed on the main thread, so the handler
	 * runs on the UI thread. Whatever the message, the progress dialog is hidden first.
	 */
	private Handler quoteHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, QuoteActivity.this);
			switch (msg.what) {
			case MSG_QUOTE_SUCCESS:
				Bundle data = msg.getData();
				// Price and quantity are read from the message's Bundle, not from the input
				// fields, and these are the values written into the result.
				double price = data.getDouble("price");
				double quantity = data.getDouble("quantity");
				Intent intent = new Intent();
				// A first quote updates the goods and returns them under "goods". A re-quote
				// updates the quote, resets its state to 0, attaches the current goods and returns
				// it under "quoteInfo".
				if (quoteInfo == null) {
					supplyInfo.setMyQuote(price);
					supplyInfo.setQuantity(quantity);
					if (supplyInfo.getGoodstype() == Const.GOODSTYPE_BULK) {
						supplyInfo.setQuoteType(selectedPriceType);
					}
					intent.putExtra("goods", supplyInfo);
				} else {
					quoteInfo.setState(0);
					quoteInfo.setPrice(price);
					quoteInfo.setQuantity(quantity);
					if (supplyInfo.getGoodstype() == Const.GOODSTYPE_BULK) {
						quoteInfo.setQuoteType(selectedPriceType);
					}
					quoteInfo.setGoods(supplyInfo);
					intent.putExtra("quoteInfo", quoteInfo);
				}
				intent.putExtra("retcode", 0);
				T.showShort(QuoteActivity.this, supplyInfo.isFixedPrice() ? "承接货源成功" : "报价成功");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case MSG_QUOTE_FAIL_GOODS_UPDATE:
				showErrorDialog(1, msg);
				break;
			case MSG_QUOTE_FAIL_GOODS_DELETE:
				// Marking the goods with state -1 before showing the dialog means the goods sent
				// back with result code 2 carry that state.
				supplyInfo.setState(-1);
				showErrorDialog(2, msg);
				break;
			case 13715:
				// For what equal to 13715, obj is a String that is shown on screen. The screen
				// stays open with the progress hidden, so the driver can submit again.
				T.showShort(QuoteActivity.this, (String) msg.obj);
				break;
			}
			return true;
		}
	});

	/**
	 * 货源已修改(1)或已删除(2)：确认后带回货源，报过价的报价置为已更新(2)或已失效(3)。
	 */
	private void showErrorDialog(final int retcode, Message msg) {
		// obj is cast to SupplyInfo for both codes. With code 1 it becomes the returned goods;
		// with code 2 it is ignored and the local goods are returned instead.
		final SupplyInfo newSupply = (SupplyInfo) msg.obj;
		whiteDialog = new MaterialDialog(this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage(msg.getData().getString("description"));
		whiteDialog.setConfirmBtnText("好的");
		whiteDialog.setCancelBtnVisible(false);
		// The dialog cannot be cancelled and has only the confirm button, so the result is set
		// only once the driver confirms.
		whiteDialog.setCancelable(false);
		whiteDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
				SupplyInfo goods = retcode == 1 ? newSupply : supplyInfo;
				Intent intent = new Intent();
				if (quoteInfo == null) {
					intent.putExtra("goods", goods);
				} else {
					// For example, a re-quote on goods that were edited gets state 2 and the new
					// goods, while one on deleted goods gets state 3 and the local goods marked
					// -1.
					quoteInfo.setState(retcode == 1 ? 2 : 3);
					quoteInfo.setGoods(goods);
					intent.putExtra("quoteInfo", quoteInfo);
				}
				intent.putExtra("retcode", retcode);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		whiteDialog.showDialog();
	}

	private class PriceTypeOnClick implements OnClickListener {
		private int priceType;

		public PriceTypeOnClick(int priceType) {
			this.priceType = priceType;
		}

		@Override
		public void onClick(View v) {
			// Updates the shared selection and refreshes the unit label and button colors at once.
			// The choice is applied only when the next submit happens.
			selectedPriceType = priceType;
			showPriceType();
		}
	}

	private class BtnPhoneOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			EnterpriseInfo enterpriseInfo = supplyInfo.getEnterprise();
			if (enterpriseInfo == null) {
				T.showShort(QuoteActivity.this, "未获取到企业信息，请返回列表刷新后重试");
				return;
			}
			// The staff member's telephone is preferred when it is present and not empty;
			// otherwise the enterprise's own telephone is dialed.
			if (enterpriseInfo.getStaff() != null && !TextUtils.isEmpty(enterpriseInfo.getStaff().getTelephone())) {
				Helper.callPhone(QuoteActivity.this, enterpriseInfo.getStaff().getTelephone());
			} else {
				Helper.callPhone(QuoteActivity.this, enterpriseInfo.getTelephone());
			}
		}
	}

	private class BtnQuoteOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			double price;
			if (supplyInfo.isFixedPrice()) {
				// The fixed price is taken as the listing has it and skips the positive check that
				// applies to typed quotes.
				price = supplyInfo.getPrice();
			} else {
				price = parseInput(edt_quote);
				if (price <= 0) {
					T.showShort(QuoteActivity.this, "请输入您的报价");
					return;
				}
			}
			// The quantity stays 0 for goods that are not bulk, and only bulk goods require a
			// positive amount.
			double quantity = 0;
			if (supplyInfo.getGoodstype() == Const.GOODSTYPE_BULK) {
				quantity = parseInput(edt_quantity);
				if (quantity <= 0) {
					T.showShort(QuoteActivity.this, "请输入承运量");
					return;
				}
			}
			// The progress dialog stays up until quoteHandler receives a message from the task.
			progressDialog.show();
			new QuoteTask(QuoteActivity.this, quoteHandler, null).quote(supplyInfo, price, quantity,
					selectedPriceType);
		}
	}
}
