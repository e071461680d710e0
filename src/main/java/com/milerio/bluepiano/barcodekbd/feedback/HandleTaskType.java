/*
 * Enum of the two task kinds a TaskHandle carries: STOP and REMOVE.
 */
package com.milerio.bluepiano.barcodekbd.feedback;

public enum HandleTaskType {
    STOP,
    REMOVE
}
