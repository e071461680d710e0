package com.milerio.zxing.client.android;

import android.graphics.Bitmap;

import c.b.b.l;

/**
 * Luminance source able to render its data as a greyscale bitmap.
 */
public class PreviewLuminanceSource extends l {

  public PreviewLuminanceSource(byte[] yuvData, int left, int top, int width, int height, int dataWidth,
      int dataHeight, boolean reverseHoriz) {
    super(yuvData, left, top, width, height, dataWidth, dataHeight, reverseHoriz);
  }

  public Bitmap toBitmap()
  {
     // Width and height come from the accessors; d is used as the row stride of the full buffer
     // and f, g as the crop offsets.
     int width = e();
     int height = a();
     int pixels[] = new int[width * height];
     byte[] yuv = c_3;
     // Start of the crop: row g times stride d plus column f. For example g=2, d=640, f=10 gives
     // 1290.
     int inputOffset = g * d + f;

     // Copy Y channel:
     for (int y = 0; y < height; y++) {
        int outputOffset = y * width;

        for (int x = 0; x < width; x++) {
           // The mask turns the signed byte into 0..255.
           int grey = yuv[inputOffset + x] & 0xff;
           // Multiplying by 0x010101 copies the grey level into red, green and blue; for example
           // grey 0x80 gives 0xff808080.
           pixels[outputOffset + x] = (0xff000000 | (((grey * 0x00010101)))); 
        }

        // Moves to the next row by the full buffer stride, not the crop width.
        inputOffset += d;
     }

     Bitmap bitmap = Bitmap.createBitmap(width, height,
                                         Bitmap.Config.ARGB_8888);
     bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
     return bitmap;
  }  
}
