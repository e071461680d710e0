/*
 * DialogPreference subclass whose click handling simply defers to the superclass.
 */
package com.milerio.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class SimpleDialogPreference extends DialogPreference {

    /**
     * Both constructors pass straight through, so the preference can be inflated from XML with or
     * without a default style.
     */
    public SimpleDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Keeps DialogPreference's own handling, which records the clicked button before the
        // dialog closes.
        super.onClick(dialog, which);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
    }

}
