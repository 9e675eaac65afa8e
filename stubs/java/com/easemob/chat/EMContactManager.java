/*
 * Stand-in for the Easemob chat service's contact manager (com.easemob.chat.EMContactManager), over
 * the in-memory IM data (EMChatServer): a friend request waits as an invitation of the other user
 * until accepted or refused there (EMChatManager), and is handed to the contact listener when that
 * user logs in; deleting a contact ends the friendship both ways.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static final EMContactManager sInstance = new EMContactManager();
	private final EMChatServer mServer = EMChatServer.INSTANCE;
	private EMContactListener mListener;

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return sInstance;
	}

	public void setContactListener(EMContactListener listener) {
		mListener = listener;
	}

	/** 当前用户的好友 */
	public List<String> getContactUserNames() throws EaseMobException {
		synchronized (mServer) {
			return new ArrayList<String>(mServer.contactsOf(mServer.requireUser()));
		}
	}

	/** Hands the requests waiting for the user to the listener (after the user's login). */
	void deliverInvitations(String user) {
		Map<String, String> waiting;
		synchronized (mServer) {
			waiting = new LinkedHashMap<String, String>(mServer.invitationsTo(user));
		}
		EMContactListener listener = mListener;
		if (listener == null) {
			return;
		}
		for (Map.Entry<String, String> e : waiting.entrySet()) {
			listener.onContactInvited(e.getKey(), e.getValue());
		}
	}

	/** 发送好友请求 */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		synchronized (mServer) {
			String me = mServer.requireUser();
			if (toAddUsername == null || toAddUsername.equals(me)) {
				throw new EaseMobException("不能添加自己为好友");
			}
			mServer.invitationsTo(toAddUsername).put(me, reason);
		}
	}

	/** 删除好友 */
	public void deleteContact(String username) throws EaseMobException {
		synchronized (mServer) {
			String me = mServer.requireUser();
			mServer.contactsOf(me).remove(username);
			mServer.contactsOf(username).remove(me);
		}
	}

	/** 黑名单，未登录时为空 */
	public List<String> getBlackListUsernames() {
		synchronized (mServer) {
			List<String> list = mServer.currentUser == null ? null
					: mServer.blacklists.get(mServer.currentUser);
			return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		}
	}
}
