/*
 * Immutable record that ties a handle id to a DeviceState and a HandleTaskType. All three fields
 * are final and set once in the constructor, and toString joins them into one readable line.
 */
package com.milerio.bluepiano.barcodekbd.feedback;

import comm.channel.DeviceState;

public class TaskHandle {
    private final int handleId;
    private final DeviceState state;
    private final HandleTaskType task;

    public TaskHandle(int handleId, DeviceState state, HandleTaskType task) {
        this.handleId = handleId;
        this.state = state;
        this.task = task;
    }

    public DeviceState getState() {
        return state;
    }

    public int getHandleId() {
        return handleId;
    }

    public HandleTaskType getTask() {
        return task;
    }

    @Override
    public String toString() {
        return "HnadleID=" + this.handleId + " State=" + this.state + " Task=" + this.task;
    }
}
