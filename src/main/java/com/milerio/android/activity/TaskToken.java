/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.milerio.android.activity;

class TaskToken {

}
