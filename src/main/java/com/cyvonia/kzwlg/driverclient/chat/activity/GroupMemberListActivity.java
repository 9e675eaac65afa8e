/*
 * Shows the members of the group named by the groupId extra, sorted by header letter, and lets the
 * group owner remove members. refresh reads the group and builds a new adapter. The adapter's
 * delete messages reach MyHandler, which calls the server on a worker thread and refreshes on the
 * UI thread after a successful removal. A missing group shows a notice and closes the screen.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.adapter.GroupMemberAdapter;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 群成员列表：以"groupId"启动，按首字母列出群成员；群主可左滑将成员移出群
 */
public class GroupMemberListActivity extends BaseActivity {

	private String groupId;
	private ListView listView;
	private TextView tv_title;
	private GroupMemberAdapter adapter;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private MyHandler handler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		groupId = getIntent().getStringExtra("groupId");

		LayoutProportion proportion = ((SJYZApp) getApplication()).getProportion();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		setTitleLayoutH(titleLayout, proportion);

		tv_title = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		refresh();
	}

	/**
	 * 按群的当前成员刷新列表
	 */
	private void refresh() {
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		if (group == null) {
			T.showShort(this, "群不存在");
			finish();
			return;
		}
		List<User> members = new UserDao(this).getGroupMemberList(group.getMembers());
		for (User user : members) {
			// Members without a header get "#", so the comparator below never meets a null header
			// and these members group together.
			if (TextUtils.isEmpty(user.getHeader())) {
				user.setHeader("#");
			}
		}
		Collections.sort(members, new Comparator<User>() {

			@Override
			public int compare(User lhs, User rhs) {
				// Plain string order: "#" (0x23) sorts before "A" (0x41), so members without a
				// header come first.
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
		tv_title.setText(getString(R.string.group_members_title, group.getName(), members.size()));
		// Only the group owner gets swipe-delete rows; the flag is passed to the adapter.
		boolean isOwner = EMChatManager.getInstance().getCurrentUser().equals(group.getOwner());
		adapter = new GroupMemberAdapter(this, R.layout.row_group_member, members, handler, isOwner);
		listView.setAdapter(adapter);
	}

	/**
	 * 列表删除按钮的消息：DELUSER时把该成员移出群
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			if (msg.what != GroupMemberAdapter.DELUSER) {
				return;
			}
			final User user = (User) msg.obj;
			// The removal is a blocking server call, so it runs off the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						EMGroupManager.getInstance().removeUserFromGroup(groupId, user.getUsername());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								T.showShort(GroupMemberListActivity.this, "已将" + user.getName() + "移出群");
								// refresh reads the group again from the group manager and
								// rebuilds the list and the title count.
								refresh();
							}
						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A failure only shows the message; the list stays as it was.
								T.showShort(GroupMemberListActivity.this,
										getString(R.string.Delete_failed) + e.getMessage());
							}
						});
					}
				}
			}).start();
		}
	}
}
