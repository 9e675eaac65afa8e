/*
 * Shows the details of one wallet reward record, reached either from a push notification or from
 * the reward list. When the intent's "isPush" extra is true, it reads a PushEntity and posts a
 * detail request by its bill id. The response is copied into a RewardItem, and initData then
 * displays it. Otherwise the RewardItem passed as "deal" is shown directly. initView must run
 * before initData on both paths, because initData writes to the views that initView binds.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.RewardItem;
import com.cyvonia.kzwlg.driverclient.util.DateFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.push.PushEntity;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RewardDetailActivity extends Activity {

	private SJYZApp app;
	private RelativeLayout titleLayout;
	private ProgressDialog progressDialog;
	private TextView tv_sum, tv_status, tv_createTime, tv_description,
			tv_bankcard, tv_type, tv_extraDes, tv_bankcardStr, tv_extraDesStr,
			tv_tag, tv_tagStr;
	private ImageView img_back;
	/**
	 * The record being shown. On the list path it comes from the intent; on the push path it is
	 * built, or overwritten field by field, from the server response.
	 */
	private RewardItem dealRecord;
	private LayoutProportion layoutProportion;
	private boolean isPush;
	private PushEntity pushEntity;
	private RelativeLayout tagLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_detail);

		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		// 判断页面是挺通知跳转过来的还是点击钱包跳转过来的
		isPush = getIntent().getBooleanExtra("isPush", false);
		// On the push path the views keep their layout defaults until the request returns and
		// onPostExecute calls initData.
		if (isPush) {
			// 这里拿到挺通知定义的类型采取实例化调用获取消息详情
			pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			initView();
			doGetBillDetail(pushEntity.getBillId());
		} else {
			// 这里直接查看从明细传递来的对象
			dealRecord = (RewardItem) getIntent().getSerializableExtra("deal");
			initView();
			initData(dealRecord);
		}
	}

	/*---------------------------------------------查询消息详情方法-----------------------------------------------------*/

	private void doGetBillDetail(String recid) {
		progressDialog.show();
		// The handler and handler map are null, so the result is handled only by the onPostExecute
		// override below.
		DoGetBillDetail task = new DoGetBillDetail(this, null, null);
		JSONObject submit = new JSONObject();
		// The body has the shape {"identity": device id, "reqdata": {"recid": bill id}}. A failing
		// put is only printed, and the request is still sent.
		try {
			submit.put("identity", app.getDeviceId_2());

			JSONObject reqData = new JSONObject();
			reqData.put("recid", recid);

			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("DealsDetails", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The full URL is built by the app's request URL helper from this servlet path.
		HttpPost post = new HttpPost(
				app.getRequestURL().req("/servlets/dr/wallet/drdealdetails"));
		post.setEntity(entity);
		task.execute(new HttpJson(post));
	}

	private class DoGetBillDetail extends BaseAsyncTask {
		public DoGetBillDetail(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> handlers) {
			super(context, handler, handlers);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task returns here without touching the views.
			if (isCancelled())
				return;
			// The dialog is hidden before the result is checked, so it closes on error responses
			// too.
			Helper.hideProgress(progressDialog, RewardDetailActivity.this);
			SJYZLog.v("GetBillDetail", result.toString());

			// respdata is read before the check but is used only when Helper.check passes.
			JSONObject respdata = result.optJSONObject("respdata");
			if (Helper.check(result)) {
				JSONObject dealrecord = respdata.optJSONObject("dealrecord");

				// The opt getters return defaults for missing keys: "" for strings, 0 for optLong
				// and NaN for optDouble. A NaN amount fails the ">= 0" test in initData, so it
				// gets no "+" prefix.
				String type = dealrecord.optString("typedes");
				String description = dealrecord.optString("description");
				String statedes = dealrecord.optString("statedes");
				long time = dealrecord.optLong("time");
				double sum = dealrecord.optDouble("amount");

				// 有信息不需要再实例化
				if (dealRecord == null) {
					dealRecord = new RewardItem();
				}

				// The record id is read from respdata itself, not from the nested dealrecord
				// object.
				dealRecord.setRecid(respdata.optString("recid"));
				dealRecord.setDescription(description);
				dealRecord.setAmount(sum);
				dealRecord.setStateDes(statedes);
				dealRecord.setTime(time);
				dealRecord.setTypeDes(type);
				dealRecord.setExtraDes(dealrecord.optString("extrades"));
				
				dealRecord.setContent(dealrecord.optString("content"));
				dealRecord.setTag(dealrecord.optString("tag"));

				// The bank card is only set when the key holds an object; initData hides the bank
				// card rows when it is null.
				if (dealrecord.optJSONObject("bankcard") != null) {
					JSONObject cardObj = dealrecord.optJSONObject("bankcard");
					BankCardItem card = new BankCardItem();
					card.setName(cardObj.optString("name"));
					card.setCardNo(cardObj.optString("cardno"));

					BankItem bank = new BankItem();
					// The bank is a plain string in the JSON, but it is wrapped in a BankItem so
					// initData can read it through getBank().getName().
					bank.setName(cardObj.optString("bank"));
					card.setBank(bank);

					dealRecord.setBankcard(card);
				}

				initData(dealRecord);
			} else {
				// On failure the record is not displayed; only the error reason from Helper is
				// toasted.
				T.showShort(RewardDetailActivity.this, Helper.getErrReason(result));
			}
		}
	}
	

	/**
	 * Binds every view initData uses, sizes the title bar to the app's proportional titleH, and
	 * makes the back image close the activity.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_createTime = (TextView) findViewById(R.id.tv_createtime);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
		tv_extraDes = (TextView) findViewById(R.id.tv_extradescription);
		tv_bankcardStr = (TextView) findViewById(R.id.tv_bankcardstr);
		tv_extraDesStr = (TextView) findViewById(R.id.tv_extradescriptionstr);
		img_back = (ImageView) findViewById(R.id.img_titleback);
		
		tv_tagStr = (TextView)findViewById(R.id.tv_tagstr);
		tv_tag = (TextView)findViewById(R.id.tv_tag);
		tagLayout = (RelativeLayout)findViewById(R.id.tagLayout);
		int titleH = layoutProportion.titleH;

		titleLayout.getLayoutParams().height = titleH;
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Amounts of zero or more get an explicit "+" prefix, so 12.5 shows as "+" followed by the
	 * formatted 12.5. Negative amounts rely on the formatter's own minus sign. The bank card text
	 * has three lines: holder name, bank name, and the card number after
	 * Helper.formatStr4BankCardWithStar.
	 */
	private void initData(RewardItem recordItem) {
		if (recordItem.getAmount() >= 0) {
			tv_sum.setText("+"
					+ DecimalFormatUtil.price_Format.format(recordItem
							.getAmount()));
		} else {
			tv_sum.setText(DecimalFormatUtil.price_Format.format(recordItem
					.getAmount()));
		}
		
		tv_description.setText(recordItem.getDescription());
		tv_type.setText(recordItem.getTypeDes());
		tv_status.setText(recordItem.getStateDes());
		tv_createTime.setText(DateFormatUtil.YEAR_MONTH_DAY_HOUR_MINUTE_WITH_SPACE
				.format(recordItem.getTime()));

		if (recordItem.getBankcard() != null) {
			tv_bankcardStr.setVisibility(View.VISIBLE);
			tv_bankcard.setVisibility(View.VISIBLE);
			tv_bankcard.setText(recordItem.getBankcard().getName() + "\n"
					+ recordItem.getBankcard().getBank().getName() + "\n"
					+ Helper.formatStr4BankCardWithStar(recordItem.getBankcard().getCardNo()));
		} else {
			tv_bankcardStr.setVisibility(View.GONE);
			tv_bankcard.setVisibility(View.GONE);
		}

		// TextUtils.isEmpty treats both null and "" as empty, so either value hides the label and
		// the value.
		if (TextUtils.isEmpty(recordItem.getExtraDes())) {
			tv_extraDesStr.setVisibility(View.GONE);
			tv_extraDes.setVisibility(View.GONE);
		} else {
			tv_extraDesStr.setVisibility(View.VISIBLE);
			tv_extraDes.setVisibility(View.VISIBLE);
			SJYZLog.v("MyDebug",
					"dealRecord.getExtraDes():" + recordItem.getExtraDes());
			tv_extraDes.setText(recordItem.getExtraDes());
		}
		
		// Visibility of the tag row depends on content, not tag. The label text comes from tag and
		// the value text from content.
		if(TextUtils.isEmpty(recordItem.getContent())){
			tagLayout.setVisibility(View.GONE);
		}else{
			tv_tag.setText(recordItem.getContent());
			tv_tagStr.setText(recordItem.getTag());
			tagLayout.setVisibility(View.VISIBLE);
		}
	}
}
