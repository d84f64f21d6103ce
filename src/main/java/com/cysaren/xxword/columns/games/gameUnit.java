/*
 * Shows the game units for the book in the cached settings. onViewCreated binds the continue
 * panel, shows a waiting popup, sends request 122 with the book id, game mode and channel name,
 * and attaches a BookGameAdapter and click listener to a grid whose column count comes from
 * MainApp.counter. onServerResponse turns each reply row into an ExerciseRecord in items, except
 * the summary row that feeds the continue panel. It then refreshes the adapter, reveals the panel
 * and dismisses the popup.
 */
package com.cysaren.xxword.columns.games;

import app.util.MiscHelper;
import app.click.ClickDispatcher;
import app.model.ExerciseRecord;
import app.focus.AppHelper;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.BookGameAdapter;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.utilitis.AutoRowHeightGridView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class gameUnit extends BaseFragment {
    public LinearLayout continueLayout;
    public TextView continueCountText;
    public TextView continueRateText;

    /**
     * Filled only by onServerResponse; each record's type is its index at the moment it is added,
     * so types run 0, 1, 2 in arrival order, with the summary row skipped.
     */
    public ArrayList<ExerciseRecord> items;
    public BookGameAdapter adapter;
    public LayoutInflater inflater;

    /**
     * Dismisses the waiting popup if it is still up when the view goes away, and nulls the field
     * so the null check in onServerResponse skips a second dismiss.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        pageName = "GameUnit";
        return inflater.inflate(R.layout.fragment_gameunit, container, false);
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "单词游戏");

        continueLayout = (LinearLayout) rootView.findViewById(R.id.llContinue);
        continueCountText = (TextView) rootView.findViewById(R.id.tvContinueCount);
        continueRateText = (TextView) rootView.findViewById(R.id.tvContinueRate);
        // Stays invisible until the response fills in the streak and rate texts.
        continueLayout.setVisibility(View.INVISIBLE);

        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setFocusable(true);
        final View popupView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        loadingPopup.setContentView(popupView);
        // Shown centered over the decor view at once; it stays up until onServerResponse or
        // onDestroyView dismisses it.
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        items = new ArrayList<>();

        NetworkTask task = new NetworkTask(activity);

        String funcid = String.valueOf(122);
        String bookid = String.valueOf(MainApp.cachedSettings.bookId);
        String gametype = String.valueOf(MainApp.cachedSettings.gameMode);
        HashMap jsn = MiscHelper.singletonMap("funcid",funcid);
        jsn.put("marketid", AppHelper.getChannelName());
        jsn.put("bookid", bookid);
        jsn.put("gametype", gametype);
        task.buildRequest(jsn);
        task.taskType = 1;
        task.url = "https://app.server.example/v3/game/gameunit";
        task.executeOnExecutor(NetworkTask.cachedExecutor);

        AutoRowHeightGridView gameGrid = (AutoRowHeightGridView) rootView.findViewById(R.id.gvGameUnit);

        adapter = new BookGameAdapter(this, 1);
        gameGrid.setAdapter(adapter);

        ItemClickListener itemListener = new ItemClickListener(13, this);
        gameGrid.setOnItemClickListener(itemListener);

        // Column count is MainApp.counter divided by the 78dp width in pixels, using integer
        // division; for example, 1080 divided by a 234px column gives 4 columns.
        int colwidth = AppHelper.dpToPx(activity, 78.0F);
        int colnum = MainApp.counter / colwidth;
        gameGrid.setNumColumns(colnum);
    }

    @Override
    public void onServerResponse(int funcid, String message, JSONArray jarr, String data)
    {
        int countinue = 0,score =0;

        // Only the reply to request 122 is handled; each element of jarr is an array of exercise
        // id, difficulty, title, accuracy and seconds, with defaults used for missing slots.
        if (funcid == 122) {
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONArray element = jarr.optJSONArray(i);
                    int exerciseid = element.optInt(0,-1);
                    int diffcult = element.optInt(1,0);
                    String title = element.optString(2,"");
                    int accuracy = element.optInt(3,0);
                    int seconds = element.optInt(4,0); //秒为单位
                    // A difficulty 0 row is not listed; its seconds and accuracy become the streak
                    // count and overall rate. If several such rows arrive, the last one wins.
                    if (diffcult == 0) {
                        countinue = seconds;
                        score = accuracy;
                        continue;
                    }
                    ExerciseRecord record = new ExerciseRecord();
                    record.question = title;
                    // Accuracy is divided by 100 with integer math, so 8550 shows as 85%; zero
                    // shows as --.
                    if (accuracy == 0) record.answer = "--";
                    else record.answer = accuracy/100 + "%";
                    // Seconds are split into minutes and seconds, so 125 gives 2'5"; zero shows as
                    // --.
                    if (seconds == 0) record.hint = "--";
                    else record.hint = seconds/60 +"'"+ seconds%60 +"\"";
                    record.exerciseId = exerciseid;
                    record.difficulty = diffcult;
                    record.type = items.size();
                    items.add(record);
                }
            }

            adapter.notifyDataSetChanged();
            continueLayout.setVisibility(View.VISIBLE);
            String passedString = "已连过"+ countinue +"关";
            continueCountText.setText(passedString);
            String rateString = "总正确率"+ score/100 + "%";
            continueRateText.setText(rateString);
            FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.flContinueTitle);
            // The lock drawable covers the continue title unless the settings are expired or ads
            // are disabled.
            if (MainApp.cachedSettings.expired || MainApp.adDisabled)
                fl.setForeground(null);
            else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_locked);
                fl.setForeground(drawable);
            }

            continueLayout.setOnClickListener(new ClickDispatcher(29, this));

            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }

    }
}
