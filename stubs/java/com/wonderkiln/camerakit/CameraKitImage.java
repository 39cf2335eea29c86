// Stand-in for CameraKit (not served); see CameraView.
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

/**
 * A captured picture.
 */
public class CameraKitImage {

    /**
     * CameraKit's image also gives JPEG bytes.
     */
    private final Bitmap bitmap;

    CameraKitImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
