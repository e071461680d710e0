/*
 * Outcomes that close NFCReaderActivity; only TRANSMIT makes onDestroy broadcast the last tag.
 */
package com.milerio.android.nfc;

enum ActivityAction {
    NONE, CANCEL, REDIRECT, TRANSMIT
}
