/*
 * Receives the security SDK's init callback and writes its apdid token into slot 0 of a
 * caller-supplied array. It then opens a condition variable so that a waiting thread can read the
 * token.
 */
package device.token;

import android.os.ConditionVariable;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;

public final class TokenResultListener implements APSecuritySdk.InitResultListener {
    public final String[] tokenHolder;
    public final ConditionVariable condition;

    public TokenResultListener(String[] token, ConditionVariable condition) {
        this.tokenHolder = token;
        this.condition = condition;
    }

    @Override
    public final void onResult(APSecuritySdk.TokenResult result) {
        if (result != null) {
            String apdidToken = result.apdidToken;
            this.tokenHolder[0] = apdidToken;
        }
        // The condition opens even for a null result, so a waiter is always released, and slot 0
        // keeps its earlier value.
        this.condition.open();
    }
}
