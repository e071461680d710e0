package com.milerio.android.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import java.io.IOException;

/** Instance of {@link NfcTechnology} - see {@link NfcV}. */
public class NfcVTechnology implements NfcTechnology {

  /** Returns the name of this technology. */
  public static String getTechName() {
    return NfcV.class.getName();
  }

  /** The instance of 'android.nfc.tech.NfcV' used internally. */
  private NfcV nfcV;

  /** Encapsulates if the next transceive is addressed */
  private boolean addressed = false;

  /** Constructor */
  private NfcVTechnology(NfcV nfcV) {
    this.nfcV = nfcV;
  }

  /**
   * Returns a new instance of this class for the provided {@link Tag} or
   * {@link null} if {@link Tag} doesn't support this technology.
   */
  public static NfcVTechnology fromTag(Tag tag) {
    NfcV tech = NfcV.get(tag);
    return tech != null ? new NfcVTechnology(tech) : null;
  }

  @Override public String getName() {
    return getTechName();
  }

  @Override public Tag getTag() {
    return nfcV.getTag();
  }

  @Override public boolean isConnected() {
    return nfcV.isConnected();
  }

  @Override public void connect() throws IOException {
    nfcV.connect();
  }

  @Override public void close() throws IOException {
    nfcV.close();
  }

  /**
   * Specifies whether the next call to transceive will include the address
   * flag, and therefore will include the UID from this tag in the command
   * before transmitting.
   * 
   * @param state Set to true if the next call to transceive is a addressed
   *          command, false otherwise.
   */
  public void setAddressed(boolean state) {
    addressed = state;
  }

  /**
   * Uses {@code android.nfc.tech.NfcV} to send {@code command} to the tag. If
   * addressed, the UID of the tag is inserted after the first two bytes of
   * {@code command} and the address flag is set. If not addressed the
   * unchanged {@code command} is sent to the tag.
   * 
   * @param command byte[] to send
   * @return byte[] of response
   * @throws IOException if the command fails
   */
  public byte[] transceive(byte[] command) throws IOException {
    // The flag is not reset here, so every call stays addressed until setAddressed(false). The
    // command needs at least two bytes and the tag ID eight, or the array copies throw
    // IndexOutOfBoundsException.
    if (addressed) {
      NfcV nfcV = this.nfcV;
      byte[] id = nfcV.getTag().getId();

      // Example: command {0x00, 0x20, 0x05} becomes 11 bytes {0x20, 0x20, ID[0..7], 0x05} once the
      // flag below is set.
      byte[] uidCommand = new byte[command.length + 8];
      System.arraycopy(command, 0, uidCommand, 0, 2);
      System.arraycopy(id, 0, uidCommand, 2, 8);
      System.arraycopy(command, 2, uidCommand, 10, command.length - 2);
      /*
       * add the Address Flag to the command, otherwise not really addressed
       */
      uidCommand[0] = (byte) (uidCommand[0] | 0x20);

      return nfcV.transceive(uidCommand);
    } else {
      return nfcV.transceive(command);
    }
  }

  /**
   * Constructs a byte array from arguments.
   * 
   * @param address the block address
   * @param blocks the number of blocks, used for the extended command only
   * @param commandExtended whether to build the extended command
   * @param option whether to set the option flag
   */
  public byte[] buildCommand(int address, int blocks, boolean commandExtended,
      boolean option) {
    byte[] buffer;

    /* construct the byte array */
    if (commandExtended == true) {
      // The address keeps only its low eight bits, so 300 becomes 44. The block count is sent
      // minus one, so 4 blocks gives 0x03 and 0 wraps to 0xFF.
      buffer = new byte[] { 0x00, 0x23, (byte) address, (byte) (blocks - 0x01) };
    } else {
      buffer = new byte[] { 0x00, 0x20, (byte) address, };
    }

    if (option) {
      // Sets bit 0x40 of the first byte. Addressed transceive later adds 0x20, so both bits can
      // end up set.
      buffer[0] |= 0x40;
    }

    return buffer;
  }
}
