/*
 * Selects whether the license task loads automatically or applies a given activation code.
 */
package com.milerio.android.vending.billing;

enum StartMode {
    Auto,
    Activation;
}
