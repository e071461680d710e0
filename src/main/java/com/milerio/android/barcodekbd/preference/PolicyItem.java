package com.milerio.android.barcodekbd.preference;

import android.view.View;

/**
 * 
 * A policy item with package name, name and enabled and selected state.
 * 
 */
public class PolicyItem {

    /**
     * A plain holder of one application's policy flags.
     */
    private String name;
    private String packageName;
    private boolean enabled;
    private boolean selected;

    public PolicyItem(String packageName, String name, boolean enabled, boolean selected) {
        this.name = name;
        this.packageName = packageName;
        this.enabled = enabled;
        this.selected = selected;
    }

    /** @param enabled
     *            the enabled to set */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** @param selected
     *            the selected to set */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** @return the enabled state */
    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /** @return the packageName */
    public String getPackageName() {
        return this.packageName;
    }

    /** @return the name */
    public String getName() {
        return this.name;
    }

    /** @param packageName
     *            the packageName to set */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** @param name
     *            the name to set */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves the view unchanged.
     */
    public void bindView(View view) {
    }

}
