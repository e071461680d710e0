package app.stdio.state;

/**
 * State of an adapter or of a connection. CombinedException stores the ordinal in its code and
 * ErrorResult decodes it, so the order matters.
 */
public enum ConnectionState {
	UNKNOWN,
	READY,
	DISABLED,
	NOT_AVAILABLE,
	BT_DEVICE_NOT_FOUND,
	/**
	 * Add new states after this one; inserting earlier shifts the ordinals already stored in
	 * codes.
	 */
	BT_DEVICE_NOT_PAIRED;
}
