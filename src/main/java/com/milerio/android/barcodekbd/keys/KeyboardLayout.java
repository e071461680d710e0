/*
 * Names the three keyboard layouts: alphabetic, numeric and symbols.
 */
package com.milerio.android.barcodekbd.keys;

/**
 * Keyboard layouts.
 */
public enum KeyboardLayout
{
        Alphabetic,
        Numeric,
        Symbols
}
