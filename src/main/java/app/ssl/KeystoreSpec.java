/*
 * Holds the values needed to load a keystore. All four fields are final and set once by the
 * constructor.
 */
package app.ssl;

/**
 * Where and how to load a keystore: its type, file and password, and the key alias.
 */
public class KeystoreSpec {
    private final String type;
    private final String file;
    private final String password;
    private final String alias;

    /**
     * No argument is checked, so any value, including null, is stored as given.
     */
    public KeystoreSpec(String type, String file, String password, String alias) {
        this.type = type;
        this.file = file;
        this.password = password;
        this.alias = alias;
    }

    public String getType() {
        return this.type;
    }

    public String getFile() {
        return this.file;
    }

    public String getPassword() {
        return this.password;
    }
}
