/*
 * Carries an EditAppPreference's state across a save and restore: it writes two strings after the
 * parent state into a Parcel and reads them back in the same order.
 */
package com.milerio.android.barcodekbd.preference;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * 
 * The saved state of an EditAppPreference: the stored package and the row checked in an open
 * dialog.
 * 
 */
class SavedState extends Preference.BaseSavedState {

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    String packageName;
    String checkedPackage;

    SavedState(Parcelable superState) {
        super(superState);
    }

    SavedState(Parcel source) {
        super(source);
        // Reads in the exact order writeToParcel writes: parent state, then packageName, then
        // checkedPackage. Changing one order without the other mixes up the fields.
        this.packageName = source.readString();
        this.checkedPackage = source.readString();
    }

    /** @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int) */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.packageName);
        dest.writeString(this.checkedPackage);
    }

}
