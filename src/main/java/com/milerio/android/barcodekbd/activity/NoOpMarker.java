/*
 * Empty class used only as a constructor parameter type, which the shown constructors ignore.
 */
package com.milerio.android.barcodekbd.activity;

class NoOpMarker {

}
