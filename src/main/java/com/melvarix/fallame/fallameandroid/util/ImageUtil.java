package com.melvarix.fallame.fallameandroid.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files for photos taken with the camera.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Creates an empty JPEG file in the app's external pictures folder, or in its cache when there
     * is no external storage; both are shared through the app's FileProvider.
     */
    public static File createTempFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null when external storage is not available.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // An existing folder is used as is. Only a failed creation throws.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The timestamp prefix and createTempFile's own random part keep the names apart.
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }
}
