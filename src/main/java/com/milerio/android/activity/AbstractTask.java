/*
 * Declares an empty abstract base type with no members or behavior of its own.
 */
package com.milerio.android.activity;

public abstract class AbstractTask {

}
