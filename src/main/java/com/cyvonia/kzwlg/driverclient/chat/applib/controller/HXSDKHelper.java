/*
 * Base for the chat helper: holds the contacts-synced flag and two listener lists, and logs out by
 * resetting local state before calling the chat client. Subclasses set the flag and call
 * notifyContactsSyncListener when a sync first succeeds. reset clears the flag, so the next
 * successful sync notifies again.
 */
package com.cyvonia.kzwlg.driverclient.chat.applib.controller;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天(环信)的帮助类：登录状态、退出登录、好友和黑名单同步的监听。
 * 应用使用其子类InstHXSDKHelper的实例。
 */
public abstract class HXSDKHelper {

	/**
	 * 同步结果的监听
	 */
	public interface HXSyncListener {
		void onSyncSucess(boolean success);
	}

	private final List<HXSyncListener> syncContactsListeners = new ArrayList<HXSyncListener>();
	private final List<HXSyncListener> syncBlackListListeners = new ArrayList<HXSyncListener>();

	/** 好友是否已与聊天服务器同步 */
	protected boolean isContactsSyncedWithServer = false;

	/**
	 * 是否已登录聊天服务器
	 */
	public boolean isLogined() {
		// An empty current user means nobody is logged in.
		return EMChatManager.getInstance().getCurrentUser().length() > 0;
	}

	/**
	 * 退出聊天服务器，清除内存中的好友
	 * 
	 * @param unbindDeviceToken 是否解绑推送(本应用聊天不用推送)
	 * @param callback 可为null
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		// Local state is cleared before the server logout, so it is gone even if the logout
		// callback later reports failure.
		reset();
		EMChatManager.getInstance().logout(callback);
	}

	/** 退出时清除同步状态 */
	protected void reset() {
		isContactsSyncedWithServer = false;
	}

	public boolean isContactsSyncedWithServer() {
		return isContactsSyncedWithServer;
	}

	public synchronized void addSyncContactListener(HXSyncListener listener) {
		// Null and repeated listeners are ignored, so each listener is notified once per result.
		if (listener != null && !syncContactsListeners.contains(listener)) {
			syncContactsListeners.add(listener);
		}
	}

	public synchronized void removeSyncContactListener(HXSyncListener listener) {
		syncContactsListeners.remove(listener);
	}

	public synchronized void addSyncBlackListListener(HXSyncListener listener) {
		if (listener != null && !syncBlackListListeners.contains(listener)) {
			syncBlackListListeners.add(listener);
		}
	}

	public synchronized void removeSyncBlackListListener(HXSyncListener listener) {
		syncBlackListListeners.remove(listener);
	}

	/** 通知好友同步结果 */
	protected void notifyContactsSyncListener(boolean success) {
		List<HXSyncListener> listeners;
		// Copies the list under the lock and calls the listeners outside it, so a listener can add
		// or remove listeners during the call without a ConcurrentModificationException, and no
		// listener runs while the lock is held.
		synchronized (this) {
			listeners = new ArrayList<HXSyncListener>(syncContactsListeners);
		}
		for (HXSyncListener listener : listeners) {
			listener.onSyncSucess(success);
		}
	}
}
