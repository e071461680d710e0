package com.milerio.android.activity;

/**
 * A unit of work run in the background by the {@link TaskManager}.
 */
public interface Task extends Runnable {

}
