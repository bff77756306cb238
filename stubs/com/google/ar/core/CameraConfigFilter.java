// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt): which
// camera settings a session is asked for.
package com.google.ar.core;

import java.util.EnumSet;

public class CameraConfigFilter {

    private EnumSet<CameraConfig.DepthSensorUsage> depthSensorUsage = EnumSet.allOf(CameraConfig.DepthSensorUsage.class);

    public CameraConfigFilter(Session session) {
    }

    public EnumSet<CameraConfig.DepthSensorUsage> getDepthSensorUsage() {
        return depthSensorUsage;
    }

    public void setDepthSensorUsage(EnumSet<CameraConfig.DepthSensorUsage> usage) {
        depthSensorUsage = usage;
    }
}
