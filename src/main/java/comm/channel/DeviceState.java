/*
 * Device lifecycle states; declaration order matters because StdIoDevice treats every state after
 * STOPPED as started.
 */
package comm.channel;

public enum DeviceState {
    UNKNOWN,
    DISABLED,
    ERROR,
    STOPPED,
    STARTING,
    STARTED,
    RECONNECTING,
    STOPPING,
    ;

    public boolean canStart() {
        return (this == STOPPED || this == ERROR);
    }

    public boolean isStopping() {
        return (this == STOPPING || this == STOPPED);
    }
}
