/*
 * Shows letter lessons: it asks the server for a list of letter videos, fills a grid with them,
 * and plays the chosen one in a VideoView. The request sent from onViewCreated carries funcid 136,
 * and only a reply of type 136 builds itemList, sets up the adapter and starts the first letter.
 * playLetter plays from a cached local file when one exists and otherwise through the proxy URL.
 * It also saves the last studied letter to preferences. savedPosition keeps the playback point
 * across pause and resume, and across a result for request 11.
 */
package com.cysaren.xxword.columns.letter;

import app.util.MiscHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.utilitis.AutoRowHeightGridView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.click.ClickDispatcher;
import app.model.UserRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class LetterInduction extends BaseFragment {
    public String currentLetter;
    public TextView titleView;
    public VideoView videoView;
    public MediaController mediaController;
    public AutoRowHeightGridView gridView;
    public ProgressBar progressBar;
    public ArrayList itemList;
    public UnitListAdapter adapter;
    /**
     * Stays at -1 until the server list arrives; after that it marks the letter chosen last.
     */
    public int currentIndex = -1;
    /**
     * A value of 0 means there is nothing to restore, so a saved position of exactly 0 is also
     * skipped on resume.
     */
    public int savedPosition = 0;
    public String videoPath;

    public final void playLetter(int index) {
        currentIndex = index;
        // Beyond the first three letters, playing needs a VIP account or the adDisabled flag
        if (index >= 3 && !MainApp.cachedSettings.expired && !MainApp.adDisabled) {
            new DialogClickListener(this.activity).showDialog();
        } else {
            UserRecord video = (UserRecord) this.itemList.get(index);
            this.titleView.setText(video.name);
            this.currentLetter = video.name;
            // Stores a message naming the letter studied, under the key ItemStudied0 in the
            // SZWSFiles preferences.
            SharedPreferences.Editor editor = MiscHelper.getPrefsEditor(this.activity, "SZWSFiles", 0);
            editor.putString("ItemStudied0", "您学习了字母“" + this.currentLetter + "”");
            editor.apply();
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
            }

            // The cache file name joins the book id and the item's account, for example bookId 7
            // with account "a.mp4" gives "7_a.mp4".
            String filePath = MainApp.videoCacheDir + MainApp.cachedSettings.bookId + "_" + video.account;
            File file = new File(filePath);
            // An empty or missing file does not count as cached, so a zero-length file is streamed
            // instead.
            if (file.exists() && file.isFile() && file.length() > 0L) {
                this.videoPath = filePath;
            } else {
                // The request passed to the proxy is the item's nickname followed by a filename
                // parameter set to its account.
                this.videoPath = MainApp.getProxyServer().getProxyUrl(video.nickname + "&filename=" + video.account);
            }

            // The loading bar is shown before playback starts; hiding it is left to the listeners
            // attached in onViewCreated.
            this.progressBar.setVisibility(View.VISIBLE);
            this.videoView.setVideoPath(this.videoPath);
            this.videoView.start();
            // The adapter is refreshed so the grid can redraw after the current letter changes.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            // For request 11 the result code carries a playback position, which onResume then
            // seeks to.
            this.savedPosition = resultCode;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "LetterInduction";
        return inflater.inflate(R.layout.fragment_letterinduction, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.videoView.pause();
        // The position is read after pausing so that onResume can continue from the same point.
        this.savedPosition = this.videoView.getCurrentPosition();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.savedPosition != 0) {
            this.videoView.seekTo(this.savedPosition);
            this.videoView.start();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.setTitleTexts(MainApp.cachedSettings.bookName, "字母入门");
        this.titleView = (TextView) this.rootView.findViewById(R.id.tt_tv);
        this.videoView = (VideoView) this.rootView.findViewById(R.id.video_view);
        this.gridView = (AutoRowHeightGridView) this.rootView.findViewById(R.id.gridView);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.pbLoading);
        Button quickPracticeBtn = (Button) this.rootView.findViewById(R.id.qp_bt);
        String unitIdString = "13577";
        NetworkTask networkTask = new NetworkTask(this.activity);
        String[] urlArray = new String[0];
        HashMap params = new HashMap();
        // funcid 136 here matches the type 136 that onServerResponse accepts.
        params.put("funcid", String.valueOf(136));
        params.put("unitid", unitIdString);
        networkTask.buildRequest(params);
        networkTask.taskType = 1;
        networkTask.url = "https://app.service.example/v3/bookdata/simplewords";
        networkTask.executeOnExecutor(NetworkTask.cachedExecutor, urlArray);
        this.mediaController = new MediaController(this.activity);
        this.mediaController.setAnchorView(this.videoView);
        this.videoView.setMediaController(this.mediaController);
        // Completion, prepared and button events are sent to shared dispatcher classes, each
        // picked by a mode number and given this fragment.
        this.videoView.setOnCompletionListener(new CompletionHandler(24, this));
        this.videoView.setOnPreparedListener(new SwitchPreparedListener(21, this));
        quickPracticeBtn.setOnClickListener(new ClickDispatcher(25, this));
    }

    @Override
    public final void onServerResponse(int type, String message, JSONArray data, String fullUrl) {
        if (type == 136) {
            // When data is null, any earlier itemList is kept, and the check below decides whether
            // it is used.
            if (data != null) {
                this.itemList = new ArrayList();
                // Each entry is itself an array: index 1 holds the title, 8 the account and 9 the
                // nickname, and missing values fall back to 0 or "".
                for (int i = 0; i < data.length(); i++) {
                    UserRecord video = new UserRecord();
                    JSONArray item = data.optJSONArray(i);
                    int id = item.optInt(0, 0);
                    String title = item.optString(1, "");

                    String subtitle = item.optString(3, "");
                    String duration = item.optString(4, "");
                    String size = item.optString(5, "");
                    String speakerName = item.optString(6, "");
                    String speakerInfo = item.optString(7, "");
                    video.account = item.optString(8, "");
                    video.nickname = item.optString(9, "");
                    String tags = item.optString(10, "");
                    String views = item.optString(11, "");
                    String likes = item.optString(12, "");
                    String collects = item.optString(13, "");
                    video.name = title;
                    // userId is set to the item's position in the list, so the first entry gets 0.
                    video.userId = this.itemList.size();
                    this.itemList.add(video);
                }
            }

            // An empty reply, or a null one with no earlier list, shows a toast instead of the
            // grid.
            if (this.itemList != null && this.itemList.size() > 0) {
                this.currentIndex = 0;
                this.adapter = new UnitListAdapter(this, this.activity, this.itemList);
                this.gridView.setAdapter(this.adapter);
                this.gridView.setOnItemClickListener(new ItemClickListener(10, this));
                // The first letter starts playing as soon as the list is loaded.
                this.playLetter(0);
            } else {
                Toast.makeText(this.activity, "数据整理中...", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
