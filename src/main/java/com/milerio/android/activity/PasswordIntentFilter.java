/*
 * Intent filter that matches one broadcast action for each PasswordEvent. Each action is built
 * with NetUtils.qualifiedEnumName from the enum constant.
 */
package com.milerio.android.activity;

import android.content.IntentFilter;

import com.milerio.android.net.NetUtils;

public class PasswordIntentFilter extends IntentFilter {

    // matches all password events

    public PasswordIntentFilter() {

        // The first action is passed through the superclass constructor and the other two are
        // added after it, so all three constants are covered.
        super(NetUtils.qualifiedEnumName(PasswordEvent.PASSWORD_CHANGED));

        addAction(NetUtils.qualifiedEnumName(PasswordEvent.PASSWORD_CLEARED));
        addAction(NetUtils.qualifiedEnumName(PasswordEvent.PASSWORD_CORRECT));
    }

}
