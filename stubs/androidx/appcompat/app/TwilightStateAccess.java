// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.app;

/**
 * The cached day/night state of appcompat's TwilightManager: whether it is night and the times
 * the state was computed for.
 */
public final class TwilightStateAccess {
    public boolean isNight;
    public long yesterdaySunset;
    public long todaySunrise;
    public long todaySunset;
    public long tomorrowSunrise;
    public long nextUpdate;
}
