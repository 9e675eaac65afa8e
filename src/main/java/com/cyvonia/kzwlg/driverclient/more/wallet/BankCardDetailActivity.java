/*
 * Shows one bank card passed in the "bankcard" intent extra and lets the user unbind it. The
 * delete button opens a MaterialDialog. On confirm, it shows progress and passes the card number
 * to DeleteBankcardTask, which reports to deleteHandler. A what of 0 sets RESULT_OK and finishes;
 * any other value shows msg.obj as a toast. The modification button is hidden.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.DeleteBankcardTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

public class BankCardDetailActivity extends Activity {

	private RelativeLayout rl_title;

	private SJYZApp app;

	private BankCardItem bankcard;

	private ProgressDialog progressDialog;

	private TextView tv_title;

	private ImageView img_titleback;

	private Button btn_modification;
	
	private Button btn_delete;

	private TextView tv_name;

	private TextView tv_cardNum;

	private TextView tv_bankStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compilebankcard);
		app = (SJYZApp) getApplicationContext();
		initView();
		// Read after initView so the text views already exist; without the extra, initData is
		// skipped and the views keep their layout defaults.
		bankcard = (BankCardItem) getIntent().getSerializableExtra("bankcard");
		if (bankcard != null) {
			initData();
		}
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_cardNum = (TextView) findViewById(R.id.tv_cardNum);
		tv_bankStr = (TextView) findViewById(R.id.tv_bank);

		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		btn_modification = (Button) findViewById(R.id.btn_modification);
		btn_modification.setVisibility(View.GONE);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("银行卡信息");
		btn_delete.setOnClickListener(new BtnDeleteListener());
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rl_title = (RelativeLayout) findViewById(R.id.titleLayout);
		rl_title.getLayoutParams().height = app.getProportion().titleH;
	}

	private void initData() {
		tv_name.setText(bankcard.getName());
		tv_bankStr.setText(bankcard.getBank().getName());
		// The card number is only shown, masked by Helper.formatStr4BankCardWithStar, when it is
		// longer than 14 characters; a shorter or null number leaves the view unchanged.
		if(bankcard.getCardNo()!=null && bankcard.getCardNo().length()>14){
			tv_cardNum.setText(Helper.formatStr4BankCardWithStar(bankcard.getCardNo()));
		}
	}

	/**
	 * Held in a field so the confirm and cancel listeners can dismiss it; each delete click builds
	 * a new dialog.
	 */
	private MaterialDialog dialog;

	private class BtnDeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dialog = new MaterialDialog(BankCardDetailActivity.this, true);
			dialog.setMessage("确定取消绑定该银行卡?");
			dialog.setConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissing inside try keeps an exception there from blocking the progress
					// dialog and the delete request.
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog.show();
					new DeleteBankcardTask(BankCardDetailActivity.this, deleteHandler , null)
					.deleteBankcard(bankcard.getCardNo());
				}
			});
			dialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialog.showDialog();

		}
	}

	private Handler deleteHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Zero means the unbind succeeded. RESULT_OK lets BankCardListActivity reload its list
			// when this screen was started with START4_CARD_DETAIL.
			if (msg.what == 0) {
				Helper.hideProgress(progressDialog, BankCardDetailActivity.this);
				T.showShort(BankCardDetailActivity.this, "该银行卡取消绑定成功");
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Helper.hideProgress(progressDialog, BankCardDetailActivity.this);
				// Any other code is taken to carry a String message in obj.
				T.showShort(BankCardDetailActivity.this, (String) msg.obj);
			}
			return false;
		}
	});

}
