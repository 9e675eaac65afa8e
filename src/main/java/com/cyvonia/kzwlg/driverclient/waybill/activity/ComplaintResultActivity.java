/*
 * Shows the state of a waybill's complaint or appeal, first from the ComplainBean carried in the
 * waybill extra and then from the server. onCreate draws the carried bean through initViewByData
 * and starts QueryComplainTask. mHandler receives the task's messages, swaps in the returned bean
 * and redraws the screen with it. Each successful query sets the activity result to that bean and
 * the waybill id. initViewByData only sets text and visibility, so it can run more than once on
 * the same views.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.ComplainBean;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.task.QueryComplainTask;

import java.util.ArrayList;

/**
 * 投诉（"intent_appeal"为true时为申诉）处理结果。
 * 先显示带来的投诉信息，再向服务器查询最新状态；查询成功时以"data"带回最新的投诉信息
 */
public class ComplaintResultActivity extends Activity {

	private SJYZApp mApp;
	private LayoutProportion layoutProportion;
	private ProgressDialog progressDialog;

	private TextView tv_statedes, tv_complain, tv_other_yuan, tv_money, tv_result;
	private RelativeLayout reasonLayout, otherIndemnityLayout, indemnityLayout;
	private LinearLayout picLayout;
	/**
	 * Three thumbnail views, matched by index to the first three FileBeans.
	 */
	private ImageView[] img_photos = new ImageView[3];

	private WaybillInfo waybillInfo;
	private ComplainBean complainBean;
	private boolean isAppeal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_complaint_result);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中...");

		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
		isAppeal = getIntent().getBooleanExtra("intent_appeal", false);
		initView();
		// initView has already run, so without a waybill the screen keeps its empty views and no
		// query is sent.
		if (waybillInfo == null) {
			T.showShort(this, "加载失败");
			return;
		}
		complainBean = waybillInfo.getComplainBean();
		// The carried bean, if there is one, is drawn before the query so its data shows while the
		// request runs.
		if (complainBean != null) {
			initViewByData(complainBean);
		}
		progressDialog.show();
		new QueryComplainTask(this, mHandler, null).exe(waybillInfo.getRecid());
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.title_textview);
		tv_title.setText(isAppeal ? "申诉详情" : "投诉详情");
		tv_statedes = (TextView) findViewById(R.id.tv_statedes);
		reasonLayout = (RelativeLayout) findViewById(R.id.reasonLayout);
		tv_complain = (TextView) findViewById(R.id.tv_complain);
		picLayout = (LinearLayout) findViewById(R.id.picLayout);
		img_photos[0] = (ImageView) findViewById(R.id.img_other_photo1);
		img_photos[1] = (ImageView) findViewById(R.id.img_other_photo2);
		img_photos[2] = (ImageView) findViewById(R.id.img_other_photo3);
		otherIndemnityLayout = (RelativeLayout) findViewById(R.id.otherIndemnityLayout);
		tv_other_yuan = (TextView) findViewById(R.id.tv_other_yuan);
		indemnityLayout = (RelativeLayout) findViewById(R.id.indemnityLayout);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_result = (TextView) findViewById(R.id.tv_result);
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 111 hides the dialog, 110 carries the new ComplainBean in obj, and 13715 shows the
			// text carried in obj.
			switch (msg.what) {
			case 111:
				Helper.hideProgress(progressDialog, ComplaintResultActivity.this);
				break;
			case 110:
				ComplainBean cb = (ComplainBean) msg.obj;
				if (cb != null) {
					// 服务器没有处理结果文字时保留带来的文字
					if (TextUtils.isEmpty(cb.getResult()) && complainBean != null) {
						cb.setResult(complainBean.getResult());
					}
					// Stored so that a later reply can fall back to this bean's result text.
					complainBean = cb;
					initViewByData(cb);
					Intent data = new Intent();
					data.putExtra("data", cb);
					data.putExtra("waybill_id", waybillInfo.getRecid());
					setResult(RESULT_OK, data);
				}
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(ComplaintResultActivity.this, msg.obj.toString());
				}
				break;
			}
			return true;
		}
	});

	/**
	 * 投诉受理状态:0-无,1-受理,2-对方投诉,3-申诉中,4-已处理,-1-过期
	 */
	private void initViewByData(ComplainBean bean) {
		switch (bean.getState()) {
		case ComplainBean.STATE_HASCOMPLAIN:
			tv_statedes.setText("您的投诉正在处理中，请耐心等待");
			break;
		case ComplainBean.STATE_OTHERCOMPLAIN:
			tv_statedes.setText("对方已对此单提出投诉");
			break;
		case ComplainBean.STATE_HASAPPEAL:
			tv_statedes.setText("您的申诉正在处理中，请耐心等待");
			break;
		case ComplainBean.STATE_HASDEAL:
			// In the handled state, an empty reason gives the text about the other party's
			// complaint; otherwise isAppeal chooses the appeal or complaint wording.
			if (TextUtils.isEmpty(bean.getReason())) {
				tv_statedes.setText("对方的投诉已处理");
			} else if (bean.isAppeal()) {
				tv_statedes.setText("您的申诉已处理");
			} else {
				tv_statedes.setText("您的投诉已处理");
			}
			break;
		case ComplainBean.STATE_OUTOFDATE:
			tv_statedes.setText("运单已过期");
			break;
		// Any state value not listed above shows the no-information text.
		default:
			tv_statedes.setText("无投诉信息");
			break;
		}

		// 自己的投诉或申诉理由及照片
		if (!TextUtils.isEmpty(bean.getReason())) {
			tv_complain.setText(bean.getReason());
			reasonLayout.setVisibility(View.VISIBLE);
		} else {
			reasonLayout.setVisibility(View.GONE);
		}
		ArrayList<FileBean> files = bean.getFileBeans();
		int count = files == null ? 0 : files.size();
		ImageLoader imageLoader = new ImageLoader(this);
		for (int i = 0; i < img_photos.length; i++) {
			// A photo is shown only inside the list's size and when it has an fid, which is the
			// key passed to ImageLoader; two beans fill views 0 and 1 and hide view 2.
			if (i < count && !TextUtils.isEmpty(files.get(i).getFid())) {
				img_photos[i].setVisibility(View.VISIBLE);
				imageLoader.loadImage(files.get(i).getFid(), img_photos[i]);
			} else {
				img_photos[i].setVisibility(View.GONE);
			}
		}
		// The row shows whenever the list has entries, even if none of them has an fid.
		picLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

		// 对方的索赔金额
		if (bean.getOtherAmount() > 0) {
			tv_other_yuan.setText(Helper.formatDouble(bean.getOtherAmount()) + "元");
			otherIndemnityLayout.setVisibility(View.VISIBLE);
		} else {
			otherIndemnityLayout.setVisibility(View.GONE);
		}
		// 客服处理结果
		if (bean.getDealAmout() > 0) {
			tv_money.setText(Helper.formatDouble(bean.getDealAmout()) + "元");
			indemnityLayout.setVisibility(View.VISIBLE);
		} else {
			indemnityLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(bean.getResult())) {
			tv_result.setText(bean.getResult());
			tv_result.setVisibility(View.VISIBLE);
		} else {
			tv_result.setVisibility(View.GONE);
		}
	}
}
