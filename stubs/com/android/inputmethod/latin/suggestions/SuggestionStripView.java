/*
 * Stand-in for AOSP LatinIME's suggestions.SuggestionStripView: the strip above the keys, here
 * holding the buttons of the app's modified keyboard: scan, keyboard options and text shortcut.
 */
package com.android.inputmethod.latin.suggestions;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;

public class SuggestionStripView extends LinearLayout
        implements View.OnClickListener, View.OnLongClickListener {
    private final LatinIME mListener;
    private final Button mScanButton;
    private final Button mOptionsButton;
    private final Button mShortcutButton;

    public SuggestionStripView(final LatinIME listener) {
        super(listener);
        mListener = listener;
        setOrientation(HORIZONTAL);
        mScanButton = addButton(Key.isAutoscanEnabled() ? R.string.latin_key_autoscan
                : R.string.latin_key_scan);
        mOptionsButton = addButton(R.string.latin_key_options);
        mShortcutButton = addButton(R.string.latin_key_text_shortcut);
        mShortcutButton.setOnLongClickListener(this);
    }

    private Button addButton(final int textId) {
        final Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        return button;
    }

    /**
     * Shows on the scan button whether the scanner starts by itself on entering a field.
     */
    public void setAutoscanEnabled(final boolean enabled) {
        mScanButton.setText(enabled ? R.string.latin_key_autoscan : R.string.latin_key_scan);
    }

    @Override
    public void onClick(final View view) {
        if (view == mScanButton) {
            mListener.onCodeInput(Key.CODE_SCAN, LatinIME.NOT_A_COORDINATE,
                    LatinIME.NOT_A_COORDINATE, false);
        } else if (view == mOptionsButton) {
            mListener.onCodeInput(LatinIME.CODE_SETTINGS, LatinIME.NOT_A_COORDINATE,
                    LatinIME.NOT_A_COORDINATE, false);
        } else if (view == mShortcutButton) {
            mListener.onTextShortcutButtonClicked();
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        mListener.onTextShortcutButtonLongClicked();
        return true;
    }
}
