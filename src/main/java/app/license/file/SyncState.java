package app.license.file;

/**
 * Possible synchronization states of a cached file
 */
public enum  SyncState{
	/**
	 * file was not syncronized 
	 */
	NotSynchronized, 
	/**
	 * sync-state of the file is not applicable
	 */
	NotApplicable,
	/**
	 * file was syncronized
	 */
	Synchronized
}
