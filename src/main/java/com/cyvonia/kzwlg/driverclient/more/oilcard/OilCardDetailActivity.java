/*
 * Shows one oil card's details and, when the card is tied to a waybill, a summary of that waybill;
 * tapping the summary opens a waybill detail screen chosen by the waybill's state. onCreate
 * renders the card passed in the launching intent right away. It then starts GetOilCardInfoTask
 * with the card's recid, which reports back through updateHandler. The handler replaces
 * oilcardInfo and serverTime and calls initData again. initView must run before the first
 * initData, because initData writes straight into the view fields it looks up.
 */
package com.cyvonia.kzwlg.driverclient.more.oilcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;
import com.cyvonia.kzwlg.driverclient.more.oilcard.task.GetOilCardInfoTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCancelActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCompleteActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailInTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;

public class OilCardDetailActivity extends Activity {
	
	private ImageView img_titleback;
	
	private ImageView img_logo;
	private TextView tv_num;
	private TextView tv_amount;
	private TextView tv_topay;
	private TextView tv_time;
	private RelativeLayout rl_waybill;
	private TextView tv_from;
	private TextView tv_to;
	private TextView tv_waybillstate;
	private TextView tv_des;
	private TextView tv_weight;
	private TextView tv_freight;
	private TextView tv_enName;
	private TextView tv_waybilltime;
	
	/**
	 * The card being shown. It starts as the "data" intent extra and is replaced by the OilCard
	 * from a successful reply, so both renders and all click listeners read whichever copy is
	 * current.
	 */
	private OilCard oilcardInfo;
	private ProgressDialog progressDialog;
	
	/**
	 * Stays 0 until a successful reply arrives, so a tap before then forwards 0 to the detail
	 * screen.
	 */
	private long serverTime;
	
	/**
	 * Message code 0 means success, with the OilCard in obj and the server time in the data
	 * bundle. Code 13715 carries an error string that is shown as a toast. The progress dialog is
	 * hidden for every message, including unknown codes.
	 */
	private Handler updateHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, OilCardDetailActivity.this);
			switch (msg.what) {
			case 0:
				oilcardInfo = (OilCard) msg.obj;
				Bundle bundle = msg.getData();
				// Falls back to the device clock when the reply bundle has no "servertime" entry.
				serverTime = bundle.getLong("servertime", System.currentTimeMillis());
				initData();
				break;
			case 13715:
				String error = (String) msg.obj;
				T.showShort(OilCardDetailActivity.this, error);
				break;
			default:
				
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oilcard_detail);
		
		initView();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		
		// The caller must supply a Serializable OilCard under "data"; if it is absent, oilcardInfo
		// is null and the getRecid call below throws a NullPointerException.
		oilcardInfo = (OilCard) getIntent().getSerializableExtra("data");
		// 获取最新的数据
		GetOilCardInfoTask task = new GetOilCardInfoTask(this, updateHandler, null);
		task.request(oilcardInfo.getRecid());
		
		// Renders the passed-in copy at once so the screen is filled while the request runs; the
		// handler renders again when fresher data comes.
		initData();
	}
	
	private void initView(){
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_time = (TextView) findViewById(R.id.tv_time);
		rl_waybill = (RelativeLayout) findViewById(R.id.rl_waybill);
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_to = (TextView) findViewById(R.id.tv_to);
		tv_waybillstate = (TextView) findViewById(R.id.tv_waybillstate);
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		tv_enName = (TextView) findViewById(R.id.tv_enName);
		tv_waybilltime = (TextView) findViewById(R.id.tv_waybilltime);
		tv_topay = (TextView)findViewById(R.id.tv_topay);
		
		// The title-bar back image simply closes this screen.
		img_titleback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Several fields are written only when data is present: the code when non-empty, the time when
	 * positive, and the logo for two known company names. On a second render, an empty new value
	 * therefore leaves the earlier text or image in place.
	 */
	private void initData(){
		if (!TextUtils.isEmpty(oilcardInfo.getCode())){
			tv_num.setText("编号：" + oilcardInfo.getCode());
		}
		// The denomination is formatted with Helper.formatDouble and followed by the yuan unit;
		// unlike the other fields, it is always overwritten.
		tv_amount.setText(Helper.formatDouble(oilcardInfo.getDenomination()) + " 元");
		// The to-pay marker is shown or removed on every render, so it always follows the latest
		// card.
		if (oilcardInfo.isNeedRecharge()){
			tv_topay.setVisibility(View.VISIBLE);
		} else {
			tv_topay.setVisibility(View.GONE);
		}
		if (oilcardInfo.getTime() > 0){
			tv_time.setText(Helper.formatTimeMMddHHmm(oilcardInfo.getTime()));
		}
		if (!TextUtils.isEmpty(oilcardInfo.getCompany())){
			if (oilcardInfo.getCompany().equals("中石油")){
				img_logo.setImageResource(R.drawable.logo_zsy);
			} else if (oilcardInfo.getCompany().equals("中石化")){
				img_logo.setImageResource(R.drawable.logo_zsh);
			}
		}
		
		// With a waybill, the state code picks the label text and colour, which timestamp is
		// shown, and which detail screen a tap opens. A timestamp of 0 clears the time text
		// instead of formatting it.
		if (oilcardInfo.getWaybillInfo() != null){
			rl_waybill.setVisibility(View.VISIBLE);
			tv_from.setText(oilcardInfo.getWaybillInfo().getStartCity());
			tv_to.setText(oilcardInfo.getWaybillInfo().getEndCity());
			// States map to screens as follows: -1 opens the cancel screen; 14, 16 and 20 open the
			// complete screen; 12 and 13 open the in-transport screen; 10, 11, 15 and 18 open the
			// un-transport screen. Any other code only hides the label, keeping its space, and
			// leaves the time text and any earlier click listener as they were.
			switch (oilcardInfo.getWaybillInfo().getState()) {
			case -1:
				tv_waybillstate.setTextColor(Color.parseColor("#6e9e17"));
				tv_waybillstate.setText("已取消");
				tv_waybillstate.setVisibility(View.VISIBLE);
				if (oilcardInfo.getWaybillInfo().getCancelTime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("取消时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getCancelTime()));
				}
				
				rl_waybill.setOnClickListener(new CancelOnClick());
				break;
			// State 14 is the only case whose label depends on another flag. For example, with
			// isCanEvaluate true it shows 待评价 in orange; otherwise it shows 已评价 in green. In both
			// cases the finish time is shown.
			case 14:
				tv_waybillstate.setVisibility(View.VISIBLE);
				if (oilcardInfo.getWaybillInfo().getFinishTime() == 0){
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("完成时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getFinishTime()));
				}
				if (oilcardInfo.getWaybillInfo().isCanEvaluate()){
					tv_waybillstate.setTextColor(Color.parseColor("#F58332"));
					tv_waybillstate.setText("待评价");
				} else {
					tv_waybillstate.setTextColor(Color.parseColor("#6e9e17"));
					tv_waybillstate.setText("已评价");
				}
				rl_waybill.setOnClickListener(new CompleteOnClick());
				break;
			case 12:
				tv_waybillstate.setTextColor(Color.parseColor("#6e9e17"));
				tv_waybillstate.setText("运输中");
				tv_waybillstate.setVisibility(View.VISIBLE);
				if (oilcardInfo.getWaybillInfo().getTransporttime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("起运时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getTransporttime()));
				}
				rl_waybill.setOnClickListener(new InTransportOnClick());
				break;
			case 10:
				tv_waybillstate.setTextColor(Color.parseColor("#F58332"));
				tv_waybillstate.setText("待交付");
				tv_waybillstate.setVisibility(View.VISIBLE);
				// States 10, 15 and 18 all show the traded time and differ only in label text.
				if (oilcardInfo.getWaybillInfo().getTradedtime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("成交时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getTradedtime()));
				}
				rl_waybill.setOnClickListener(new UnTransportOnClick());
				break;
			case 15:
				tv_waybillstate.setTextColor(Color.parseColor("#F58332"));
				tv_waybillstate.setText("待支付");
				tv_waybillstate.setVisibility(View.VISIBLE);
				if (oilcardInfo.getWaybillInfo().getTradedtime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("成交时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getTradedtime()));
				}
				rl_waybill.setOnClickListener(new UnTransportOnClick());
				break;
			case 18:
				tv_waybillstate.setTextColor(Color.parseColor("#F58332"));
				tv_waybillstate.setText("支付中");
				tv_waybillstate.setVisibility(View.VISIBLE);
				if (oilcardInfo.getWaybillInfo().getTradedtime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("成交时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getTradedtime()));
				}
				rl_waybill.setOnClickListener(new UnTransportOnClick());
				break;
			case 11:
				tv_waybillstate.setTextColor(Color.parseColor("#6e9e17"));
				tv_waybillstate.setText("待起运");
				tv_waybillstate.setVisibility(View.VISIBLE);
				// State 11 shows the paid time, while states 13, 16 and 20 below show the arrival
				// time.
				if (oilcardInfo.getWaybillInfo().getPayedtime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("交付时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getPayedtime()));
				}
				rl_waybill.setOnClickListener(new UnTransportOnClick());
				break;
			case 13:
				tv_waybillstate.setTextColor(Color.parseColor("#F58332"));
				tv_waybillstate.setText("待确认");
				tv_waybillstate.setVisibility(View.VISIBLE);
				if (oilcardInfo.getWaybillInfo().getArrivetime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("运达时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getArrivetime()));
				}
				rl_waybill.setOnClickListener(new InTransportOnClick());
				break;
			case 16:
				tv_waybillstate.setTextColor(Color.parseColor("#F58332"));
				tv_waybillstate.setText("待结算");
				tv_waybillstate.setVisibility(View.VISIBLE);
				if (oilcardInfo.getWaybillInfo().getArrivetime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("运达时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getArrivetime()));
				}
				rl_waybill.setOnClickListener(new CompleteOnClick());
				break;
			case 20:
				tv_waybillstate.setTextColor(Color.parseColor("#6e9e17"));
				tv_waybillstate.setText("结算中");
				tv_waybillstate.setVisibility(View.VISIBLE);
				if (oilcardInfo.getWaybillInfo().getArrivetime() == 0) {
					tv_waybilltime.setText("");
				} else {
					tv_waybilltime.setText("运达时间:" + Helper.formatTimeMMddHHmm(oilcardInfo.getWaybillInfo().getArrivetime()));
				}
				rl_waybill.setOnClickListener(new CompleteOnClick());
				break;
			default:
				tv_waybillstate.setVisibility(View.INVISIBLE);
				break;
			}
			tv_des.setText(oilcardInfo.getWaybillInfo().getGoodsDes());
			WaybillInfo waybill = oilcardInfo.getWaybillInfo();
			// Starts empty and gains up to two parts with no separator between them. If no rule
			// below matches, or the chosen quantity is not positive, the weight text is cleared.
			String weight = "";
			// Price type 0 shows weight then volume. For example, weight 12.5 and volume 30 give
			// formatDouble(12.5)+"吨" followed directly by formatDouble(30)+"方". Type 1 shows
			// volume for unit 2 and weight for unit 1, type 2 shows weight, and type 3 shows
			// volume.
			if (waybill.getPriceType() == 0) {
				if (waybill.getWeight() > 0) {
					weight += Helper.formatDouble(waybill.getWeight())
							+ "吨";
				}
				if (waybill.getVolume() > 0) {
					weight += Helper.formatDouble(waybill.getVolume())
							+ "方";
				}
			} else if (waybill.getPriceType() == 1) {
				if (waybill.getUnit() == 2) {
					if (waybill.getVolume() > 0) {
						weight += Helper.formatDouble(waybill.getVolume())
								+ "方";
					}
				} else if (waybill.getUnit() == 1) {
					if (waybill.getWeight() > 0) {
						weight += Helper.formatDouble(waybill.getWeight())
								+ "吨";
					}
				}
			} else if (waybill.getPriceType() == 3) {
				if (waybill.getVolume() > 0) {
					weight += Helper.formatDouble(waybill.getVolume())
							+ "方";
				}
			} else if (waybill.getPriceType() == 2) {
				if (waybill.getWeight() > 0) {
					weight += Helper.formatDouble(waybill.getWeight())
							+ "吨";
				}
			}
			tv_weight.setText(weight);
			tv_freight.setText(Helper.formatFreight(oilcardInfo.getWaybillInfo().getFreight(), false) + "元");
			// Assumes every waybill has enterprise info; a null getEnterpriseInfo would throw
			// here.
			tv_enName.setText(oilcardInfo.getWaybillInfo().getEnterpriseInfo().getName());
		} else {
			// Without a waybill the whole summary block is hidden, so any listener left on it from
			// an earlier render can no longer be reached by a tap.
			rl_waybill.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the cancelled-waybill screen. Like the three listeners below, it passes the current
	 * waybill under "waybill" and serverTime under "servertime", and starts the screen with
	 * request code 1006.
	 */
	private class CancelOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OilCardDetailActivity.this, DetailCancelActivity.class);
			intent.putExtra("waybill", oilcardInfo.getWaybillInfo());
			intent.putExtra("servertime", serverTime);
			OilCardDetailActivity.this.startActivityForResult(intent, 1006);
		}
	}
	
	/**
	 * Used for states 14, 16 and 20.
	 */
	private class CompleteOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OilCardDetailActivity.this, DetailCompleteActivity.class);
			intent.putExtra("waybill", oilcardInfo.getWaybillInfo());
			intent.putExtra("servertime", serverTime);
			OilCardDetailActivity.this.startActivityForResult(intent, 1006);
		}
		
	}
	
	/**
	 * Used for states 12 and 13.
	 */
	private class InTransportOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OilCardDetailActivity.this, DetailInTransportActivity.class);
			intent.putExtra("waybill", oilcardInfo.getWaybillInfo());
			intent.putExtra("servertime", serverTime);
			OilCardDetailActivity.this.startActivityForResult(intent, 1006);
		}
		
	}
	
	/**
	 * Used for states 10, 11, 15 and 18.
	 */
	private class UnTransportOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OilCardDetailActivity.this, DetailUnTransportActivity.class);
			intent.putExtra("waybill", oilcardInfo.getWaybillInfo());
			intent.putExtra("servertime", serverTime);
			OilCardDetailActivity.this.startActivityForResult(intent, 1006);
		}
		
	}
}
