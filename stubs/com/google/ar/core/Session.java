// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt): an
// AR session opens only on a device with an AR camera, and this stand-in has no camera frames to
// give, so its camera never tracks.
package com.google.ar.core;

import android.content.Context;
import android.content.pm.PackageManager;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import java.util.Collections;
import java.util.List;

public class Session {

    private final Frame frame = new Frame();
    private Config config;
    private CameraConfig cameraConfig;
    private boolean resumed;

    public Session(Context context) throws UnavailableDeviceNotCompatibleException {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AR)) {
            throw new UnavailableDeviceNotCompatibleException("The device has no AR camera");
        }
    }

    public void configure(Config config) {
        this.config = config;
    }

    public List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
        return Collections.emptyList();
    }

    public void setCameraConfig(CameraConfig config) {
        cameraConfig = config;
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void close() {
        resumed = false;
    }

    public void setDisplayGeometry(int rotation, int width, int height) {
    }

    public void setCameraTextureName(int textureId) {
    }

    public Frame update() {
        if (!resumed) throw new IllegalStateException("The session is paused");
        return frame;
    }
}
