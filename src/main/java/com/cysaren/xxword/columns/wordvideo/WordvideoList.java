/*
 * Lists the word videos of the unit cached in MainApp.cachedSettings.lastUnit. When no unit is
 * cached, onViewCreated navigates to the unit list; otherwise it sets the titles, makes sure the
 * book's image directory exists and sends a funcid 117 request carrying the unit id.
 * onServerResponse turns each row array of the reply into a NoteRecord and binds them through a
 * MultiTypeAdapter, or shows a placeholder title when the list is empty.
 */
package com.cysaren.xxword.columns.wordvideo;

import app.click.ClickDispatcher;
import app.model.NoteRecord;
import app.util.MiscHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.MultiTypeAdapter;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

// 单词列表界面
public class WordvideoList extends BaseFragment {
    public LayoutInflater inflater;
    public TextView titleView;
    /**
     * NoteRecord items from the last funcid 117 reply; null until a reply with data arrives.
     */
    public ArrayList words;
    public ListView wordListView;
    /**
     * Made from MainApp.filesPath, "/book", the current book id and "/img/" through
     * MiscHelper.appendIntAndString.
     */
    public String imageDir;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        pageName = "WordVideoList";
        return inflater.inflate(R.layout.fragment_wordvideolist, container, false);
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
        if (unitInfo == null) {
            // No views are looked up and no request is sent on this path.
            activity.navController.navigate(R.id.id_wordvideounit); // 跳转到单元列表
        }else {
            activity.setTitleTexts("单词精讲", unitInfo.unitname);
            imageDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                    MainApp.cachedSettings.bookId, "/img/");
            File directoryFile0 = new File(imageDir);
            // If the directory is absent and cannot be created, setup stops here, so no list is
            // shown and no request is sent.
            if(!directoryFile0.exists() && !directoryFile0.mkdirs()) return;
            wordListView = rootView.findViewById(R.id.lvWords);
            titleView = rootView.findViewById(R.id.tvTitle);
            titleView.setText(MainApp.cachedSettings.lastUnit.unitname);
            View btnBack = rootView.findViewById(R.id.ivBack);
            btnBack.setOnClickListener(new ClickDispatcher(14, this));
            // 接口调用得到单元的单词视频列表
            NetworkTask myTask0 = new NetworkTask(activity);
            // The funcid sent here, 117, is the value onServerResponse matches to recognise this
            // reply.
            HashMap stringStringMap0 = MiscHelper.singletonMap("funcid", String.valueOf(117));
            stringStringMap0.put("unitid",String.valueOf(MainApp.cachedSettings.lastUnit._id));
            myTask0.buildRequest(stringStringMap0);
            myTask0.taskType = 1;
            myTask0.url = "https://api.example/v3/worddata/wordvideolist";
            myTask0.executeOnExecutor(NetworkTask.cachedExecutor);
        }
    }
    @Override
    public final void onServerResponse(int funcid, String retCode, JSONArray responseData, String responseExt) {
        // Replies with any other funcid are ignored.
        if(funcid == 117) { // 单词列表
            if (responseData != null) {
                // Each reply with data replaces the previous list.
                words = new ArrayList();
                for (int i0 = 0; i0 < responseData.length(); i0++) {
                    JSONArray itemData = responseData.optJSONArray(i0);
                    NoteRecord todayWord = new NoteRecord();
                    todayWord.createdAt = "";
                    todayWord.wordId = "";
                    todayWord.content = "";
                    todayWord.bookName = "";
                    todayWord.noteId = "";
                    todayWord.title = "";
                    todayWord.color = "";
                    itemData.optInt(0, 0);
                    // optString falls back to "" for a missing column, so a short row yields empty
                    // fields instead of an exception.
                    String createdAt = itemData.optString(1, "");
                    String wordId = itemData.optString(2, "");
                    String content = itemData.optString(3, "");
                    String title = itemData.optString(4, "");
                    String color = itemData.optString(5, "");
                    String bookName = itemData.optString(6, "");
                    // Column 7 goes to noteId; columns 1 to 6 go to createdAt, wordId, content,
                    // title, color and bookName.
                    String word = itemData.optString(7, "");
                    // Line breaks become HTML breaks, and one doubled break collapses: "a\r\n^b"
                    // becomes "a<br><br>b" and then "a<br>b".
                    wordId = wordId.replace("\r\n", "<br>").replace("^","<br>").replace("<br><br>","<br>");
                    todayWord.createdAt = createdAt;
                    todayWord.wordId = wordId;
                    todayWord.content = content;
                    todayWord.title = title;
                    todayWord.color = color;
                    todayWord.bookName = bookName;
                    todayWord.noteId = word;
                    words.add(todayWord);
                }
            }
            // With null responseData, words keeps its earlier value; a null or empty list shows
            // the placeholder title instead of an adapter.
            if(words != null && words.size() > 0) {
                MultiTypeAdapter adapter = new MultiTypeAdapter(this, words, 3);
                wordListView.setAdapter(adapter);
                wordListView.setOnItemClickListener(new ItemClickListener(3, this));
            }else titleView.setText("数据整理中...");
        }
    }

}
