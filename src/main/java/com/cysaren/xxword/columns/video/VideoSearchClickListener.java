/*
 * Handles clicks for a video search screen, with mode choosing the action: 0 runs a search and any
 * other value clears the input. A search trims the typed text into the fragment's searchText,
 * resets the fragment's unit data and video list, and sends the query with a NetworkTask on the
 * shared cached executor; the reply is not handled here. It then hides the keyboard, shows the
 * clear button and splitView, and may show an ad.
 */
package com.cysaren.xxword.columns.video;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.util.MiscHelper;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

public final class VideoSearchClickListener implements View.OnClickListener {
    public final int mode;
    public final findVideo videoFragment;

    public VideoSearchClickListener(findVideo f,int mode) {
        this.mode = mode;
        this.videoFragment = f;
    }
    @Override
    public final void onClick(View paramAnonymousView) {
        switch (mode){
            case 0:
                videoFragment.searchText = videoFragment.inputField.getText().toString().trim();
                // The text is trimmed, so input of only spaces counts as empty and the click does
                // nothing.
                if (videoFragment.searchText.length()>0){
                    BookInfo.UnitInfo ui = videoFragment.unitInfo;
                    ui.clearData();
                    // The list is replaced before the request is sent, so it starts empty for this
                    // query.
                    ui.m_videolist= new ArrayList<>();
                    NetworkTask softmgr = new NetworkTask(videoFragment.activity);
                    HashMap<String, String> localMap = MiscHelper.mapOfPairs("funcid", String.valueOf(107),"querystring", videoFragment.searchText);
                    localMap.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
                    localMap.put("videoonly", "0");
                    localMap.put("mediatype", "-1");
                    softmgr.buildRequest(localMap);
                    softmgr.taskType = 1;
                    softmgr.url = "https://app.vendor.example/v3/Lesson/findsong";
                    // Empty arguments: the task's parameters were set by buildRequest.
                    String[] arrayOfStr = new String[0];
                    softmgr.executeOnExecutor(NetworkTask.cachedExecutor, arrayOfStr);
                    // Below API 23 the keyboard is left open; the focus check is needed because
                    // hiding takes the focused view's window token.
                    if(Build.VERSION.SDK_INT >= 23) {
                        InputMethodManager imm = (InputMethodManager) videoFragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            if (videoFragment.activity.getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(videoFragment.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                    videoFragment.clearButton.setVisibility(View.VISIBLE);
                    videoFragment.splitView.setVisibility(View.VISIBLE);
                    MainApp.instance.maybeShowAd( videoFragment.activity, 3);
                }
                break;
            default:
                // Clearing only resets the input and hides the two views; the unit data and the
                // last results are kept.
                videoFragment.inputField.setText("");
                videoFragment.clearButton.setVisibility(View.GONE);
                videoFragment.splitView.setVisibility(View.GONE);
                break;
        }
    }
}
