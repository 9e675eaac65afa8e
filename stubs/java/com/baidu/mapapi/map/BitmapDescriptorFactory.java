/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map): wraps a Bitmap, or
 * decodes a drawable through the context kept by SDKInitializer.initialize.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {

	/** null for a null bitmap */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDescriptor(bitmap);
	}

	/** null when the SDK is not initialized or the resource does not decode */
	public static BitmapDescriptor fromResource(int resourceId) {
		Context context = SDKInitializer.getContext();
		if (context == null) {
			return null;
		}
		return fromBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId));
	}
}
