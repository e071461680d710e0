/*
 * Feeds the application chooser's list. Row 0 is the adapter itself, standing in as an AppInfo for
 * the "no application" choice, and rows 1..n show the entries of the AppInfoList given at
 * construction. EditAppPreference builds it, maps a package name to a row with findPosition, and
 * reads the row's AppInfo back through getItem. The one-row offset must therefore stay the same in
 * findPosition, getCount, getItem and getView.
 */
package com.milerio.android.barcodekbd.preference;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.android.barcodekbd.datamodifier.AppEntry;
import com.milerio.android.barcodekbd.datamodifier.AppInfo;
import com.milerio.android.barcodekbd.datamodifier.AppInfoList;
import com.milerio.android.bluepiano.full.R;

@SuppressWarnings("nls")
class ApplicationListAdapter extends BaseAdapter implements AppInfo {

    private AppInfoList modifiers;
    /**
     * Entries fetched once in the constructor; row i+1 shows entries[i].
     */
    private AppInfo[] entries;

    final EditAppPreference owner;

    public ApplicationListAdapter(EditAppPreference owner, AppInfoList modifiers) {
        this.owner = owner;
        this.modifiers = modifiers;
        this.entries = modifiers.getEntries();
    }

    /**
     * Maps a package name to a row. Null gives -1, the empty string gives 0 (the none row), and a
     * match gives its index plus one. A name with no entry, or whose entry is not in the array,
     * gives -2. The match is by reference, so findEntry must return the same object that
     * getEntries holds; for example, if it is entries[2], the result is 3.
     */
    public int findPosition(String packageName) {
        if (packageName == null)
            return -1;
        if (packageName.isEmpty())
            return 0;
        final AppEntry entry = modifiers.findEntry(packageName);
        for (int i = 0; entry != null && i < entries.length; i++)
            if (entries[i] == entry)
                return i+1;
        return -2;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return entries.length + 1;
    }

    /**
     * @see android.widget.SpinnerAdapter#getDropDownView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Position 0 returns this adapter, whose getName, getPackageName and loadIcon describe the
        // none choice.
        if (position == 0)
            return this;
        else
            return entries[position - 1];
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getName() {
        return owner.getContext().getString(R.string.commons_application_manager_none_name);
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppInfo item = (AppInfo) getItem(position);
        if (convertView == null) {
            // The cast needs the preference's context to be an Activity to reach its layout
            // inflater.
            final Activity activity = (Activity) owner.getContext();
            final LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.send_data_policy_list_application_item, parent, false);
        }
        final ImageView listItemImg = (ImageView) convertView.findViewById(R.id.send_data_policy_list_application_item_img);
        // Entries show their icon, or hide the image when they have none; the none row uses a
        // fixed drawable instead of loadIcon, which returns null for it.
        if (position != 0) {
            final Drawable icon = item.loadIcon(owner.getContext());
            if (icon != null) {
                listItemImg.setImageDrawable(icon);
                listItemImg.setVisibility(ImageView.VISIBLE);
            } else
                listItemImg.setVisibility(ImageView.GONE);
        } else
            listItemImg.setImageResource(R.drawable.ic_apps_black_24dp);
        final TextView listItemName = (TextView) convertView.findViewById(R.id.send_data_policy_list_application_item_name);
        listItemName.setText(item.getName());
        final TextView listItemPackage = (TextView) convertView.findViewById(R.id.send_data_policy_list_application_item_package);
        listItemPackage.setText(item.getPackageName());
        return convertView;
    }

    @Override
    public String getPackageName() {
        return owner.getContext().getString(R.string.commons_application_manager_none_package);
    }

    @Override
    public Drawable loadIcon(Context context) {
        return null;
    }

}
