/*
 * Loads a List in the background through the subclass's loadData and keeps the latest result. It
 * hands that result back on each start, and empties lists that are replaced, canceled or reset.
 */
package com.milerio.android.activity.utils;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

public abstract class ListLoader extends AsyncTaskLoader {
    
    private List data;

    public ListLoader(Context context) {
        super(context);
    }
    
    protected abstract List loadData();

    public void setData(List data) {
        // A result arriving after reset is emptied and dropped.
        if(isReset()) {
            if(data != null) {
                data.clear();
            }
            return;
        }
        List oldData = this.data;
        this.data = data;
        // A result is delivered only while the loader is started; otherwise it is just kept for
        // the next start.
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old list is emptied only if it is a different object, so redelivering the same list,
        // as onStartLoading does, leaves it intact.
        if (oldData != null && oldData != data) {
            if(oldData.size() > 0) {
                oldData.clear();
            }
        }
    }
    
    @Override
    public void deliverResult(Object data) {
        setData((List)data);
    }
    
    @Override
    public void onCanceled(Object data) {
        // A canceled load's result is emptied and never delivered.
        List list = (List)data;
        if (list != null
          && list.size() > 0) {
            list.clear();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        List list = data;
        if (list != null
          && list.size() > 0) {
            data.clear();
        }
        data = null;
    }

    @Override
    protected void onStartLoading() {
        if(data != null) {
            setData(data);
        }
        // A new load runs when the content has changed or nothing is cached yet.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public List loadInBackground() {
        return loadData();
    }
}
