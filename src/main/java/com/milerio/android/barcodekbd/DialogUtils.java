/*
 * Attaches a Dialog to the window given by a token by rewriting its layout params to the attached
 * application dialog type.
 */
package com.milerio.android.barcodekbd;

import android.app.Dialog;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

public final class DialogUtils {

	public static void setDialogToken(final Dialog dialog, final IBinder theToken) {
		// A null token throws at once. A dialog that has no window is left unchanged.
		if (theToken != null) {
			final Window window = dialog.getWindow();
			if (window != null) {
				final WindowManager.LayoutParams params = window.getAttributes();
				params.token = theToken;
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				window.setAttributes(params);
				window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		} else {
			throw new NullPointerException("Internal Error: Parent view of dialog must not be null.");
		}
	}
}
