// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt).
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends UnavailableException {
    public UnavailableDeviceNotCompatibleException(String message) {
        super(message);
    }
}
