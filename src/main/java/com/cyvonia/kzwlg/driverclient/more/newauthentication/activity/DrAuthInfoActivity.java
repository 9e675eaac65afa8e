/*
 * Shows one driving-licence verification result from the bean passed as the "driverlicinfo" extra:
 * status text, icon, optional rejection reason, name, masked number and a button to the upload
 * screen. The bean is read from the current intent on each onResume. onNewIntent replaces that
 * intent, so a reused instance displays the new bean. When the upload screen returns RESULT_OK,
 * this screen finishes too, returning to its caller.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.DriverLicInfoBean;
import com.cyvonia.kzwlg.driverclient.util.T;

/**
 * 驾驶证认证信息页
 */
public class DrAuthInfoActivity extends Activity {
	private SJYZApp app;
	private ImageView img_idicon;
	private TextView btn_submit;
	private TextView tv_tips;
	private TextView tv_name;
	private TextView tv_no;
	private TextView tv_reason;
	private DriverLicInfoBean drInfoBean;
	/**
	 * The only request code handled in onActivityResult.
	 */
	private static final int FORREULT_SUBMIT = 10002;
	private LayoutProportion layoutProportion;
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		setContentView(R.layout.activity_auth_drresult);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so returning from the upload screen redraws the same bean
		// unless a new intent replaced it.
		drInfoBean = (DriverLicInfoBean) getIntent().getSerializableExtra(
				"driverlicinfo");
		if (drInfoBean == null) {
			T.showShort(this, "认证信息获取失败");
		} else {
			initViewByData(drInfoBean);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	private void initViewByData(DriverLicInfoBean idBean) {
		// States 0, -1, 1 and 3 always show the submit button; state 2 shows it only when
		// re-verification is allowed. The reason text is made visible only for -1; state 0 leaves
		// its visibility as it was. Unknown states skip the switch, but the name and number below
		// are still filled.
		switch (idBean.getDriverlicstate()) {
		case 0:
			tv_tips.setText("驾驶证认证未认证");
			img_idicon.setBackgroundResource(R.drawable.sfz_wrz);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setOnClickListener(new SubmitListener());
			break;
		case -1:
			img_idicon.setBackgroundResource(R.drawable.sfz_wtg);
			tv_tips.setText("驾驶证认证未通过");
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setOnClickListener(new SubmitListener());
			tv_reason.setText(idBean.getInstruction());
			tv_reason.setVisibility(View.VISIBLE);
			break;
		case 2:
			tv_tips.setText("您已通过驾驶证认证");
			tv_reason.setVisibility(View.GONE);
			img_idicon.setBackgroundResource(R.drawable.sfz_tgsh);
			if (idBean.isCanReauth()) {
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setOnClickListener(new SubmitListener());
			}else{
				btn_submit.setVisibility(View.GONE);
			}
			break;
		case 3:
			tv_tips.setText("驾驶证认证已过期");
			img_idicon.setBackgroundResource(R.drawable.sfz_wrz);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setOnClickListener(new SubmitListener());
			tv_reason.setVisibility(View.GONE);
			break;
		case 1:
			tv_tips.setText("驾驶证认证正在审核中");
			img_idicon.setBackgroundResource(R.drawable.sfz_shz);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setOnClickListener(new SubmitListener());	
			tv_reason.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		tv_name.setText(idBean.getName());
		String tempIdStr;
		// The number is masked to its first 10 characters plus 8 asterisks, so an 18-character
		// number shows 10 characters then "********". A number shorter than 10 characters makes
		// substring throw, and an empty text is shown instead. An empty number leaves the field
		// untouched.
		if (!TextUtils.isEmpty(idBean.getNum())) {
			try {
				tempIdStr = idBean.getNum().substring(0, 10);
				tempIdStr += "********";
				tv_no.setText(tempIdStr);
			} catch (Exception e) {
				tv_no.setText("");
			}
		}
	}

	private class SubmitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DrAuthInfoActivity.this,
					UploadDrPicActivity.class);
			// Forwards the bean read in the last onResume to the upload screen.
			intent.putExtra("driverlicinfo", drInfoBean);
			startActivityForResult(intent, FORREULT_SUBMIT);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed upload leaves this screen open; only RESULT_OK for the submit
		// request closes it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORREULT_SUBMIT:
				finish();
				break;
			}
		}
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_idicon = (ImageView) findViewById(R.id.img_idicon);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_no = (TextView) findViewById(R.id.tv_drno);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// Icon size comes from the app's shared proportion object, matching the main screen's
		// icons.
		img_idicon.getLayoutParams().height = layoutProportion.authIconH;
		img_idicon.getLayoutParams().width = layoutProportion.authIconW;
	}

}
