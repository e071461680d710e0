package com.milerio.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.milerio.android.nfc.tech.NfcTech;
import com.milerio.android.nfc.tech.NfcTechB;
import com.milerio.android.nfc.tech.NfcTechC;
import com.milerio.android.nfc.tech.NfcTechD;
import com.milerio.android.nfc.tech.NfcTechE;
import com.milerio.android.nfc.tech.NfcTechF;
import com.milerio.android.nfc.tech.NfcTechG;

import java.io.IOException;
import java.util.Arrays;

/**
 * The <code>TagSession</code>  represents a connection session to a NFC tag.
 * 
 */
public class TagSession {

	private Tag tag;
	private NfcTech technology;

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
		// The same Tag object, or equal IDs, means the same tag; two null IDs also count as equal.
		return (other != null)
				&&
				((this.tag == other.tag) || 
				(Arrays.equals(this.getId(), other.getId())));
	}
	
	public void connect() throws IOException {
		if (this.technology != null) { 
			this.technology.connect();
		} else {
			// A tag with no chosen technology cannot be connected; the reader treats this like any
			// I/O failure.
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
		
	public NfcTech getTechnology() {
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
		// A missing EXTRA_TAG leaves an empty session.
		this.setTag((Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
	}

	public void setTag(Tag tag) {
		this.tag = tag;
		
		if (this.tag != null) {
			TagTechChecker tagAnalyser = new TagTechChecker(this.tag);
			String selectedTechName;
			
			// The order sets priority: NfcTechG wins when a tag lists several technologies.
			if (tagAnalyser.hasTech(NfcTechG.techName())) {
				selectedTechName = NfcTechG.techName();
			} else if (tagAnalyser.hasTech(NfcTechC.techName())){
				selectedTechName = NfcTechC.techName();				
			} else if (tagAnalyser.hasTech(NfcTechB.techName())){
				selectedTechName = NfcTechB.techName();				
			} else if (tagAnalyser.hasTech(NfcTechF.techName())){
				selectedTechName = NfcTechF.techName();				
			} else if (tagAnalyser.hasTech(NfcTechE.techName())){
				selectedTechName = NfcTechE.techName();				
			} else if (tagAnalyser.hasTech(NfcTechD.techName())){
				selectedTechName = NfcTechD.techName();				
			} else {
				selectedTechName = null;
			}
				
			Tag currentTag = this.tag;
			this.technology = (NfcTechD.techName().equals(selectedTechName)) ? NfcTechD.fromTag(currentTag) :
				(NfcTechE.techName().equals(selectedTechName)) ? NfcTechE.fromTag(currentTag) :
				(NfcTechF.techName().equals(selectedTechName)) ? NfcTechF.fromTag(currentTag) :
				(NfcTechG.techName().equals(selectedTechName)) ? NfcTechG.fromTag(currentTag) :
				(NfcTechB.techName().equals(selectedTechName)) ? NfcTechB.fromTag(currentTag) :
				(NfcTechC.techName().equals(selectedTechName)) ? NfcTechC.fromTag(currentTag, null) : null;
		} else {
			this.technology = null;
		}
	}

	public void close() throws IOException {
		if (this.technology != null) { 
			this.technology.close();
		} else {
			// Also thrown for an empty session, so callers must expect an IOException from
			// close().
			throw new IOException("Provided technologies not supported.");
		}
	}	
	
}
