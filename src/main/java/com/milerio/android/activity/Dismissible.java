/*
 * Declares an empty public interface that requires no methods of implementers.
 */
package com.milerio.android.activity;

public interface Dismissible {

}
