/*
 * Declares typed get and put calls on a key-value store, where each getter takes a default value
 * next to its key and commit is declared as a separate call.
 */
package app.stdio;

import java.util.Set;

/**
 * Interface for access to a key-value data store
 */
public interface PreferenceStore {
	public int getInt(String key, int defaultValue);
	public String getString(String key, String anDefaultValue);
	public void commit();
	public void putStringSet(String key, Set values);
	public void putBoolean(String key, boolean anBoolean);
	/**
	 * PersistentSet.restore passes its default set's items here and keeps the returned set.
	 */
	public Set getStringSet(String key, Set anStringSet);
	public void clear();
	public void putInt(String key, int anInt);
	public void putString(String key, String anNewValue);
	public boolean getBoolean(String key, boolean anDefaultValue);
}
