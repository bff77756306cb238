// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt).
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
