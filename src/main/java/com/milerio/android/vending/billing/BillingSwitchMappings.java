package com.milerio.android.vending.billing;

/**
 * Passed to the adapter and session constructors, which do not use it.
 */
class BillingSwitchMappings
{
}
