/*
 * Keeps the license state (system id, license key, licensee, expiration, activation code, data
 * source and two timestamps) in memory and persists it in a private SharedPreferences file for
 * each package. read() fills the fields from the stored keys. The setters change memory only, and
 * write() rewrites the stored set from the current fields and stamps the write time, so changes
 * survive only if write() follows them. Without a context there is no store: read() leaves the
 * defaults, and write() updates only the in-memory flags.
 */
package com.milerio.android.vending.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.milerio.android.net.NetUtils;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.commons.logger.Logger;

/**
 * Persistent cache of the license state.
 */
public class LicenseCache {

    private static Logger logger = IabEnvironment.LOG;       
    /**
     * Null when the constructor got a null context; read() and write() then skip all storage.
     */
    private DefaultedPreferenceStore preferences;
    
    private boolean initialized = false;
        
    private String systemId = null;
    private String licenseKey = null;
    private String licensee = null;
    /**
     * Starts at 0. After read() it is -1 when no expiration was stored, since write() omits null
     * and negative values.
     */
    private Long expirationDate = 0L;
    private String activationCode = null;
    
    private DataSource dataSource = DataSource.NoData;
        
    /**
     * Both timestamps are epoch milliseconds. -1 means neither read() nor write() has run yet,
     * while read() yields 0 for a missing key.
     */
    private Long timestamp = -1L;
    private Long lastCheckTimestamp = -1L;

    
    LicenseCache(Context context) {
        if (context == null) {
            this.preferences = null;
        } else {
            // For a package named com.example.app the file is com.example.app.AVB_CLS, so each app
            // has its own cache file.
            String preferenceFileName = context.getPackageName().concat(".AVB_CLS");
            SharedPreferences cache = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
            this.preferences = new DefaultedPreferenceStore(context, cache, false);
        }
    }

    
    String getActivationCode() {
        return activationCode;
    }

    
    Long getExpirationDate() {
        return expirationDate;
    }

    
    String getLicenseKey() {
        return licenseKey;
    }

    
    String getLicensee() {
        return licensee;
    }

    
    DataSource getDataSource() {
        return dataSource;
    }

    
    String getSystemId() {
        return systemId;
    }
        
    
    Long getLastCheck() {
        return lastCheckTimestamp;
    }

    
    void read() {
        if (preferences != null) {
            initialized = preferences.getBoolean("init", false);
            
            systemId = preferences.getString("si", null);
            licenseKey = preferences.getString("lk", null);
            licensee = preferences.getString("le", null);
            expirationDate = preferences.getLong("ed", -1L);
            activationCode = preferences.getString("ac", null);
            
            // NoData is passed as the fallback for the stored data source name.
            dataSource = (DataSource) NetUtils.parseEnumOrDefault(DataSource.class, preferences.getString("ds", null), DataSource.NoData);
            
            lastCheckTimestamp = preferences.getLong("tscheck", 0L);
            timestamp = preferences.getLong("timestamp", 0L);

            logger.warn("LIC: CachedLicenseState.read: initialized='%b'", initialized);
            logger.warn("LIC: CachedLicenseState.read: system id='%s'", systemId);
            // Secrets are logged only as *** or null, never with their value.
            logger.warn("LIC: CachedLicenseState.read: license key='%s'", licenseKey == null ? null : "***");
            logger.warn("LIC: CachedLicenseState.read: licensee='%s'", licensee);
            logger.warn("LIC: CachedLicenseState.read: expiration date='%tc'", expirationDate);
            logger.warn("LIC: CachedLicenseState.read: activation code='%s'", activationCode == null ? null : "***");
            logger.warn("LIC: CachedLicenseState.read: license data source='%s'", dataSource.name());
            logger.warn("LIC: CachedLicenseState.read: timestamp of last check='%tc'", lastCheckTimestamp);
            logger.warn("LIC: CachedLicenseState.read: timestamp='%tc'", timestamp);
        }
    }
    
    public void write() {
        // Both are set even when there is no store, so the in-memory state shows a write that
        // persisted nothing.
        initialized = true;
        timestamp = System.currentTimeMillis();
        
        if (preferences != null) {
            preferences.clear2();
            
            preferences.putBoolean2("init", initialized);
            
            // Only non-empty strings are put, so a null or empty field leaves no key and read()
            // later returns null for it.
            if (!TextUtils.isEmpty(systemId)) {
                preferences.putObjectAsString("si", systemId);
            }
            if (!TextUtils.isEmpty(licenseKey)) {
                preferences.putObjectAsString("lk", licenseKey);
            }
            if (!TextUtils.isEmpty(licensee)) {
                preferences.putObjectAsString("le", licensee);
            }
            // A -2 or -1 marker set by a caller is not stored; after a write and read it comes
            // back as -1.
            if (expirationDate != null && expirationDate >= 0L) {
                preferences.putLong2("ed", expirationDate);
            }
            if (!TextUtils.isEmpty(activationCode)) {
                preferences.putObjectAsString("ac", activationCode);
            }
            
            // The data source and both timestamps are always written. dataSource must be non-null,
            // because name() is called on it here and in read().
            preferences.putObjectAsString("ds", dataSource.name());
            
            preferences.putLong2("tscheck", lastCheckTimestamp);
            preferences.putLong2("timestamp", timestamp);
            
            preferences.applyChanges();

            logger.warn("LIC: CachedLicenseState.write: initialized='%b'", initialized);
            logger.warn("LIC: CachedLicenseState.write: system id='%s'", systemId);
            logger.warn("LIC: CachedLicenseState.write: license key='%s'", licenseKey == null ? null : "***");
            logger.warn("LIC: CachedLicenseState.write: licensee='%s'", licensee);
            logger.warn("LIC: CachedLicenseState.write: expiration date='%tc'", expirationDate);
            logger.warn("LIC: CachedLicenseState.write: activation code='%s'", activationCode == null ? null : "***");
            logger.warn("LIC: CachedLicenseState.write: license data source='%s'", dataSource.name());
            logger.warn("LIC: CachedLicenseState.write: timestamp of last check='%tc'", lastCheckTimestamp);
            logger.warn("LIC: CachedLicenseState.write: timestamp='%tc'", timestamp);
        }
    }

    
    void setActivationCode(String code) {
        activationCode = code;
    }

    
    /**
     * Memory only; the new time reaches storage on the next write().
     */
    void setLastCheck(long timestamp) {
        lastCheckTimestamp = timestamp;
    }

    void clearActivationCode() {
        activationCode = null;        
    }

    /**
     * Passing all nulls erases the license fields, and write() then stores none of them.
     */
    void setLicense(String systemId, String licenseKey, String licensee, Long expiration) {
        this.systemId = systemId;
        this.licenseKey = licenseKey;
        this.licensee = licensee;
        this.expirationDate = expiration;        
    }

    void setDataSource(DataSource source) {
        this.dataSource = source;        
    }
}
