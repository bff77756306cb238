/*
 * Returns the device model string reported by the Android build properties.
 */
package com.talratro.appbase;

public final class DeviceInfo {
    public static String getDeviceModelName() {
        return android.os.Build.MODEL;
    }
}
