package com.milerio.android.nfc;

/**
 * The <code>TagState</code> class contains information about an
 * nfc tag and allows update of some of the individual fields.
 * 
 */
public class TagState {
	/** The technologies supported by this tag */
	private String[] techList;

	/** The selected technology */
	private String techName;
	
	/** The tag ID */
	private byte[] tagId;
	
	/** Whether there's a connection to the tag */
	private boolean connected;
	
	/** The current communication state */
	private CommStatus status;
	
	/** The current data read from the tag */
	private ChunkBuffer data;
	
	/**
	 * Creates a new TagState instance
	 * 
	 * @param techList
	 * @param techName
	 * @param tagId
	 */
	public TagState(String[] techList, String techName, byte[] tagId) {
		setTag(techList, techName, tagId);
	}
	
	/**
	 * Updates the connection state
	 * 
	 * @param connected
	 * @return true, if the connection state has been changed
	 */
	public boolean setConnected(boolean connected) {
		// Returns whether the value changed, so callers can notify only on change.
		boolean changed = (this.connected != connected);
		this.connected = connected;
		return changed;
	}
	
	/**
	 * Returns a copy of the object
	 * 
	 * @return a copy of the object
	 */
	public TagState copy() {
		return new TagState(this);
	}
	
	/**
	 * Returns the ID of this tag
	 * 
	 * @return the ID of this tag
	 */
	public byte[] getTagId() {
		return this.tagId;
	}
	
	/**
	 * Returns a list of the technologies supported
	 * by this particular instance
	 * 
	 * @return a list of the technologies supported
	 *         by this particular instance
	 */
	public String[] getTechList() {
		return this.techList;
	}
	
	/**
	 * Returns the name of the selected technology
	 * 
	 * @return the name of the selected technology
	 */
	public String getTechName() {
		return this.techName;
	}
	
	/**
	 * Returns the current data read from the tag
	 * 
	 * @return the current data read from the tag 
	 */
	public ChunkBuffer getChunkBuffer() {
		return this.data;
	}
	
	/**
	 * Returns true if there's a connection to
	 * this tag
	 * 
	 * @return if there's a connection to this tag
	 */
	public boolean isConnected() {
		return this.connected;
	}
	
	/** Constructor */
	public TagState(TagState tagInfo) {
		// A shallow copy: arrays and data are shared with the original.
		this.techList = tagInfo.techList;
		this.techName = tagInfo.techName;
		this.tagId = tagInfo.tagId;
		this.connected = tagInfo.connected;
		this.status = tagInfo.status;
		this.data = tagInfo.data;
	}
	
	/**
	 * Returns the current status
	 * 
	 * @return the current status
	 */
	public CommStatus getCommStatus() {
		return this.status;
	}
	
	/**
	 * Updates the current state
	 * 
	 * @param status the new state
	 * @return true, if the current state has been updated
	 */
	public boolean setStatus(CommStatus status) {
		boolean changed = (this.status != status);
		this.status = status;
		return changed;
	}
	
	/**
	 * Sets the current data representation
	 * 
	 * @param data	the new data
	 * @return true, if the data has been updated
	 */
	public boolean setData(ChunkBuffer data) {
		// Compared by reference, so a freshly read buffer always counts as a change.
		boolean changed = (this.data != data);
		this.data = data;
		return changed;
	}
	
	/**
	 * Updates the current tag on which certain data can be
	 * read or written 
	 * 
	 * @param techName
	 * @param techList
	 * @param tagId	the ID of the tag
	 */
	public void setTag(String[] techList, String techName, byte[] tagId) {
		this.techList = techList;
		this.techName = techName;
		this.tagId = tagId;
		// Assigning a tag resets connection, status and data.
		this.connected = false;
		this.status = CommStatus.COMMSTAT_INIT;
		this.data = null;
	}
	
}
