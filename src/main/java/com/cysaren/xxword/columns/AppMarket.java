/*
 * Shows a list of market apps and downloads their install packages in the background.
 * onViewCreated creates the private app directory, shows a centered waiting popup and sends
 * request 34 to the market endpoint. onServerResponse turns the returned rows into MediaItemInfo
 * entries and queues a download for each package file not already complete on disk. It then binds
 * the entries to the list view through a MultiTypeAdapter. In this file the popup is dismissed
 * only when no usable entry came back, or in onDestroyView.
 */
package com.cysaren.xxword.columns;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.DownloadExecutors;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.FileDownloader;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

import app.deferred.DeferredAction;

public class AppMarket extends BaseFragment {
    /**
     * Absolute path of the package directory, ending in a slash so that appDir + fileName names
     * the same file as new File(appDir, fileName).
     */
    public String appDir;
    public LayoutInflater inflater;
    public FileDownloader downloader;
    public ListView listView;
    public TextView progressText;
    public ProgressBar progressBar;
    public FrameLayout progressContainer;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        pageName = "AppMarket";
        return inflater.inflate(R.layout.fragment_market, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (downloader != null) downloader = null;
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }


    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        appDir = MainApp.instance.getFilesDir() + "/app/";
        File file = new File(appDir);
        if (!file.exists()) {
            // If the directory cannot be created, nothing else is set up: no popup is shown, no
            // request is sent, and the list and progress views stay unassigned.
            if (!file.mkdirs()) return;
        }
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "应用市场");
        // The popup is focusable, so it takes input while shown, and its wrap-content size lets
        // the waiting layout set its own dimensions.
        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setFocusable(true);
        View view = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        loadingPopup.setContentView(view);
        loadingPopup.showAtLocation(
            requireActivity().getWindow().getDecorView(),
            Gravity.CENTER,
            0, 0);

        // Request 34 runs on NetworkTask's shared executor; onServerResponse acts only on funcid
        // 34 with a non-null array.
        NetworkTask ai = new NetworkTask(activity);
        HashMap<String, String> funcparams = new HashMap<>();
        funcparams.put("funcid", String.valueOf(34));
        ai.buildRequest(funcparams);
        ai.taskType = 1;
        ai.url = "https://market.example/v3/Ufiles/marketapp";
        ai.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);

        TextView tv = rootView.findViewById(R.id.tvTitle);
        listView = rootView.findViewById(R.id.lvApps);
        progressContainer = rootView.findViewById(R.id.fl_progress_container);
        progressBar = rootView.findViewById(R.id.pb_circle);
        progressText = rootView.findViewById(R.id.tv_progress_text);
        tv.setText("示例应用市场");
    }

    /**
     * Both paths are resolved canonically, so "..", "." and symbolic links are followed before
     * comparing. The trailing separator stops a sibling such as /files/appx from matching
     * /files/app. A name like "../x.apk" resolves outside and gives false, as does any
     * IOException.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void onServerResponse(int funcid, String result, JSONArray ja, String jo) {
        if (funcid == 34 && ja != null) {
            ArrayList<MediaItemInfo> apkList = new ArrayList<>();
            MultiCallback fetcher = DownloadExecutors.executor;
            fetcher.ensureExecutor();
            // Each element of ja is itself an array of columns: 0 author, 1 path, 4 summary, 5
            // title, 6 file names, 7 download URLs and 8 url. Columns 9 to 13 are integers that
            // default to 0, and columns 2 and 3 are not read.
            for (int i = 0; i < ja.length(); i++) {
                MediaItemInfo app = new MediaItemInfo();
                app.author = "";
                app.path = "";
                app.url = "";
                app.summary = "";
                app.title = "";

                JSONArray innerArray = ja.optJSONArray(i);
                app.author = innerArray.optString(0, "");
                app.path = innerArray.optString(1, "");
                app.summary = innerArray.optString(4, "");
                app.title = innerArray.optString(5, "");
                String l = innerArray.optString(6, "");
                String c = innerArray.optString(7, "");
                app.url = innerArray.optString(8, "");
                app.position = innerArray.optInt(9, 0);
                app.index = innerArray.optInt(10, 0);
                app.duration = innerArray.optInt(11, 0);
                app.score = innerArray.optInt(12, 0);
                app.size = innerArray.optInt(13, 0);
                // Only the first "##"-separated part is kept, so "a.apk##b.apk" gives "a.apk". A
                // value made only of separators, such as "##", splits into an empty array and
                // yields "".
                app.label = l.split("##").length > 0 ? l.split("##")[0] : "";
                app.caption = c.split("##").length > 0 ? c.split("##")[0] : "";
                // Rows without both a file name and a download URL are left out of the list
                // entirely.
                if (!TextUtils.isEmpty(app.caption) && !TextUtils.isEmpty(app.label)) {
                    //异步下载安装包，已完整存在的文件不再下载，不完整的先删除
                    String downloadUrl = app.caption;
                    String fileName = app.label;
                    // The containment check keeps a server-supplied name from writing outside
                    // appDir; a row that fails it is still listed but gets no download.
                    if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(appDir) && !TextUtils.isEmpty(fileName)
                            && isInsideDir(new File(appDir), new File(appDir, fileName))) {
                        File apkFile = new File(appDir, fileName);
                        boolean alreadyDownloaded = false;
                        // A complete existing file is kept. An incomplete one is deleted first so
                        // the new download starts from an empty path, and a failed delete is only
                        // logged.
                        if (apkFile.exists() && apkFile.isFile()) {
                            if (MultiCallback.isFileReady(apkFile)) {
                                alreadyDownloaded = true;
                            } else if (!apkFile.delete()) {
                                Log.w("HttpDownloadFetcher", "Failed to delete incomplete file");
                            }
                        }
                        if (!alreadyDownloaded) {
                            // ensureExecutor ran before the loop, so fetcher.target can be used
                            // here as the executor; the worker gets the URL and the destination
                            // path as its two parameters.
                            Executor executor = (ExecutorService) fetcher.target;
                            // Nothing waits for these downloads, so the worker has no callback.
                            new AsyncWorker(0, null).executeOnExecutor(executor, (Object[]) new String[]{downloadUrl, appDir + fileName});
                        }
                    }
                    apkList.add(app);
                }
            }
            // With at least one entry, the list is bound, items open through ReadItem(0) and a
            // DeferredAction is queued on the list's message queue. Otherwise the popup is closed
            // because there is nothing to show.
            if (!apkList.isEmpty()) {
                MultiTypeAdapter adapter = new MultiTypeAdapter(this, apkList, 0);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ReadItem(0));
                listView.post(new DeferredAction(5, this));
            } else {
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
            }
        }
    }
}
