/*
 * Stand-in for the Easemob chat SDK's conversation (com.easemob.chat.EMConversation): the messages
 * the logged-in user exchanged with one peer or in one group, oldest first, as the in-memory IM
 * service (EMChatServer) keeps them.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String mUserName;
	private final boolean mGroup;
	final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation(String userName, boolean group) {
		mUserName = userName;
		mGroup = group;
	}

	/** 对方用户名，群聊时为群id */
	public String getUserName() {
		return mUserName;
	}

	public boolean isGroup() {
		return mGroup;
	}

	public List<EMMessage> getAllMessages() {
		synchronized (EMChatServer.INSTANCE) {
			return new ArrayList<EMMessage>(mMessages);
		}
	}

	/** 最后一条消息，没有消息时为null */
	public EMMessage getLastMessage() {
		synchronized (EMChatServer.INSTANCE) {
			return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
		}
	}
}
