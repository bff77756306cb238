// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt): why
// AR cannot run on this device.
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException(String message) {
        super(message);
    }
}
