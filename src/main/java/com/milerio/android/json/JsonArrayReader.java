package com.milerio.android.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A sequential reader and writer for JSON Arrays.
 */
public class JsonArrayReader {

    private JSONArray array = new JSONArray();
    /**
     * -1 means no source was parsed; reading from a reader built without a source uses index -1
     * and returns the error value.
     */
    private int index = -1;

    /**
     * Next boolean object in the internal array.
     * <p>
     * Increments the internal pointer. Returns false on error.
     */
    public boolean nextBoolean() {
        try {
            // The index goes up even when the read fails, so one bad element does not block the
            // ones after it.
            return array.getBoolean(index++);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Next integer object in the internal array.
     * <p>
     * Increments the internal pointer. Returns -1 on error.
     */
    public int nextInt() {
        try {
            // -1 is also a valid value, so callers cannot tell an error from a stored -1.
            return array.getInt(index++);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long nextLong() {
        try {
            // Same as nextInt: -1 stands for both an error and a stored -1.
            return array.getLong(index++);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public String nextString() {
        try {
            // Returns null on error; a non-string element comes back as its text form.
            return array.getString(index++);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JsonArrayReader() {
    }

    /**
     * Throws JSONException if source is not a JSON array; the reader then starts at the first
     * element.
     */
    public JsonArrayReader(String source) throws JSONException {
        array = new JSONArray(source);
        index = 0;
    }

    @Override
    public String toString() {
        return array.toString();
    }

    /**
     * The add methods append at the end and do not move the read index.
     */
    public void addInt(int value) {
        array.put(value);

    }

    public void addString(String value) {
        array.put(value);
    }

    public void addBoolean(boolean value) {
        array.put(value);
    }

}
