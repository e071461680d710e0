// Stand-in for com.google.android.vending.licensing.StrictPolicy of the app store's licensing
// library (LVL), which no registry serves: it would allow access only on a licensed answer, which
// the stand-in checker never gives.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
