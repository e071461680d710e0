/*
 * ListView that sizes itself to show every row: it measures with a near-unbounded height, then
 * fixes its own layout height to the result.
 */
package com.milerio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class GrowingListView extends ListView {

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // measure view larger as required:
	    int largerHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
	    
	    // Integer.MAX_VALUE >> 7 is 16777215, which fits the size bits that MeasureSpec shares
	    // with the mode. The view must already have layout params, since they are written
	    // directly.
	    super.onMeasure(widthMeasureSpec, largerHeightSpec);
		
	    // adjust layout parameters to new height:
		getLayoutParams().height = getMeasuredHeight();
	}

	public GrowingListView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

    public GrowingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public GrowingListView(Context context) {
		super(context);		
	}
}
