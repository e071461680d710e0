package com.milerio.bluepiano.barcodekbd.activity;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.milerio.android.bluepiano.full.R;

/**
 * Listener to handle the helper function,
 * i.e. the button on the shortcut dialog
 * 
 * 
 *
 */
class RuleHelperClickListener implements View.OnClickListener {

	/**
	 * The owning BluePianoTextShortcutListActivity object.
	 */
	final BluePianoTextShortcutListActivity activity;

	/**
	 * Flag, true if platform >= Android 5.0
	 */
	boolean isLollipop;

	/**
	 * Creates a new RuleHelperClickListener.
	 * 
	 * @param activity
	 *            The owning BluePianoTextShortcutListActivity object.
	 * @param owner
	 *            The owning AddShortcutClickListener object.
	 */
	RuleHelperClickListener(BluePianoTextShortcutListActivity activity, AddShortcutClickListener owner) {
		this.activity = activity;
	
		// The version is read once per listener; before Lollipop a full-screen default theme and
		// the simple list layout are used.
		isLollipop = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}
	

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder;
		if (isLollipop) {
			builder = new AlertDialog.Builder(activity);
		} else {
			builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault);
		}
		builder.setTitle(R.string.barcodekbd_data_modifier_rule_helper_dialog_title);

		/*
		 * Show real placeholder + description in the alert dialog.
		 * The real string is taken from resources.
		 */
		String[] placeholderItemArray = activity.context.getResources().getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entries);
		// The value array is indexed in step with the entry array, so it must be at least as long.
		String[] endMarkerArray = activity.context.getResources().getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entryValues);

		HelperItem helperItemArray[] = new HelperItem[placeholderItemArray.length];
		for (int i = 0; i < placeholderItemArray.length; i++) {
			helperItemArray[i] = new HelperItem(activity, placeholderItemArray[i], endMarkerArray[i]);
			BluePianoTextShortcutListActivity.logger.debug("placeholderItemArray[i]:" + placeholderItemArray[i] + " " + endMarkerArray[i]);
		}

		ArrayAdapter<HelperItem> helperItemArrayAdapter;
		if (isLollipop) {
			helperItemArrayAdapter = new ArrayAdapter<>(activity.context, R.layout.placeholder_textview, helperItemArray);
		} else {
			helperItemArrayAdapter = new ArrayAdapter<>(activity.context, android.R.layout.simple_list_item_1, helperItemArray);
		}
		ListView listView = new ListView(activity.context);
		listView.setAdapter(helperItemArrayAdapter);

		// Build a hint text
		TextView textView = new TextView(activity.context);
		textView.setText(R.string.barcodekbd_data_modifier_rule_helper_dialog_hint);

		// Setup a layout
		if (isLollipop) {
			textView.setTextColor(ContextCompat.getColor(activity.context, android.R.color.secondary_text_light));
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 24dp margin converted to pixels; for example, at density 2.0 it is 48 px.
		int textMargin = (int) ((24 * activity.context.getResources().getDisplayMetrics().density));
		layoutParams.setMargins(textMargin, textMargin, textMargin, textMargin);
		textView.setLayoutParams(layoutParams);

		/*
		 * Create a linear layout and add the
		 * hint text view together with the helper item list.
		 * Afterwards, the complete layout is added
		 * to the dialog builder.
		 */
		LinearLayout layout = new LinearLayout(activity.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(textView);
		layout.addView(listView);
		builder.setView(layout);

		// Stored on the activity so the item listener can dismiss it.
		activity.dialog = builder.create();

		listView.setOnItemClickListener(new HelperItemClickListener(this, helperItemArray));
		activity.dialog.show();
	}
}
