package com.garnovel.carrefourkuwait.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws barcodes with ZXing.
 */
public class GBarcodeUtils {

    /**
     * Encodes contents into a black-on-white bitmap of the given size in pixels, e.g. a CODE_128
     * of a card number. Throws WriterException when the contents cannot be encoded in the format.
     */
    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix result = new MultiFormatWriter().encode(contents, format, width, height);
        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
