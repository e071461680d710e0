/*
 * Stand-in for AOSP LatinIME's setup.SetupWizardActivity (the app's modified copy): three steps
 * built in code: enable the keyboard in the system's input settings (the wizard comes back once
 * it is enabled), switch to it, open its settings.
 */
package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.SettingsActivity;

public class SetupWizardActivity extends Activity implements View.OnClickListener {
    private static final long IME_SETTING_POLLING_INTERVAL = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mImeSettingsPoller = new Runnable() {
        @Override
        public void run() {
            if (isThisImeEnabled()) {
                invokeSetupWizardOfThisIme();
            } else {
                mHandler.postDelayed(this, IME_SETTING_POLLING_INTERVAL);
            }
        }
    };
    private Button mEnableButton;
    private Button mSwitchButton;
    private Button mSettingsButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(this);
        title.setText(R.string.latin_setup_title);
        layout.addView(title);
        mEnableButton = addButton(layout, R.string.latin_setup_step_enable);
        mSwitchButton = addButton(layout, R.string.latin_setup_step_switch);
        mSettingsButton = addButton(layout, R.string.latin_setup_step_settings);
        setContentView(layout);
    }

    private Button addButton(final LinearLayout layout, final int textId) {
        final Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(this);
        layout.addView(button);
        return button;
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mImeSettingsPoller);
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        if (view == mEnableButton) {
            final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            mHandler.removeCallbacks(mImeSettingsPoller);
            mHandler.postDelayed(mImeSettingsPoller, IME_SETTING_POLLING_INTERVAL);
        } else if (view == mSwitchButton) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
        } else if (view == mSettingsButton) {
            invokeSettingsOfThisIme();
        }
    }

    private boolean isThisImeEnabled() {
        for (final InputMethodInfo imi : ((InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE)).getEnabledInputMethodList()) {
            if (imi.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    void invokeSetupWizardOfThisIme() {
        final Intent intent = new Intent();
        intent.setClass(this, getClassSetupWizardActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Opens the keyboard's settings activity, {@link #getClassSettingsActivity()}.
     */
    protected void invokeSettingsOfThisIme() {
        final Intent intent = new Intent();
        intent.setClass(this, getClassSettingsActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected Class getClassSettingsActivity() {
        return SettingsActivity.class;
    }

    protected Class getClassSetupWizardActivity() {
        return SetupWizardActivity.class;
    }
}
