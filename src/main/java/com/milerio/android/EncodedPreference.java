package com.milerio.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.milerio.android.preference.CommonPreferenceKeys;
import com.milerio.android.preference.DefaultedPreferenceStore;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An helper for managing an encoded preference
 */
public class EncodedPreference {

    private static final Charset charset = StandardCharsets.UTF_8;

    /**
     * Only the first call's context and encoding are used; later arguments are ignored.
     */
    private static EncodedPreference instance = null;

    /**
     * Gets the instance of the EncodedPreference (singleton pattern).
     * @param applicationContext The application's context.
     * @param encodingType The encoding type.
     * @return The current instance.
     */
    public static EncodedPreference getInstance(
            Context applicationContext, EncodingType encodingType) {
        if (instance == null) {
            instance = new EncodedPreference(applicationContext, encodingType);
        }
        return instance;
    }

    protected DefaultedPreferenceStore preferences;
    protected String key;
    private EncodingType encoding;

    public EncodedPreference(Context applicationContext, EncodingType encodingType) {
        this.preferences = new DefaultedPreferenceStore(applicationContext, true);
        this.key = CommonPreferenceKeys.passwordKey;
        this.encoding = encodingType;
    }

    /**
     * Encodes a value according to the encoding strategy.
     * @param value The value to be encoded
     * @return The encoded value
     */
    private String encode(String value) {
        String newValue;
        // Null and empty input always encode to "", whatever the encoding.
        if(TextUtils.isEmpty(value)){
            newValue =  "";
        } else {
            switch (encoding) {
                case BASE64:
                    // DEFAULT adds line breaks, so the stored form depends on these flags;
                    // changing them breaks matches on existing values.
                    newValue = Base64.encodeToString(value.getBytes(charset), Base64.DEFAULT);
                    break;
                case SHA256:
                    try {
                        MessageDigest digester = MessageDigest.getInstance("SHA-256");
                        byte[] digest = digester.digest(value.getBytes(charset));
                        // NO_WRAP yields one line, e.g. 44 characters for a 32-byte digest.
                        newValue = Base64.encodeToString(digest, Base64.NO_WRAP);
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException("Missing algorithm");
                    }
                    break;
                case NONE:
                    newValue = value;
                    break;
                default:
                    throw new RuntimeException("Encoding not implemented");
            }
        }
        return newValue;
    }

    /**
     * Sets the specified value to preference.
     * @param value The value to be set
     */
    public void setValue(String value) {
        String valueToBeSaved = encode(value);
        // Empty values are stored as "" via clear rather than written through.
        if (TextUtils.isEmpty(valueToBeSaved)) {
            this.clear();
        } else {
            preferences.putObjectAsString(key, valueToBeSaved);
        }
    }

    /**
     * Check if the specified value 'match' the current value.
     * @param value The specified value
     * @return True if match, false otherwise
     */
    public boolean matches(String value) {
        String encodedValue = encode(value);
        String savedValue = preferences.getString(key, "");
        // An empty input matches only when nothing is stored.
        if (TextUtils.isEmpty(encodedValue)) {
            return TextUtils.isEmpty(savedValue);
        }
        return encodedValue.equals(savedValue);
    }

    public boolean hasValue() {
        return !TextUtils.isEmpty(preferences.getString(key, ""));
    }

    /**
     * Clears the preference value.
     */
    public void clear() {
        // Stored as "" rather than removed; hasValue treats both the same.
        preferences.putObjectAsString(key, "");
    }

}
