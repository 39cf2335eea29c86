// Stand-in for CameraKit (not served); see CameraView.
package com.wonderkiln.camerakit;

/**
 * A camera event; this stand-in camera raises none.
 */
public class CameraKitEvent {
}
