/*
 * Declares a package-private class with no members.
 */
package com.milerio.android.vending.billing;

class UpdateToken {
}
