/*
 * Fragment that lists the sentence patterns of the last opened unit. When the unit's cached
 * m_patternlist has entries, onViewCreated binds it straight to a MultiTypeAdapter2. Otherwise it
 * shows a waiting popup and sends a server request with funcid 150 and the unit id.
 * onServerResponse turns each returned row into a BookRecord, appends it to the cached list, binds
 * the adapter and dismisses the popup. The list is stored on the shared unit object, so a later
 * visit with a non-empty list skips the request.
 */
package com.cysaren.xxword.columns.pattern;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.MultiTypeAdapter2;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.model.BookRecord;
import app.util.MiscHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class patternList extends BaseFragment {

    /**
     * The unit is read once, when the fragment is created. Fetched patterns are stored on this
     * shared object and so outlive the fragment.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public ListView listView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pageName = "PatternList";
        return inflater.inflate(R.layout.fragment_videolist,
                container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is shown on the activity window, not inside this view, so it has to be
        // dismissed here or it would stay on screen.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // With no unit the method returns before super.onViewCreated, so no list, adapter or
        // request is set up.
        if (unitInfo == null) {
            Toast.makeText(getActivity(), "单元信息出错。", Toast.LENGTH_LONG).show();
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts("重点句型", unitInfo.unitname);
        listView = rootView.findViewById(R.id.lvSectionlist);
        // A null or empty cached list triggers a fetch; a non-empty one is shown at once.
        if (unitInfo.m_patternlist == null || unitInfo.m_patternlist.size() <= 0) {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View popupView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(popupView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // An existing empty list is dropped and replaced, so the response loop always appends
            // to a fresh, empty list.
            if (unitInfo.m_patternlist != null) {
                unitInfo.m_patternlist.clear();
                unitInfo.m_patternlist.trimToSize();
                unitInfo.m_patternlist = null;
            }
            unitInfo.m_patternlist = new ArrayList<>();
            // The request carries funcid 150 and the unit id; taskType and url are set before
            // execution, and onServerResponse below handles only funcId 150.
            NetworkTask networkTask = new NetworkTask(activity);
            HashMap<String, String> paramsmap = MiscHelper.singletonMap("funcid",
                    String.valueOf(150));
            paramsmap.put("unitid", String.valueOf(unitInfo._id));
            networkTask.buildRequest(paramsmap);
            networkTask.taskType = 1;
            networkTask.url = "https://api.example/v3/Lesson/patternlist";
            networkTask.executeOnExecutor(NetworkTask.cachedExecutor);
        } else {
            MultiTypeAdapter2 adapter2 = new MultiTypeAdapter2(activity, unitInfo.m_patternlist);
            listView.setAdapter(adapter2);
            // Clicks on a row go to UnitItemClickListener with type 14, the same wiring used after
            // a fetch.
            listView.setOnItemClickListener(new UnitItemClickListener(this, 14));
        }
    }

    @Override
    public final void onServerResponse(int funcId, String status, JSONArray resultArray, String errMsg) {
        // Responses with any other function id are ignored entirely, and the popup is not
        // dismissed for them.
        if (funcId == 150) {
            if (resultArray != null) {
                // Each element is itself a positional array of 13 columns; absent values fall back
                // to 0 or the empty string.
                for (int i = 0; i < resultArray.length(); ++i) {
                    BookRecord bookRecord = new BookRecord();
                    JSONArray array = resultArray.optJSONArray(i);
                    int iid = array.optInt(0, 0);
                    String sname = array.optString(1, "");
                    String sisbn = array.optString(2, "");
                    String screatetime = array.optString(3, "");
                    String shortname = array.optString(4, "");
                    String sdescription = array.optString(5, "");
                    String simgurl = array.optString(6, "");
                    int iunitId = array.optInt(7, 0);
                    String sauthor = array.optString(8, "");
                    String spublisher = array.optString(9, "");
                    String sversion = array.optString(10, "");
                    String sattributes = array.optString(11, "");
                    String slanguage = array.optString(12, "");
                    // Each column is stored in the BookRecord field that patternMain reads for it.
                    // Column 0 goes to unitCount, which names the recording file. Column 1 goes to
                    // author, the sentence and title. Column 2 goes to isbn, the second text line.
                    // Column 3 goes to localPath, the audio file name. Column 4 goes to bookName,
                    // the audio download source. Column 5 goes to version, the image file name.
                    // Column 6 goes to description, the image download source. Column 8 goes to
                    // coverUrl, the video name. Column 9 goes to publisher, the video source.
                    // Column 12 goes to language, the notes HTML.
                    bookRecord.unitCount = iid;
                    bookRecord.author = sname;
                    bookRecord.isbn = sisbn;
                    bookRecord.localPath = screatetime;
                    bookRecord.bookName = shortname;
                    bookRecord.version = sdescription;
                    bookRecord.description = simgurl;
                    bookRecord.pageCount = iunitId;
                    bookRecord.coverUrl = sauthor;
                    bookRecord.publisher = spublisher;
                    bookRecord.category = sversion;
                    bookRecord.tags = sattributes;
                    bookRecord.language = slanguage;
                    unitInfo.m_patternlist.add(bookRecord);
                }
                // An empty result leaves the list empty and shows only a notice, so the next visit
                // requests it again.
                if (unitInfo.m_patternlist.size() > 0) {
                    MultiTypeAdapter2 adapter1 = new MultiTypeAdapter2(activity, unitInfo.m_patternlist);
                    listView.setAdapter(adapter1);
                    listView.setOnItemClickListener(new UnitItemClickListener(this, 14));
                } else
                    Toast.makeText(activity, "内容整理中...", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(activity, "未获取到句型！", Toast.LENGTH_SHORT).show();
            // The popup is dismissed whether or not rows arrived.
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }
}
