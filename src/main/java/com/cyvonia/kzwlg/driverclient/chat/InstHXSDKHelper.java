/*
 * Keeps the app's in-memory friend map in step with the chat server's contact names, and turns
 * incoming friend requests into stored invite records. A single lazily built instance registers
 * its contact listener in the constructor. getContactList, saveContact, setContactList and reset
 * all lock on this instance, and the listener takes the same lock before reading the map. reset
 * clears the map on logout, and the next getContactList rebuilds it from the server names.
 */
package com.cyvonia.kzwlg.driverclient.chat;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.chat.applib.controller.HXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.db.InviteMessgeDao;
import com.cyvonia.kzwlg.driverclient.chat.domain.InviteMessage;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本应用的聊天帮助类：内存中的好友(与聊天服务器的好友名单同步)、好友资料管理，
 * 收到的好友请求存入申请与通知
 */
public class InstHXSDKHelper extends HXSDKHelper {
	private static final String TAG = "InstHXSDKHelper";

	private static InstHXSDKHelper instance;

	/** 内存中的好友，以用户名为键；"item_"开头的是列表中的特殊条目 */
	private Map<String, User> contactList;

	private UserProfileManager userProManager;

	private InstHXSDKHelper() {
		// Because the listener is registered here, invites are only recorded once getInstance has
		// created the helper.
		EMContactManager.getInstance().setContactListener(new MyContactListener());
	}

	/**
	 * Locks on the class, so two threads racing on first use still get one helper and one
	 * registered listener.
	 */
	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new InstHXSDKHelper();
		}
		return instance;
	}

	/**
	 * 内存中的好友：已登录时先与聊天服务器的好友名单同步(加入新好友，去掉已不是好友的)
	 */
	public synchronized Map<String, User> getContactList() {
		// A null map, at first use, after reset or after setContactList(null), becomes an empty
		// one, so this method never returns null.
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		if (isLogined()) {
			try {
				List<String> usernames = EMContactManager.getInstance().getContactUserNames();
				for (String username : usernames) {
					// Only missing names get a fresh User, so entries saved earlier with fuller
					// data keep it.
					if (!contactList.containsKey(username)) {
						contactList.put(username, new User(username));
					}
				}
				// Removal goes through the iterator because removing from the key set inside a
				// for-each would throw ConcurrentModificationException. Keys starting with item_
				// are kept regardless: with server names [a, b] and keys {a, c, item_x}, b is
				// added above, c is dropped here, and {a, b, item_x} remain.
				Iterator<String> iterator = contactList.keySet().iterator();
				while (iterator.hasNext()) {
					String username = iterator.next();
					if (!username.startsWith("item_") && !usernames.contains(username)) {
						iterator.remove();
					}
				}
				// The sync listeners fire only on the first successful pass after start or reset,
				// not on every call.
				if (!isContactsSyncedWithServer) {
					isContactsSyncedWithServer = true;
					notifyContactsSyncListener(true);
				}
			} catch (EaseMobException e) {
				// On failure the map is returned as it was and the synced flag is unchanged.
				SJYZLog.e(TAG, "获取好友失败:" + e.getMessage());
			}
		}
		return contactList;
	}

	/**
	 * 设置内存中的好友
	 */
	public synchronized void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 保存(或更新)内存中的一个好友
	 */
	public synchronized void saveContact(User user) {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		// A later save for the same username replaces the earlier User.
		contactList.put(user.getUsername(), user);
	}

	public synchronized UserProfileManager getUserProfileManager() {
		if (userProManager == null) {
			userProManager = new UserProfileManager();
		}
		return userProManager;
	}

	@Override
	protected synchronized void reset() {
		super.reset();
		contactList = null;
	}

	/**
	 * 好友请求：同一人的旧请求换成新的，申请与通知的未读数加一
	 */
	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactInvited(String username, String reason) {
			InviteMessgeDao dao = new InviteMessgeDao(SJYZApp.getInstance());
			// Deleting first leaves one record per sender: a repeated invite replaces the older
			// record instead of adding a second.
			dao.deleteMessage(username);
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setReason(reason);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
			dao.saveMessage(msg);
			// The listener runs outside the helper's locked methods, so it takes the helper's lock
			// before reading the map. If the map is null or lacks the new-friends entry, only the
			// stored record reflects the invite.
			synchronized (InstHXSDKHelper.this) {
				User newFriends = contactList == null ? null : contactList.get(Constant.NEW_FRIENDS_USERNAME);
				if (newFriends != null) {
					newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
				}
			}
			SJYZLog.d(TAG, username + "请求加你为好友:" + reason);
		}
	}
}
