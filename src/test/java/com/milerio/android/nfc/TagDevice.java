/*
 * Simulates a tag by implementing the tag service interface that the framework's Tag calls; tag()
 * and discovered() wrap it the way the platform delivers a discovered tag. connect succeeds only
 * for the one technology given, presence and freshness checks always pass, and transceive decodes
 * an NFC-V read request into the blocks it names. The nested shadow sends BasicTagTechnology's
 * connect, close and isConnected to their real bodies, which in turn call this device.
 */
package com.milerio.android.nfc;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Stands in for a tag held to the reader: the framework's Tag sends it the reader's connect,
 * presence and transceive calls. An NFC-V tag answers "read single block" (0x20) and "read
 * multiple blocks" (0x23) from its blocks, addressed or not, with a security status byte per block
 * when the option flag is set. Tests that read data through the tag's technologies use
 * {@link TechnologyShadow}, so that connect, close and presence reach this device as on a phone.
 */
public class TagDevice extends INfcTag.Default {

	private final byte[] id;
	private final int tech;
	private final byte[][] blocks;

	public TagDevice(byte[] id, int tech, byte[]... blocks) {
		this.id = id;
		this.tech = tech;
		this.blocks = blocks;
	}

	/** The framework's Tag for this device, as the NFC service hands it out. */
	public Tag tag() {
		// The tag lists exactly one technology, with an empty extras bundle, and this device is
		// the service object that the Tag calls back.
		return new Tag(id, new int[] { tech }, new Bundle[] { new Bundle() }, 1, 0, this);
	}

	/** The intent that foreground dispatch delivers for this tag. */
	public Intent discovered() {
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag())
				.putExtra(NfcAdapter.EXTRA_ID, id);
	}

	@Override
	public int connect(int handle, int technology) {
		// Returns 0 for the one technology given and -1 for any other, so a reader that tries a
		// technology the tag lacks gets a failed connect.
		return technology == tech ? 0 : -1;
	}

	@Override
	public boolean isPresent(int handle) {
		return true;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	@Override
	public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
		// Any technology other than NFC-V gets a failure result with no data.
		if (tech != TagTechnology.NFC_V) {
			return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
		}
		// Bit 0x40 of the flags byte asks for an extra status byte in front of each block.
		boolean option = (data[0] & 0x40) != 0;
		int p = (data[0] & 0x20) != 0 ? 10 : 2; // an addressed request carries the UID after the command
		// The command sits at data[1], and the first block number comes right after it, or 8 bytes
		// later in an addressed request (index 10 instead of 2).
		int first = data[p] & 0xff;
		// For 0x23 the next byte holds the block count minus one. For example, first 0 with a
		// following byte of 1 reads blocks 0 and 1. Any other command reads a single block.
		int count = data[1] == 0x23 ? (data[p + 1] & 0xff) + 1 : 1;
		// The answer starts with one zero flags byte, and each block's bytes are appended after
		// it. With the option set and blocks 0 and 1 requested, the answer is {0, 0,0,1,2,3,
		// 0,4,5,6,7}.
		byte[] answer = new byte[] { 0 };
		// Block numbers past the last block are skipped, so a request beyond the tag gets a
		// shorter answer, not a failure.
		for (int b = first; b < first + count && b < blocks.length; b++) {
			if (option) {
				// Arrays.copyOf pads with zero, so the status byte added here is always 0.
				answer = Arrays.copyOf(answer, answer.length + 1);
			}
			int at = answer.length;
			answer = Arrays.copyOf(answer, at + blocks[b].length);
			System.arraycopy(blocks[b], 0, answer, at, blocks[b].length);
		}
		return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
	}

	/** Lets the framework's tag technologies call the tag's service, in place of Robolectric's always-connected shadow. */
	@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
	public static class TechnologyShadow {

		/**
		 * The framework technology object that this shadow stands in for. The reflector below acts
		 * on it.
		 */
		@RealObject
		private Object technology;

		@Implementation
		protected void connect() throws java.io.IOException {
			// The @Direct call runs the real connect body instead of this shadow, so the request
			// reaches the tag's service and this device's connect.
			Reflector.reflector(Technology.class, technology).connect();
		}

		@Implementation
		protected void close() throws java.io.IOException {
			Reflector.reflector(Technology.class, technology).close();
		}

		@Implementation
		protected boolean isConnected() {
			return Reflector.reflector(Technology.class, technology).isConnected();
		}
	}

	@ForType(className = "android.nfc.tech.BasicTagTechnology")
	interface Technology {

		@Direct
		void connect() throws java.io.IOException;

		@Direct
		void close() throws java.io.IOException;

		@Direct
		boolean isConnected();
	}
}
