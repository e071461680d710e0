package com.milerio.android.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcF;

import java.io.IOException;

/** Instance of {@link NfcTechnology} - see {@link NfcF}. */
public class NfcFTechnology implements NfcTechnology {

  /** Returns the name of this technology. */
  public static String getTechName() {
    // Returns the full class name, the same string Tag.getTechList() lists for this technology.
    return NfcF.class.getName();
  }

  // Allocates an unused one-byte buffer.
  static {
    (new byte[1])[0] = 0;
  }

  /** The instance of 'android.nfc.tech.NfcF' used internally. */
  private NfcF nfcF;

  /** Constructor */
  private NfcFTechnology(NfcF nfcF) {
    this.nfcF = nfcF;
  }

  /**
   * Returns a new instance of this class for the provided {@link Tag} or
   * {@link null} if {@link Tag} doesn't support this technology.
   */
  public static NfcFTechnology fromTag(Tag tag) {
    // NfcF.get gives null when the tag lacks this technology, and this method then returns null
    // instead of a wrapper.
    NfcF tech = NfcF.get(tag);
    return tech != null ? new NfcFTechnology(tech) : null;
  }

  @Override public String getName() {
    return getTechName();
  }

  @Override public Tag getTag() {
    return nfcF.getTag();
  }

  @Override public boolean isConnected() {
    return nfcF.isConnected();
  }

  @Override public void connect() throws IOException {
    nfcF.connect();
  }

  @Override public void close() throws IOException {
    nfcF.close();
  }
}
