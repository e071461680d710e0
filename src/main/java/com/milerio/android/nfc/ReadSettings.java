package com.milerio.android.nfc;

/**
 * The settings for reading the tag data.
 */
public class ReadSettings {

	/** The delay between two polling attempts */
	int pollDelay;
	
	/** Whether legacy technologies are enabled */
	boolean legacyTechEnabled;
	
	/** Whether NFC-V is enabled */
	boolean nfcVEnabled;
	
	/** The offset to start reading */
	int offset;
	
	/** The length to read */
	int length;
	
	/** Whether verbose mode is enabled (NFC-V only) */
	boolean verbose;
	
	/** Whether encrypted mode is enabled (NFC-V only) */
	boolean encrypted;
	
	/** Whether strict-mode is enabled (NFC-V only) */
	boolean strictMode;
	
	/** Constructor */
	public ReadSettings() {
		// The poll delay in milliseconds, as passed to Thread.sleep.
		this.pollDelay = 250;
		this.legacyTechEnabled = true;
		this.nfcVEnabled = true;
		this.offset = 0;
		// A default length of 0 means no data is read until a length is set.
		this.length = 0;
		this.verbose = false;
		this.encrypted = false;
		this.strictMode = false;
	}
	
	/**
	 * Creates a copy of these settings
	 * 
	 * @return a copy of these settings
	 */
	public ReadSettings copy() {
		// Copies let the reader thread use one consistent set of values while another thread
		// replaces the settings.
		return new ReadSettings(this);
	}
	
	/**
	 * Returns true, if verbose mode is enabled for NFC-V.
	 * 
	 * @return true, if verbose mode is enabled, else false
	 */
	public boolean isVerbose() {
		return this.verbose;
	}
	
	/**
	 * Returns true, if strict mode is enabled for NFC-V, i.e. the
	 * pages are read with a single request.
	 * 
	 * @return true, if strict mode is enabled, else false
	 */
	public boolean isStrictMode() {
		return this.strictMode;
	}
	
	/**
	 * Returns true, if encrypted mode is enabled for NFC-V.
	 * 
	 * @return true, if encrypted mode is enabled, else false
	 */
	public boolean isEncrypted() {
		return this.encrypted;
	}
	
	/**
	 * Returns the offset to start reading from
	 * 
	 * @return the offset to start reading from
	 */
	public int getOffset() {
		return this.offset;
	}
		
	/** Constructor */
	public ReadSettings(ReadSettings settings) {
		// A field-by-field copy; any new field has to be added here as well or copies will lose
		// it.
		this.pollDelay = settings.pollDelay;
		this.legacyTechEnabled = settings.legacyTechEnabled;
    	this.nfcVEnabled = settings.nfcVEnabled;
    	this.offset = settings.offset;
    	this.length = settings.length;
    	this.verbose = settings.verbose;
    	this.encrypted = settings.encrypted;
    	this.strictMode = settings.strictMode;
	}
	
}
