/*
 * Selects how EncodedPreference stores a value: unchanged, Base64, or a Base64 SHA-256 digest.
 */
package com.milerio.android;

public enum EncodingType {
    NONE,
    BASE64,
    SHA256
}
