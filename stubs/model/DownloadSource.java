// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package model;

/**
 * Where the local pay page package is downloaded from, and the SHA-256 of the zip it must match.
 */
public final class DownloadSource {
    public String url;
    public String sha256;
}
