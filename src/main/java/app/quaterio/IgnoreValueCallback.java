package app.quaterio;

import android.webkit.ValueCallback;

/**
 * A ValueCallback with no effect, for calls that require one.
 */
public final class IgnoreValueCallback implements ValueCallback<String> {
    // The received value is ignored.
    @Override
    public final void onReceiveValue(String value) {
    }
}
