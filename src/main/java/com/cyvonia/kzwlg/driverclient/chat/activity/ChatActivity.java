/*
 * Shows one single or group conversation as plain text rows and sends text or quotation messages
 * into it. onCreate reads the target from the intent extras. refresh rebuilds the rows from the
 * stored conversation on every resume and after each successful send. The quotation button opens
 * QuotationActivity for a result, and onActivityResult formats that result into a flagged text
 * message. The send callbacks post their work with runOnUiThread before touching views.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.Constant;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.utils.CommonUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：单聊以"userId"(对方用户名)和"userName"(对方姓名)启动，
 * 群聊以"chatType"为2和"groupId"启动。显示会话消息，发送文字和报价。
 */
public class ChatActivity extends BaseActivity {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private static final int REQUEST_CODE_QUOTATION = 1;

	/**
	 * Either CHATTYPE_SINGLE or CHATTYPE_GROUP; it decides the message chat type and which extra
	 * names the target.
	 */
	private int chatType;
	/** 对方用户名或群id */
	private String toChatUsername;

	private ListView listView;
	private EditText mEditTextContent;
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list of the adapter; refresh clears and refills it in place, so the adapter keeps
	 * the same list object.
	 */
	private List<String> messageTexts = new ArrayList<String>();
	private UserDao userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		LayoutProportion proportion = ((SJYZApp) getApplication()).getProportion();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		setTitleLayoutH(titleLayout, proportion);

		userDao = new UserDao(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// A missing chatType extra defaults to single chat.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			// Falls back to the group id when the group is not known locally.
			tv_title.setText(group != null ? group.getName() : toChatUsername);
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			String userName = getIntent().getStringExtra("userName");
			// An empty or missing display name falls back to the username.
			tv_title.setText(TextUtils.isEmpty(userName) ? toChatUsername : userName);
		}

		listView = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messageTexts);
		listView.setAdapter(adapter);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		Button btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mEditTextContent.getText().toString().trim();
				// Trimming first means whitespace-only input sends nothing.
				if (content.length() > 0) {
					sendText(content, false);
				}
			}
		});

		// 报价
		Button btn_quotation = (Button) findViewById(R.id.btn_quotation);
		btn_quotation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ChatActivity.this, QuotationActivity.class),
						REQUEST_CODE_QUOTATION);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed quotation is sent; a cancelled pick or missing data does nothing.
		if (requestCode == REQUEST_CODE_QUOTATION && resultCode == RESULT_OK && data != null) {
			String information = data.getStringExtra("Information");
			// A missing price extra reads as 0.
			double price = data.getDoubleExtra("price", 0);
			sendText(getString(R.string.chat_quotation_format, information, price), true);
		}
	}

	/**
	 * 发送文字消息，isQuotation为报价消息
	 */
	private void sendText(String content, final boolean isQuotation) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Messages default to single chat, so only group chats need the type set.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The receipt is the username or group id, the same key refresh uses to load the
		// conversation.
		message.setReceipt(toChatUsername);
		if (isQuotation) {
			// The attribute lets readers of the message tell a quotation from plain text.
			message.setAttribute(Constant.MESSAGE_ATTR_IS_QUOTATION, true);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Quotation text never came from the input box, so any draft there is kept
						// after a quotation is sent.
						if (!isQuotation) {
							mEditTextContent.setText("");
						}
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The input is left as typed on failure, so it can be sent again.
						T.showShort(ChatActivity.this, getString(R.string.chat_send_failed) + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 显示会话中的消息：发送人和内容
	 */
	private void refresh() {
		messageTexts.clear();
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages();
		for (EMMessage message : messages) {
			// Own messages are labelled with the local "me" string, and others with the real name
			// the UserDao holds for the sender.
			String from = message.direct == EMMessage.Direct.SEND ? getString(R.string.chat_me)
					: userDao.getRealName(message.getFrom());
			messageTexts.add(from + "：" + CommonUtils.getMessageDigest(message, this));
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest row; with 5 rows that is position 4.
		listView.setSelection(messageTexts.size() - 1);
	}
}
