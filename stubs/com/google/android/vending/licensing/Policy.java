// Stand-in for com.google.android.vending.licensing.Policy of the app store's licensing library
// (LVL), which no registry serves: only the response codes that the app reads.
package com.google.android.vending.licensing;

public interface Policy {

    /** The server says the user is not licensed. */
    int NOT_LICENSED = 0x0231;

    /** The server could not be reached or gave no answer; try again later. */
    int RETRY = 0x0123;
}
