package com.milerio.bluepiano.barcodekbd.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.milerio.android.barcodekbd.preference.PolicyItem;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;
import com.milerio.bluepiano.barcodekbd.settings.OutputTarget;

import java.util.ArrayList;

/**
 * Custom adapter to manage the shortcut list.
 * 
 * 
 *
 */
class ShortcutListAdapter extends ArrayAdapter {
	/**
	 * The owner BluePianoTextShortcutListActivity object.
	 */
	final BluePianoTextShortcutListActivity activity;
	/**
	 * The inflater to "inflate" the list items.
	 */
	private LayoutInflater inflater;
	/**
	 * The layout resource ID of a list item.
	 */
	private int layoutResId;
	/**
	 * The text shortcut items.
	 */
	ArrayList items;

	/**
	 * Creates a new ShortcutListAdapter.
	 * 
	 * @param activity
	 *            The owner BluePianoTextShortcutListActivity object.
	 * @param context
	 *            The application context.
	 * @param layoutResourceId
	 *            The layout resource ID of a list item.
	 * @param items
	 *            The text shortcut items.
	 */
	ShortcutListAdapter(BluePianoTextShortcutListActivity activity, Context context, int layoutResourceId, ArrayList items) {
		// The adapter and the activity's list share the same ArrayList, so changes made elsewhere
		// appear after notifyDataSetChanged.
		super(context, layoutResourceId, items);
		this.activity = activity;
		layoutResId = layoutResourceId;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Returns the view for a specific list item.
	 * 
	 * Sets up the list item with its embedded buttons.
	 * Delete button click events are handled by {@link DeleteClickListener}.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Recycled rows are reused, so every listener below is set again on each bind so it
			// captures the current position.
			row = inflater.inflate(layoutResId, null);
		}

		((DeviceTargetPreference) items.get(position)).bindView(row);
		row.setOnClickListener(new ShortcutItemClickListener(this, position));
		
		PolicyItem item = (PolicyItem) getItem(position);
		if (item != null) {
			TextView tvItemText = (TextView) row.findViewById(R.id.bp_text_shortcut_list_item_text);
			/*
			 * If there is no description available,
			 * display the command as fallback.
			 */
			if (item.getPackageName().isEmpty()) {
				tvItemText.setText(item.getName());
			} else {
				tvItemText.setText(item.getPackageName());
			}
		}

		//standard text output
		CheckBox cbStandardText = (CheckBox) row.findViewById(R.id.bp_text_shortcut_list_item_standard_text_checkbox);
		cbStandardText.setChecked(((DeviceTargetPreference) items.get(position)).isEnabled());
		cbStandardText.setOnClickListener(new StandardTextToggleListener(this, position));
		
		//send to target icon button
		final ImageButton bSendTargetImageButton = (ImageButton) row.findViewById(R.id.bp_text_shortcut_list_item_sendto);
		// The icon reflects the stored target: Bluetooth or keyboard.
		if(((DeviceTargetPreference) items.get(position)).getTarget() != OutputTarget.SEND_TO_BLUETOOTH_DEVICE){
			activity.selectedPosition = R.drawable.ic_keyboard;
		}else{
			activity.selectedPosition = R.drawable.ic_bluetooth;
		}
		bSendTargetImageButton.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), activity.selectedPosition));
		bSendTargetImageButton.setOnClickListener(new SendTargetClickListener(this, position, bSendTargetImageButton));
		
	
		//list item edit button
		ImageButton bEditImageButton = (ImageButton) row.findViewById(R.id.bp_text_shortcut_list_item_edit);
		bEditImageButton.setOnClickListener(new EditClickListener(this, position));

		//delete button
		ImageButton bDeleteButton = (ImageButton) row.findViewById(R.id.bp_text_shortcut_list_item_delete);
		bDeleteButton.setOnClickListener(new DeleteClickListener(this, position));
		return row;
	}


	/**
	 * Returns the shortcut item array.
	 * 
	 * @return the shortcut item array.
	 */
	ArrayList getItems() {
		return items;
	}
}
