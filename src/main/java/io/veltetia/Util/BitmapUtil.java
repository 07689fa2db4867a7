/*
 * Converts bitmaps to JPEG bytes and Base64 text and back: bitmapToString compresses at quality 80
 * and then encodes, while stringToBitmap decodes the text and hands the bytes to BitmapFactory.
 */
package io.veltetia.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * BitmapUtil is a class to help convert bitmap to string and vice versa.
 */
public class BitmapUtil {

    public static String bitmapToString(Bitmap image) {
        // A null bitmap gives an empty string rather than null.
        if (image == null) {
            return "";
        }
        byte[] bytes = convertBitmapToByte(image, 80);
        return bitmapByteArrayToString(bytes);
    }

    public static Bitmap stringToBitmap(String bitmapString) {
        if (bitmapString == null) {
            return null;
        }
        byte[] decodedByte = Base64.decode(bitmapString, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    public static String bitmapByteArrayToString(byte[] array) {
        return Base64.encodeToString(array, Base64.DEFAULT);
    }

    public static byte[] compress(Bitmap bitmap, int quality) {
        byte[] bytes = convertBitmapToByte(bitmap, 100);
        // A quality outside 1 to 99 keeps the quality 100 bytes, so quality 0 or 150 both give
        // full quality.
        if (quality > 0 && quality < 100){
            bytes = convertBitmapToByte(bitmap, quality);
            return bytes;
        }
        return bytes;
    }

    private static byte[] convertBitmapToByte(Bitmap bitmap, int quality) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // compress the bitmap as JPEG at the given quality
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

}
