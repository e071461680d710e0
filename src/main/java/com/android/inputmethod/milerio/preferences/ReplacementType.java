/*
 * How a KeyReplace treats its key; also selects its display label.
 */
package com.android.inputmethod.milerio.preferences;

public enum ReplacementType {
	AddToContextMenu,
	Replace
}
