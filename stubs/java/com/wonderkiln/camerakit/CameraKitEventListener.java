// Stand-in for CameraKit (not served); see CameraView.
package com.wonderkiln.camerakit;

/**
 * Told what the camera produces.
 */
public interface CameraKitEventListener {

    void onEvent(CameraKitEvent event);

    void onError(CameraKitError error);

    void onImage(CameraKitImage image);

    void onVideo(CameraKitVideo video);
}
