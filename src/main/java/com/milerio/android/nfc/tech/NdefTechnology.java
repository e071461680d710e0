package com.milerio.android.nfc.tech;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import java.io.IOException;

/** Instance of {@link NfcTechnology} - see {@link Ndef}. */
public class NdefTechnology implements NfcTechnology {

  /** Returns the name of this technology. */
  public static String getTechName() {
    return Ndef.class.getName();
  }

  /** The instance of 'android.nfc.tech.Ndef' used internally. */
  private Ndef ndef;

  /** Constructor */
  private NdefTechnology(Ndef ndef, Parcelable[] messages) {
    this.ndef = ndef;
    // Null messages are accepted and skipped. Each entry is cast to NdefMessage, so any other
    // Parcelable type throws ClassCastException here.
    if (messages != null) {
      // the converted messages are not kept
      NdefMessage[] ndefMessages = new NdefMessage[messages.length];
      for (int i = 0; i < messages.length; i++) {
        ndefMessages[i] = (NdefMessage) messages[i];
      }
    }
  }

  /**
   * Returns a new instance of this class for the provided {@link Tag} or
   * {@link null} if {@link Tag} doesn't support this technology.
   */
  public static NdefTechnology fromTag(Tag tag, Parcelable[] messages) {
    // Ndef.get returns null for tags without NDEF data. The messages array is used only by the
    // constructor.
    Ndef ndef = Ndef.get(tag);
    return ndef != null ? new NdefTechnology(ndef, messages) : null;
  }

  @Override public String getName() {
    return getTechName();
  }

  @Override public Tag getTag() {
    return ndef.getTag();
  }

  @Override public boolean isConnected() {
    return ndef.isConnected();
  }

  @Override public void connect() throws IOException {
    ndef.connect();
  }

  @Override public void close() throws IOException {
    ndef.close();
  }
}
