package com.cysaren.xxword.utilitis;

/**
 * Replies of the translation and dictionary web requests that HttpRequestTask sends.
 */
public final class TranslateModels {

    public static final class HttpResult {
        public final int kind;
        /** The reply text (an error body for a failed status); unset when the request threw. */
        public String body;

        public HttpResult(int kind) {
            this.kind = kind;
        }
    }
}
