/*
 * Fragment that searches videos by name and lists the results. onViewCreated restores the last
 * search text and result list from shared preferences and wires the query and clear buttons. A
 * mode 107 server reply is parsed into row maps that are appended to the unit's video list, shown
 * through refreshList, and then written back to the same preferences keys.
 */
package com.cysaren.xxword.columns.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.ganhuo.LockViewBinder;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;

import app.util.MiscHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class findVideo extends BaseFragment {
    public View splitView;
    public Button clearButton;
    public EditText inputField;
    public TextView tipsText;
    public ListView sectionList;
    public String searchText;

    /**
     * Read from the cached settings when the fragment object is created, so later changes to
     * lastUnit do not move this reference.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;

    /**
     * Builds a new adapter on each call; the three keys must match the keys put into each row map
     * in onServerResponse.
     */
    public void refreshList() {
        // Rows are the unit's list of maps as they are, so later edits to that list appear only
        // after this is called again.
        SimpleAdapter adapter = new SimpleAdapter(activity, unitInfo.m_videolist, R.layout.item_videosection,
                new String[]{"UserType", "VideoName", "SubName"},
                new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        adapter.setViewBinder(new LockViewBinder(4));
        sectionList.setAdapter(adapter);
        sectionList.setOnItemClickListener(new UnitItemClickListener(this, 27));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "FindVideo";
        return inflater.inflate(R.layout.fragment_findvideo, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a loading popup that is still open so it does not outlive the view;
        // onServerResponse does the same once a reply arrives.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts((String) null, "查找视频");
        sectionList = rootView.findViewById(R.id.lvSectionlist);
        tipsText = rootView.findViewById(R.id.tvTips);
        clearButton = rootView.findViewById(R.id.btClear);
        splitView = rootView.findViewById(R.id.vvSplit);
        inputField = rootView.findViewById(R.id.edInput);
        Button queryButton = rootView.findViewById(R.id.btQuery);

        tipsText.setVisibility(View.GONE);

        // Same prefs file and keys that onServerResponse writes, so the last search text and its
        // results are restored.
        SharedPreferences spf = activity.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        // Defaults to empty on first run, which takes the else branch below and hides the clear
        // button and split view.
        searchText = spf.getString("FindSongString", "");
        String json = spf.getString("FindSongList", "");
        // The unit's list is replaced only when a saved list exists; otherwise the list the unit
        // already holds stays.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // The anonymous subclass keeps the generic type for Gson, so each row comes back as a
            // map of String to Object, and stored string values stay strings.
            Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();
            unitInfo.m_videolist = gson.fromJson(json, type);
        }

        if (!TextUtils.isEmpty(searchText)) {
            inputField.setText(searchText);
            clearButton.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            // A saved search with no saved rows shows the tips text instead of a list.
            if (unitInfo.m_videolist != null && unitInfo.m_videolist.size() > 0) {
                tipsText.setVisibility(View.GONE);
                refreshList();
            } else tipsText.setVisibility(View.VISIBLE);
        } else {
            inputField.setText("");
            clearButton.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
        }

        // Both buttons use VideoSearchClickListener, told apart by the second argument: 0 for
        // query, 1 for clear.
        queryButton.setOnClickListener(new VideoSearchClickListener(this, 0));

        clearButton.setOnClickListener(new VideoSearchClickListener(this, 1));
    }

    @Override
    public void onServerResponse(int nMode, String status, JSONArray videolist, String message) {
        // Only reply mode 107 is handled; for other modes even the loading popup is left open.
        if (nMode == 107) {
            if (videolist != null) {
                // Each element is a positional array: id, name, file name, URL, media type,
                // script, part, sub-name. Missing entries fall back to 0 or empty text.
                for (int i = 0; i < videolist.length(); i++) {
                    JSONArray my_array = videolist.optJSONArray(i);
                    int videoID = my_array.optInt(0, 0);
                    String videoName = my_array.optString(1, "");
                    String fileName = my_array.optString(2, "");
                    String fileURL = my_array.optString(3, "");
                    int MediaType = my_array.optInt(4, 0);
                    String Script = my_array.optString(5, "");
                    int Part = my_array.optInt(6, 0);
                    String SubName = my_array.optString(7, "");

                    // The first matching case wins: ad-free gives 102, else expired settings 101,
                    // else rows before freecount 1 and the rest 0. E.g. freecount 2 with neither
                    // flag set gives rows 0 and 1 the value 1 and row 2 the value 0.
                    int userType;
                    if (MainApp.adDisabled) userType = 102;
                    else if (MainApp.cachedSettings.expired) userType = 101;
                    else if (i < unitInfo.freecount) userType = 1;
                    else userType = 0;

                    // Every value is stored as a string, so the adapter and the Gson round trip
                    // through preferences see the same types.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("VideoID", String.valueOf(videoID));
                    map.put("VideoName", videoName);
                    map.put("SubName", SubName);
                    map.put("FileName", fileName);
                    map.put("FileURL", fileURL);
                    map.put("MediaType", String.valueOf(MediaType));
                    map.put("UserType", String.valueOf(userType));
                    map.put("Script", Script);
                    map.put("Part", String.valueOf(Part));
                    // Rows are appended to whatever the list already holds.
                    unitInfo.m_videolist.add(map);
                }

                // An empty reply array still saves the search text, and the tips text is shown.
                if (unitInfo.m_videolist.size() > 0) {
                    tipsText.setVisibility(View.GONE);
                    refreshList();
                } else tipsText.setVisibility(View.VISIBLE);

                // Writes the search text and the whole list as JSON under the keys that
                // onViewCreated reads back.
                SharedPreferences.Editor pref = MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
                pref.putString("FindSongString", searchText);
                Gson gson = new Gson();
                String json = gson.toJson(unitInfo.m_videolist);
                pref.putString("FindSongList", json);
                pref.apply();
            }

            // Runs even when videolist is null, so the popup also closes on an empty reply.
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }
}
