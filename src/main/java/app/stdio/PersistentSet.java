package app.stdio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * utility class for persistent string sets
 */
public class PersistentSet {

	/**
	 * the string set
	 */
	private Set items;

	
	/**
	 * construct an in-memory set from a string array
	 */
	public PersistentSet(String[] apItems) {
		// Duplicate strings in the array collapse into one entry.
		this.items = new HashSet( Arrays.asList( apItems ));
	}
	
	/**
	 * restore a persistent set from persistent storage
	 * @param apKey key in the store for the set to restore
	 * @param apDefaultSet default set, if no set is found in the store
	 */
	public void restore( PreferenceStore apStore, String apKey, PersistentSet apDefaultSet ) {
		// This replaces the current set with the stored one, or with the default set's own item
		// set when the key is absent.
		this.items = apStore.getStringSet(  apKey, apDefaultSet.items );
	}

	/**
	 * Copy constructor
	 * @param pcOther other persistent set to copy from
	 */
	public PersistentSet( PersistentSet pcOther ) {
		// Copies the items, so later changes to either set leave the other unchanged.
		this.items = new HashSet( pcOther.items );
	}

	/**
	 * check whether this set contains a certain string
	 */
	public boolean contains( String apString ) {
		return this.items.contains( apString );
	}

	/**
	 * save this set into persistant preference store
	 */
	public void save(PreferenceStore apStore, String apKey) {
		// The live item set is handed to the store.
		apStore.putStringSet(  apKey, this.items );
	}


}
