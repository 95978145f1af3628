package com.google.android.gms.common;

/**
 * Stand-in for Google Play services on the device: thrown where the services are missing.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
