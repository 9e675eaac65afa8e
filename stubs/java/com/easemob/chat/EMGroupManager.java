/*
 * Stand-in for the Easemob chat service's group manager (com.easemob.chat.EMGroupManager), over the
 * in-memory IM data (EMChatServer): groups the logged-in user creates or belongs to.
 */
package com.easemob.chat;

import android.util.Log;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
	private static final String TAG = "EMGroupManager";
	private static final EMGroupManager sInstance = new EMGroupManager();
	private final EMChatServer mServer = EMChatServer.INSTANCE;
	private long mLastGroupId;

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	/** The groups are held in memory already; nothing to load. */
	public void loadAllGroups() {
		Log.d(TAG, "loadAllGroups");
	}

	/** 当前用户所在的群组 */
	public List<EMGroup> getAllGroups() {
		List<EMGroup> mine = new ArrayList<EMGroup>();
		synchronized (mServer) {
			String me = mServer.currentUser;
			if (me == null) {
				return mine;
			}
			for (EMGroup group : mServer.groups) {
				if (me.equals(group.mOwner) || group.mMembers.contains(me)) {
					mine.add(group);
				}
			}
		}
		return mine;
	}

	/** 群id对应的群，没有时为null */
	public EMGroup getGroup(String groupId) {
		synchronized (mServer) {
			return mServer.groupById(groupId);
		}
	}

	/** 群主将成员移出群 */
	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		synchronized (mServer) {
			String me = mServer.requireUser();
			EMGroup group = mServer.groupById(groupId);
			if (group == null) {
				throw new EaseMobException("群不存在");
			}
			if (!me.equals(group.mOwner)) {
				throw new EaseMobException("只有群主可以移除成员");
			}
			if (!group.mMembers.remove(username)) {
				throw new EaseMobException(username + "不是群成员");
			}
		}
	}

	/** 创建私有群，群主为当前用户；成员连同群主不得超过maxUsers */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members,
			boolean allowInvite, int maxUsers) throws EaseMobException {
		synchronized (mServer) {
			String me = mServer.requireUser();
			if (groupName == null || groupName.length() == 0) {
				throw new EaseMobException("群组名称不能为空");
			}
			List<String> list = new ArrayList<String>();
			if (members != null) {
				for (String m : members) {
					if (m != null && !m.equals(me) && !list.contains(m)) {
						list.add(m);
					}
				}
			}
			if (list.size() + 1 > maxUsers) {
				throw new EaseMobException("群成员超过上限" + maxUsers);
			}
			// Group ids here are local timestamps, kept rising within the process; the real
			// service assigns group ids on its server.
			long id = Math.max(System.currentTimeMillis(), mLastGroupId + 1);
			mLastGroupId = id;
			EMGroup group = new EMGroup(String.valueOf(id), groupName, me);
			group.mMembers.addAll(list);
			mServer.groups.add(group);
			return group;
		}
	}
}
