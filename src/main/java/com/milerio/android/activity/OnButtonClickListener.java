/*
 * Callback taking the dialog and the int which that identifies the clicked button.
 */
package com.milerio.android.activity;

import android.content.DialogInterface;

/**
 * Listener for the buttons of a {@link SimpleDialogPreference}.
 */
public interface OnButtonClickListener {

    void onClick(DialogInterface dialog, int which);
}
