/*
 * Pairs a list label with the placeholder text to insert. Because toString gives only the title, a
 * list adapter that renders items through toString shows the label while the value stays on the
 * item for insertion.
 */
package com.milerio.bluepiano.barcodekbd.activity;

/**
 * One entry of the placeholder helper dialog
 * opened by {@link RuleHelperClickListener}.
 * 
 *
 */
class HelperItem {
	/**
	 * The label shown in the list.
	 */
	final String title;
	/**
	 * The placeholder inserted into the focused input.
	 */
	final String value;

	/**
	 * Creates a new HelperItem.
	 * 
	 * @param activity
	 *            The owning BluePianoTextShortcutListActivity object.
	 * @param title
	 *            The label shown in the list.
	 * @param value
	 *            The placeholder inserted into the focused input.
	 */
	HelperItem(BluePianoTextShortcutListActivity activity, String title, String value) {
		// Both fields are final and kept exactly as given, null included.
		this.title = title;
		this.value = value;
	}

	/**
	 * Returns the label the list adapter shows.
	 */
	@Override
	public String toString() {
		return title;
	}
}
