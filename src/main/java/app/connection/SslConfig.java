/*
 * Holds TLS settings: whether SSL is on, whether a keystore is used, and the keystore type, file,
 * password and alias, which toKeystore bundles into a KeystoreSpec. readSettings and writeSettings
 * always handle SSL_ENABLED. They handle the keystore flag and file only when withKeystore is
 * true. Type, password and alias are never persisted by these two methods.
 */
package app.connection;

import app.stdio.PreferenceStore;
import app.ssl.KeystoreSpec;

public class SslConfig {
    private boolean sslEnabled = false;
    private boolean keystoreEnabled = false;
    private String keystoreType = "BKS";
    private String keystoreFile = "/sdcard/download/keystore.bks";
    private String keystorePassword = "<keystore-password>";
    private String keystoreAlias = "";

    public SslConfig() {
    }

    public boolean isSslEnabled() {
        return this.sslEnabled;
    }

    public boolean isKeystoreEnabled() {
        return this.keystoreEnabled;
    }

    public KeystoreSpec toKeystore() {
        return new KeystoreSpec(this.keystoreType, this.keystoreFile, this.keystorePassword, this.keystoreAlias);
    }

    public String getKeystoreAlias() {
        return this.keystoreAlias;
    }

    public void readSettings(PreferenceStore prefs, boolean withKeystore) {
        // A missing key falls back to false, so a configuration never saved loads with SSL off.
        this.sslEnabled = prefs.getBoolean("SSL_ENABLED", false);
        // With withKeystore false, the keystore fields keep the values they already had rather
        // than being reset.
        if (withKeystore) {
            this.keystoreEnabled = prefs.getBoolean("SSL_KEYSTORE_ENABLED", false);
            this.keystoreFile = prefs.getString("SSL_KEYSTORE_FILE", "/sdcard/download/keystore.bks");
        }
    }

    public void writeSettings(PreferenceStore prefs, boolean withKeystore) {
        prefs.putBoolean("SSL_ENABLED", this.sslEnabled);
        if (withKeystore) {
            prefs.putBoolean("SSL_KEYSTORE_ENABLED", this.keystoreEnabled);
            prefs.putString("SSL_KEYSTORE_FILE", this.keystoreFile);
        }
    }

    public SslConfig(SslConfig sample) {
        this.sslEnabled = sample.sslEnabled;
        this.keystoreEnabled = sample.keystoreEnabled;
        // Null strings in the sample become empty strings, so a copy made here holds no null
        // keystore fields.
        this.keystoreType = sample.keystoreType != null ? sample.keystoreType : "";
        this.keystoreFile = sample.keystoreFile != null ? sample.keystoreFile : "";
        this.keystorePassword = sample.keystorePassword != null ? sample.keystorePassword : "";
        this.keystoreAlias = sample.keystoreAlias != null ? sample.keystoreAlias : "";
    }
}
