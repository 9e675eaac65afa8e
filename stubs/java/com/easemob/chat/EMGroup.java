/*
 * Stand-in for the Easemob chat SDK's group (com.easemob.chat.EMGroup): id, name, owner and members.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String mGroupId;
	private final String mName;
	final String mOwner;
	final List<String> mMembers = new ArrayList<String>();

	EMGroup(String groupId, String name, String owner) {
		mGroupId = groupId;
		mName = name;
		mOwner = owner;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getName() {
		return mName;
	}

	public String getOwner() {
		return mOwner;
	}

	/** 群成员，群主在前 */
	public List<String> getMembers() {
		synchronized (EMChatServer.INSTANCE) {
			List<String> members = new ArrayList<String>();
			members.add(mOwner);
			members.addAll(mMembers);
			return members;
		}
	}
}
