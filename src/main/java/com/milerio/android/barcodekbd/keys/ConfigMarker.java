package com.milerio.android.barcodekbd.keys;

/**
 * Placeholder class.
 */
public class ConfigMarker {
}
