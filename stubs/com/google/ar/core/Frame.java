// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt): a
// camera frame; with no camera it never tracks.
package com.google.ar.core;

public class Frame {

    private final Camera camera = new Camera();
    private final LightEstimate lightEstimate = new LightEstimate();

    public Camera getCamera() {
        return camera;
    }

    public LightEstimate getLightEstimate() {
        return lightEstimate;
    }

    public static class Camera {
        public TrackingState getTrackingState() {
            return TrackingState.PAUSED;
        }

        public void getProjectionMatrix(float[] matrix, int offset, float near, float far) {
            android.opengl.Matrix.perspectiveM(matrix, offset, 60f, 1f, near, far);
        }

        public void getViewMatrix(float[] matrix, int offset) {
            android.opengl.Matrix.setIdentityM(matrix, offset);
        }
    }

    public static class LightEstimate {
        public void getColorCorrection(float[] correction, int offset) {
            for (int i = 0; i < 4; i++) correction[offset + i] = 1f;
        }
    }
}
