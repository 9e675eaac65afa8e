/*
 * Lists friend invitations and notices from the local invite database and lets the user open,
 * answer or delete them. onCreate drops already-agreed invites from both the list and the
 * database, and puts pending invites first. It then builds userList, one User per sender keyed by
 * username, filling entries from the UserDao cache before DoUpdateUserTask refreshes them.
 * requestHandler swaps refreshed users in and saves them, while handler applies row deletions
 * signalled by the adapter. A click opens chat for agreed invites or a profile screen for pending
 * ones, whose returned invite replaces the old row.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.adapter.NewFriendsMsgAdapter;
import com.cyvonia.kzwlg.driverclient.chat.db.InviteMessgeDao;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.domain.InviteMessage;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.chat.task.DoUpdateUserTask;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.implments.SwipeItemMangerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请与通知
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {
	
	/**
	 * Shown only while the server refresh is pending; requestHandler hides it on any reply.
	 */
	private LinearLayout						progressView;
	
	private ListView							listView;
	private NewFriendsMsgAdapter				adapter;
	private List<InviteMessage>					inviteMessages;
	/**
	 * Parallel to inviteMessages by sender, but every lookup matches on username rather than
	 * index.
	 */
	private List<User>							userList;
	private final int							REQUEST_FOR_USERINFO = 1001;
	
	private Handler								requestHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			progressView.setVisibility(View.GONE);
			
			switch (msg.what) {
			case 0:
				// Each returned user replaces the first userList entry with the same username, and
				// the adapter is notified for each match. Users with no match are not added.
				List<User> tempcontactList = (List<User>) msg.obj;
				if (null != tempcontactList && tempcontactList.size() > 0) {
					for (int i = 0; i < tempcontactList.size(); i++) {
						for (int j = 0; j < userList.size(); j++) {
							if (tempcontactList.get(i).getUsername().equals(userList.get(j).getUsername())) {
								userList.set(j, tempcontactList.get(i));
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				
				//将返回的数据批量保存到本地数据库
				UserDao userdao = new UserDao(NewFriendsMsgActivity.this);
				// The whole returned list is written to the local user table, matched or not.
				userdao.saveUserInfoList(tempcontactList);
				break;
			case 13715:
				T.showShort(NewFriendsMsgActivity.this,
						(String) msg.obj);
				break;
			default:
				break;
			}
			
			return true;
		}
	});
	
	private Handler handler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The adapter sends the deleted InviteMessage here. It is removed from the database by
			// sender, and the first list entry with that sender is removed. All open swipe items
			// are then closed.
			InviteMessage inviteMessage = (InviteMessage) msg.obj;
			if (null != inviteMessage) {
				InviteMessgeDao dao = new InviteMessgeDao(
						NewFriendsMsgActivity.this);
				dao.deleteMessage(inviteMessage.getFrom());

				for (int i = 0; i < inviteMessages.size(); i++) {
					if (inviteMessage.getFrom().equals(inviteMessages.get(i).getFrom())) {
						inviteMessages.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				// 更新ListView删除后显示
				adapter.closeAllItem();
				T.showShort(NewFriendsMsgActivity.this, "删除成功");
				return true;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		
		// set up the ListView
		listView = (ListView) findViewById(R.id.list);
		// 进度条
		progressView = (LinearLayout) findViewById(R.id.progress_bar);
		
		LayoutProportion lp = ((SJYZApp)getApplication()).getProportion();
        RelativeLayout view = (RelativeLayout)findViewById(R.id.title);
        setTitleLayoutH(view, lp);
        
		listView.setDividerHeight(0);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		inviteMessages = dao.getMessagesList();
		// 被对方同意的消息不在此页面展示，将其删除
		for (int i = inviteMessages.size() - 1; i >= 0; i--) {
			// Iterating from the end lets remove(i) run without skipping the entry that would
			// shift into index i.
			InviteMessage msg = inviteMessages.get(i);
			if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
				inviteMessages.remove(i);
				dao.deleteMessage(msg.getFrom());
			}
		}
		
		userList = new ArrayList<User>();
		
		// With no messages, no progress bar or server refresh happens, and the adapter gets empty
		// lists.
		if (null != inviteMessages && inviteMessages.size() > 0) {
			progressView.setVisibility(View.VISIBLE);
			// Sorting happens before userList is built, so both lists follow the same order.
			inviteMessages = sortMessages(inviteMessages);	//排序
			//获取需要的user的userid
			for (int i = 0; i < inviteMessages.size(); i++) {
				User user = new User();
				user.setUsername(inviteMessages.get(i).getFrom());
				userList.add(user);
			}
			//获取数据库中已有的user数据
			UserDao userDao = new UserDao(this);
			// Cached rows overwrite placeholders by username. Senders with no cached row keep a
			// username-only User until the server reply arrives.
			List<User> userInfoList = userDao.getUserInfoList(userList);
			//将获取的本地数据存放入userList中
			for (int i = 0; i < userList.size(); i++) {
				for (int j = 0; j < userInfoList.size(); j++) {
					if (userList.get(i).getUsername().equals(userInfoList.get(j).getUsername())) {
						userList.set(i, userInfoList.get(j));
						break;
					}
				}
			}
			//从服务器获取数据
			new DoUpdateUserTask(this, requestHandler, null).exe(userList);
		}
		
		// The adapter shares inviteMessages and userList, so in-place set and remove calls
		// followed by notifyDataSetChanged update the rows. The handler is passed in for
		// deletions.
		adapter = new NewFriendsMsgAdapter(this, 1, inviteMessages,
				handler, userList);
		// Single mode lets only one row be swiped open at a time.
		adapter.setMode(SwipeItemMangerImpl.Mode.Single);
		listView.setAdapter(adapter);
		
		// 进入申请与通知页面，将新朋友的未读消息数设置为0
		User user = (User) ((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getContactList()
				.get("item_new_friends");
		// Clears the unread count on the item_new_friends entry in the helper's contact list.
		user.setUnreadMsgCount(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				InviteMessage msg = adapter.getItem(position);
				User user = null;
				for (int i = 0; i < userList.size(); i++) {
					if (msg.getFrom().equals(userList.get(i).getUsername())) {
						user = userList.get(i);
						break;
					}
				}
				
				// For agreed invites, chat opens with the cached name and username. When no user
				// matched, it falls back to an empty name and the invite's sender.
				if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED
						|| msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {	//被同意或已同意
					
					// 进入聊天界面
					Intent intent = new Intent(NewFriendsMsgActivity.this, ChatActivity.class);
					if (null != user) {
						intent.putExtra("userName", user.getName());
						intent.putExtra("userId", user.getUsername());
					} else {
						intent.putExtra("userName", "");
						intent.putExtra("userId", msg.getFrom());
					}
					
					startActivity(intent);
					
				} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED
						|| msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {	//被邀请或被通知
					
					// For pending invites, the profile screen gets the matched user parcel or just
					// the sender as recid. The invite and intent_from 2 are added, and the screen
					// is started for a result.
					Intent intent = new Intent(NewFriendsMsgActivity.this, UserProfileActivity.class);
					Bundle bundle = new Bundle();
					if (null != user) {
						bundle.putParcelable("user", user);
					} else {
						intent.putExtra("recid", msg.getFrom());
					}
					bundle.putSerializable("intent_invitemsg", msg);
					intent.putExtra("intent_from", 2);	// 添加好友操作
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_FOR_USERINFO);
				}

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (RESULT_OK == resultCode) {
			if (REQUEST_FOR_USERINFO == requestCode) {
				// The returned invite replaces the first list entry with the same sender. A
				// missing invite extra changes nothing.
				Bundle bundle = data.getExtras();
				InviteMessage inviteMessage = (InviteMessage) bundle.getSerializable("intent_invitemsg");
				
				if (null != inviteMessage) {
					for (int i = 0; i < inviteMessages.size(); i++) {
						if (inviteMessage.getFrom().equals(inviteMessages.get(i).getFrom())) {
							inviteMessages.set(i, inviteMessage);
							adapter.notifyDataSetChanged();
							break;
						} else {
							continue;
						}
					}
				}
			}
		}
	}

	@Override
	public void back(View view) {
		finish();
	}
	
	/**
	 * 申请与请求排序(邀请和申请在前，同意或拒绝在后面)
	 * @param inviteMessages
	 * @return
	 */
	private List<InviteMessage> sortMessages(List<InviteMessage> inviteMessages) {
		// Stable partition: pending invites (BEINVITEED, BEAPPLYED) first, all others after, with
		// order kept inside each group. For example, [AGREED a, BEAPPLYED b, BEINVITEED c] becomes
		// [b, c, a]. Both return paths return the same new list.
		List<InviteMessage> newInviteMessages = new ArrayList<InviteMessage>();
		List<InviteMessage> handlerMessages = new ArrayList<InviteMessage>();
		InviteMessage msg = null;
		for (int i = 0; i < inviteMessages.size(); i++) {
			msg = inviteMessages.get(i);
			if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED 
					|| msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {	//被邀请或被通知
				newInviteMessages.add(msg);
			} else {
				handlerMessages.add(msg);
			}
		}
		
		if (handlerMessages.size() > 0) {
			for (int i = 0; i < handlerMessages.size(); i++) {
				newInviteMessages.add(handlerMessages.get(i));
			}
		} else {
			return newInviteMessages;
		}
		
		return newInviteMessages;
	}
}
