package com.milerio.bluepiano.barcodekbd.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.feedback.FeedbackResult;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;
import com.milerio.bluepiano.barcodekbd.settings.OutputTarget;

/**
 * Listener to handle the "send to target" functionality
 * 
 *
 */
class SendTargetClickListener implements View.OnClickListener {
	/**
	 * The owning ShortcutListAdapter.
	 */
	final ShortcutListAdapter owner;
	/**
	 * The list position of the item.
	 */
	final int position;
	/**
	 * the button itself
	 */
	final ImageButton button;

	/**
	 * Creates a new SendTargetClickListener.
	 * 
	 * @param owner
	 *            The owning ShortcutListAdapter.
	 * @param position
	 *            The list position of the item.
	 * @param button
	 * 			   the button itself	
	 */
	SendTargetClickListener(ShortcutListAdapter owner, int position, ImageButton button) {
		this.owner = owner;
		this.position = position;
		this.button = button;
	}


	/**
	 * Handles the send target button click.
	 * 
	 * Switches the output target of the clicked
	 * list item and updates the button icon.
	 */
	@Override
	public void onClick(View v) {
		final DeviceTargetPreference element = (DeviceTargetPreference) owner.items.get(position);
		
		//switch icon and preference
		if(element.getTarget() != OutputTarget.SEND_TO_BLUETOOTH_DEVICE){
			element.setTarget(OutputTarget.SEND_TO_BLUETOOTH_DEVICE);
			// selectedPosition holds a drawable id, not a list position; it is shared with the
			// adapter and overwritten as each row is bound.
			owner.activity.selectedPosition = R.drawable.ic_bluetooth;
			// show toast
			owner.activity.feedback.playFeedback(owner.activity.context.getString(R.string.bluepiano_quick_text_send_to_BT), FeedbackResult.FEEDBACK_NONE, 0);
		}else{
			element.setTarget(OutputTarget.SEND_TO_KEYBOARD);
			owner.activity.selectedPosition = R.drawable.ic_keyboard;
			// show toast
			owner.activity.feedback.playFeedback(owner.activity.context.getString(R.string.bluepiano_quick_text_send_to_kbd), FeedbackResult.FEEDBACK_NONE, 0);
		}
		// Updates only this button; the list is not redrawn here.
		button.setImageDrawable(ContextCompat.getDrawable(owner.activity.getApplicationContext(), owner.activity.selectedPosition));
	}
	
}
