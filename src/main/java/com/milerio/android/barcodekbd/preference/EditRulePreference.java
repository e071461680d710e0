/*
 * Adds a helper to a text preference that edits a data modifier rule. The helper opens a list of
 * predefined rule snippets read from resources, and picking one inserts its value into the edit
 * field at the cursor. The open helper dialog is kept in the package-visible dialog field.
 * RuleClickListener dismisses and clears it after a pick, and onActivityDestroy dismisses it if it
 * is still showing.
 */
package com.milerio.android.barcodekbd.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.preference.EditTextPreferenceExt;

/**
 * 
 * A rule editor with a helper dialog listing predefined rules.
 * 
 */
@SuppressWarnings({ "unused" })
public class EditRulePreference extends EditTextPreferenceExt {

    // Null when no helper dialog exists; also written by RuleClickListener.
    Dialog dialog = null;


    public EditRulePreference(Context context2) {
        super(context2);
    }

    /**
     * @see android.preference.Preference#onActivityDestroy()
     */
    @Override
    public void onActivityDestroy() {

        // Dismissing here keeps a still-shown dialog from outliving the destroyed activity's
        // window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        super.onActivityDestroy();
    }

    public EditRulePreference(Context context2, AttributeSet attrs) {
        super(context2, attrs);
    }

    /**
     * Shows the helper dialog with the predefined rules.
     * 
     * @see com.milerio.android.preference.EditTextPreferenceExt#onHelperClick(android.view.View)
     */
    @Override
    protected void onHelperClick(View view) {
        // A click while the dialog is showing does nothing, so only one helper dialog is open at a
        // time.
        if (dialog == null || !dialog.isShowing()) {
            final Context ctx = this.getContext();
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(R.string.barcodekbd_data_modifier_rule_helper_dialog_title);

            // Get strings from resources
            final String[] entries = ctx.getResources().getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entries);
            final String[] values = ctx.getResources().getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entryValues);

            // Build entries for the list view
            final RuleEntry[] localeEntries = new RuleEntry[entries.length];
            // values is indexed by the same i as entries, so the value array must be at least as
            // long as the label array.
            for (int i = 0; i < entries.length; i++)
                localeEntries[i] = new RuleEntry(this, entries[i], values[i]);

            // Create array adapter
            final ArrayAdapter<RuleEntry> arrayAdapter = new ArrayAdapter<RuleEntry>(ctx, android.R.layout.simple_list_item_1,
                localeEntries);

            // Create listview
            final ListView listView = new ListView(ctx);
            listView.setAdapter(arrayAdapter);

            // Create hint
            final TextView editTextHint = new TextView(ctx);
            editTextHint.setText(R.string.barcodekbd_data_modifier_rule_helper_dialog_hint);
            final LinearLayout.LayoutParams linearLayout1LayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 24 density-independent pixels to pixels for the hint's margins, e.g. 72 at
            // density 3.0.
            final int margins = (int) (24 * ctx.getResources().getDisplayMetrics().density);
            linearLayout1LayoutParams.setMargins(margins, margins, margins, margins);
            editTextHint.setLayoutParams(linearLayout1LayoutParams);

            // Create container
            final LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(editTextHint);
            linearLayout.addView(listView);
            builder.setView(linearLayout);
            dialog = builder.create();
            // The listener is attached after create() has set dialog, since a click dismisses
            // owner.dialog.
            listView.setOnItemClickListener(new RuleClickListener(this, localeEntries));
            dialog.show();
        }
    }

    /**
     * Puts the text at the cursor of the rule field, in place of any selected text.
     */
    void insertText(String text) {
        final EditText editText = getEditText();
        // Selection offsets can be -1 when the field has no cursor, so they are clamped to 0. min
        // and max handle a backward selection; for example, start 7 and end 3 replace characters 3
        // to 7.
        final int start = Math.max(editText.getSelectionStart(), 0);
        final int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    public EditRulePreference(Context context2, AttributeSet attrs, int defStyle) {
        super(context2, attrs, defStyle);
    }

    @TargetApi(21)
    public EditRulePreference(Context context2, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context2, attrs, defStyleAttr, defStyleRes);
    }

}
