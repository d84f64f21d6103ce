/*
 * Requests a score for one unit's audio and turns the server reply into a single showScore call on
 * the RecordListener. The constructor builds and starts a NetworkTask with this object as its
 * ScoreCallback and keeps the task's nonce in result. onScoreResult parses the JSON array reply
 * and accepts it only when it carries funcId 21 and that nonce. It maps each failure to a negative
 * code, and onNetworkError reports code 101.
 */
package com.cysaren.xxword.utilitis;

import android.text.TextUtils;

import app.util.MiscHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class RevealInfo implements ScoreCallback {

    /**
     * Nonce of the request sent by the constructor, compared with the fourth reply element so that
     * replies to other requests are dropped.
     */
    public final String result;
    public final RecordListener callback;

    public RevealInfo(String unitName, String keyCode, String moduleName, int unitId, RecordListener listener) {
        this.callback = listener;

        NetworkTask networkTask = new NetworkTask(this);
        // funcid 21 must match the funcId checked in onScoreResult.
        HashMap paramsMap = MiscHelper.mapOfPairs("funcid", String.valueOf(21), "unitid", String.valueOf(unitId));
        paramsMap.put("format", "pcm");
        networkTask.buildRequest(paramsMap);
        networkTask.taskType = 3;
        networkTask.url = "https://app.example/v3/Ufiles/audioscore";
        networkTask.setParams("AudioScore", keyCode, unitName, moduleName);
        String[] noArgs = new String[0];
        // Runs on NetworkTask's shared cached executor with empty varargs, and the nonce is read
        // right after the task starts.
        networkTask.executeOnExecutor(NetworkTask.cachedExecutor, noArgs);
        this.result = networkTask.nonce;
    }

    @Override
    public final void onScoreResult(ResponseModels.ResponseData response) {
        JSONArray array;
        if (!TextUtils.isEmpty(response.body)) {
            try {
                array = new JSONArray(response.body);
            } catch (JSONException e) {
                this.callback.showScore(-2, "", 0, "-2：打分出现错误。", "-1");
                return;
            }

            // Reply layout is [status, token, funcId, nonce, [score, message, level, detail]];
            // missing elements fall back to the opt defaults, so a missing status counts as -1 and
            // gives code -3.
            int status = array.optInt(0, -1);
            String token = array.optString(1, "");
            if (status != 0) {
                this.callback.showScore(-3, "", 0, "-3：打分出现错误。", "-1");
            } else {
                int funcId = array.optInt(2, 0);
                String nonce = array.optString(3, "");
                // filePath must not be null here, and it is filled from the token even when the
                // reply is dropped afterwards.
                if (response.filePath.isEmpty()) {
                    response.filePath = token;
                }

                // Only the reply to this request is handled
                if (funcId == 21 && nonce.equals(this.result)) {
                    JSONArray scoreInfo = array.optJSONArray(4);
                    if (scoreInfo == null) {
                        this.callback.showScore(-4, "", 0, "-4：打分出现错误。", "-1");
                        return;
                    }

                    String score = scoreInfo.optString(0, "-1.0");
                    String message = scoreInfo.optString(1, "加油哦～");
                    int level = scoreInfo.optInt(2, 0);
                    String detail = scoreInfo.optString(3, "").trim();
                    String detailOrDefault;
                    if (TextUtils.isEmpty(detail)) {
                        // A blank or whitespace-only detail becomes "-1", the same detail passed
                        // on every error path.
                        detailOrDefault = "-1";
                    } else {
                        detailOrDefault = detail;
                    }

                    // For example, a score array of ["-1.0"] gives code -5, while ["87.5", msg, 3]
                    // gives showScore(0, "87.5", 3, msg, "-1").
                    if (score.equals("-1.0")) {
                        this.callback.showScore(-5, "", 0, "-5：打分失败，请重试。", detailOrDefault);
                        return;
                    }

                    this.callback.showScore(0, score, level, message, detailOrDefault);
                    return;
                }

            }
        } else {
            this.callback.showScore(-1, "", 0, "-1：打分出现错误。", "-1");
        }
    }

    @Override
    public final void onNetworkError() {
        this.callback.showScore(101, "", 0, "101：网络连接中断。", "-1");
    }
}
