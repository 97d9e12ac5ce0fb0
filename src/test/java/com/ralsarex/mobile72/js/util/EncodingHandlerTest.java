/*
 * Encodes a short text as a 500-pixel QR code bitmap with EncodingHandler. It copies the pixels
 * into an ARGB array and decodes them again with ZXing's QRCodeReader, expecting the same text and
 * the requested width.
 */
package com.ralsarex.mobile72.js.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralsarex.mobile72.js.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class EncodingHandlerTest {

    @Test
    public void qrCodeReadsBackAsItsText() throws Exception {
        Bitmap bitmap = EncodingHandler.createQRCode("83920175", 500);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels fills the array row by row with a stride of w, as RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // HybridBinarizer turns the luminance into black and white before the reader searches for
        // the code.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("83920175", new QRCodeReader().decode(image).getText());
        assertEquals(500, w);
    }
}
