package app.device.status;

/**
 * The data source operation that failed. ErrorResult parcels the ordinal, so the order matters.
 */
public enum ErrorOrigin {
    DS_READ,
    DS_WRITE,
    DS_OPEN,
    /**
     * Append new constants after this one; reordering changes the parcelled ordinals.
     */
    DS_INTERNAL;
}
