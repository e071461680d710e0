package com.milerio.android.barcodekbd;

/**
 * Passed to the ComponentFactory constructor.
 */
class AccessToken {

}
