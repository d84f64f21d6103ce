/*
 * Shows the pages of the last chosen unit in a grid and, on a unit's first visit, fetches its page
 * list and audio list from the server and downloads any missing files. onViewCreated sends both
 * requests and shows a progress popup, and onServerResponse handles each reply by funcID, filling
 * the unit's cached list with PageInfo entries and starting downloads. Progress lives in counters
 * that PageLoadCallback also updates, and the popup is dismissed only after both pagesFinished and
 * mp3Finished are set, whichever reply or download comes last.
 */
package com.cysaren.xxword.columns.diandu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.MultiTypeAdapter;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.AutoRowHeightGridView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.util.MiscHelper;

public class dianduPagesFragment extends BaseFragment{
    public MultiTypeAdapter adapter;
    public AutoRowHeightGridView gridView;
    public String pagesDir;
    public LayoutInflater inflater;
    /**
     * The progress bar shows loadedPageCount + loadedMp3Count out of pageCount + mp3Count.
     */
    public int pageCount,loadedPageCount,mp3Count,loadedMp3Count;
    /**
     * Each flag is set once its side is fully loaded, and the loading popup closes only when both
     * are true.
     */
    public boolean pagesFinished,mp3Finished;
    public ProgressBar progressBar;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.pageName = "DianDuPage";
        return inflater.inflate(R.layout.fragment_diandupages, container, false);
    }
    @Override
    public final void onDestroyView(){
        super.onDestroyView();
        // Dismisses the popup so it does not stay on screen after the view is gone, and nulls it
        // so the callbacks' null checks skip it.
        if(loadingPopup != null){
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Without a selected unit there is nothing to show, so it navigates to the id_dianduunit
        // destination and stops.
        if(MainApp.cachedSettings.lastUnit == null){
            activity.navController.navigate(R.id.id_dianduunit);
            return;
        }
        activity.setTitleTexts("课本点读",MainApp.cachedSettings.lastUnit.unitname);
        gridView = rootView.findViewById(R.id.gvPage);
        pagesDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId,"/pages");
        File dirTmp = new File(pagesDir);
        // If the pages directory can neither be found nor created, it returns before any request,
        // adapter or click listener is set up.
        if(!dirTmp.exists() && !dirTmp.mkdirs()){
            return;
        }
        // Pages are fetched once per unit, and a non-empty list is reused on later visits.
        // onServerResponse appends to this fresh list.
        if(MainApp.cachedSettings.lastUnit.m_pagelist == null || MainApp.cachedSettings.lastUnit.m_pagelist.size() == 0) {
            MainApp.cachedSettings.lastUnit.m_pagelist = new ArrayList<>();
            // The popup is neither focusable nor touchable and only displays progress; the bar
            // starts at zero and gets its maximum once replies arrive.
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setTouchable(false);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            progressBar = contentView.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            loadingPopup.setContentView(contentView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // Both flags are cleared before the two requests start, since either reply may arrive
            // first.
            pagesFinished = false; mp3Finished = false;
            NetworkTask pagesTask = new NetworkTask(activity);
            // Request 153 fetches the unit's pages and 154 its audio files, both keyed by book id
            // and unit id, and each reply is handled in onServerResponse under the matching
            // funcID.
            HashMap pagesParams = MiscHelper.singletonMap("funcid", "153");
            pagesParams.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
            pagesParams.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
            pagesTask.buildRequest(pagesParams);
            pagesTask.taskType = 1;
            pagesTask.url = "https://app.company.example/v3/bookdata/unitpages";
            pagesTask.executeOnExecutor(NetworkTask.cachedExecutor);
            NetworkTask mp3Task = new NetworkTask(activity);
            HashMap mp3Params = MiscHelper.singletonMap("funcid", "154");
            mp3Params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
            mp3Params.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
            mp3Task.buildRequest(mp3Params);
            mp3Task.taskType = 1;
            mp3Task.url = "https://app.company.example/v3/bookdata/unitmp3";
            mp3Task.executeOnExecutor(NetworkTask.cachedExecutor);
        }
        // The adapter is built over the cached list, so pages added later by onServerResponse
        // appear after notifyDataSetChanged.
        adapter = new MultiTypeAdapter(this, MainApp.cachedSettings.lastUnit.m_pagelist, 1);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new UnitItemClickListener(this, 2));
    }
    /**
     * Compares canonical paths, which resolve "..", and requires the base plus a separator as a
     * prefix, so a name like "../x" and a sibling directory like "pagesX" both give false; an
     * IOException also gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    @Override
    public final void onServerResponse(int funcID, String code, JSONArray data, String msg) {
        if(funcID == 153){
            if(data != null){
                loadedPageCount = 0; pageCount = data.length();
                progressBar.setMax(pageCount + mp3Count);
                for(int i = 0;i < pageCount;i++){
                    JSONArray dataOne = data.optJSONArray(i);
                    int pageID = dataOne.optInt(0, -1);
                    // A page entry with no id in its first slot aborts the load: a notice is
                    // shown, the popup is closed and the app navigates home, and entries added
                    // before it stay in the list.
                    if(pageID == -1){
                        Toast.makeText(activity, "读取点读信息出错，请检查您是否已购买本书。", Toast.LENGTH_SHORT).show();
                        if(loadingPopup != null){
                            loadingPopup.dismiss();
                            loadingPopup = null;
                        }
                        activity.navController.navigate(R.id.id_home);
                        return;
                    }
                    // Entry layout: id, page number, file name, URL and type, then the array of
                    // rows at index 5.
                    int pageNumber = dataOne.optInt(1);
                    String pageFilename = dataOne.optString(2, "");
                    String pageUrl = dataOne.optString(3,"");
                    int type = dataOne.optInt(4, 0);
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.pageId = pageID;
                    pageInfo.pageNumber = pageNumber;
                    pageInfo.fileName = pageFilename;
                    pageInfo.url = pageUrl;
                    pageInfo.pageType = type;
                    pageInfo.rows = null;
                    String fileFullName = pagesDir + "/" + pageFilename;
                    File f = new File(fileFullName);
                    // Names that resolve outside pagesDir and files already on disk with content
                    // are counted as loaded at once; only the rest are downloaded, each with its
                    // own PageLoadCallback.
                    if(!isInsideDir(pagesDir, fileFullName)) {
                        loadedPageCount++;
                    } else if(f.exists() && f.isFile() && f.length() > 0) {
                        loadedPageCount++;
                    } else {
                        //准备请求图片
                        new FileDownloadTask(new PageLoadCallback(this))
                                .executeOnExecutor(NetworkTask.cachedExecutor, pageUrl, fileFullName);
                    }
                    JSONArray pageData = dataOne.optJSONArray(5);
                    // Each row becomes a 16-element array: JSON slots 0 to 8 copied as doubles and
                    // strings, integer zeros at 9 to 13, JSON slot 9 at 14, and slot 10 at 15,
                    // which falls back to slot 7's text when absent.
                    Object[] dataArray = new Object[pageData.length()];
                    for(int j = 0; j < dataArray.length; j++){
                        JSONArray singleData = pageData.optJSONArray(j);
                        dataArray[j] = new Object[]
                        {singleData.optDouble(0, 0), singleData.optDouble(1, 0),
                                singleData.optString(2, ""), singleData.optDouble(3, 0),
                                singleData.optDouble(4, 0), singleData.optDouble(5, 0),
                                singleData.optDouble(6, 0), singleData.optString(7, ""),
                                singleData.optString(8, ""), 0 ,0 ,0 ,0 ,0 ,
                                singleData.optInt(9, 0),
                                singleData.optString(10, singleData.optString(7, ""))};
                    }
                    pageInfo.rows = dataArray;
                    MainApp.cachedSettings.lastUnit.m_pagelist.add(pageInfo);
                }
                // Reached straight away only when no page needed a download; with 10 pages and 7
                // cached, loadedPageCount ends the loop at 7, and the last of the three downloads
                // sets pagesFinished through PageLoadCallback.
                if(loadedPageCount >= pageCount) {
                    adapter.notifyDataSetChanged();
                    pagesFinished = true;
                    if(mp3Finished) {
                        if (loadingPopup != null) {
                            loadingPopup.dismiss();
                            loadingPopup = null;
                        }
                    }
                }
            }
        } else if(funcID == 154){
            if(data != null){
                mp3Count = data.length();
                loadedMp3Count = 0;
                progressBar.setMax(pageCount + mp3Count);
                // MP3s go to the book's "/mp3" directory, built the same way as pagesDir.
                String mp3Dir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId,"/mp3");
                File dir = new File(mp3Dir);
                if(!dir.exists() && !dir.mkdirs()) return;
                for(int i = 0;i < mp3Count;i++){
                    JSONArray dataOne = data.optJSONArray(i);
                    String mp3Filename = dataOne.optString(0, "");
                    String mp3Url = dataOne.optString(1, "");
                    // A file name of "-1" stops processing the list at that entry.
                    if(mp3Filename.equals("-1")) return;
                    String mp3Path = mp3Dir + "/" + mp3Filename;
                    // Same rule as for pages: names outside mp3Dir and files already present count
                    // as loaded without a download.
                    if(!isInsideDir(mp3Dir, mp3Path)){
                        loadedMp3Count ++; continue;
                    }
                    File fDl = new File(mp3Path);
                    if(fDl.exists() && fDl.isFile() && fDl.length() > 0){
                        loadedMp3Count ++; continue;
                    }
                    // Each download runs on the shared executor with its own PageLoadCallback
                    // bound to this fragment.
                    new AsyncWorker(0, new PageLoadCallback(this))
                            .executeOnExecutor(NetworkTask.cachedExecutor, mp3Url, mp3Path);
                }
                // As with pages, the flag is set here only when nothing had to be downloaded;
                // otherwise completions through PageLoadCallback set it.
                if(loadedMp3Count >= mp3Count) {
                    mp3Finished = true;
                    if(pagesFinished){
                        if (loadingPopup != null) {
                            loadingPopup.dismiss();
                            loadingPopup = null;
                        }
                    }
                }
            }
        }
    }
}
