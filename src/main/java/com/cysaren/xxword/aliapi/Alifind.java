/*
 * Activity that asks the user to authorise an Alipay account and then handles the server's answer
 * through the ScoreCallback methods. onCreate sets up the button, a tappable span that finishes
 * the screen, and a footer with the app name and logo. onScoreResult parses the response body as a
 * JSON array. It stops with a toast when the body is empty, does not parse or has a non-zero
 * status. Otherwise it branches on the reason code: one code starts a background task with an
 * order string, and another hands the payload to a dialog on the main screen and closes this one.
 */
package com.cysaren.xxword.aliapi;

import app.util.TaskRunnable;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.ScoreCallback;
import com.cysaren.xxword.wxapi.ActivityFinishSpan;

import app.login.PayBookSelectDialog;

import com.cysaren.xxword.utilitis.ResponseModels.ResponseData;

import org.json.JSONArray;
import org.json.JSONException;

public class Alifind extends AppCompatActivity implements ScoreCallback {

    /**
     * Bound to the main looper, so anything posted to it from a worker thread runs on the UI
     * thread; it is created in the constructor, before onCreate.
     */
    public final AliResultHandler mHandler;

    public Alifind(){
        super();
        mHandler = new AliResultHandler(this, Looper.getMainLooper());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alifind);

        Button btFind = (Button) findViewById(R.id.btFind);
        btFind.setText("支付宝帐号授权");

        btFind.setOnClickListener(new ClickListener(this,0));

        TextView tvPrivatePolicy = (TextView) findViewById(R.id.tvPrivatePolicy);
        tvPrivatePolicy.getPaint().setAntiAlias(true);
        SpannableString spanStr = new SpannableString("不同意跳转到支付宝授权（点此返回）");
        // Offsets 12 to 16 cover the four characters inside the full-width parentheses: index 11
        // is the opening bracket and index 16, the closing one, is excluded because the end is
        // exclusive. Only those four characters are italic and tappable.
        spanStr.setSpan(new StyleSpan(Typeface.ITALIC),12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ActivityFinishSpan(this,1),12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivatePolicy.setText(spanStr);
        // Without LinkMovementMethod the clickable span would not receive taps; the transparent
        // highlight below keeps the tapped span from being tinted.
        tvPrivatePolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivatePolicy.setHighlightColor(getResources().getColor(android.R.color.transparent));

        TextView tvBottom = (TextView) findViewById(R.id.tvBottom);
        tvBottom.setText(getString(R.string.app_name));
        Drawable d = getResources().getDrawable(R.drawable.logo_bar); //drawable 是我写在资源文件里的图片
        // setCompoundDrawables draws the drawable with its own bounds, so they must be set first;
        // here the logo is 36 by 36 pixels.
        d.setBounds(0, 0, 36, 36);
        tvBottom.setCompoundDrawables(d, null, null, null);
    }

    @Override
    public final void onNetworkError(){

    }

    @Override
    public final void onScoreResult(ResponseData response){

        // The body is expected as a JSON array: index 0 holds the status (0 means success), index
        // 2 a reason code and index 4 a nested payload array.
        if (TextUtils.isEmpty(response.body)){
           Toast.makeText(this,"服务器数据为空。",Toast.LENGTH_LONG).show();
           return;
        }

        JSONArray responsData;
        try {
            responsData = new JSONArray(response.body);
        } catch (JSONException e) {
            Toast.makeText(this,"解析数据错误。",Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        // A missing status defaults to -1, so it counts as a failure.
        int result = responsData.optInt(0, -1);
        if (result != 0) {
            Toast.makeText(this,"未找到您的付费信息，请确认您选择的课本是否正确。", Toast.LENGTH_LONG).show();
            return;
        }

        int requestReason = responsData.optInt(2, 0);
        if (requestReason == 43){
            // Only the first payload element is used; if it is absent, an empty string is still
            // passed to the task.
            String alipayOrderNumber = responsData.optJSONArray(4).optString(0,"");
            // Runs on a new thread, not the UI thread; the task receives this activity, the order
            // string and the constant 28.
            new Thread(new TaskRunnable(this, alipayOrderNumber, 28)).start();
        } else if (requestReason == 93){
            // The main screen is looked up by class name in the shared registry. The dialog is
            // shown on that screen, not on this activity, so it is not tied to the finish() below.
            MainActivity mainActivity = (MainActivity)MainApp.activities.get("com.cysaren.xxword.MainActivity");
            if (mainActivity != null) {
                PayBookSelectDialog dialog = new PayBookSelectDialog(mainActivity, responsData.optJSONArray(4));
                dialog.show();
            }
            // Finishes whether or not the main screen was found; any other reason code leaves this
            // screen open with no message.
            finish();
        }
    }
}
