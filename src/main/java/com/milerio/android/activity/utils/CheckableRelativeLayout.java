/*
 * Extends RelativeLayout with a checked flag of its own and reports android's state_checked in its
 * drawable state while checked, so selector drawables follow the checked state.
 */
package com.milerio.android.activity.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked = false;
    private final static int[] CHECKED_STATE = { android.R.attr.state_checked };
    
    public CheckableRelativeLayout(Context ctx, AttributeSet attrs) {
      super(ctx, attrs);
    }
 
    
    /* (non-Javadoc)
     * @see android.widget.Checkable#isChecked()
     */
    @Override
    public boolean isChecked() {
      return checked;
    }
 
	/* (non-Javadoc)
	 * @see android.widget.RelativeLayout#onCreateDrawableState(int)
	 */
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Asking for one more slot than needed leaves room to merge state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}

    
    /* (non-Javadoc)
     * @see android.widget.Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean b) {
        // Setting the same value again skips the refresh.
        if(b != checked) {
            checked = b;
            refreshDrawableState();
        }
      
    }
    
    /* (non-Javadoc)
     * @see android.widget.Checkable#toggle()
     */
    @Override
    public void toggle() {
      // Flips the flag through setChecked, which refreshes the drawable state.
      setChecked(!checked);
    }

}
