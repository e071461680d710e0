package com.milerio.android.vending.billing;

/**
 * Passed to the session constructor, which does not use it.
 */
class BillingSwitchMappings
{
}
