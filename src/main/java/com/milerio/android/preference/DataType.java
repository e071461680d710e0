/*
 * Lists the value kinds a preference can hold, including an unknown kind.
 */
package com.milerio.android.preference;

public enum DataType {
	DT_UNKNOWN,
	DT_BOOLEAN,
	DT_FLOAT,
	DT_INT,
	DT_LONG,
	DT_STRING,
	DT_STRINGSET,
	DT_STRINGSET_API_V11,
	DT_TIME,

}
