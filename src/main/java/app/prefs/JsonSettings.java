/*
 * A PreferenceStore that ignores keys and stores values by position in a JSON array. Each put
 * appends, and each get reads the next position through one shared cursor. Reads must therefore
 * follow the same order and types as the writes. A read that fails returns the caller's default
 * but still advances the cursor. clear and commit do nothing.
 */
package app.prefs;

import app.stdio.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * Settings stored in sequence in a JSON array; keys are ignored.
 */
public class JsonSettings implements PreferenceStore {

    private JSONArray values;
    /**
     * The read cursor starts at 0 and only grows; no method resets it.
     */
    private int index;

    public JsonSettings() {
        this.values = new JSONArray();
        this.index = 0;
    }

    public JsonSettings(JSONArray values) {
        this.values = values;
        this.index = 0;
    }


    @Override
    public void clear() {
    }

    @Override
    public void commit() {
    }


    public JSONArray getValues() {
        return this.values;
    }

    @Override
    public String getString(String key, String defaultValue) {
        try {
            // index++ is evaluated before getString runs, so the position is consumed even when
            // the read fails and the default is returned.
            return this.values.getString(index++);
        } catch (JSONException je) {
            return defaultValue;
        }
    }


    @Override
    public void putString(String key, String value) {
        // The key is ignored; the value is appended at the next position.
        this.values.put(value);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        try {
            return this.values.getInt(index++);
        } catch (JSONException je) {
            return defaultValue;
        }
    }


    @Override
    public void putInt(String key, int value) {
        this.values.put(value);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return this.values.getBoolean(index++);
        } catch (JSONException je) {
            return defaultValue;
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        this.values.put(value);
    }


    @Override
    public Set getStringSet(String key, Set defValues) {
        try {
            JSONArray array = this.values.getJSONArray(index++);
            Set<String> result = new HashSet<>();
            for (int i=0; i<array.length(); ++i) {
                Object obj = array.get(i);
                // Each element is cast to String. A non-string element throws ClassCastException,
                // which the JSONException handler does not catch.
                result.add((String)obj);
            }

            return result;
        } catch (JSONException je) {
            return defValues;
        }
    }

    @Override
    public void putStringSet(String key, Set strings) {
        // The set is stored as a nested array and read back into a HashSet, so element order is
        // not kept.
        this.values.put(new JSONArray(strings));
    }
}
