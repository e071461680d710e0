package com.milerio.android.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcA;

import java.io.IOException;

/** Instance of {@link NfcTechnology} - see {@link NfcA}. */
public class NfcATechnology implements NfcTechnology {

  /** Returns the name of this technology. */
  public static String getTechName() {
    // Matches the form used in Tag.getTechList(), for example when testing which technologies a
    // tag offers.
    return NfcA.class.getName();
  }

  /** The instance of 'android.nfc.tech.NfcA' used internally. */
  private NfcA nfcA;

  /** Constructor */
  private NfcATechnology(NfcA nfcA) {
    this.nfcA = nfcA;
  }

  /**
   * Returns a new instance of this class for the provided {@link Tag} or
   * {@link null} if {@link Tag} doesn't support this technology.
   */
  public static NfcATechnology fromTag(Tag tag) {
    // The result is null for tags that do not support NfcA, so fromTag returns null as well.
    NfcA tech = NfcA.get(tag);
    return tech != null ? new NfcATechnology(tech) : null;
  }

  @Override public String getName() {
    return getTechName();
  }

  @Override public Tag getTag() {
    return nfcA.getTag();
  }

  @Override public boolean isConnected() {
    return nfcA.isConnected();
  }

  @Override public void connect() throws IOException {
    nfcA.connect();
  }

  @Override public void close() throws IOException {
    nfcA.close();
  }
}
