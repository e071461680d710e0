/*
 * Decrypts Base64 text with a DES key derived from a string. create builds the instance, resolves
 * the algorithm name through algorithmFor and turns the UTF-8 bytes of the key into a SecretKey.
 * decrypt then decodes the Base64 input, runs a fresh Cipher in decrypt mode with that key and
 * returns the plaintext read as UTF-8. The key is set only in create, so instances come only from
 * there.
 */
package com.milerio.android.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Simple DES encryption implementation
 *
 */
public class DesCipher {
    String algorithm;

    SecretKey secretKey;

    /**
     * Resolving the name here means an unsupported method fails with InvalidParameterException
     * before create reaches its own switch. A null method fails with NullPointerException.
     */
    private DesCipher(CipherAlgorithm method, String sMessage) {
        // Get the algorithm string
        algorithm = algorithmFor(method);
        secretKey = null;
    }

    /**
     * Factory method to generate a cypher handler for a given cipher algorithm type.
     *
     * @param method    Symmetric cipher algorithm
     * @param rawKey    The clear key
     * @return The cipher handler
     * @throws GeneralSecurityException
     */
    public static DesCipher create(CipherAlgorithm method, String rawKey) throws GeneralSecurityException {

        // Create the cipher
        DesCipher cipher = new DesCipher(method, rawKey);
        try {
            // The cleartext key
            byte[] keyAsBytes = rawKey.getBytes("UTF8");
            switch (method) {
                case EM_DES:
                    // DESKeySpec reads only the first 8 bytes of the key and throws
                    // InvalidKeyException when fewer are given. A 7-character ASCII key therefore
                    // fails, and any bytes after the eighth are ignored.
                    DESKeySpec keySpec = new DESKeySpec(keyAsBytes);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance( cipher.algorithmFor(method) );
                    cipher.secretKey =
                            factory.generateSecret(keySpec);
                        break;
                default:
                    throw new InvalidParameterException(
                            String.format("Internal error: encryption method '%s' not supported", method.toString()));

            }
        }
        catch( GeneralSecurityException ex ){
            // Security failures are rewrapped as GeneralSecurityException with the cause kept.
            // InvalidParameterException is a runtime exception and passes through uncaught.
            throw new GeneralSecurityException( ex.getLocalizedMessage(), ex);
        }
        catch(UnsupportedEncodingException e) {
            throw new NullPointerException("Internal error: encoding '" + "UTF8" + "' not supported");
        }

        return cipher;
    }

    /**
     * Decrypts a Base64 string
     *
     * @param base64Encrypted
     * @return The decrypted text
     * @throws GeneralSecurityException
     */
    public String decrypt( String base64Encrypted ) throws GeneralSecurityException {
        String sResult = null;

        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, which is
            // not one of the caught types.
            byte[] datatextAsBytes = Base64.decode(base64Encrypted, Base64.DEFAULT);

            // Decode using cipher
            Cipher cipher = Cipher.getInstance(algorithm);
            // A new Cipher is created for each call, so no cipher state carries over between
            // calls.
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // doFinal throws a GeneralSecurityException subtype when the input length or padding
            // does not match, for example with data made under another key; it is rewrapped below.
            sResult = new String(cipher.doFinal(datatextAsBytes), "UTF8");
        } catch (GeneralSecurityException ex) {
            throw new GeneralSecurityException(ex.getLocalizedMessage(), ex);
        } catch (UnsupportedEncodingException e) {
            throw new NullPointerException("Internal error: encoding '" + "UTF8" + "' not supported");
        }

        return sResult;
    }

    private String algorithmFor( CipherAlgorithm method ){
        String szAlgo = null;
        switch ( method ) {
            case EM_DES:
                szAlgo = "DES";
                break;

            default:
                throw new InvalidParameterException(
                        String.format("Internal error: encryption method '%s' not supported", method.toString()));
        }

        return szAlgo;
    }

}
