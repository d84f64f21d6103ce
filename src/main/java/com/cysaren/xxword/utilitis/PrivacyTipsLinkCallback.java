/*
 * Checks the reply in order: an empty body, a body that is not a JSON array, or a nonzero status
 * at index 0 each ends with a toast; otherwise index 2 must equal the type expected for mode and
 * index 4 must hold an array, whose first string is the page shown.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reply to a document link of the privacy dialog (mode 0 the license, 1 the policy, 2 the kids'
 * rules): the page the server returns opens in an AgreementDialog over the splash screen.
 */
public final class PrivacyTipsLinkCallback implements ScoreCallback {
    /**
     * Both tables are indexed by mode, so mode must be 0 to 2; for example, mode 1 expects type
     * 101 and opens kind 2.
     */
    private static final int[] TYPES = {102, 101, 108};
    private static final int[] KINDS = {1, 2, 0};
    public final LinkClickSpan span;
    public final int mode;

    public PrivacyTipsLinkCallback(LinkClickSpan span, int mode) {
        this.span = span;
        this.mode = mode;
    }

    @Override
    public void onScoreResult(ResponseModels.ResponseData data) {
        Context context = (Context) ((PrivacyTipsDialog) span.owner).host;
        if (TextUtils.isEmpty(data.body)) {
            Toast.makeText(context, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray arr;
        try {
            arr = new JSONArray(data.body);
        } catch (JSONException e) {
            Toast.makeText(context, "解析数据错误。", Toast.LENGTH_LONG).show();
            return;
        }
        // A missing status counts as a failure, and the toast then shows index 1 or an empty text.
        if (arr.optInt(0, -1) != 0) {
            Toast.makeText(context, arr.optString(1, ""), Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray page = arr.optJSONArray(4);
        if (arr.optInt(2, 0) == TYPES[mode] && page != null) {
            new AgreementDialog(KINDS[mode], context, page.optString(0, "")).show();
        }
    }

    @Override
    public void onNetworkError() {
    }
}
