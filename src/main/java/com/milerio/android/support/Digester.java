/*
 * Hashes the UTF-8 bytes of a string with SHA-256 and returns the digest Base64-encoded; create is
 * the only way to obtain an instance.
 */
package com.milerio.android.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digester {

	/** Wrapped digest algorithm */
	private final String algorithm;

	/** Wrapped digest encoding */
	private final String encoding;

	/** Private base constructor. */
	private Digester(String algo) {
		this.algorithm = algo;
		this.encoding = "UTF8";
	}

	/** Factory method creating a SHA-256 Digester. */
	public static Digester create(){
		Digester dgstr = new Digester( "SHA-256" );

		return dgstr;
	}

	public String hashToBase64(String input) throws NoSuchAlgorithmException {

		// A null input throws NullPointerException at getBytes. A new MessageDigest is fetched on
		// every call. The 32-byte digest encodes to 44 Base64 characters, and Base64.DEFAULT
		// appends a line terminator after them.
		try {
			// Get the input bytes
			byte[] bytes = input.getBytes(encoding);

			// Create an instance MessageDigest
			MessageDigest md = MessageDigest.getInstance( algorithm );

			// Get the digest
			byte[] digest = md.digest(bytes);

			// Base64 encode
			return Base64.encodeToString(digest, Base64.DEFAULT);

		} catch (UnsupportedEncodingException e) {
			throw new NullPointerException("Internal error: encoding '" + encoding + "' not supported");
		}
	}
}
