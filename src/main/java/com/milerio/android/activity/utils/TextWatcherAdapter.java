/*
 * Adapts a TextChangeListener to TextWatcher by forwarding each callback unchanged along with the
 * TextView given at construction, so the listener knows which view changed.
 */
package com.milerio.android.activity.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class TextWatcherAdapter implements TextWatcher {

    private TextView view;
    private TextChangeListener listener;
    
    /**
     * The listener receives this view whatever view the watcher is actually attached to.
     */
    public TextWatcherAdapter(TextView view, TextChangeListener listener) {
        this.view = view;
        this.listener = listener;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.onTextChanged(this.view, s, start, before, count);
    }

    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        listener.beforeTextChanged(this.view, s, start, count, after);
    }

    
    @Override
    public void afterTextChanged(Editable s) {
        listener.afterTextChanged(this.view, s);
    }
    

}
