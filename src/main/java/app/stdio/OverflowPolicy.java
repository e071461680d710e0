package app.stdio;

/**
 * Queue policy enumeration
 */
public enum OverflowPolicy {
	/** grow the queue if overflow happens */
	GROW,
	/** block the queue until size is reduced if overflow happens */
	BLOCK,
	/** discard new data when overflow happens */
	DISCARD,
	/** overwrite first of existing data when overflow happens  */
	OVERWRITE;
}
