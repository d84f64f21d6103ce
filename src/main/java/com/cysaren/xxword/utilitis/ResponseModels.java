package com.cysaren.xxword.utilitis;

/**
 * Replies of the app's server as NetworkTask hands them to a ScoreCallback.
 */
public final class ResponseModels {

    public static final class ResponseData {
        /** The reply text; unset when the request failed. */
        public String body;
        /**
         * The saved file of a download, or the error message of a failed request; empty for a
         * plain reply, where BaseActivity fills in the reply's message.
         */
        public String filePath = "";
    }
}
