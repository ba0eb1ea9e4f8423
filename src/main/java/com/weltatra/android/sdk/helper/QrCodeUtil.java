/*
 * Renders a string as a QR code bitmap with ZXing: it encodes the string at the requested size
 * with UTF-8, then copies each module of the matrix into an opaque black or white ARGB pixel.
 */
package com.weltatra.android.sdk.helper;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {

    /**
     * 获取二维码图片
     *
     * @param qrCodeStr 需要生成二维码的字符串
     */
    public static Bitmap createQrBitmap(String qrCodeStr, int widthPix, int heightPix) {
        BitMatrix matrix;
        Bitmap bitmap = null;
        try {
            // Null or empty input returns null, and so does an encoding failure, so callers must
            // check for null.
            if (qrCodeStr == null || "".equals(qrCodeStr) || qrCodeStr.length() < 1) {
                return null;
            }
            // 生成二维矩阵
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            matrix = writer.encode(qrCodeStr, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // 生成二维码图片
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride widthPix matches that row-major layout.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
