/*
 * Part of the Easemob chat stand-in (com.easemob.chat): the IM service's data, held in memory for
 * this process: accounts, the logged-in user and nick, contacts, pending invitations, blacklists,
 * groups and conversations. The managers read and change it under its lock.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EMChatServer {
	static final EMChatServer INSTANCE = new EMChatServer();

	/** user name -> password */
	final Map<String, String> accounts = new HashMap<String, String>();
	final Map<String, String> nicks = new HashMap<String, String>();
	/** user name -> contacts */
	final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	/** invited user -> (inviter -> reason) */
	final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
	final Map<String, List<String>> blacklists = new HashMap<String, List<String>>();
	final List<EMGroup> groups = new ArrayList<EMGroup>();
	/** user name -> (peer or group id -> conversation) */
	final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	String currentUser;

	private EMChatServer() {
	}

	/** The logged-in user; throws when nobody is. Call under the lock. */
	String requireUser() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("未登录聊天服务器");
		}
		return currentUser;
	}

	Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new HashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}

	/** The user's conversation with a peer or in a group, made on first use. Call under the lock. */
	EMConversation conversationOf(String user, String peer) {
		Map<String, EMConversation> mine = conversations.get(user);
		if (mine == null) {
			mine = new LinkedHashMap<String, EMConversation>();
			conversations.put(user, mine);
		}
		EMConversation conversation = mine.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer, groupById(peer) != null);
			mine.put(peer, conversation);
		}
		return conversation;
	}

	/** The group with this id, or null. Call under the lock. */
	EMGroup groupById(String groupId) {
		for (EMGroup group : groups) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	Map<String, String> invitationsTo(String user) {
		Map<String, String> map = invitations.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			invitations.put(user, map);
		}
		return map;
	}
}
