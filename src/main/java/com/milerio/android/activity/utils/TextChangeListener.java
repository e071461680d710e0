/*
 * Mirrors the three TextWatcher callbacks, each also receiving the TextView whose text changed, so
 * one listener can serve several views.
 */
package com.milerio.android.activity.utils;

import android.text.Editable;
import android.widget.TextView;

public interface TextChangeListener {
    
    public void afterTextChanged(TextView view, Editable s);

    
    public void beforeTextChanged(TextView view, CharSequence s, int start, int count, int after);

    
    public void onTextChanged(TextView view, CharSequence s, int start, int before, int count);

}
