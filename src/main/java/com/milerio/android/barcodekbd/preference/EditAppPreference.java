/*
 * Lets the user pick one application and stores its package name as a string preference, showing
 * the app's name as the summary. onPrepareDialogBuilder builds the dialog body as an optional hint
 * above a single-choice list backed by ApplicationListAdapter. listView holds that list while the
 * dialog exists, and getCheckedPackage and selectPackage read and set its checked row. An empty
 * package name stands for the none row, and setPackageName is the single place that updates the
 * value, summary, stored string and dependents.
 */
package com.milerio.android.barcodekbd.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.android.barcodekbd.datamodifier.AppInfo;
import com.milerio.android.barcodekbd.datamodifier.AppInfoList;
import com.milerio.android.barcodekbd.datamodifier.AppListCache;
import com.milerio.android.bluepiano.full.R;

/**
 * 
 * An application selector for preferences.
 * 
 */
@SuppressWarnings({ "nls", "unused" })
public class EditAppPreference extends DialogPreference {

    // Text shown above the list; when null, no hint view is added.
    private CharSequence dialogHint = null;

    private String packageName;
    private String appName;

    // Non-null only after onPrepareDialogBuilder built the list; cleared when the dialog closes
    // with a positive result.
    private ListView listView = null;

    @TargetApi(21)
    public EditAppPreference(Context context) {
        // This constructor reads no attributes, so the hint stays null until setDialogHint is
        // called.
        super(context);
    }

    public EditAppPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDialogHint(context, attrs);
    }

    public EditAppPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readDialogHint(context, attrs);
    }

    @TargetApi(21)
    public EditAppPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readDialogHint(context, attrs);
    }

    private void readDialogHint(Context context, AttributeSet attrs) {
        // A resource reference in the custom dialogHint attribute wins; otherwise its literal text
        // is used, which is null when the attribute is absent.
        final int resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/lib/com.milerio.android", "dialogHint", 0);
        if (resource != 0)
            this.dialogHint = context.getString(resource);
        else
            this.dialogHint = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.milerio.android", "dialogHint");
    }

    private AppInfoList getModifierRegistry() {
        final AppListCache instance = AppListCache.getInstance();
        final AppInfoList appList = instance.getAppList();
        return appList;

    }

    private String getCheckedPackage() {
        final ListView listView2 = this.listView;
        if (listView2 != null) {
            // With nothing checked the position is negative, AdapterView returns null for it and
            // the result is "", the same as for the none row at 0.
            final int idx = listView2.getCheckedItemPosition();
            final AppInfo item = (AppInfo) listView2.getItemAtPosition(idx);
            if (idx == 0 || item == null)
                return "";
            else
                return item.getPackageName();
        }
        return "";
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            String pkg = getCheckedPackage();
            // The new value is stored only if the change listener accepts it; listView is read
            // before it is cleared.
            if (this.callChangeListener(pkg))
                setPackageName(pkg);
            this.listView = null;
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final Context context = this.getContext();

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        if (this.dialogHint != null) {
            final TextView textView1 = new TextView(context);
            textView1.setText(this.dialogHint);
            final LinearLayout.LayoutParams linearLayout1LayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 24 density-independent pixels to pixels, e.g. 48 at density 2.0.
            final int margins = (int) (24 * context.getResources().getDisplayMetrics().density);
            linearLayout1LayoutParams.setMargins(margins, margins, margins, margins);
            textView1.setLayoutParams(linearLayout1LayoutParams);
            linearLayout1.addView(textView1);
        }

        {
            final ListView listView = new ListView(context);

            final ApplicationListAdapter arrayAdapter = new ApplicationListAdapter(this, AppListCache.getInstance().getAppList());
            listView.setAdapter(arrayAdapter);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            linearLayout1.addView(listView);

            builder.setView(linearLayout1);

            // listView is set before selectPackage, which reads it, so the current value is
            // checked and scrolled to when the dialog opens.
            this.listView = listView;
            selectPackage(packageName);
        }

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        // The base class may reopen the dialog here, building a new list. The following
        // selectPackage can then re-check the row the user had checked before the state was saved.
        super.onRestoreInstanceState(savedState.getSuperState());
        setPackageName(savedState.packageName);
        selectPackage(savedState.checkedPackage);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.packageName = this.getPackageName();
        savedState.checkedPackage = this.getCheckedPackage();
        return savedState;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current field value is the fallback for a missing stored string.
        setPackageName(restorePersistedValue ? this.getPersistedString(this.packageName) : (String) defaultValue);
    }

    public void setDialogHint(CharSequence dialogHint2) {
        this.dialogHint = dialogHint2;
    }

    public void setPackageName(String packageName) {
        // Dependents are notified only when shouldDisableDependents gives a different answer after
        // the update than before it.
        final boolean disableDependents = this.shouldDisableDependents();

        this.packageName = packageName;
        final AppInfo entry = getModifierRegistry().findEntry(packageName);
        // When findEntry finds nothing, the summary shows the none name.
        this.appName = (entry != null) ? entry.getName() : this.getContext().getString(R.string.commons_application_manager_none_name);
        setSummary(this.appName);
        persistString(packageName);

        final boolean disableDependents2 = shouldDisableDependents();
        if (disableDependents2 != disableDependents) {
            notifyDependencyChange(disableDependents2);
        }
    }

    public void setDialogHint(int resId) {
        this.dialogHint = this.getContext().getString(resId);
    }

    public String getPackageName() {
        return this.packageName;
    }

    private void selectPackage(String packageName2) {
        final ListView listView2 = this.listView;
        if (listView2 != null) {
            ApplicationListAdapter adapter = (ApplicationListAdapter) listView2.getAdapter();
            int position = adapter.findPosition(packageName2);
            // Negative results from findPosition (-1 for null, -2 for an unknown package) leave
            // the current check unchanged; 0 checks the none row.
            if (position >= 0) {
                listView2.setItemChecked(position, true);
                listView2.setSelection(position);
            }
        }
    }

}
