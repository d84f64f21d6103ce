/*
 * Fragment listing the lesson sections of the unit cached as MainApp.cachedSettings.lastUnit. If
 * that unit has no section list yet, onViewCreated shows a waiting popup and posts a lesson-list
 * request. onServerResponse then turns each positional JSON row into a map, appends it to the
 * unit's list, and calls loadSections to bind the list to the ListView. Because the list is stored
 * on the unit object, later visits skip the request.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.focus.AppHelper;
import app.util.MiscHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class classList extends BaseFragment {
    /**
     * Read once, when the fragment instance is created, so a later change of lastUnit does not
     * affect this fragment.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public ListView sectionListView;

    public final void loadSections() {
        // The "UserType", "LessonName" and "SubName" keys must match those stored in
        // onServerResponse. The section row's id receives the UserType value, and
        // LockViewBinder(0) handles the binding.
        SimpleAdapter adapter = new SimpleAdapter(this.activity, this.unitInfo.m_classlist, R.layout.item_videosection, new String[]{"UserType", "LessonName", "SubName"}, new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        adapter.setViewBinder(new LockViewBinder(0));
        this.sectionListView.setAdapter(adapter);
        this.sectionListView.setOnItemClickListener(new UnitItemClickListener(this, 7));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageName = "ClassList";
        return inflater.inflate(R.layout.fragment_videolist, container, false);
    }

    @Override
    public final void onDestroyView() {
        // The popup is attached to the activity's decor view, so it is dismissed here to keep it
        // from outliving this view.
        super.onDestroyView();
        PopupWindow popupWindow = this.loadingPopup;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.loadingPopup = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.setTitleTexts("干货课堂", this.unitInfo.unitname);
        this.sectionListView = (ListView) this.rootView.findViewById(R.id.lvSectionlist);
        // A null or empty section list triggers the request. Otherwise the cached list is shown at
        // once.
        if (this.unitInfo.m_classlist == null || this.unitInfo.m_classlist.size() <= 0) {
            this.loadingPopup = new PopupWindow();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, and the 17 passed to showAtLocation is
            // Gravity.CENTER.
            this.loadingPopup.setHeight(-2);
            this.loadingPopup.setWidth(-2);
            this.loadingPopup.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            this.loadingPopup.setContentView(contentView);
            PopupWindow popupWindow = this.loadingPopup;
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);
            // The list is created empty here before the request, so rows from the response are
            // appended to it.
            this.unitInfo.m_classlist = new ArrayList<>();
            NetworkTask networkTask = new NetworkTask(this.activity);
            // onServerResponse accepts only task type 146, the same number sent here as funcid.
            HashMap<String, String> payloadMap = MiscHelper.singletonMap("funcid", String.valueOf(146));
            payloadMap.put("marketid", AppHelper.getChannelName());
            payloadMap.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
            payloadMap.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
            networkTask.buildRequest(payloadMap);
            networkTask.taskType = 1;
            networkTask.url = "https://app.lessons.example/v3/Lesson/lessonlist2";
            networkTask.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
            return;
        }
        loadSections();
    }

    @Override
    public final void onServerResponse(int taskType, String code, JSONArray arr, String mb) {
        // A null array leaves the list empty and draws nothing, but the popup is still dismissed.
        if (taskType == 146) {
            if (arr != null) {
                for (int idx = 0; idx < arr.length(); idx++) {
                    // Each row is a positional array: 0 lesson id, 1 file name, 2 file URL, 3
                    // lesson name, 4 sub name, 5 lesson info, 6 teacher info, 7 user type and 8
                    // lesson type. Missing positions default to 0 or "".
                    JSONArray item = arr.optJSONArray(idx);
                    int lid = item.optInt(0, 0);
                    String fn = item.optString(1, "");
                    String fu = item.optString(2, "");
                    String ln = item.optString(3, "");
                    String sn = item.optString(4, "");
                    String li = item.optString(5, "");
                    String ti = item.optString(6, "");
                    int t = item.optInt(7, 0);
                    int lt = item.optInt(8, 0);
                    HashMap<String, Object> sec = new HashMap<>();
                    sec.put("LessonID", Integer.valueOf(lid));
                    sec.put("LessonName", ln);
                    sec.put("SubName", sn);
                    sec.put("FileName", fn);
                    sec.put("FileURL", fu);
                    sec.put("LessonInfo", li);
                    sec.put("TeacherInfo", ti);
                    sec.put("UserType", Integer.valueOf(t));
                    sec.put("LessonType", Integer.valueOf(lt));
                    this.unitInfo.m_classlist.add(sec);
                }
                // Builds a fresh adapter over the list that now holds all appended rows.
                loadSections();
            }
            PopupWindow popupWindow = this.loadingPopup;
            if (popupWindow != null) {
                popupWindow.dismiss();
                this.loadingPopup = null;
            }
        }
    }
}
