/*
 * A delayed action posted by WXPayEntryActivity. Step 0 asks the server for the payment result,
 * and any other step closes every activity and opens Advert.
 */
package com.cysaren.xxword.wxapi;

import android.content.Intent;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.NetworkTask;

/**
 * @noinspection ResultOfMethodCallIgnored
 */
public final class ReturnNavigationTask implements Runnable {
  public final int step;
  public final WXPayEntryActivity activity;

  public ReturnNavigationTask(WXPayEntryActivity activity, int step) {
    this.step = step;
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Step 0 sends "9", the same value that WXPayEntryActivity.onScoreResult expects in element 2
    // of the reply.
    if (step == 0) {
      (new NetworkTask(activity)).queryWxPay(String.valueOf(9));
    } else {
      MainApp.instance.getClass();
      MainApp.finishAllActivities();
      Intent intent = new Intent(activity.getApplicationContext(), Advert.class);
      intent.putExtra("hasadv", 0);
      activity.startActivity(intent);
    }
  }
}
