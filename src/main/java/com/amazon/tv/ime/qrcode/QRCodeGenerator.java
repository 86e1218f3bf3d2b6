package com.amazon.tv.ime.qrcode;

import android.graphics.Bitmap;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Renders text as a QR code bitmap for the keyboard.
 */
public final class QRCodeGenerator {

    public static final String TAG = Utils.getSafeTag(QRCodeGenerator.class.getSimpleName());

    /**
     * Generates a QR Code given an input string and color values to have it be used on the keyboard
     * for filling out a challenge code.
     *
     * @param inputValue Value that will be input into QR code
     * @param size size of QR Code (must be square)
     * @param qrCodeBackgroundColor (int) color used for the set modules of the QR Code
     * @param qrCodeForegroundColor (int) color used for the unset modules of the QR Code
     * @return Bitmap representing QR Code or null if failed
     */
    public static Bitmap generateQrCodeBitMap(
            final String inputValue,
            final int size,
            final int qrCodeBackgroundColor,
            final int qrCodeForegroundColor) {

        try {
            Log.i(TAG, "Generating QR Code Bitmap");

            // set border 0
            final Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
            // Margin 0 drops the quiet zone. QRCodeWriter still centers the code, with leftover
            // pixels as padding: a 21-module code at size 200 gets 9 px per module, 189 px of code
            // and 5 px left, 6 px right.
            hintMap.put(EncodeHintType.MARGIN, 0);

            // create qr code bitmap
            final BitMatrix bitMatrix = new QRCodeWriter().encode(inputValue, BarcodeFormat.QR_CODE, size, size, hintMap);
            // The matrix can be wider than size when size is below the code's module count, so the
            // real dimensions are read back.
            final int bitMatrixWidth = bitMatrix.getWidth();
            final int bitMatrixHeight = bitMatrix.getHeight();
            // RGB_565 has no alpha and keeps 5/6/5 bits per channel, so the given colors are
            // approximated.
            final Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.RGB_565);

            // color bitmap
            for (int x = 0; x < bitMatrixWidth; x++) {
                // One setPixel per pixel: size 300 means 90,000 calls.
                for (int y = 0; y < bitMatrixHeight; y++) {
                    final boolean bitMatrixSpot = bitMatrix.get(x, y);
                    bitmap.setPixel(x, y, (bitMatrixSpot) ? qrCodeBackgroundColor : qrCodeForegroundColor);
                }
            }

            Log.i(TAG, "Creating Keyboard QR Code Success");
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.e(TAG, "Creating Keyboard QR Code Failed", e);
            return null;
        }
    }

}
