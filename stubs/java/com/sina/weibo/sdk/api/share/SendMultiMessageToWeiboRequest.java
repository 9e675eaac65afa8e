/*
 * Stand-in for the Sina Weibo SDK's SendMultiMessageToWeiboRequest (com.sina.weibo.sdk.api.share):
 * a share request, told apart by its transaction.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
