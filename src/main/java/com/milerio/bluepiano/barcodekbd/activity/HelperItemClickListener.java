/*
 * Inserts the chosen helper item's value at the cursor of whichever of the activity's two input
 * fields has focus, then closes the helper dialog. RuleHelperClickListener builds helperItems in
 * the same order as the list it shows and attaches this listener to that list, so the clicked
 * position indexes straight into the array.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

/**
 * Listener to insert a placeholder into the focused input
 * 
 *
 */
class HelperItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The owning RuleHelperClickListener object.
	 */
	final RuleHelperClickListener owner;
	/**
	 * The placeholder helper items
	 */
	final HelperItem[] helperItems;

	/**
	 * Creates a new HelperItemClickListener.
	 * 
	 * @param owner
	 *            The owning RuleHelperClickListener object.
	 * @param helperItems
	 *            The placeholder helper item array.
	 */
	HelperItemClickListener(RuleHelperClickListener owner, HelperItem[] helperItems) {
		this.owner = owner;
		this.helperItems = helperItems;
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		HelperItem helperItem = helperItems[position];
		BluePianoTextShortcutListActivity.logger.debug(helperItem.title);
		// The replacement field is checked first; if neither field has focus, nothing is inserted
		// but the dialog is still dismissed.
		if (owner.activity.replacementInput.isFocused()) {
			int start = owner.activity.replacementInput.getSelectionStart();
			Editable sTextEdit = owner.activity.replacementInput.getText();	
			sTextEdit.insert(start, helperItem.value);
			// The cursor is placed just after the inserted text: a start of 3 and a 4-character
			// value give 7.
			int inputPos = start + helperItem.value.length();
			owner.activity.replacementInput.setText(sTextEdit);
			owner.activity.replacementInput.setSelection(inputPos, inputPos);
		} else if (owner.activity.commandInput.isFocused()) {
			int start = owner.activity.commandInput.getSelectionStart();
			Editable sTextCommand = owner.activity.commandInput.getText();	
			sTextCommand.insert(start, helperItem.value);
			int inputPos = start + helperItem.value.length();
			owner.activity.commandInput.setText(sTextCommand);
			owner.activity.commandInput.setSelection(inputPos, inputPos);
		}

		owner.activity.dialog.dismiss();
	    owner.activity.dialog = null;				
	}
}
