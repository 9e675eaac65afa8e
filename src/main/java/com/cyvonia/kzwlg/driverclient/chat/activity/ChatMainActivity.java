/*
 * Lists every stored conversation that has at least one message, newest first, with the other
 * side's name and a digest of the last message. refresh rebuilds both the conversation list and
 * the displayed rows on each resume. Item clicks index into that same sorted list, so the list and
 * the rows must stay in the same order. A click opens ChatActivity with the extras it expects for
 * a group or single chat, and the top button opens the contact list.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.utils.CommonUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天主页面：会话列表(最近的在前，显示对方和最后一条消息)，点击进入聊天；右上角进入通讯录
 */
public class ChatMainActivity extends BaseActivity {

	private ListView listView;
	private TextView tv_empty;
	/**
	 * Kept in the same order as the adapter rows, so a click position picks the matching
	 * conversation.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);

		LayoutProportion proportion = ((SJYZApp) getApplication()).getProportion();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		setTitleLayoutH(titleLayout, proportion);

		listView = (ListView) findViewById(R.id.list);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = conversations.get(position);
				Intent intent = new Intent(ChatMainActivity.this, ChatActivity.class);
				// Groups pass chatType and groupId. Single chats rely on ChatActivity's single
				// default and pass the username plus its real name for the title.
				if (conversation.isGroup()) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", conversation.getUserName());
				} else {
					intent.putExtra("userName", new UserDao(ChatMainActivity.this).getRealName(conversation.getUserName()));
					intent.putExtra("userId", conversation.getUserName());
				}
				startActivity(intent);
			}
		});

		Button btn_contacts = (Button) findViewById(R.id.btn_contacts);
		btn_contacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatMainActivity.this, ContactlistActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on resume picks up messages sent or received while another screen was on top.
		refresh();
	}

	/**
	 * 有消息的会话，按最后一条消息的时间倒序
	 */
	private void refresh() {
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are skipped, which also keeps the comparator from
			// meeting a null last message.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {

			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Compares explicitly instead of subtracting, since the difference of two long
				// times cannot be returned as an int. Larger times sort first: times 200 and 100
				// come out in the order 200, 100.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});

		// One DAO serves all rows of this pass.
		UserDao userDao = new UserDao(this);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (EMConversation conversation : conversations) {
			Map<String, String> row = new HashMap<String, String>();
			if (conversation.isGroup()) {
				EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
				// A group not known locally shows its id.
				row.put("name", group != null ? group.getName() : conversation.getUserName());
			} else {
				row.put("name", userDao.getRealName(conversation.getUserName()));
			}
			EMMessage last = conversation.getLastMessage();
			row.put("message", CommonUtils.getMessageDigest(last, this));
			rows.add(row);
		}
		// A new SimpleAdapter each pass maps name to the first text line and message to the
		// second.
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "message" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		// The empty hint shows only when no conversation has messages.
		tv_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
