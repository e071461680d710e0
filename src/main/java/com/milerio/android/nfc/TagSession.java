/*
 * Wraps one Android Tag and picks a single NfcTechnology wrapper for it, which the reader thread
 * then uses to connect, exchange data, check the link and close. The connect, close and
 * isConnected methods pass through to that wrapper, so they only work once setTag has chosen one.
 * Both constructors go through setTag, so the tag and the technology are always set together. A
 * session can be compared with another by tag reference or by tag ID.
 */
package com.milerio.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.milerio.android.nfc.tech.NfcTechnology;
import com.milerio.android.nfc.tech.IsoDepTechnology;
import com.milerio.android.nfc.tech.NdefTechnology;
import com.milerio.android.nfc.tech.NfcATechnology;
import com.milerio.android.nfc.tech.NfcBTechnology;
import com.milerio.android.nfc.tech.NfcFTechnology;
import com.milerio.android.nfc.tech.NfcVTechnology;

import java.io.IOException;
import java.util.Arrays;

/**
 * The <code>TagSession</code>  represents a connection session to a NFC tag.
 * 
 */
public class TagSession {

	private Tag tag;
	/**
	 * Null whenever tag is null or none of the known technologies is listed for the tag; connect
	 * and close then throw IOException, and isConnected returns false.
	 */
	private NfcTechnology technology;

	/**
	 * Creates an empty TagSession object instance.
	 */
	public TagSession() {
		this.setTag((Tag)null);
	}

	/**
	 * Returns whether the other session refers to the same tag
	 * 
	 * @param other the other session
	 * @return true, if both sessions refer to the same tag
	 */
	public boolean sameTag(TagSession other) {
		// Two empty sessions count as the same tag, because both tag references are null and
		// Arrays.equals also treats two null IDs as equal.
		return (other != null)
				&&
				((this.tag == other.tag) || 
				(Arrays.equals(this.getId(), other.getId())));
	}
	
	public void connect() throws IOException {
		if (this.technology != null) { 
			this.technology.connect();
		} else {
			throw new IOException("Provided technologies not supported.");
		}
	}
	
	public byte[] getId() {
		if (this.tag != null) {
			return this.tag.getId();
		} else {
			return null;
		}
	}
	
	public Tag getTag() {
		return this.tag;
	}	
		
	public NfcTechnology getTechnology() {
		return this.technology;
	}
	
	public String[] getTechList() {
		if (this.tag != null) {
			return this.tag.getTechList();
		} else {
			return null;
		}
	}
	
	public String getTechName() {
		if (this.technology != null) {
			return this.technology.getName();
		} else {
			return null;
		}
	}
	
	public boolean isConnected() { 
		if (this.technology != null) {
			return this.technology.isConnected();
		} else {
			return false;
		}
	}	
	
	public TagSession(Intent intent) {
		// If the intent carries no tag extra, getParcelableExtra returns null and the session
		// stays empty with no technology.
		this.setTag((Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
	}

	public void setTag(Tag tag) {
		this.tag = tag;
		
		if (this.tag != null) {
			TagTechChecker tagAnalyser = new TagTechChecker(this.tag);
			String selectedTechName;
			
			// The order sets priority: NfcVTechnology wins when a tag lists several technologies.
			if (tagAnalyser.hasTech(NfcVTechnology.getTechName())) {
				selectedTechName = NfcVTechnology.getTechName();
			} else if (tagAnalyser.hasTech(NdefTechnology.getTechName())){
				selectedTechName = NdefTechnology.getTechName();				
			} else if (tagAnalyser.hasTech(IsoDepTechnology.getTechName())){
				selectedTechName = IsoDepTechnology.getTechName();				
			} else if (tagAnalyser.hasTech(NfcFTechnology.getTechName())){
				selectedTechName = NfcFTechnology.getTechName();				
			} else if (tagAnalyser.hasTech(NfcBTechnology.getTechName())){
				selectedTechName = NfcBTechnology.getTechName();				
			} else if (tagAnalyser.hasTech(NfcATechnology.getTechName())){
				selectedTechName = NfcATechnology.getTechName();				
			} else {
				selectedTechName = null;
			}
				
			// When selectedTechName is null, every equals check below returns false, so technology
			// becomes null.
			Tag currentTag = this.tag;
			this.technology = (NfcATechnology.getTechName().equals(selectedTechName)) ? NfcATechnology.fromTag(currentTag) :
				(NfcBTechnology.getTechName().equals(selectedTechName)) ? NfcBTechnology.fromTag(currentTag) :
				(NfcFTechnology.getTechName().equals(selectedTechName)) ? NfcFTechnology.fromTag(currentTag) :
				(NfcVTechnology.getTechName().equals(selectedTechName)) ? NfcVTechnology.fromTag(currentTag) :
				(IsoDepTechnology.getTechName().equals(selectedTechName)) ? IsoDepTechnology.fromTag(currentTag) :
				(NdefTechnology.getTechName().equals(selectedTechName)) ? NdefTechnology.fromTag(currentTag, null) : null;
		} else {
			this.technology = null;
		}
	}

	/**
	 * Throws for an empty session rather than doing nothing, so callers such as the reader's
	 * closeTag2 must catch IOException even when there was never a connection.
	 */
	public void close() throws IOException {
		if (this.technology != null) { 
			this.technology.close();
		} else {
			throw new IOException("Provided technologies not supported.");
		}
	}	
	
}
