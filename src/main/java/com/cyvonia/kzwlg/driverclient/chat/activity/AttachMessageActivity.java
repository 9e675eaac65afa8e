package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.Constant;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;

/**
 * 
 * 好友请求消息界面
 *
 */
public class AttachMessageActivity extends BaseActivity {

	private EditText message;

	private ImageView img_avatar;

	private TextView tv_name;

	private TextView tv_phonenum;

	private ImageView img_phone;

	private Button btn_addcontact;

	private ProgressDialog progressDialog;

	private User userInfo;

	private ImageView img_titleback;

    private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attach_message);

		Intent intent = getIntent();
		// Precondition: started with a "user" parcelable extra; initData reads userInfo without a
		// null check.
		userInfo = intent.getExtras().getParcelable("user");

		message = (EditText) findViewById(R.id.message);

		img_avatar = (ImageView) findViewById(R.id.img_avatar);

		tv_name = (TextView) findViewById(R.id.tv_enterprise_name);

		tv_phonenum = (TextView) findViewById(R.id.tv_enterprise_phonenum);

		img_phone = (ImageView) findViewById(R.id.img_phone);

		btn_addcontact = (Button) findViewById(R.id.btn_addcontact);

		img_titleback = (ImageView) findViewById(R.id.img_titleback);

    	//设置页大小
    	LayoutProportion lp = ((SJYZApp) getApplication()).getProportion();
    	RelativeLayout view = (RelativeLayout)findViewById(R.id.title);
    	setTitleLayoutH(view, lp);

		progressDialog = new ProgressDialog(AttachMessageActivity.this);

		img_titleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}

	private void initData() {
		tv_name.setText(userInfo.getName());
		tv_phonenum.setText(userInfo.getTelephone());
		img_phone.setOnClickListener(new BtnPhoneOnClick());
		btn_addcontact.setOnClickListener(new AddContactOnClick());
        imageLoader = new ImageLoader(this);
        int type = userInfo.getType();
        // An avatar is loaded only for driver or enterprise types; any other type keeps the
        // layout's default image.
        if (type == Constant.USER_TYPE_DR) {
        	imageLoader.loadImage(userInfo.getFid(), img_avatar, Constant.USER_TYPE_DR);
        } else if (type == Constant.USER_TYPE_EN) {
        	imageLoader.loadImage(userInfo.getFid(), img_avatar, Constant.USER_TYPE_EN);
        }

	}
	
    /**
     * Hands userInfo back to the caller with RESULT_OK and closes.
     */
    private void finishActivityForResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", userInfo);
        intent.putExtras(bundle);
        AttachMessageActivity.this.setResult(RESULT_OK, intent);
        AttachMessageActivity.this.finish();
    }
	private class BtnPhoneOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Helper.callPhone(AttachMessageActivity.this, userInfo.getTelephone());
		}
	}

	private class AddContactOnClick implements OnClickListener {
		@Override
		public void onClick(View view) {

			// The self and already-friend checks compare the same username the request goes to.
			final String touname = userInfo.getUsername();
			if (SJYZApp.getInstance().getUserName().equals(touname)) {
				String str = getString(R.string.not_add_myself);
				startActivity(new Intent(AttachMessageActivity.this, ChatAlertDlgActivity.class).putExtra("msg", str));
				return;
			}

			if (((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getContactList().containsKey(touname)) {
				// 提示已在好友列表中(在黑名单列表里)，无需添加
				if (EMContactManager.getInstance().getBlackListUsernames().contains(touname)) {
					startActivity(new Intent(AttachMessageActivity.this, ChatAlertDlgActivity.class).putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
					return;
				}
				String strin = getString(R.string.This_user_is_already_your_friend);
				startActivity(new Intent(AttachMessageActivity.this, ChatAlertDlgActivity.class).putExtra("msg", strin));
				return;
			}

			String stri = getResources().getString(R.string.Is_sending_a_request);
			progressDialog.setMessage(stri);
			// The request cannot be dismissed by touching outside the dialog.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			// addContact runs off the UI thread; both outcomes are posted back with runOnUiThread.
			new Thread(new Runnable() {
				public void run() {

					try {
						String s = message.getText().toString();
						EMContactManager.getInstance().addContact(userInfo.getUsername(), s);
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								String s1 = getResources().getString(R.string.send_successful);
								T.showShort(AttachMessageActivity.this, s1);
								finishActivityForResult();
							}
						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								String s2 = getResources().getString(R.string.Request_add_buddy_failure);
								// The failure toast appends the exception message.
								T.showShort(AttachMessageActivity.this, s2 + e.getMessage());
							}
						});
					}
				}
			}).start();
			// The screen closes with RESULT_OK only once the request has succeeded.
		}
	}
}
