/*
 * Prepares an exercise session for the current unit before the user can start it. On view creation
 * it shows a loading popup and always requests a fresh random exercise list. When the unit has no
 * cached list, it also requests the saved last-exercise list. onServerResponse turns each
 * response's rows into ReadProgress items and queues downloads of media not yet on disk into
 * per-book image and audio folders. The flags listReady and listLoaded, together with the download
 * counters, decide when finishLoading dismisses the popup and enables the buttons;
 * navigateToExercise then routes by the first item's type.
 */
package com.cysaren.xxword.columns.exercise;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo.UnitInfo;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.dispatch.SwitchDelegate;
import app.focus.AppHelper;
import app.model.ReadProgress;
import app.util.MiscHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class exerStart extends BaseFragment {
    /**
     * Captured once when the fragment is constructed, so later changes to cachedSettings.lastUnit
     * don't reach this instance; the 127 response replaces its m_exerlist and the 128 response
     * sets its m_exerCount.
     */
    public final UnitInfo unit = MainApp.cachedSettings.lastUnit;
    public ProgressBar progressBar;
    public ArrayList<ReadProgress> allItems;
    public String imageBaseUrl;
    public String audioBaseUrl;
    /**
     * Raw lists of file names already in the image and audio folders. Names are appended as
     * downloads are queued, so a key shared by several questions is fetched once per session.
     */
    public ArrayList imageNames;
    public ArrayList audioNames;
    /**
     * totalCount counts downloads accepted by downloadFile and becomes the progress bar's max;
     * answeredCount starts at 0 and is compared against it, but nothing in this file advances it.
     */
    public int totalCount;
    public int answeredCount;
    /**
     * listLoaded tracks the saved-list request and is true at once when the unit already has a
     * list; listReady tracks the fresh-list request. Loading finishes only after both are true.
     */
    public boolean listLoaded;
    public boolean listReady;
    public Button startButton;
    public Button retryButton;
    public Button checkButton;

    // Opens the exercise page matching the type of the first item in the unit's list
    public static void navigateToExercise(exerStart start) {
        // Reads bookId, which response parsing fills with the exercise type, so m_exerlist must be
        // non-empty or get(0) throws. Types 10 and 12 and any other unlisted value return without
        // navigating, while 11 and 13 share one page.
        switch (start.unit.m_exerlist.get(0).bookId) {
            case 1:
                start.activity.navController.navigate(R.id.id_exertype1);
                return;
            case 2:
                start.activity.navController.navigate(R.id.id_exertype2);
                return;
            case 3:
                start.activity.navController.navigate(R.id.id_exertype3);
                return;
            case 4:
                start.activity.navController.navigate(R.id.id_exertype4);
                return;
            case 5:
                start.activity.navController.navigate(R.id.id_exertype5);
                return;
            case 6:
                start.activity.navController.navigate(R.id.id_exertype6);
                return;
            case 7:
                start.activity.navController.navigate(R.id.id_exertype7);
                return;
            case 8:
                start.activity.navController.navigate(R.id.id_exertype8);
                return;
            case 9:
                start.activity.navController.navigate(R.id.id_exertype9);
                return;
            case 11:
            case 13:
                start.activity.navController.navigate(R.id.id_exertype11);
                return;
            case 14:
                start.activity.navController.navigate(R.id.id_exertype14);
                return;
            case 15:
                start.activity.navController.navigate(R.id.id_exertype15);
                return;
            case 16:
                start.activity.navController.navigate(R.id.id_exertype16);
                return;
            default:
                return;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "ExerStart";
        return inflater.inflate(R.layout.fragment_exerstart, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismisses the popup if loading never finished, so it doesn't stay over the window after
        // the view is gone; nulling it makes a later finishLoading skip the dismiss.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unit id -400 selects the first title pair; every other id gets the second.
        if (unit._id == -400)
            activity.setTitleTexts("错题本","开始练习");
        else
            activity.setTitleTexts("同步练习","开始练习");

        // The popup holds the progress bar from popwindow_loading, centred over the activity's
        // decor view, until finishLoading or onDestroyView dismisses it.
        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Non-focusable and non-touchable, so the popup only shows progress and takes no input;
        // the buttons below stay disabled instead.
        loadingPopup.setFocusable(false);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.setTouchable(false);
        View popupView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        progressBar = (ProgressBar) popupView.findViewById(R.id.pbLoading);
        progressBar.setProgress(0);
        loadingPopup.setContentView(popupView);
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        allItems = new ArrayList();
        // Builds the book's image folder path from the files path, "/book", the book id and
        // "/img/"; the audio folder below differs only in its last part.
        imageBaseUrl = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/img/");
        audioBaseUrl = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/audio/");
        // Snapshot of files already on disk, checked before each download is queued.
        imageNames = AppHelper.listFileNames(imageBaseUrl);
        audioNames = AppHelper.listFileNames(audioBaseUrl);
        totalCount = 0;
        answeredCount = 0;

        // The saved-list request (funcid 127) is sent only when the unit has no cached list;
        // otherwise the existing list counts as loaded.
        if (unit.m_exerlist == null || unit.m_exerlist.size() == 0) {
            listLoaded = false;
            NetworkTask loadTask = new NetworkTask(activity);
            HashMap paramMap = MiscHelper.singletonMap("funcid", String.valueOf(127));
            paramMap.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
            loadTask.buildRequest(paramMap);
            loadTask.taskType = 1;
            loadTask.url = "https://app.service.example/v3/exerdata/getlastexer";
            loadTask.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
        } else listLoaded = true;

        // The fresh-list request (funcid 128) is always sent, asking for 20 random items of the
        // listed types.
        listReady = false;
        {
            NetworkTask loadTask = new NetworkTask(activity);
            HashMap paramMap = MiscHelper.singletonMap("funcid", String.valueOf(128));
            paramMap.put("marketid", AppHelper.getChannelName());
            paramMap.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
            paramMap.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
            paramMap.put("type", "0");
            // Books 125 and 187 use a type list without 9.
            if (MainApp.cachedSettings.bookId == 125 || MainApp.cachedSettings.bookId == 187)
                paramMap.put("typelist", "(1,2,3,4,5,6,7,8,11,13,14,15,16)");
            else
                paramMap.put("typelist", "(1,2,3,4,5,6,7,8,9,11,13,14,15,16)");
            paramMap.put("count", "20");
            paramMap.put("random", "1");
            loadTask.buildRequest(paramMap);
            loadTask.taskType = 1;
            loadTask.url = "https://app.service.example/v3/exerdata/exerlist";
            loadTask.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
        }

        TextView title = (TextView) rootView.findViewById(R.id.tvTitle);
        startButton = (Button) rootView.findViewById(R.id.btStart);
        checkButton = (Button) rootView.findViewById(R.id.btCheck);
        title.setText(unit.fullName);
        // Records a text naming this unit under ItemStudied0 in the private SZWSFiles preferences;
        // apply writes it asynchronously.
        MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE)
                .putString("ItemStudied0", "您做了 " + unit.fullName + " 的练习。")
                .apply();

        // Each listener gets this fragment and an action code bound to its view: 0 back, 4 menu, 1
        // start, 2 try again, 3 check.
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseStartClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseStartClickListener(this, 4));
        // Start, retry and check begin disabled and are enabled only by finishLoading.
        startButton.setEnabled(false);
        startButton.setOnClickListener(new ExerciseStartClickListener(this, 1));
        retryButton = (Button) rootView.findViewById(R.id.btTryagain);
        retryButton.setEnabled(false);
        retryButton.setOnClickListener(new ExerciseStartClickListener(this, 2));
        checkButton.setEnabled(false);
        checkButton.setOnClickListener(new ExerciseStartClickListener(this, 3));
    }

    /**
     * Run from onServerResponse once both lists are parsed and the counters show no pending
     * downloads. Start is always enabled, but retry and check only when the unit has a list.
     */
    public final void finishLoading() {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        startButton.setEnabled(true);
        if (unit.m_exerlist != null && unit.m_exerlist.size() > 0) {
            retryButton.setEnabled(true);
            checkButton.setEnabled(true);
        }
    }

    /**
     * Resolves both paths canonically, so "..", "." and symlinks are gone before comparing. The
     * appended separator makes base "/d/img" reject "/d/img2/a.png" and also rejects the base
     * folder itself; any IOException counts as outside.
     */
    private static boolean isWithin(String base, String path) {
        try {
            String baseDir = new File(base).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(baseDir);
        } catch (IOException e) {
            return false;
        }
    }

    public final void downloadFile(String url, String path) {
        // A path outside both media folders, such as one built from a key like "../x", is dropped
        // before totalCount is incremented, so it never holds up loading.
        if (!isWithin(imageBaseUrl, path) && !isWithin(audioBaseUrl, path)) {
            return;
        }
        totalCount++;
        // The worker receives url and path as its parameters and reports through a SwitchDelegate
        // built with code 22 and this fragment. It runs on the same cached executor as the network
        // tasks.
        AsyncWorker worker = new AsyncWorker(0, new SwitchDelegate(22, this));
        worker.executeOnExecutor(NetworkTask.cachedExecutor, url, path);
    }

    @Override
    public final void onServerResponse(int taskType, String taskName, JSONArray dataArray, String extraData) {
        // Rows of the fresh list. Each row is an array whose columns 0–10 are read by position,
        // with missing values defaulting to 0 or the empty string.
        if (taskType == 128) {
            // Progress is reset before downloads are counted, and its max is set only after the
            // whole list is parsed.
            progressBar.setProgress(0);
            ReadProgress item;
            String[] dataJson = null;
            int count = 0;
            if (dataArray != null) {
                int j = dataArray.length();
                JSONArray data;
                for (int i = 0; i < j; i++) {
                    data = dataArray.optJSONArray(i);
                    int id = data.optInt(0, 0);
                    int type = data.optInt(1, 0);
                    // Type 13 is folded into 11 here, while the saved list keeps 13;
                    // navigateToExercise routes both to the same page.
                    if (type == 13) type = 11;
                    String question = data.optString(2, "");
                    String content = data.optString(3, "");
                    String iconFile = data.optString(4, "");
                    String answer = data.optString(5, "");
                    String key = data.optString(6,"");
                    String audioFile = data.optString(7,"");
                    String opt = data.optString(8,"");
                    String hint = data.optString(9, "");
                    String extra = data.optString(10, "");

                    // count numbers the questions from 1, giving labels like 第1题, 第2题, and unitId
                    // records the item's index in allItems.
                    count++;
                    // ReadProgress fields are reused as question slots: bookId holds the type,
                    // pageIndex the row id, unitName the question and meaning the answer.
                    item = new ReadProgress();
                    item.pageIndex = id;
                    item.bookId = type;
                    item.unitName = question;
                    item.title = content;
                    item.meaning = answer;
                    item.phonetic = key;
                    item.example = MiscHelper.joinWithInt("第", count, "题");
                    item.exampleTranslation = opt;
                    item.pronunciation = hint;
                    item.partOfSpeech = extra;
                    item.unitId = allItems.size();
                    allItems.add(item);

                    // For types 1 and 15, the URL in column 7 is saved into the image folder under
                    // the key name. A URL of two characters or fewer counts as absent.
                    if ((type == 1 || type == 15)) {
                        if (audioFile.length() > 2 && !imageNames.contains(key)) {
                            downloadFile(audioFile, imageBaseUrl + key);
                            imageNames.add(key);
                        }
                    } else if (type == 2) {
                        // For type 2, content and column 4 are split on CRLF and paired by index:
                        // line k of column 4 is the URL and line k of content the file name. For
                        // example, content "a.png\r\nb.png" with two URLs queues two images. The
                        // audio is then handled as for types 3, 4, 7, 8 and 11.
                        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(iconFile)) {
                            String[] audios = content.split("\r\n");
                            String[] images = iconFile.split("\r\n");
                            for (int k = 0; k < images.length; k++) {
                                if (images[k].length() > 2 && !imageNames.contains(audios[k])) {
                                    downloadFile(images[k], imageBaseUrl + audios[k]);
                                    imageNames.add(audios[k]);
                                }
                            }
                        }
                        if (audioFile.length() > 2 && !audioNames.contains(key)) {
                            downloadFile(audioFile, audioBaseUrl + key);
                            audioNames.add(key);
                        }
                    } else if (type == 3 || type == 4 || type == 7 || type == 8 || type == 11) {
                        if (audioFile.length() > 2 && !audioNames.contains(key)) {
                            downloadFile(audioFile, audioBaseUrl + key);
                            audioNames.add(key);
                        }
                    } else if (type == 6) {
                        // Type 6 pairs lines the same way as type 2 but has no audio, and dataJson
                        // holds the name array. Types 5, 9, 14 and 16 queue nothing.
                        if (content != null && content.trim().length() > 0 && iconFile != null && iconFile.trim().length() > 0) {
                            dataJson = content.split("\r\n");
                            String[] images = iconFile.split("\r\n");
                            for (int k = 0; k < images.length; k++) {
                                if (images[k].length() > 2 && !imageNames.contains(dataJson[k])) {
                                    downloadFile(images[k], imageBaseUrl + dataJson[k]);
                                    imageNames.add(dataJson[k]);
                                }
                            }
                        }
                    }
                }
            }
            // Marks the fresh list parsed. If the saved list is also in and no queued download is
            // outstanding, loading ends here; with no downloads, both counters are 0 and 0 >= 0
            // holds.
            listReady = true;
            progressBar.setMax(totalCount);
            ((TextView)rootView.findViewById(R.id.tvExerCount)).setText(String.format(Locale.CHINESE, "    本次测验共%d题。", count));
            // The unit's exercise count is the number of rows parsed, which need not equal the
            // requested 20.
            unit.m_exerCount = count;
            if (answeredCount >= totalCount && listLoaded) {
                finishLoading();
            }
        } else if (taskType == 127) {        //取服务器上自动存储的测验题内容ID与做题记录
            // An empty or null response leaves m_exerlist as it was but still marks the list
            // loaded below.
            if (dataArray != null) {
                JSONArray data;
                int count = dataArray.length();
                if (count > 0) {
                    // The cached list is replaced, not appended to, when the server returns any
                    // rows.
                    unit.m_exerlist = new ArrayList<>();
                    int i, j, n;
                    ReadProgress item;
                    String question, content, iconFile, answer, key, audioFile, opt, hint;
                    for (i = 0,n=0; i < count; i++) {
                        data = dataArray.optJSONArray(i);
                        j = data.optInt(0, 0);
                        int type = data.optInt(1, 0);
                        // Types 10 and 12 and anything above 16 are skipped without advancing n,
                        // so question labels stay consecutive over the kept rows.
                        if (type <= 9 || type == 11 || type == 13 || type == 14 || type == 15 || type == 16) {
                            question = data.optString(2, "");
                            content = data.optString(3, "");
                            iconFile = data.optString(4, "");
                            answer = data.optString(5, "");
                            key = data.optString(6,"");
                            audioFile = data.optString(7,"");
                            opt = data.optString(8,"");
                            hint = data.optString(9, "");
                            String extra = data.optString(10, "");
                            // Columns 11–13 carry the saved record and go into lastIndex, position
                            // and timestamp. When absent, score defaults to -1, times to 0 and
                            // remark to "-1".
                            int score = data.optInt(11, -1);
                            int times = data.optInt(12, 0);
                            String remark = data.optString(13, "-1");

                            n++;
                            item = new ReadProgress();
                            item.pageIndex = j;
                            item.bookId = type;
                            item.unitName = question;
                            item.title = content;
                            item.meaning = answer;
                            item.phonetic = key;
                            item.example = MiscHelper.joinWithInt("第", n, "题");
                            item.exampleTranslation = opt;
                            item.pronunciation = hint;
                            item.partOfSpeech = extra;
                            item.unitId = allItems.size();
                            item.lastIndex = score;
                            item.position = times;
                            item.timestamp = remark;
                            // unitId ends up as the item's index in m_exerlist, replacing the
                            // allItems index assigned just above.
                            item.unitId = unit.m_exerlist.size();
                            unit.m_exerlist.add(item);

                            // Media handling mirrors the fresh-list branch, so files needed by
                            // saved questions are fetched too. Names already queued by the other
                            // response are skipped.
                            if ((type == 1 || type == 15)) {
                                if (audioFile.length() > 2 && !imageNames.contains(key)) {
                                    downloadFile(audioFile, imageBaseUrl + key);
                                    imageNames.add(key);
                                }
                            } else if (type == 2) {
                                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(iconFile)) {
                                    String[] audios = content.split("\r\n");
                                    String[] images = iconFile.split("\r\n");
                                    for (int k = 0; k < images.length; k++) {
                                        if (images[k].length() > 2 && !imageNames.contains(audios[k])) {
                                            downloadFile(images[k], imageBaseUrl + audios[k]);
                                            imageNames.add(audios[k]);
                                        }
                                    }
                                }
                                if (audioFile.length() > 2 && !audioNames.contains(key)) {
                                    downloadFile(audioFile, audioBaseUrl + key);
                                    audioNames.add(key);
                                }
                            } else if (type == 3 || type == 4 || type == 7 || type == 8 || type == 11) {
                                if (audioFile.length() > 2 && !audioNames.contains(key)) {
                                    downloadFile(audioFile, audioBaseUrl + key);
                                    audioNames.add(key);
                                }
                            } else if (type == 6) {
                                if (content != null && content.trim().length() > 0 && iconFile != null && iconFile.trim().length() > 0) {
                                    String[] audios = content.split("\r\n");
                                    String[] images = iconFile.split("\r\n");
                                    for (int k = 0; k < images.length; k++) {
                                        if (images[k].length() > 2 && !imageNames.contains(audios[k])) {
                                            downloadFile(images[k], imageBaseUrl + audios[k]);
                                            imageNames.add(audios[k]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Set even when no rows came back, so an empty saved list doesn't block loading;
            // finishing here also needs the fresh list parsed.
            listLoaded = true;
            // Max is set again because this response may have queued more downloads.
            progressBar.setMax(totalCount);
            if (answeredCount >= totalCount && listReady) {
                finishLoading();
            }
        }
    }
}
