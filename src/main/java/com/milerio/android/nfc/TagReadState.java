/*
 * Lists the stages of a tag read: idle, connect, read and connection check.
 */
package com.milerio.android.nfc;

enum TagReadState {
    IDLE, CONNECT, READ, CHECK_CONNECTION
}
