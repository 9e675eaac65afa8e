/*
 * Stand-in for the Easemob chat SDK's contact listener (com.easemob.chat.EMContactListener): the IM
 * service tells the app of a friend request (an invitation) made to the logged-in user.
 */
package com.easemob.chat;

public interface EMContactListener {
	/** 收到好友请求 */
	void onContactInvited(String username, String reason);
}
