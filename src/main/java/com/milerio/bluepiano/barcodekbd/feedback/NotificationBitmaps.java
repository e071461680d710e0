/*
 * Turns a drawable resource id into the Bitmap used as a notification's large icon.
 */
package com.milerio.bluepiano.barcodekbd.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Makes the large icons of the Bluetooth status notifications from bitmap drawable resources.
 */
class NotificationBitmaps {

	/**
	 * Decodes the drawable into a bitmap for NotificationCompat.Builder.setLargeIcon. The id must
	 * name a bitmap (PNG) resource.
	 */
	static Bitmap create(Context context, int drawableId) {
		// BitmapFactory returns null when the resource cannot be decoded as a bitmap.
		return BitmapFactory.decodeResource(context.getResources(), drawableId);
	}
}
