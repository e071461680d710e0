/*
 * Shared stateless click listener that cancels the dialog it is attached to, whatever item was
 * clicked.
 */
package com.milerio.android.support;

import android.content.DialogInterface;

/**
 * Dialog cancel listener. This class implements the interface OnClickListener and
 * cancels the dialog.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener
{
	/** Shared instance of the listener */
	public static final DialogCancelListener instance = new DialogCancelListener();

	private DialogCancelListener()
	{
	}

	@Override
	public final void onClick( DialogInterface dialog, int item )
	{
		dialog.cancel();
	}

}
