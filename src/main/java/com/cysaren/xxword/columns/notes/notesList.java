/*
 * Lists the notes of the unit that was current when the fragment was built. Notes already cached
 * on the unit are shown straight away. Otherwise a waiting popup is shown, the unit's note list is
 * replaced with an empty one and a request is sent, and onServerResponse appends each returned
 * title and body before calling showNotes. showNotes either jumps to the note page when there is
 * exactly one note or fills the list view with the note titles.
 */
package com.cysaren.xxword.columns.notes;

import app.util.MiscHelper;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.ganhuo.LockViewBinder;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class notesList extends BaseFragment {

    /**
     * Captured once in the constructor, so a later reassignment of lastUnit does not affect this
     * fragment.
     */
    public final BookInfo.UnitInfo unitInfo;
    public ListView listView;

    public notesList() {
        this.unitInfo = MainApp.cachedSettings.lastUnit;
    }

    /**
     * 第一步：系统首先调用该方法（必须，如果Fragment不需要显示控件则直接返回一个空值即可）
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "NotesList";

        // 加载视图，获得视图
        View view = inflater.inflate(R.layout.fragment_videolist, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the popup here keeps a request still in flight from leaving it on screen after
        // the view is gone.
        if (this.loadingPopup != null) {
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

        this.activity.setTitleTexts("学霸笔记", this.unitInfo.unitname);

        listView = (ListView) rootView.findViewById(R.id.lvSectionlist);

        // 同步当前显示
        ArrayList<HashMap<String, Object>> getperLists = unitInfo.m_noteslist;
        // A non-empty cache skips the request; an empty list left by an earlier reply counts as
        // not loaded and is fetched again.
        if (getperLists != null && getperLists.size() > 0) {
            showNotes();
            return;
        }

        //显示等待界面
        loadingPopup = new PopupWindow();// 实例化一个PopupWindow
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置宽度和高度(这个类里有常量)
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the letter page's popup, this one is focusable and takes focus while the notes
        // load.
        loadingPopup.setFocusable(true);// 设置可获得焦点
        View viewWaiting = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        loadingPopup.setContentView(viewWaiting);
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // 同步当前显示
        unitInfo.m_noteslist = new ArrayList<HashMap<String, Object>>();
        // The unit's list was reset just above, so the response appends to an empty list rather
        // than to stale entries.
        NetworkTask task = new NetworkTask(this.activity);
        // The parameters are the function id 145 and the id of the current unit; the reply comes
        // back under request code 145.
        HashMap<String, String> params = MiscHelper.singletonMap("funcid", String.valueOf(145));
        params.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
        task.buildRequest(params);
        task.taskType = 1;
        task.url = "https://api.example/v3/bookdata/XBNotes";
        task.executeOnExecutor(NetworkTask.cachedExecutor);
    }

    @Override
    public void onServerResponse(int requestCode, String head, JSONArray hits, String info) {
        if (requestCode == 145) {
            // A null hit list leaves the list view unset, but the popup is still closed below.
            if (hits != null) {
                for (int i = 0; i < hits.length(); i++) {
                    JSONArray jsonObj = hits.optJSONArray(i);
                    String strNoteTitle = jsonObj.optString(0, "");
                    String strNoteData = jsonObj.optString(1, "");

                    HashMap<String, Object> notelist = MiscHelper.mapOfPairs(
                            "NoteTitle",strNoteTitle,
                            "NoteData",strNoteData);
                    // Each row keeps column 0 as NoteTitle and column 1 as NoteData; these are the
                    // keys that showNotes and notesMain read.
                    unitInfo.m_noteslist.add(notelist);
                }

                showNotes();
            }
            if (this.loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    public void showNotes() {
        // With exactly one note the list is skipped: StudyingIndex is set to that note and the
        // note page opens directly.
        if (unitInfo.m_noteslist.size() == 1) {
            unitInfo.StudyingIndex = 0;

            this.activity.navController.navigate(R.id.id_notesmain);
            return;
        }

        // Only NoteTitle is bound, to tvSectionName; the note bodies stay in the maps for
        // notesMain.
        SimpleAdapter mListViewAdapter = new SimpleAdapter(this.activity,
                unitInfo.m_noteslist, //需要绑定的数据
                R.layout.item_simplesection,//每一行的布局
                //动态数组中的数据源的键对应到定义布局的View中
                new String[]{"NoteTitle"},
                new int[]{R.id.tvSectionName});
        // 数据绑定
        mListViewAdapter.setViewBinder(new LockViewBinder(1));

        listView.setAdapter(mListViewAdapter);
        listView.setOnItemClickListener(new UnitItemClickListener(notesList.this, 11));
    }

}
