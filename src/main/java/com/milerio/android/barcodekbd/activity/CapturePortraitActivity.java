/*
 * A subclass that adds no code and behaves exactly like CaptureActivity.
 */
package com.milerio.android.barcodekbd.activity;

public class CapturePortraitActivity extends CaptureActivity {
}
