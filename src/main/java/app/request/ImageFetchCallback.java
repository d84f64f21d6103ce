package app.request;

import app.util.MiscHelper;

import com.cysaren.xxword.utilitis.HttpResultListener;
import com.cysaren.xxword.utilitis.HttpRequestTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字翻译请求：用账号的密钥和区域把一段文字交给微软翻译，direction 为 0 时汉译英，否则英译汉，
 * 结果交给 callback。
 */
public final class ImageFetchCallback {

    public ImageFetchCallback(String subscriptionKey, String subscriptionRegion, int direction, String text, HttpResultListener callback) {
        String url = direction == 0 ? "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0&from=zh-Hans&to=en" : "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0&from=en&to=zh-Hans";
        HashMap headers = MiscHelper.mapOfPairs("Content-Type", "application/json", "Ocp-Apim-Subscription-Key", subscriptionKey);
        headers.put("Ocp-Apim-Subscription-Region", subscriptionRegion);
        JSONArray body = new JSONArray();
        JSONObject item = new JSONObject();
        try {
            item.put("Text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.put(item);
        new HttpRequestTask(url, headers, body.toString(), callback).execute(new String[0]);
    }
}
