// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt): a
// session's settings.
package com.google.ar.core;

public class Config {

    public enum PlaneFindingMode { DISABLED, HORIZONTAL }

    public enum UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }

    private PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;
    private UpdateMode updateMode = UpdateMode.BLOCKING;

    public Config(Session session) {
    }

    public Config setPlaneFindingMode(PlaneFindingMode mode) {
        planeFindingMode = mode;
        return this;
    }

    public Config setUpdateMode(UpdateMode mode) {
        updateMode = mode;
        return this;
    }
}
