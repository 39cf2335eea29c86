// Stand-in for CameraKit (not served); see CameraView.
package com.wonderkiln.camerakit;

/**
 * A recorded video; this stand-in camera records none.
 */
public class CameraKitVideo {
}
