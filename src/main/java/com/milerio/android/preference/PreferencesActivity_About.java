package com.milerio.android.preference;

import com.milerio.android.activity.AboutActivity;

/**
 * About screen opened from the settings.
 */
public class PreferencesActivity_About extends AboutActivity {
}
