/*
 * Defines an abstract Task that adds a title, and whose bindContext by default ignores the context
 * and returns itself.
 */
package com.milerio.android.activity;

import android.content.Context;

public abstract class AbstractItem implements Task {

    public abstract String getTitle();
    
    public AbstractItem bindContext(Context context) {
        return this;
    }
}
