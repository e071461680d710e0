/*
 * Cipher choices for DesCipher; only EM_DES maps to an algorithm.
 */
package com.milerio.android.support;

/**
 * Defined symmetric cipher algorithms available to the {@link DesCipher}
 *
 */
public enum CipherAlgorithm {
    EM_UNKNOWN,
    EM_DES
}
