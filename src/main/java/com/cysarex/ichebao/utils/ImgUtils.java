/*
 * Puts a bitmap where the device gallery lists it: one static call writes the file, then asks the
 * media scanner to index it.
 */
package com.cysarex.ichebao.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtils {

    /**
     * Saves the bitmap as a JPEG in the public Pictures folder and tells the media scanner, so the
     * gallery shows it. Needs the storage permission; false when the file cannot be written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the folder is absent. It can fail, for example when external
        // storage is missing or read-only, and then nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The name is the current time in milliseconds, so saves at least a millisecond apart get
        // different files. Two saves in the same millisecond write to the same file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality. compress reports an encoding failure by
            // returning false, not by throwing.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return false;
            }
            fos.flush();
        } catch (IOException e) {
            return false;
        } finally {
            // fos stays null when the constructor threw, so close is only tried on a stream that
            // was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The broadcast comes after the stream is closed, so the scanner reads the complete file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
