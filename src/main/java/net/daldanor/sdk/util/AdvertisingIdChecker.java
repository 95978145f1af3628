package net.daldanor.sdk.util;

/**
 * Tells whether Google Play services' advertising-id client can be used in this app.
 */
public final class AdvertisingIdChecker {

    public static boolean isAvailable() {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
