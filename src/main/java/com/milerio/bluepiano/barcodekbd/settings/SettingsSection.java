/*
 * Enumerates the two settings sections, keyboard and options.
 */
package com.milerio.bluepiano.barcodekbd.settings;

public enum SettingsSection{
	 KEYBOARD,
	 OPTIONS,
}
