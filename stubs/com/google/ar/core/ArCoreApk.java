// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt): the
// install check of the AR services app. It is installed when the device has the package; an
// install asked for and still missing on the next check counts as declined.
package com.google.ar.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;

public final class ArCoreApk {

    public enum InstallStatus { INSTALLED, INSTALL_REQUESTED }

    static final String PACKAGE = "com.google.ar.core";
    private static final ArCoreApk instance = new ArCoreApk();

    public static ArCoreApk getInstance() {
        return instance;
    }

    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall)
            throws UnavailableUserDeclinedInstallationException {
        try {
            activity.getPackageManager().getPackageInfo(PACKAGE, 0);
            return InstallStatus.INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            if (userRequestedInstall) return InstallStatus.INSTALL_REQUESTED;
            throw new UnavailableUserDeclinedInstallationException("The AR services were not installed");
        }
    }
}
