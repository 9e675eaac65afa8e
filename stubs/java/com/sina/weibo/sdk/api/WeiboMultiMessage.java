/*
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api): text, image or one
 * media object to share.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
