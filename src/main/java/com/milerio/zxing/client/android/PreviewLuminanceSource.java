package com.milerio.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * Luminance source able to render its data as a greyscale bitmap. PlanarYUVLuminanceSource is
 * final and keeps its fields private, so it is used as a delegate and the fields are kept here.
 */
public class PreviewLuminanceSource extends LuminanceSource {

  private final PlanarYUVLuminanceSource source;
  private final byte[] yuvData;
  private final int dataWidth;
  private final int left;
  private final int top;

  public PreviewLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width,
      int height, boolean reverseHoriz) {
    super(width, height);
    this.source = new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, reverseHoriz);
    this.yuvData = yuvData;
    this.dataWidth = dataWidth;
    this.left = left;
    this.top = top;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    return source.getRow(y, row);
  }

  @Override
  public byte[] getMatrix() {
    return source.getMatrix();
  }

  public Bitmap toBitmap()
  {
     // Width and height come from the accessors; dataWidth is used as the row stride of the full
     // buffer and left, top as the crop offsets.
     int width = getWidth();
     int height = getHeight();
     int pixels[] = new int[width * height];
     byte[] yuv = yuvData;
     // Start of the crop: row top times stride dataWidth plus column left. For example top=2,
     // dataWidth=640, left=10 gives 1290.
     int inputOffset = top * dataWidth + left;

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
        inputOffset += dataWidth;
     }

     Bitmap bitmap = Bitmap.createBitmap(width, height,
                                         Bitmap.Config.ARGB_8888);
     bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
     return bitmap;
  }  
}
