/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity of the Android barcode-scanner
 * client, which is not served as a library. The project uses it only as a class literal (the
 * default scanner activity) and as the superclass of its CapturePortraitActivity, so it is a
 * plain Activity.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
