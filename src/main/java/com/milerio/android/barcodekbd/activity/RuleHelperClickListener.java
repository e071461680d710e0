/*
 * Shows a dialog for inserting a placeholder into the shortcut title or content. It builds
 * PlaceholderItems from two parallel string arrays and shows them in a list under a hint text. The
 * dialog is stored in activity.dialog and a PlaceholderItemClickListener is attached to the list.
 * That listener inserts the chosen value into the focused field, then dismisses and clears the
 * dialog. An SDK-level flag picks the theme, the row layout and the hint color.
 */
package com.milerio.android.barcodekbd.activity;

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
 * OnClick Listener that shows a dialog to insert a placeholder into title or content
 * 
 *
 */
class RuleHelperClickListener implements View.OnClickListener {

    final TextShortcutListActivity activity;

    /**
     * True from Lollipop on. It selects the default dialog theme, the placeholder_textview row
     * layout and a light secondary hint color. Earlier versions use Theme_DeviceDefault,
     * simple_list_item_1 and the default text color.
     */
    boolean lightTheme;

    RuleHelperClickListener(TextShortcutListActivity barcodekbdTextshortcutListActivity,
            NoOpMarker noop) {
        this.activity = barcodekbdTextshortcutListActivity;
        lightTheme = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false;
    }

    @Override
    public void onClick(View v) {
        // Add a placeholder to content and title

        // Create new dialog
        AlertDialog.Builder builder;
        if (lightTheme) {
            builder = new AlertDialog.Builder(activity);
        }
        else {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault);
        }
        builder.setTitle(R.string.barcodekbd_data_modifier_rule_helper_dialog_title);

        // Get values
        String hintExample[] = activity.getApplicationContext().getResources()
                .getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entries);
        // Read through getApplication, while the labels come through the application context. Both
        // arrays come from the same resources and are matched by index.
        String hintValues[] = activity.getApplication().getResources()
                .getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entryValues);

        // Sized by the label array and also indexes the value array, so the values array must have
        // at least as many entries.
        PlaceholderItem[] placeholderItemArray = new PlaceholderItem[hintExample.length];
        for (int i = 0; i < hintExample.length; i++) {
            placeholderItemArray[i] = new PlaceholderItem(activity, hintExample[i], hintValues[i]);
            // Logs every label-value pair at warn level each time the dialog opens.
            TextShortcutListActivity.LOG.warn("placeholderItemArray[i]:" + hintExample[i] + " "
                    + hintValues[i]);
        }

        // Initializes the array adapter
        ArrayAdapter<PlaceholderItem> adapter = null;
        if (lightTheme) {
            adapter = new ArrayAdapter<PlaceholderItem>(activity.getApplicationContext(),
                    R.layout.placeholder_textview, placeholderItemArray);
        }
        else {

            adapter = new ArrayAdapter<PlaceholderItem>(activity.getApplicationContext(),
                    android.R.layout.simple_list_item_1, placeholderItemArray);
        }

        // The list and layouts are built with the application context, not the activity.
        ListView listView = new ListView(activity.getApplicationContext());
        listView.setAdapter(adapter);

        // Hint how to insert a placeholder
        TextView placeholderHint = new TextView(activity.getApplicationContext());
        placeholderHint.setText(R.string.barcodekbd_data_modifier_rule_helper_dialog_hint);
        if (lightTheme) {
            placeholderHint.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                    android.R.color.secondary_text_light));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Turns 24 dp into pixels. At density 2.0 this gives 48 px on all four sides of the hint.
        int sidesPadding = (int) (24 * activity.getApplication().getResources().getDisplayMetrics().density);
        layoutParams.setMargins(sidesPadding, sidesPadding, sidesPadding, sidesPadding);
        placeholderHint.setLayoutParams(layoutParams);

        // Add all to layout
        LinearLayout layout = new LinearLayout(activity.getApplicationContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(placeholderHint);
        layout.addView(listView);

        // Add layout to dialog
        builder.setView(layout);
        
        // Stored before the item listener is attached, because that listener dismisses
        // activity.dialog and then sets it to null.
        activity.dialog = builder.create();
        listView.setOnItemClickListener(new PlaceholderItemClickListener(this, placeholderItemArray));
        
        activity.dialog.show();
    }
}
