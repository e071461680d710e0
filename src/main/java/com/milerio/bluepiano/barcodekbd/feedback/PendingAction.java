/*
 * Enum of three constants, NONE, RECONNECT_BT and SETTINGS, with no behavior of its own.
 */
package com.milerio.bluepiano.barcodekbd.feedback;

public enum PendingAction {

    NONE,
    RECONNECT_BT,
    SETTINGS

}
