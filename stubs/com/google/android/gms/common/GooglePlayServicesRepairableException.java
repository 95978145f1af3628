package com.google.android.gms.common;

/**
 * Stand-in for Google Play services on the device: thrown where the services need an update the
 * user can make.
 */
public final class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
