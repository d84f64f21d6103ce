/*
 * Shows the words for the current letter in a grid and fetches any audio for them that is not yet
 * on disk. onViewCreated builds the image and audio folder paths, lists the audio files already
 * present, shows a progress popup and sends a word-list request. onServerResponse turns each
 * returned row into a ReadingState, queues downloads for missing audio, and binds the rows to the
 * grid. The popup and progress bar are shared by these two methods and by onDestroyView, which
 * closes the popup if it is still open.
 */
package com.cysaren.xxword.columns.letter;

import app.model.ReadingState;

import app.util.MiscHelper;

import app.click.ClickDispatcher;

import app.focus.AppHelper;

import app.ui.textcompat.TextViewUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.MultiTypeAdapter;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.utilitis.AutoRowHeightGridView;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import pelvatro.DeviceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class LetterWords extends BaseFragment {
    public LayoutInflater m_inflater;
    public String imagedir;
    public String audiodir;
    /**
     * Names listed from audiodir when the view was created; each queued download adds its name, so
     * a name is fetched at most once per listing.
     */
    public ArrayList keylist;
    public AutoRowHeightGridView gvWords;
    public MultiTypeAdapter arrayAdapter_WordList;
    public TextView tvTitle;
    public ProgressBar pbLoading;
    /**
     * nTotalTasks counts the downloads queued by the latest response and becomes the progress bar
     * maximum; nTaskDone is reset with it and compared against it to decide when the popup closes.
     */
    public int nTotalTasks=0;
    public int nTaskDone=0;

    /**
     * 第一步：系统首先调用该方法（必须，如果Fragment不需要显示控件则直接返回一个空值即可）
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_inflater = inflater;

        pageName = "LetterWords";
        View view = inflater.inflate(R.layout.fragment_letterwords, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is attached to the activity's decor view rather than to this fragment's view,
        // so it is dismissed here to keep it from staying on screen after the view is gone.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    /**
     * 第二步：系统会在onCreateView方法执行结束后立即执行该方法（必须，这里对界面控件进行一些参数，配置）
     * 一般情况下可以在这块拿到onCreateView方法中创建的view对象，也就是rootView
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.activity.setTitleTexts(MainApp.cachedSettings.bookName, "趣学字母");

        //创建文件夹
        imagedir = MainApp.filesPath + "/book" +
                MainApp.cachedSettings.version + "/img/";
        File folder = new File(imagedir);
        if (!folder.exists())//如果文件夹不存在
        {
            // If the image folder cannot be created, the method stops before any view is wired,
            // the popup is shown or the request is sent.
            if (!folder.mkdirs())//创建文件夹
            {
                return;
            }
        }

        // 音频文件夹中已有的文件
        audiodir = MainApp.filesPath + "/book" +
                MainApp.cachedSettings.version + "/audio/";
        keylist = AppHelper.listFileNames(audiodir);

        gvWords = rootView.findViewById(R.id.gvWords);
        tvTitle = (TextView)rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(TextViewUtils.currentText);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ClickDispatcher(
                26,this));

        // Non-focusable and non-touchable, so the popup only displays progress and receives no
        // touches; it stays up until the downloads counted in onServerResponse are done.
        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setFocusable(false);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.setTouchable(false);
        View viewWaiting = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        pbLoading=viewWaiting.findViewById(R.id.pbLoading);
        pbLoading.setProgress(0);
        loadingPopup.setContentView(viewWaiting);
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // The reply is handled in onServerResponse under request code 110.
        new NetworkTask(this.activity).queryWordList(
                String.valueOf(110),TextViewUtils.zeroFlag,"0");

        SharedPreferences.Editor editor =
                MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
        // Stores the last studied item under the key "ItemStudied0"; apply() writes it
        // asynchronously.
        editor.putString("ItemStudied" + 0, "您学习了字母 " + TextViewUtils.currentText);
        editor.apply();
    }

    public ArrayList wordslist=null;
    @Override
    public void onServerResponse(int requestCode, String head, JSONArray hits, String info) {
        // The counters and the bar are reset on every reply, so a repeated response starts its own
        // tally.
        if (requestCode == 110) {
            nTotalTasks=0;
            nTaskDone=0;
            pbLoading.setProgress(0);
            if (hits != null) {
                wordslist = new ArrayList<>();
                for (int i = 0; i < hits.length(); i++) {
                    JSONArray jsonObj = hits.optJSONArray(i);
                    // Each hit is a positional array, and missing columns fall back to 0 or an
                    // empty string; columns 5 and 7 are used only as download URLs and are not
                    // stored on the ReadingState.
                    int nIndex = jsonObj.optInt(0, 0);
                    String strBookID = jsonObj.optString(1, "");
                    String strUnitID = jsonObj.optString(2, "");
                    String strWords = jsonObj.optString(3, "");
                    String strAudioName = jsonObj.optString(4, "");
                    String strAudioUrl1 = jsonObj.optString(5, "");
                    String strNote = jsonObj.optString(6, "");
                    String strAudioUrl2 = jsonObj.optString(7, "");
                    String strMemo = jsonObj.optString(8, "");
                    String strVideoUrl = jsonObj.optString(9, "");
                    String strVideoName = jsonObj.optString(10, "");
                    String strVideoUrl1 = jsonObj.optString(11, "");
                    String strExData = jsonObj.optString(12, "");
                    String strUnitName = jsonObj.optString(13, "");
                    // Line breaks and '^' become <br>, then one pass collapses doubles: "a^\r\nb"
                    // gives "a<br><br>b" and then "a<br>b", while three in a row only shrink to
                    // two.
                    strUnitID=strUnitID.replace("\r\n", "<br>");
                    strUnitID=strUnitID.replace("^", "<br>");
                    strUnitID=strUnitID.replace("<br><br>", "<br>");
                    ReadingState lw = new ReadingState();
                    lw.pageIndex = nIndex;
                    lw.bookName = strBookID;
                    lw.unitName = strUnitID;
                    lw.word = strWords;
                    lw.tag = strAudioName;
                    lw.note = strNote;
                    lw.memo = strMemo;
                    lw.imageUrl = strVideoUrl;
                    lw.audioPath = strVideoName;
                    lw.audioUrl= strVideoUrl1;
                    lw.extra= strExData;
                    lw.title =strUnitName;
                    // 下载本地还没有的音频
                    if(strAudioUrl1.length()>2&&!keylist.contains(strAudioName)
                            &&isInAudioDir(audiodir + strAudioName)) {
                        // A download is queued only when the URL is longer than two characters,
                        // the name was neither listed nor already queued, and the target path
                        // resolves inside audiodir.
                        String path = audiodir + strAudioName ;
                        String[] UrlPath = new String[]{strAudioUrl1, path};
                        nTotalTasks=nTotalTasks+1;
                        // Each download runs on the shared cached executor, with the URL and the
                        // destination path as its two parameters.
                        AsyncWorker asyncTask = new AsyncWorker(0, new DeviceHelper(14, this));
                        asyncTask.executeOnExecutor(NetworkTask.cachedExecutor, UrlPath);
                        // Recording the name now stops a later row with the same audio name from
                        // queuing a second download.
                        keylist.add(strAudioName);
                    }
                    if(strAudioUrl2.length()>2&&!keylist.contains(strNote)
                            &&isInAudioDir(audiodir + strNote)) {
                        // Same rule for the note audio: column 7 is fetched to a file named by
                        // column 6.
                        String pathnote = audiodir + strNote  ;
                        String[] UrlPath1 = new String[]{strAudioUrl2, pathnote};
                        nTotalTasks=nTotalTasks+1;
                        AsyncWorker asyncTask1 = new AsyncWorker(0, new DeviceHelper(14, this));
                        asyncTask1.executeOnExecutor(NetworkTask.cachedExecutor, UrlPath1);
                        keylist.add(strNote);
                    }
                    // lastIndex equals the word's position in wordslist.
                    lw.lastIndex=wordslist.size();
                    wordslist.add(lw);
                }
            }
            // With no downloads queued the maximum is 0.
            pbLoading.setMax(nTotalTasks);
            // An empty or missing hit list leaves the grid without an adapter and shows a
            // placeholder title instead.
            if (wordslist != null && wordslist.size() > 0) {
                arrayAdapter_WordList = new MultiTypeAdapter(this, wordslist, 5);
                gvWords.setAdapter(arrayAdapter_WordList);
                gvWords.setOnItemClickListener(new ItemClickListener(
                        12,LetterWords.this));

            } else {
                tvTitle.setText("数据整理中...");
            }
            // With nothing queued, 0 >= 0 closes the popup at once; otherwise it stays open after
            // this method returns.
            if(nTaskDone>=nTotalTasks&&loadingPopup!=null){
                loadingPopup.dismiss();
                loadingPopup=null;
            }
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." segments and follows links,
     * then requires the target to start with the folder plus a separator; a name like
     * "../img/a.mp3" resolves into the img folder and is rejected, and the folder itself never
     * matches.
     */
    private boolean isInAudioDir(String path) {
        try {
            String base = new File(audiodir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so nothing is downloaded for it.
            return false;
        }
    }

}
