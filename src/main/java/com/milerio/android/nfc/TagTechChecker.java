package com.milerio.android.nfc;

import android.nfc.Tag;

/**
 * The <code>TagTechChecker</code> class allows to analyze a 
 * nfc tag and check for supported technologies.
 */
public class TagTechChecker {
	/** The tag to be checked */
	private Tag tag;

	/**
	 * Creates a new TagTechChecker instance from
	 * a given tag.
	 * 
	 * @param tag the tag to be analyzed
	 */
	public TagTechChecker(Tag tag) {
		this.tag = tag;
	}
	
	/**
	 *	Returns whether a certain technology is listed
	 * 	by the NFC adapter for the current tag
	 * 
	 * @param tech the technology class name as identifier e.g.
	 *   NfcATechnology.getTechName()
	 *			
	 * @return true, if the technology is listed, else false
	 */
	public boolean hasTech(String tech) {
		// A plain linear search; tech names are compared exactly and are case-sensitive.
		String[] techList = this.tag.getTechList();
		boolean found = false;
		
		for (String str : techList) {
			if (tech.equals(str)) {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
}
