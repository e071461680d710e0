/*
 * Empty marker interface used as the declared type of ProgressTaskDialog's task field.
 */
package com.milerio.android.barcodekbd.activity;

public interface Task {

}
