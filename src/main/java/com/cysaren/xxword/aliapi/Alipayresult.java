/*
 * Activity shown after a payment attempt, which reports the outcome on its back button and posts a
 * delayed task through scheduleReturn. onCreate reads the RESULT extra: "9000" starts a
 * DispatchTimer, and any other value schedules the task after one second. When the server answers,
 * onScoreResult checks the order state in the payload. It then schedules the task, shows a
 * TypeDispatcher dialog, or leaves a message for the user to tap. onResume can schedule the task
 * again from a stored flag, and onDestroy cancels the timer.
 */
package com.cysaren.xxword.aliapi;

import app.click.TypeDispatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.video.TaskRunnable;
import com.cysaren.xxword.utilitis.ScoreCallback;

import pelvatro.DeviceHelper;

import com.cysaren.xxword.utilitis.ResponseModels.ResponseData;

import org.json.JSONArray;
import org.json.JSONException;

public class Alipayresult extends AppCompatActivity implements ScoreCallback {

    /**
     * Milliseconds stamped by scheduleReturn, or set three seconds in the past when the order
     * state is not a success.
     */
    public long startTime;
    public Button buttonBack;
    /**
     * Non-null only after a "9000" result; onDestroy cancels and clears it.
     */
    public DispatchTimer returnTimer;

    /**
     * Fallback for the SHOULD_GO_ADVERT preference when it has never been written.
     */
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alipayresult);

        buttonBack = findViewById(R.id.ButtonBack);
        buttonBack.setOnClickListener(new ClickListener(this,1));

        returnTimer = null;

        String RESULT = getIntent().getStringExtra("RESULT");
        // TextUtils.equals tolerates a missing extra: null never matches "9000", so it takes the
        // failure branch.
        if (TextUtils.equals(RESULT, "9000")){
            buttonBack.setText("正在支付，请稍候......");
            returnTimer = new DispatchTimer(this);
            returnTimer.start();
        } else {
            buttonBack.setText("支付失败，正在返回。如未能返回请点击。");
            scheduleReturn(1000);
        }

    }

    @Override
    public final void onNetworkError(){

    }

    @Override
    public final void onScoreResult(ResponseData response){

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

        int result = responsData.optInt(0, -1);
        if (result != 0) {
            // On failure the server's own message at index 1 is shown, which may be empty.
            String msg = responsData.optString(1,"");
            Toast.makeText(this,msg, Toast.LENGTH_LONG).show();
            return;
        }

        // Reason 12 carries a payload of order state, a count and two strings; any other reason is
        // reported as a server data error.
        int reason = responsData.optInt(2,0);
        if (reason == 12){
            JSONArray data = responsData.optJSONArray(4);
            String orderState = data.optString(0, "");
            int times = data.optInt(1, 0);
            String usedVoucher = data.optString(2, "");
            String usedUser = data.optString(3, "");

            // Only these three states count as success; anything else, including the empty string
            // from a missing element, is reported as a payment problem.
            if (!orderState.equals("TRADE_SUCCESS") &&
                    !orderState.equals("TRADE_FINISHED") &&
                    !orderState.equals("SUCCESS")) {
                buttonBack.setText("支付出现问题，请稍后再试，点击返回。");
                // No task is posted on this path, so the user has to tap the button.
                startTime = System.currentTimeMillis() - 3000;
            } else {
                buttonBack.setText("支付成功，正在返回。如未能返回请点击。");
                // The dialog needs a count of exactly 1 and both strings non-empty. For example, a
                // count of 2 with both strings set still schedules the task after one second.
                if (times == 1 && !TextUtils.isEmpty(usedVoucher) && !TextUtils.isEmpty(usedUser)) {
                    TypeDispatcher jumpIntent = new TypeDispatcher(this, usedVoucher, usedUser, new DeviceHelper(27, this));
                    jumpIntent.show();
                } else {
                    scheduleReturn(1000);
                }
            }
        } else {
             Toast.makeText(this, "服务器获取数据错误。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onResume(){
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        // Checked on every resume, so each return to this screen with the flag at 1 posts another
        // task after 500 ms, on top of any posted earlier.
        int advertMode = sharedPreferences.getInt("SHOULD_GO_ADVERT", DEFAULT_FLAG);
        if (advertMode == 1)
            scheduleReturn(500);
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        CountDownTimer timer = this.returnTimer;
        if (timer != null) {
            timer.cancel();
            returnTimer = null;
        }
    }

    public final void scheduleReturn(int time){
        // new Handler() binds to the calling thread's looper and throws if that thread has none,
        // so this must run on a looper thread such as the UI thread. startTime marks when the task
        // is posted, not when it runs.
        new Handler().postDelayed(new TaskRunnable(17, this), time);
        startTime = System.currentTimeMillis();
    }
}
