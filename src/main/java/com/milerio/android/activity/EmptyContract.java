/*
 * Declares an interface with no members, so implementing it adds no obligations.
 */
package com.milerio.android.activity;

public interface EmptyContract {
}
