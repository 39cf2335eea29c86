// Stand-in for CameraKit (not served); the camera is a device, so this is a plain stand-in view:
// it shows which camera faces the user, and a capture delivers a solid picture of that camera's
// colour (dark blue for the back camera, dark red for the front one).
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview. captureImage delivers onImage to the listeners on the main thread.
 */
public class CameraView extends FrameLayout {

    private static final int BACK_COLOR = Color.rgb(0x1A, 0x23, 0x7E);
    private static final int FRONT_COLOR = Color.rgb(0x8E, 0x24, 0x24);
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private final List<CameraKitEventListener> listeners = new ArrayList<>();
    private final TextView label;
    private boolean front = false;
    private boolean started = false;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updatePreview();
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        updatePreview();
    }

    public void stop() {
        started = false;
        updatePreview();
    }

    public void toggleFacing() {
        front = !front;
        updatePreview();
    }

    /**
     * Takes a picture the size of the preview; nothing is taken while the camera is stopped.
     */
    public void captureImage() {
        if (!started) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
        // A solid colour bitmap the size of the preview, unlike CameraKit, which delivers the
        // camera's JPEG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(front ? FRONT_COLOR : BACK_COLOR);
        CameraKitImage image = new CameraKitImage(bitmap);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CameraKitEventListener listener : new ArrayList<>(listeners)) {
                listener.onImage(image);
            }
        });
    }

    private void updatePreview() {
        setBackgroundColor(started ? (front ? FRONT_COLOR : BACK_COLOR) : Color.BLACK);
        label.setText(started ? (front ? "Front camera" : "Back camera") : "Camera off");
    }
}
