/*
 * Holds listeners for contact-info sync and builds a User for the logged-in account. Adding
 * ignores null and duplicates, and both list methods lock on the manager.
 */
package com.cyvonia.kzwlg.driverclient.chat;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.chat.applib.controller.HXSDKHelper.HXSyncListener;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料管理：当前用户的资料和好友资料同步的监听
 */
public class UserProfileManager {

	private final List<HXSyncListener> syncContactInfosListeners = new ArrayList<HXSyncListener>();

	public synchronized void addSyncContactInfoListener(HXSyncListener listener) {
		if (listener != null && !syncContactInfosListeners.contains(listener)) {
			syncContactInfosListeners.add(listener);
		}
	}

	public synchronized void removeSyncContactInfoListener(HXSyncListener listener) {
		syncContactInfosListeners.remove(listener);
	}

	/**
	 * 当前登录用户：聊天用户名和昵称
	 */
	public User getCurrentUserInfo() {
		// The username comes from the chat client and the nick from the app's static field, so
		// each call returns a fresh object and changes to it are not kept.
		User user = new User(EMChatManager.getInstance().getCurrentUser());
		user.setNick(SJYZApp.currentUserNick);
		return user;
	}
}
