package com.milerio.android.nfc.tech;

import android.nfc.tech.TagTechnology;

import java.io.IOException;

/** A shared interface for all technology specific classes. */
public interface NfcTechnology extends TagTechnology {

  /** Returns the name of this technology. */
  String getName();

  /** Declared by the platform's TagTechnology (hidden there); reconnects by closing and connecting. */
  default void reconnect() throws IOException {
    close();
    connect();
  }

  // Instances of this type can be obtained by the concrete implementations
  // 'IsoDepTechnology', 'NdefTechnology', ..., 'NfcVTechnology' using a
  // static method
  // 'fromTag(Tag tag)', which works similar to
  // 'android.nfc.tech.IsoDep.get(Tag tag)' and returns an object of
  // appropriate type for the technology of the provided tag.
}
