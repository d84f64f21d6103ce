// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package config;

import android.content.Context;

/**
 * Configuration of the pay SDK code: the app keys AppConfig fills in, and the state of the local
 * pay page download (where it is downloaded to and unpacked, and whether a download runs).
 */
public final class ConfigState {
    public String appId;
    public String appKey;
    public String appSecret;
    public String sign;
    public String version;
    public String channel;
    public String url;
    public boolean debug;

    public Context context;
    // The folder the zip is downloaded to and unpacked in.
    public String downloadDir;
    // The folder the unpacked pages are moved to once their SHA-256 matches.
    public String localDir;
    public boolean downloading;
}
