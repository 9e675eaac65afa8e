/*
 * Shows the user's chat contacts as a list with an "item_new_friends" row placed at position 0 for
 * requests and notifications. getContactList rebuilds the list from the SDK helper's contact map,
 * prefers copies saved in UserDao, and starts a DoUpdateUserTask whose reply reaches handler,
 * where fresh profiles replace matching rows, rows with an empty name are deleted everywhere, and
 * the rest are sorted by header. Deletes from the context menu or from an adapter message run on a
 * worker thread and touch the UI through runOnUiThread. Three sync listeners registered in
 * onCreate and removed in onDestroy call refresh. Tapping search slides the list up, hides the
 * title and opens SearchActivity, and a RESULT_OK return slides it back.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.adapter.NewContactAdapter;
import com.cyvonia.kzwlg.driverclient.chat.applib.controller.HXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.db.InviteMessgeDao;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.chat.task.DoUpdateUserTask;
import com.cyvonia.kzwlg.driverclient.chat.widget.Sidebar;
import com.cyvonia.kzwlg.driverclient.homepage.ChatsActivity;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.implments.SwipeItemMangerImpl.Mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 通讯录界面
 */
public class ContactlistActivity extends Activity {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it holds the live activity or null.
	 */
	public static ContactlistActivity activityInstance = null;
	private final String TAG = "ContactlistActivity";
	private ListView listView;
	private Sidebar sidebar;
	/**
	 * Never reassigned after onCreate and only mutated in place, because the adapter and
	 * ChatsActivity.ContactInfoList hold this same list object.
	 */
	private List<User> contactList;
	private View progressBar;
	private NewContactAdapter adapter;
	
	private RelativeLayout titleLayout;
	private LinearLayout contactListLayout;
	private ImageView img_titleback;
	private ImageView img_query;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;

	/**
	 * Written by onCreateContextMenu and read by onContextItemSelected when the delete item is
	 * chosen.
	 */
	private User toBeProcessUser;
	
	// 判断是否正在请求好友信息
	private boolean isRequest = false;
	// 动画结束后隐藏标题栏
	private Handler hideView = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The message is sent 230 ms into the 250 ms hide animation, so the title goes away
			// just before the slide ends; clearAnimation then drops the shifted position.
			titleLayout.setVisibility(View.GONE);
			contactListLayout.clearAnimation();
			return true;
		}
	});
	// 定义适配器的handler
	private Handler adapterHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The message's obj is cast to User; the delete itself runs asynchronously in
			// deleteContact.
			final User user = (User) msg.obj;
			// 删除联系人
			deleteContact(user);
			// 关闭所有item
			adapter.closeAllItem();
			return true;
		}
	});
	private final int REQUEST_4_SEARCH = 1001;
	/**
	 * Receives DoUpdateUserTask results: what 0 carries the list of users fetched from the server,
	 * 13715 carries text for a toast. Any message hides the progress bar and clears isRequest.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			showProgressBar(false);
			isRequest = false;
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				List<User> tempcontactList = (List<User>) msg.obj;
				User newFriends = null;
				// 替换
				int i = 0, j = 0;
				// Each fetched user replaces the row with the same username in place; fetched
				// users with no matching row are not added. Example: rows [new friends, a, b] and
				// fetched [b'] give [new friends, a, b'].
				if (tempcontactList != null && tempcontactList.size() > 0){
					for (i = 0; i < tempcontactList.size(); i++) {
						for (j = 0; j < contactList.size(); j++) {
							if (tempcontactList.get(i).getUsername().equals(contactList.get(j).getUsername())) {
								contactList.set(j, tempcontactList.get(i));
								break;
							}
						}
					}
				}
				
				// The new friends row is lifted out so the sort below cannot move it; index 0 is
				// checked first, then the whole list is scanned.
				if (contactList.get(0).getUsername().equals("item_new_friends")) {
					newFriends = contactList.get(0);
					contactList.remove(0);
				}else {
					for (i = 0; i < contactList.size(); i++){
						if (contactList.get(i).getUsername().equals("item_new_friends")) {
							newFriends = contactList.get(i);
							contactList.remove(i);
							break;
						}
					}
				}
				

				// 删除不存在的联系人
				for (i = contactList.size()-1; i >= 0; i--) {
					if (TextUtils.isEmpty(contactList.get(i).getName())) {
						final String username = contactList.get(i).getUsername();
						// Dropped from the on-screen list here, before the sort, like the DB and map
						// removals below. The server delete runs off the main thread.
						contactList.remove(i);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									EMContactManager.getInstance().deleteContact(username);
								} catch (EaseMobException e) {
									e.printStackTrace();
								}catch (Exception e) {

								}
							}
						}).start();
						// The same username also leaves the local DB, the helper's contact map and
						// ChatsActivity.ContactInfoList; when ContactInfoList is the same object
						// as contactList, as getContactList leaves it, the loop finds no match
						// because the row is already gone.
						UserDao dao = new UserDao(ContactlistActivity.this);
						dao.deleteContact(username);
						((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getContactList().remove(username);
						for (j = 0; j < ChatsActivity.ContactInfoList.size(); j++){
							if (username.equals(ChatsActivity.ContactInfoList.get(j).getUsername())) {
								ChatsActivity.ContactInfoList.remove(j);
								break;
							}
						}
					}
				}
				// Ascending by header string, so headers "C", "A", "B" come out A, B, C.
				Collections.sort(contactList, new Comparator<User>() {

					@Override
					public int compare(User lhs, User rhs) {
						return lhs.getHeader().compareTo(rhs.getHeader());
					}
				});
				//此处用于保存联系人信息
				ChatsActivity.ContactInfoList = contactList;
				// If no new friends row was found, a fresh one is built with the localized title
				// and stored through saveContact.
				if (newFriends == null) {
					newFriends = new User();
					newFriends.setUsername("item_new_friends");
					String strChat = getString(R.string.Application_and_notify);
					newFriends.setNick(strChat);
					newFriends.setName(strChat);
					((InstHXSDKHelper) InstHXSDKHelper.getInstance()).saveContact(newFriends);
				}
				contactList.add(0, newFriends);
				
				adapter.notifyDataSetChanged();
				// 保存到数据库
				UserDao userdao = new UserDao(ContactlistActivity.this);
				// Only the fetched profiles are written back, not the whole merged list.
				userdao.saveUserInfoList(tempcontactList);
				break;

			case 13715:
				// The obj is shown as a short toast.
				T.showShort(ContactlistActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	
	private HXContactSyncListener contactSyncListener;
	private HXBlackListSyncListener blackListSyncListener;
	private HXContactInfoSyncListener contactInfoSyncListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contact_list);
		activityInstance = this;
		// 判断某个键值对是否存在，如果不存在自动填充为false。
		if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		listView = (ListView) findViewById(R.id.list);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		contactListLayout = (LinearLayout) findViewById(R.id.contactListLayout);
		SJYZApp app = (SJYZApp) getApplication();
		LayoutProportion lp = app.getProportion();

		titleLayout = (RelativeLayout) findViewById(R.id.title);
		ViewGroup.LayoutParams titleLayoutParams = titleLayout.getLayoutParams();
		// The title height comes from the app's LayoutProportion, not from the layout file.
		titleLayoutParams.height = lp.titleH;
		
		listView.setDividerHeight(0);
		sidebar.setListView(listView);

		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		
		img_titleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//通讯录好友列表
		contactList = new ArrayList<User>();
		// Fills contactList before the adapter wraps it. A server request started here still finds
		// progressBar unset, so showProgressBar does nothing yet.
		getContactList();

		// 搜索框
		img_query = (ImageView) findViewById(R.id.query);

		// The ratio is a fraction of contactListLayout's own height: with titleH 100 and layoutH
		// 1000 it is 0.1, so a layout 1000 tall slides by exactly the title height.
		initAnimation((float) lp.titleH / lp.layoutH); 
		
		img_query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contactListLayout.startAnimation(mHiddenAction);
				// Search opens from the hide animation's end listener, not from this click.
				hideView.sendEmptyMessageDelayed(0, 230);
			}
		});
		
		// 设置adapter
		adapter = new NewContactAdapter(this, R.layout.row_contact_item, contactList,adapterHandler);
		adapter.setMode(Mode.Single);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String username = adapter.getItem(position).getUsername();
				// The new friends row resets the unread count on the helper's map entry and opens
				// NewFriendsMsgActivity; other rows open ChatActivity with the display name as
				// userName and the username as userId.
				if ("item_new_friends".equals(username)) {
	                User newFriends = ((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getContactList().get("item_new_friends");
	                // 设置标志位，标明未读请求消息数量为0
	                newFriends.setUnreadMsgCount(0);
	                // 进入申请与通知页面
					startActivity(new Intent(ContactlistActivity.this, NewFriendsMsgActivity.class));
				}else{
					// 进入聊天页面
					Intent intent = new Intent(ContactlistActivity.this, ChatActivity.class);
					intent.putExtra("userName", adapter.getItem(position).getName());
					intent.putExtra("userId", adapter.getItem(position).getUsername());
					startActivity(intent);
				}
				// 关闭所有item
				adapter.closeAllItem();
			}
		});
		
		final ImageView addContactView = (ImageView) findViewById(R.id.iv_new_contact);
		//进入添加新朋友页面
		addContactView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactlistActivity.this, AddContactActivity.class);
				DriverInfo drInfo = ((SJYZApp)ContactlistActivity.this.getApplicationContext()).getDriverInfo();
				// The telephone extra is added only when driver info exists and has a non-empty
				// phone.
				if(drInfo!=null && !TextUtils.isEmpty(drInfo.getTelephone()))
					intent.putExtra("telephone", drInfo.getTelephone());
				startActivity(intent);
			}
		});
		registerForContextMenu(listView);
		progressBar = (View) findViewById(R.id.progress_bar);
		
		//注册联系人同步监听
		contactSyncListener = new HXContactSyncListener();
		InstHXSDKHelper.getInstance().addSyncContactListener(contactSyncListener);

		blackListSyncListener = new HXBlackListSyncListener();
		InstHXSDKHelper.getInstance().addSyncBlackListListener(blackListSyncListener);
		
		contactInfoSyncListener = new HXContactInfoSyncListener();
		((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getUserProfileManager().addSyncContactInfoListener(contactInfoSyncListener);

		// The bar stays visible until a sync listener reports that contacts are synced with the
		// server.
		if(!InstHXSDKHelper.getInstance().isContactsSyncedWithServer()){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list on every resume, so changes made in other screens appear.
		refresh();
	}
	
	/**
	 * 初始化动画
	 * @param yValueRate
	 */
	private void initAnimation(float yValueRate) {
		// mShowAction slides from -yValueRate back to 0 and mHiddenAction slides from 0 to
		// -yValueRate, both vertical only and relative to the animated view's height.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -yValueRate, 
				Animation.RELATIVE_TO_SELF, 0);
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -yValueRate);
		mHiddenAction.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting search here means SearchActivity opens only after the list has fully
				// slid up, then fades in.
				Intent intent = new Intent(ContactlistActivity.this, SearchActivity.class);
				startActivityForResult(intent, REQUEST_4_SEARCH);
				overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		mShowAction.setDuration(250);
		mHiddenAction.setDuration(250);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
        // Deletes the contact and also removes invite messages for that username. The invite
        // delete runs at once, while the contact delete finishes later on its own thread.
        // Exceptions are caught so the menu still reports the item as handled.
        if (item.getItemId() == R.id.delete_contact) {
			try {
				// 删除此联系人
				deleteContact(toBeProcessUser);
				// 删除相关的邀请消息
				InviteMessgeDao dao = new InviteMessgeDao(this);
				dao.deleteMessage(toBeProcessUser.getUsername());
			} catch (Exception e) {
				e.printStackTrace();
			}
            handled = true;
        } else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
	}
	
	/**
	 * 搜索页面传回的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The title and list are restored only when search returns RESULT_OK for REQUEST_4_SEARCH.
		if(Activity.RESULT_OK == resultCode && REQUEST_4_SEARCH == requestCode)
		{
			contactListLayout.startAnimation(mShowAction);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除联系人
	 * 
	 * @param tobeDeleteUser
	 */
	public void deleteContact(final User tobeDeleteUser) {
		// Shows a modal dialog, then on a worker thread deletes on the server first and only after
		// that from the DB and the helper's map. Any exception skips the local removals and shows
		// Delete_failed followed by the exception message.
		String st1 = getResources().getString(R.string.deleting);
		final String st2 = getResources().getString(R.string.Delete_failed);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMContactManager.getInstance().deleteContact(tobeDeleteUser.getUsername());
					// 删除db和内存中此用户的数据
					UserDao dao = new UserDao(ContactlistActivity.this);
					dao.deleteContact(tobeDeleteUser.getUsername());
					((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getContactList().remove(tobeDeleteUser.getUsername());
					// ContactInfoList and the adapter's list back the ListView, so they are
					// changed only on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							for (int i = 0; i < ChatsActivity.ContactInfoList.size(); i++){
								if (tobeDeleteUser.getUsername().equals(ChatsActivity.ContactInfoList.get(i).getUsername())) {
									ChatsActivity.ContactInfoList.remove(i);
									break;
								}
							}
							pd.dismiss();
							adapter.remove(tobeDeleteUser);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							T.showShort(ContactlistActivity.this,st2+ e.getMessage());
						}
					});

				}

			}
		}).start();

	}

	// 刷新ui
	public void refresh() {
		// runOnUiThread runs at once when already on the UI thread and posts otherwise, so sync
		// listeners on other threads can call this.
		try {
			// 可能会在子线程中调到这方法
			runOnUiThread(new Runnable() {
				public void run() {
					getContactList();
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters each listener so the helper stops calling into this activity after it is
		// destroyed.
		if(contactSyncListener != null){
			InstHXSDKHelper.getInstance().removeSyncContactListener(contactSyncListener);
			contactSyncListener = null;
		}
		
		if(blackListSyncListener != null){
			InstHXSDKHelper.getInstance().removeSyncBlackListListener(blackListSyncListener);
		}
		
		if(contactInfoSyncListener != null){
			((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getUserProfileManager().removeSyncContactInfoListener(contactInfoSyncListener);
		}

		activityInstance = null;
		super.onDestroy();
	}

	/**
	 * The null check matters because getContactList can call this from onCreate before progressBar
	 * is assigned.
	 */
	public void showProgressBar(boolean show) {
		if (progressBar != null) {
			if (show)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取联系人列表，过滤掉新朋友、群组、聊天室和机器人等特殊条目
	 */
	private void getContactList() {
		// Clears the shared list and rebuilds it in the helper map's iteration order; it stays
		// unsorted until handler sorts the server reply. The four special keys are skipped so only
		// real contacts are merged.
		contactList.clear();
		
		List<User> tempcontactList = new ArrayList<User>();
		
		Map<String, User> users = ((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getContactList();
		if(users != null && users.size() > 0) {
			Iterator<Entry<String, User>> iterator = users.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, User> entry = iterator.next();
				if (!entry.getKey().equals("item_new_friends")
						&& !entry.getKey().equals("item_groups")
						&& !entry.getKey().equals("item_chatroom")
						&& !entry.getKey().equals("item_robots")) {
					tempcontactList.add(entry.getValue());
				}
			}
			// 用数据库中保存的用户信息替换
			UserDao userdao = new UserDao(ContactlistActivity.this);
			// For each contact a linear search finds its saved DB copy by username, and that copy
			// is used instead of the map entry when present.
			List<User> userInfoList = userdao.getUserInfoList(tempcontactList);
			User user = null;
			for(int i = 0; i < tempcontactList.size(); i++){
				user = null;
				for(int j = 0; j < userInfoList.size(); j++){
					if(tempcontactList.get(i).getUsername().equals(userInfoList.get(j).getUsername())){
						user = userInfoList.get(j);
						break;
					}
				}
				if(user != null){
					contactList.add(user);
				}else{
					contactList.add(tempcontactList.get(i));
				}
			}
		}
		// 此处用于保存联系人信息
		ChatsActivity.ContactInfoList = contactList;
		
		//异步获取服务器上好友信息
		if(contactList.size()>0 && !isRequest){
			showProgressBar(true);
			isRequest = true;
			new DoUpdateUserTask(this, handler, null).exe(contactList);
		}
		
		User newFriends = null;
		// Reuses the helper's existing new friends entry and its unread count, creating and saving
		// one only when the map lacks it.
		if (users != null)
			newFriends = users.get("item_new_friends");
		if (newFriends == null) {
			newFriends = new User();
			newFriends.setUsername("item_new_friends");
			String strChat = getString(R.string.Application_and_notify);
			newFriends.setNick(strChat);
			newFriends.setName(strChat);
			((InstHXSDKHelper) InstHXSDKHelper.getInstance()).saveContact(newFriends);
		}
		contactList.add(0,newFriends);
	}
	
	/**
	 * Hides the progress bar either way; success rebuilds the list, failure shows
	 * get_failed_please_check.
	 */
	private class HXContactSyncListener implements HXSDKHelper.HXSyncListener{
		@Override
		public void onSyncSucess(final boolean success) {
			SJYZLog.d(TAG, "on contact list sync success:"+success);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(success){
								progressBar.setVisibility(View.GONE);
								refresh();
							}else{
								String s1 = getResources().getString(R.string.get_failed_please_check);
								T.showShort(ContactlistActivity.this, s1);
								progressBar.setVisibility(View.GONE);
							}
						}
					});
				}
			});
			
		}
	}
	
	/**
	 * A blacklist sync refreshes the list whatever its outcome.
	 */
	private class HXBlackListSyncListener implements HXSDKHelper.HXSyncListener{
		@Override
		public void onSyncSucess(boolean success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}

	}
	
	/**
	 * Hides the progress bar for both outcomes but refreshes only on success.
	 */
	private class HXContactInfoSyncListener implements HXSDKHelper.HXSyncListener{
		@Override
		public void onSyncSucess(final boolean success) {
			SJYZLog.d(TAG, "on contactinfo list sync success:"+success);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					if(success){
						refresh();
					}
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the conflict flag that onCreate reads to skip setup after a restore.
		outState.putBoolean("isConflict", ChatsActivity.isConflict);
		outState.putBoolean("account_removed", ChatsActivity.isCurrentAccountRemoved);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The row at position 0 gets no context menu, so it cannot be deleted from here.
		// toBeProcessUser is set only for later rows.
		if(((AdapterContextMenuInfo)menuInfo).position > 0){
			toBeProcessUser = adapter.getItem(((AdapterContextMenuInfo) menuInfo).position);
			
			// The inflated menu holds the delete_contact item handled in onContextItemSelected.
			getMenuInflater().inflate(R.menu.context_contact_list, menu);
		}
	}
}
