/*
 * Receives the outcome of an OAuth request: an error code and an auth code.
 */
package app.login;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

public interface OAuthResultCallback {
    void onResult(OAuthErrCode errCode, String authCode);
}
