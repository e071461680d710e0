/*
 * Single callback fired after each completed load of an ActivityComponentList.
 */
package com.milerio.android.activitylist;

/**
 * Told by an {@link ActivityComponentList} when its loading has ended.
 */
public interface ComponentInfoListener {

	void onFinished();
}
