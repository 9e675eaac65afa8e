/*
 * Stand-in for the Sina Weibo SDK's ImageObject (com.sina.weibo.sdk.api): the image of a share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	Bitmap mImage;

	public void setImageObject(Bitmap bitmap) {
		mImage = bitmap;
	}
}
