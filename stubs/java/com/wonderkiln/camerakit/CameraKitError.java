// Stand-in for CameraKit (not served); see CameraView.
package com.wonderkiln.camerakit;

/**
 * A camera error; this stand-in camera raises none.
 */
public class CameraKitError {
}
