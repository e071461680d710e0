/*
 * Subclasses CaptureActivity unchanged, giving the portrait launch its own activity class.
 */
package com.milerio.zxing.client.android;

import com.google.zxing.client.android.CaptureActivity;

public class CapturePortraitActivity extends CaptureActivity {
}
