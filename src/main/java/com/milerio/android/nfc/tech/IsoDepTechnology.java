package com.milerio.android.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

/** Instance of {@link NfcTechnology} - see {@link IsoDep}. */
public class IsoDepTechnology implements NfcTechnology {

  /** Returns the name of this technology. */
  public static String getTechName() {
    // Returns the fully qualified class name, the same form as the entries of Tag.getTechList(),
    // so it can be compared with them.
    return IsoDep.class.getName();
  }

  // Allocates an unused one-byte buffer.
  static {
    (new byte[1])[0] = 0;
  }

  /** The instance of 'android.nfc.tech.IsoDep' used internally. */
  private IsoDep isoDep;

  /** Constructor */
  private IsoDepTechnology(IsoDep isoDep) {
    this.isoDep = isoDep;
  }

  /**
   * Returns a new instance of this class for the provided {@link Tag} or
   * {@link null} if {@link Tag} doesn't support this technology.
   */
  public static IsoDepTechnology fromTag(Tag tag) {
    // IsoDep.get returns null when the tag lacks ISO-DEP, so callers must check the result for
    // null.
    IsoDep isoDep = IsoDep.get(tag);
    return isoDep != null ? new IsoDepTechnology(isoDep) : null;
  }

  @Override public String getName() {
    return getTechName();
  }

  @Override public Tag getTag() {
    return isoDep.getTag();
  }

  @Override public boolean isConnected() {
    return isoDep.isConnected();
  }

  @Override public void connect() throws IOException {
    isoDep.connect();
  }

  @Override public void close() throws IOException {
    isoDep.close();
  }
}
