/*
 * Lets the driver cancel a waybill in transport by picking one of four reasons, typing free text
 * for the last one, and submitting. The waybill arrives as a serializable intent extra. Tapping a
 * reason row sets reasonType and redraws the check marks, and the cancel button builds the reason
 * and starts DoCancelWaybillTask with mHandler. The handler hides the progress dialog or shows
 * texts; on success it returns the waybill id to the caller with RESULT_OK and closes the screen.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.WaybillConst;
import com.cyvonia.kzwlg.driverclient.waybill.task.DoCancelWaybillTask;

/**
 * @ClassName: CancelActivity
 * @Description: 任务-运输中 取消运输
 */
public class CancelActivity extends Activity {
	/**
	 * Currently chosen reason, one of the REASON_TYPE values; 0 means nothing is chosen yet, which
	 * the cancel button rejects with a prompt.
	 */
	private int reasonType = 0;

	private final int REASON_TYPE_AGREEMENT = 1;
	private final int REASON_TYPE_NOTSHIP = 2;
	private final int REASON_TYPE_NOGOODS = 3;
	private final int REASON_TYPE_OTHER = 4;

	/**
	 * Fixed reason texts sent to the cancel task; in the other-reason case the typed text is sent
	 * separately as the extra description.
	 */
	private final String REASON_AGREEMENT = "我已与企业协商取消";
	private final String REASON_NOTSHIP = "我不去拉货";
	private final String REASON_NOGOODS = "企业无货物";
	private final String OTHER_REASON = "其他原因";
	private EditText edt_other;//其他原因
	private Button btn_cancel;

	private RelativeLayout agreementLayout;
	private RelativeLayout otherLayout;
	private RelativeLayout notShipLayout;
	private RelativeLayout noGoodsLayout;

	private ImageView img_agreement,img_other,img_notShip,img_noGoods;

	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	// 公共变量
	private SJYZApp mApp;
	private LayoutProportion layoutProportion;
	private ProgressDialog progressDialog;
	private WaybillInfo waybillInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_cancel);
		// mApp and layoutProportion must be set before initView, which sizes the title bar from
		// layoutProportion.titleH.
		mApp = (SJYZApp) this.getApplication();
		layoutProportion = mApp.getProportion();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中...");
		initView();
		waybillInfo = (WaybillInfo)getIntent().getSerializableExtra("waybill");
		// Without a waybill the cancel button gets no listener and does nothing, so its click code
		// never reads a null waybillInfo.
		if(waybillInfo==null){
			T.showShort(this,"加载失败");
		}else{
			initListener();
		}
	}

	/**
	 * @Description: 处理网络响应消息
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case WaybillConst.MSG_STOP_PROGRESS://关闭网络请求进度条
					Helper.hideProgress(progressDialog, CancelActivity.this);//关闭进度条
					break;
				// Passes the cancelled waybill's id back under the key waybill_id with RESULT_OK,
				// then closes this screen.
				case WaybillConst.MSG_CANCEL_SUCCESS:
					Intent data = new Intent();
					data.putExtra("waybill_id",waybillInfo.getRecid());
					CancelActivity.this.setResult(RESULT_OK, data);
					CancelActivity.this.finish();
					break;
				// Messages with this code carry text in obj, which is shown as a toast only when
				// it is not null.
				case 13715:// 显示请求返回的提示信息
					if (msg.obj != null) {
						T.showShort(CancelActivity.this, msg.obj.toString());
					}
					break;
			}
			// Returning true for every code, handled or not, stops the Handler from also calling
			// its own handleMessage.
			return true;
		}
	});

	private void initListener() {
		btn_cancel.setOnClickListener(new BtnCancelClickListener());
	}
	private class BtnCancelClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Both stay null until the switch sets them; extraldes is set only in the other-reason
			// case.
			String reason = null;
			String extraldes=null;
			switch (reasonType){
				case REASON_TYPE_AGREEMENT:
					reason = REASON_AGREEMENT;
					break;
				case REASON_TYPE_NOTSHIP:
					reason = REASON_NOTSHIP;
					break;
				case REASON_TYPE_NOGOODS:
					reason = REASON_NOGOODS;
					break;
				case REASON_TYPE_OTHER:
					// The text is trimmed, so input made only of spaces counts as empty and blocks
					// the request.
					extraldes = edt_other.getText().toString().trim();
					if(TextUtils.isEmpty(extraldes)){
						T.showShort(CancelActivity.this,"请填写原因");
						return;
					}
					reason = OTHER_REASON;
					break;
				default:
					T.showShort(CancelActivity.this,"请选择取消原因");
					return;
			}

			// Both checks must pass before anything is sent; with an empty waybill id the click
			// does nothing and shows no message. For example, choosing the no-goods row sends the
			// id, the no-goods text and a null description.
			if(!TextUtils.isEmpty(reason)&&!TextUtils.isEmpty(waybillInfo.getRecid())){
				// The dialog is hidden only in the handler's MSG_STOP_PROGRESS branch.
				progressDialog.show();
				new DoCancelWaybillTask(CancelActivity.this,mHandler,null).exe(waybillInfo.getRecid(),reason,extraldes);
			}
		}
	}
	private void initView(){
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView)findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_agreement = (ImageView)findViewById(R.id.img_agreement);
		img_other = (ImageView)findViewById(R.id.img_other);
		img_notShip = (ImageView)findViewById(R.id.img_notShip);
		img_noGoods = (ImageView)findViewById(R.id.img_noGoods);

		edt_other = (EditText)findViewById(R.id.edt_other);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);

		agreementLayout = (RelativeLayout)findViewById(R.id.agreementLayout);
		otherLayout = (RelativeLayout)findViewById(R.id.otherLayout);
		notShipLayout = (RelativeLayout)findViewById(R.id.notShipLayout);
		noGoodsLayout = (RelativeLayout)findViewById(R.id.noGoodsLayout);

		agreementLayout.setOnClickListener(new AgreementClickListener());
		otherLayout.setOnClickListener(new OtherClickListener());
		notShipLayout.setOnClickListener(new NotShipClickListener());
		noGoodsLayout.setOnClickListener(new NoGoodsClickListener());
	}
	/**
	 * 选择取消原因
	 */
	private class AgreementClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			reasonType = REASON_TYPE_AGREEMENT;
			setChooseView(reasonType);
		}
	}

	/**
	 * 选择取消原因
	 */
	private class NotShipClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			reasonType = REASON_TYPE_NOTSHIP;
			setChooseView(reasonType);
		}
	}

	/**
	 * 选择取消原因
	 */
	private class NoGoodsClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			reasonType = REASON_TYPE_NOGOODS;
			setChooseView(reasonType);
		}
	}

	/**
	 * 选择取消原因
	 */
	private class OtherClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			reasonType = REASON_TYPE_OTHER;
			setChooseView(reasonType);
		}
	}
	/**
	 * Hides all four check marks first and then shows the one for type, so at most one mark is
	 * visible. The text box is shown only for the other reason. An unknown type leaves every mark
	 * hidden and the box as it was.
	 */
	private void setChooseView(int type){
		img_agreement.setVisibility(View.INVISIBLE);
		img_other.setVisibility(View.INVISIBLE);
		img_noGoods.setVisibility(View.INVISIBLE);
		img_notShip.setVisibility(View.INVISIBLE);
		switch (type){
			case REASON_TYPE_AGREEMENT:
				img_agreement.setVisibility(View.VISIBLE);
				edt_other.setVisibility(View.GONE);
				break;
			case REASON_TYPE_NOTSHIP:
				img_notShip.setVisibility(View.VISIBLE);
				edt_other.setVisibility(View.GONE);
				break;
			case REASON_TYPE_NOGOODS:
				img_noGoods.setVisibility(View.VISIBLE);
				edt_other.setVisibility(View.GONE);
				break;
			case REASON_TYPE_OTHER:
				img_other.setVisibility(View.VISIBLE);
				edt_other.setVisibility(View.VISIBLE);
				break;
		}
	}
}
