/*
 * Part of the Easemob chat stand-in: the IM service's user administration, which the platform's
 * server uses (the real service offers it over its REST API, not in the app's SDK). The platform's
 * server stand-in calls it when it issues a driver a new chat password; tests call it as the
 * platform would to remove an account (with its friendships, requests, groups and conversations).
 */
package com.easemob.chat;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EMUserService {

	private EMUserService() {
	}

	/** 设置用户的聊天密码(无此账号时开户) */
	public static void resetPassword(String username, String password) {
		synchronized (EMChatServer.INSTANCE) {
			EMChatServer.INSTANCE.accounts.put(username, password);
		}
	}

	/** 删除用户：账号、好友关系、好友请求、其创建的群、会话 */
	public static void deleteUser(String username) {
		EMChatServer server = EMChatServer.INSTANCE;
		synchronized (server) {
			server.accounts.remove(username);
			server.nicks.remove(username);
			server.contacts.remove(username);
			for (Set<String> contacts : server.contacts.values()) {
				contacts.remove(username);
			}
			server.invitations.remove(username);
			for (Map<String, String> invitations : server.invitations.values()) {
				invitations.remove(username);
			}
			server.blacklists.remove(username);
			for (Iterator<EMGroup> it = server.groups.iterator(); it.hasNext();) {
				EMGroup group = it.next();
				if (username.equals(group.mOwner)) {
					it.remove();
				} else {
					group.mMembers.remove(username);
				}
			}
			server.conversations.remove(username);
			if (username.equals(server.currentUser)) {
				server.currentUser = null;
			}
		}
	}
}
