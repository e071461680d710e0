/*
 * Stand-in for com.google.zxing.client.android.DecodeFormatManager of the Android barcode-scanner
 * client: the public sets of product, 1D and QR formats.
 */
package com.google.zxing.client.android;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

public final class DecodeFormatManager {

  public static final Set<BarcodeFormat> productFormats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
      BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
  public static final Set<BarcodeFormat> oneDFormats = EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
      BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
  public static final Set<BarcodeFormat> qrFormats = EnumSet.of(BarcodeFormat.QR_CODE);

  static {
    oneDFormats.addAll(productFormats);
  }

  private DecodeFormatManager() {
  }
}
