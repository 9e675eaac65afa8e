/*
 * Stand-in for the Easemob chat service's chat manager (com.easemob.chat.EMChatManager): an IM
 * service kept in memory for this process (EMChatServer). login answers on its own thread, as over
 * the network: an account is opened by its first login (the platform issues the user name and
 * password), a later login with another password fails with -1005 (wrong user name or password).
 * After a login the friend requests waiting for the user go to the contact listener. Invitations
 * are answered here; conversations are kept per user; a sent message lands in the receiver's
 * conversation (each member's, for a group).
 */
package com.easemob.chat;

import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
	private static final String TAG = "EMChatManager";
	/** 用户名或密码错误 */
	private static final int ERROR_INVALID_PASSWORD_USERNAME = -1005;
	/** 消息发送失败 */
	private static final int ERROR_SEND = -2;

	private static final EMChatManager sInstance = new EMChatManager();
	private final EMChatServer mServer = EMChatServer.INSTANCE;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return sInstance;
	}

	/** 登录聊天服务器，结果在工作线程回调 */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				synchronized (mServer) {
					ok = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
					if (ok) {
						String known = mServer.accounts.get(username);
						if (known == null) {
							mServer.accounts.put(username, password);
						} else {
							ok = known.equals(password);
						}
					}
					if (ok) {
						mServer.currentUser = username;
					}
				}
				if (ok) {
					EMContactManager.getInstance().deliverInvitations(username);
				}
				if (callback == null) {
					return;
				}
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(ERROR_INVALID_PASSWORD_USERNAME, "用户名或密码错误");
				}
			}
		}).start();
	}

	/** 退出登录 */
	public void logout(EMCallBack callback) {
		synchronized (mServer) {
			mServer.currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** 当前登录用户，未登录时为"" */
	public String getCurrentUser() {
		synchronized (mServer) {
			return mServer.currentUser == null ? "" : mServer.currentUser;
		}
	}

	/** The conversations are held in memory already; nothing to load. */
	public void loadAllConversations() {
		Log.d(TAG, "loadAllConversations");
	}

	/** false when nobody is logged in */
	public boolean updateCurrentUserNick(String nick) {
		synchronized (mServer) {
			if (mServer.currentUser == null) {
				return false;
			}
			mServer.nicks.put(mServer.currentUser, nick);
			return true;
		}
	}

	/** 同意好友请求：双方互为好友 */
	public void acceptInvitation(String username) throws EaseMobException {
		synchronized (mServer) {
			String me = mServer.requireUser();
			if (mServer.invitationsTo(me).remove(username) == null) {
				throw new EaseMobException("没有来自" + username + "的好友请求");
			}
			mServer.contactsOf(me).add(username);
			mServer.contactsOf(username).add(me);
		}
	}

	/** 拒绝好友请求 */
	public void refuseInvitation(String username) throws EaseMobException {
		synchronized (mServer) {
			String me = mServer.requireUser();
			if (mServer.invitationsTo(me).remove(username) == null) {
				throw new EaseMobException("没有来自" + username + "的好友请求");
			}
		}
	}

	/** 当前用户与username(或群id)的会话 */
	public EMConversation getConversation(String username) {
		synchronized (mServer) {
			return mServer.conversationOf(getCurrentUser(), username);
		}
	}

	/** 当前用户的全部会话，以对方用户名或群id为键 */
	public Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		synchronized (mServer) {
			Map<String, EMConversation> mine = mServer.conversations.get(getCurrentUser());
			if (mine != null) {
				all.putAll(mine);
			}
		}
		return all;
	}

	/** 发送消息，结果在工作线程回调 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				synchronized (mServer) {
					String me = mServer.currentUser;
					String to = message.getTo();
					EMGroup group = to == null ? null : mServer.groupById(to);
					if (me == null) {
						error = "未登录聊天服务器";
					} else if (TextUtils.isEmpty(to)) {
						error = "没有接收方";
					} else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
						if (group == null || !(me.equals(group.mOwner) || group.mMembers.contains(me))) {
							error = "不在此群中";
						} else {
							mServer.conversationOf(me, to).mMessages.add(message);
							if (!me.equals(group.mOwner)) {
								mServer.conversationOf(group.mOwner, to).mMessages.add(message.copyReceived());
							}
							for (String member : group.mMembers) {
								if (!member.equals(me)) {
									mServer.conversationOf(member, to).mMessages.add(message.copyReceived());
								}
							}
						}
					} else {
						mServer.conversationOf(me, to).mMessages.add(message);
						mServer.conversationOf(to, me).mMessages.add(message.copyReceived());
					}
				}
				if (callback == null) {
					return;
				}
				if (error == null) {
					callback.onSuccess();
				} else {
					callback.onError(ERROR_SEND, error);
				}
			}
		}).start();
	}

	/** 删除与username的会话；false：无此会话 */
	public boolean deleteConversation(String username) {
		synchronized (mServer) {
			if (mServer.currentUser == null) {
				return false;
			}
			Map<String, ?> mine = mServer.conversations.get(mServer.currentUser);
			return mine != null && mine.remove(username) != null;
		}
	}
}
