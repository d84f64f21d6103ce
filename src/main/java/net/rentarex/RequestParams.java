/*
 * Plain mutable holder of request parameters; every field is public and none is set or checked
 * here.
 */
package net.rentarex;

import java.util.Map;

public final class RequestParams {

    public String appId;
    public String channel;
    public String nonce;
    public String version;
    public String token;
    public String sign;
    public Map extras;

}
