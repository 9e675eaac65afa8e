/*
 * Stand-in for the Sina Weibo SDK's media object base (com.sina.weibo.sdk.api.BaseMediaObject): a
 * text or image put in a WeiboMultiMessage.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
