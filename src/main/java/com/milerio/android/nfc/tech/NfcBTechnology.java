package com.milerio.android.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcB;

import java.io.IOException;

/** Instance of {@link NfcTechnology} - see {@link NfcB}. */
public class NfcBTechnology implements NfcTechnology {

  /** Returns the name of this technology. */
  public static String getTechName() {
    // Returns the full class name, the same string Tag.getTechList() lists for this technology.
    return NfcB.class.getName();
  }

  // Allocates an unused one-byte buffer.
  static {
    (new byte[1])[0] = 0;
  }

  /** The instance of 'android.nfc.tech.NfcB' used internally. */
  private NfcB nfcB;

  /** Constructor */
  private NfcBTechnology(NfcB nfcB) {
    this.nfcB = nfcB;
  }

  /**
   * Returns a new instance of this class for the provided {@link Tag} or
   * {@link null} if {@link Tag} doesn't support this technology.
   */
  public static NfcBTechnology fromTag(Tag tag) {
    // NfcB.get gives null when the tag lacks this technology, and this method then returns null
    // instead of a wrapper.
    NfcB tech = NfcB.get(tag);
    return tech != null ? new NfcBTechnology(tech) : null;
  }

  @Override public String getName() {
    return getTechName();
  }

  @Override public Tag getTag() {
    return nfcB.getTag();
  }

  @Override public boolean isConnected() {
    return nfcB.isConnected();
  }

  @Override public void connect() throws IOException {
    nfcB.connect();
  }

  @Override public void close() throws IOException {
    nfcB.close();
  }
}
