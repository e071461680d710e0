/*
 * Ways data is encoded; every value except BINARY_URL counts as text.
 */
package app.connection;

public enum DataEncoding {
    TEXT_RAW, TEXT_UTF8URL, BINARY_URL;

    public boolean isText() {
        return this != BINARY_URL;
    }
}
