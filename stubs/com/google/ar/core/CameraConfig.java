// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt): a
// camera setting a session may use.
package com.google.ar.core;

public class CameraConfig {
    public enum DepthSensorUsage { REQUIRE_AND_USE, DO_NOT_USE }
}
