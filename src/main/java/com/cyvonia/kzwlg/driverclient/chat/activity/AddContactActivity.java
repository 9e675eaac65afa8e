package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.chat.task.GetUserInfoTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

/**
 * Finds a user by mobile number, typed or picked from the address book, and opens
 * UserProfileActivity for the match.
 */
public class AddContactActivity extends BaseActivity {
	private RelativeLayout addressbookLayout;
	private EditText edt_num;
	private ImageView img_clean;
	private String contactName;
	private ProgressDialog progressDialog;
	private String selfPhoneNum;

	/**
	 * On RESULT_OK for this code, this screen passes RESULT_OK up and closes.
	 */
	private static final int FORRESULT_FOR_ADDCONTACT = 0;
	public static final int FORRESULT_FOR_ADDRESSBOOK = 1005;
	private static final String[] PHONES_PROJECTION = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME };
	/**
	 * Indices follow PHONES_PROJECTION order: 0 is the number, 1 the display name.
	 */
	private static final int PHONES_NUMBER_INDEX = 0;
	private static final int PHONES_NAME_INDEX = 1;

	/** 消息处理返回码 */
	private static final int REQUEST_SUCCESS = 0;
	/**
	 * With this code the handler reads msg.obj as the text to show.
	 */
	private static final int REQUEST_ERROR = 13715;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		Intent intent = getIntent();
		selfPhoneNum = intent.getStringExtra("telephone");
		initView();
		progressDialog = new ProgressDialog(this);
	}

	private void initView() {
		edt_num = (EditText) findViewById(R.id.edit_note);
		img_clean = (ImageView) findViewById(R.id.tip_close);
		addressbookLayout = (RelativeLayout) findViewById(R.id.addressbookLayout);
		addressbookLayout.setOnClickListener(new BtnToAddressBookOnClick());
		
		LayoutProportion lp = ((SJYZApp) getApplication()).getProportion();
    	RelativeLayout view = (RelativeLayout) findViewById(R.id.title);
    	setTitleLayoutH(view, lp);
		
        img_clean.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edt_num.setText("");
			}
		});
        edt_num.addTextChangedListener(new SearchEdtWatcher());
	}

	public void searchContact(View v) {
		String phoneNum = edt_num.getText().toString();
		if (!Helper.isMobileNO(phoneNum)) {
			T.showShort(this, "请输入正确的手机号");
			return;
		}
		// The own-number check is skipped when the "telephone" extra is absent or empty.
		if (!TextUtils.isEmpty(selfPhoneNum)) {
			if (selfPhoneNum.equals(phoneNum)) {
				T.showShort(this, "请输入他人的手机号");
				return;
			}
		}
		Helper.hideKeyboard(this, edt_num);
		progressDialog.setMessage("正在查找用户...");
		progressDialog.show();
		// The result arrives through handler, which also dismisses the dialog.
		new GetUserInfoTask(this, handler, null).exe(phoneNum);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORRESULT_FOR_ADDCONTACT:
				setResult(RESULT_OK);
				finish();
				break;
			case FORRESULT_FOR_ADDRESSBOOK:
				Uri uri = data.getData();
				String get_uri = uri.getEncodedPath();
				// Everything after the first six characters of the encoded path is parsed as the
				// row id; a non-numeric rest throws NumberFormatException.
				long contact_id = Long.parseLong(get_uri.toString().substring(6));
				String phoneNum = queryContacts(contact_id);
				if (phoneNum != null) {
					edt_num.setText(phoneNum);
				} else {
					T.showShort(this, "没找到号码，请重试");
				}
				break;
			}
		}
	}

	/**
	 * Dismissal is guarded so a dialog that is no longer shown cannot stop the message from being
	 * handled. An obj that is not a User falls through to the failure toast.
	 */
	private Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			switch (msg.what) {
			case REQUEST_SUCCESS:
				User user = null;
				try {
					user = (User) msg.obj;
				} catch (Exception e) {
				}
				if (user != null) {
					Intent intent = new Intent(AddContactActivity.this, UserProfileActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("user", user);
					intent.putExtras(bundle);
					intent.putExtra("intent_from", 1);
					startActivityForResult(intent, FORRESULT_FOR_ADDCONTACT);
				} else {
					T.showShort(AddContactActivity.this, "查找用户失败");
				}
				break;
			case REQUEST_ERROR:
				T.showShort(AddContactActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
			return true;
		}
	});

	private String queryContacts(long id) {
		String phoneNumber = null;
		ContentResolver resolver = getContentResolver();
		// Looks up the picked data row by _id; only the first row is read.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, "_id=" + id, null, null);
		if (phoneCursor != null && phoneCursor.moveToNext()) {
			phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
			// 得到联系人名称
			contactName = phoneCursor.getString(PHONES_NAME_INDEX);
			SJYZLog.v("phone", "phoneNumber:" + phoneNumber + "  name:"
					+ contactName);
			phoneCursor.close();
			// Drops the +86 prefix, e.g. "+8613800000000" becomes "13800000000".
			if (phoneNumber.startsWith("+86")) {
				phoneNumber = phoneNumber.substring(3);
			}
			phoneNumber = Helper.replaceBlank(phoneNumber);
		} else if (phoneCursor != null) {
			phoneCursor.close();
		}
		return phoneNumber;
	}

	@Override
	public void back(View v) {
		finish();
	}

	private class SearchEdtWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String searchStr = edt_num.getText().toString();
			// The clear icon is visible only while the field has text.
			if (TextUtils.isEmpty(searchStr)) {
				img_clean.setVisibility(ImageView.INVISIBLE);
			} else {
				img_clean.setVisibility(ImageView.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	private class BtnToAddressBookOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
            // Picks from phone rows; the result comes back under FORRESULT_FOR_ADDRESSBOOK.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(Phone.CONTENT_URI);
            startActivityForResult(intent, FORRESULT_FOR_ADDRESSBOOK);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}
}
