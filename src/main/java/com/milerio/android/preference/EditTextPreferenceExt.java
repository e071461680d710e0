/*
 * Extends the platform text preference so its dialog gets a '...' button right after the text
 * field. Clicks go through a method reference to onHelperClick, which subclasses override to act
 * on them. The four constructors only forward to the matching parent constructors.
 */
package com.milerio.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * {@link EditTextPreference} whose dialog shows a helper button below the text field; subclasses
 * answer its click in {@link #onHelperClick(View)}.
 */
public class EditTextPreferenceExt extends EditTextPreference {

	public EditTextPreferenceExt( final Context context ) {
		super( context );
	}

	public EditTextPreferenceExt( final Context context, final AttributeSet attrs ) {
		super( context, attrs );
	}

	public EditTextPreferenceExt( final Context context, final AttributeSet attrs, final int defStyle ) {
		super( context, attrs, defStyle );
	}

	@TargetApi(21)
	public EditTextPreferenceExt( final Context context, final AttributeSet attrs, final int defStyleAttr,
	                              final int defStyleRes ) {
		super( context, attrs, defStyleAttr, defStyleRes );
	}

	/**
	 * Adds the helper button after the text field.
	 */
	@Override
	protected void onAddEditTextToDialogView( final View dialogView, final EditText editText ) {
		super.onAddEditTextToDialogView( dialogView, editText );
		// The parent call has just placed the text field in its container. If the field has no
		// parent, no button is added.
		final ViewGroup container = (ViewGroup) editText.getParent();
		if( container != null ) {
			final Button helper = new Button( getContext() );
			helper.setText( "..." );
			// The method reference dispatches to whatever override the subclass provides.
			helper.setOnClickListener( this::onHelperClick );
			// Added last, so it sits after the text field, sized to its text.
			container.addView( helper, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		}
	}

	/**
	 * Called when the helper button is clicked; does nothing here.
	 */
	protected void onHelperClick( final View view ) {
	}
}
