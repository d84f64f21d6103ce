// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package com.alipay.apmobilesecuritysdk.face;

/**
 * The two device-id settings of the security SDK that its id lookups read first.
 */
public final class APSecuritySdkAccess {
    private APSecuritySdkAccess() {
    }

    // The SDK reads no ids while the app runs in the background; it is only asked from the app's
    // own screens here, so it never is.
    public static boolean isBackgroundRunning(APSecuritySdk sdk) {
        return false;
    }

    // An android id the host app handed to the SDK; this app hands none, so the lookup goes on to
    // the cache and the system settings.
    public static String getAndroidId(APSecuritySdk sdk) {
        return null;
    }
}
