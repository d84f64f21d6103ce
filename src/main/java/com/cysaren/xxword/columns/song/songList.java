/*
 * Fragment that lists the videos of the unit held in MainApp.cachedSettings.lastUnit when the
 * fragment is built. If that unit already has m_songlist entries, they are bound at once.
 * Otherwise the fragment shows a waiting popup, replaces m_songlist with a new empty list and asks
 * the server for the videos with request code 149. onServerResponse turns each JSON row into a map
 * with a UserType access level, appends it, binds the adapter and dismisses the popup.
 * onDestroyView dismisses the popup too if the view goes first.
 */
package com.cysaren.xxword.columns.song;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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

public class songList extends BaseFragment {
    public ListView songListView;

    // 当前选中的单元
    public final BookInfo.UnitInfo currentUnit = MainApp.cachedSettings.lastUnit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "SongList";
        return inflater.inflate(R.layout.fragment_videolist, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // A null lastUnit stops everything here, even before super.onViewCreated, so no list or
        // title is set.
        if (currentUnit == null) {
            Toast.makeText(getActivity(), "单元信息出错。", Toast.LENGTH_LONG).show();
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts("视频学习", currentUnit.unitname);


        songListView = (ListView) rootView.findViewById(R.id.lvSectionlist);

        // If already loaded, show list directly and return
        if (currentUnit.m_songlist != null && currentUnit.m_songlist.size() > 0) {
            // A list kept from an earlier visit is reused with no network call; an empty list
            // counts as not loaded.
            bindSongAdapter();
            return;
        }

        // Show loading popup
        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup rather than the screen beneath takes key input while the request
        // runs.
        loadingPopup.setFocusable(true);
        View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        loadingPopup.setContentView(contentView);
        // Anchored to the decor view, so it centers in the window whatever the fragment's layout
        // is.
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Clear old data and fetch from server
        if (currentUnit.m_songlist != null) {
            // The old list is dropped. onServerResponse appends to the fresh empty list made below.
            currentUnit.m_songlist.clear();
            currentUnit.m_songlist.trimToSize();
            currentUnit.m_songlist = null;
        }
        // The new list must exist before the request goes out, since onServerResponse adds
        // straight to it.
        currentUnit.m_songlist = new ArrayList<>();
        NetworkTask nt = new NetworkTask(activity);
        // Request code 149 must match the check in onServerResponse.
        nt.queryVideoList(String.valueOf(149), String.valueOf(MainApp.cachedSettings.bookId), String.valueOf(currentUnit._id));
    }

    /** Create adapter and bind click listener to songListView */
    public final void bindSongAdapter() {
        // For each map in m_songlist, SimpleAdapter reads the three keys and passes them in the
        // same order to rlSection, tvSectionName and tvSubName; LockViewBinder(2) decides how each
        // value is shown.
        SimpleAdapter simpleAdapter = new SimpleAdapter(activity, currentUnit.m_songlist,
                R.layout.item_videosection, new String[]{"UserType", "VideoName", "SubName"},
                new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        simpleAdapter.setViewBinder(new LockViewBinder(2));
        songListView.setAdapter(simpleAdapter);
        songListView.setOnItemClickListener(new UnitItemClickListener(this, 16));
    }

    @Override
    public final void onServerResponse(int requestCode, String requestUrl, JSONArray result, String strTables) {
        // Responses with any other code are ignored, and the popup stays up for them.
        if (requestCode == 149) {
            // A null result skips filling the list but still falls through to dismiss the popup,
            // leaving m_songlist empty.
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    // Each row is a positional array: id, name, file name, URL, media type,
                    // script, part, subtitle, video type; missing slots fall back to 0 or an empty
                    // string.
                    JSONArray sneArr = result.optJSONArray(i);

                    int VideoID = sneArr.optInt(0, 0);
                    String VideoName = sneArr.optString(1, "");
                    String FileName = sneArr.optString(2, "");
                    String FileURL = sneArr.optString(3, "");
                    int MediaType = sneArr.optInt(4, 0);
                    String Script = sneArr.optString(5, "");
                    int Part = sneArr.optInt(6, 0);
                    String SubName = sneArr.optString(7, "");
                    int VideoType = sneArr.optInt(8, 0);

                    // Determine UserType: 102 / 101 for full access, otherwise 1 for the free items and 0 for the rest
                    int UserType = 0;
                    if (MainApp.adDisabled) {
                        UserType = 102;
                    } else if (MainApp.cachedSettings.expired) {
                        UserType = 101;
                    } else {
                        // adDisabled wins over expired, and only after both does position count:
                        // with freecount 2, rows 0 and 1 get 1 and row 2 onward gets 0.
                        if (i < currentUnit.freecount) {//试用课时
                            UserType = 1;
                        } else {
                            UserType = 0;
                        }
                    }


                    // Create map
                    HashMap<String, Object> map = new HashMap<>();

                    // These keys are read back by name: the adapter reads UserType, VideoName and
                    // SubName, and SongCompletionListener reads UserType again when it picks the
                    // next track.
                    map.put("VideoID", VideoID);
                    map.put("VideoName", VideoName);
                    map.put("SubName", SubName);

                    map.put("FileName", FileName);
                    map.put("FileURL", FileURL);
                    map.put("MediaType", MediaType);
                    map.put("VideoType", VideoType);
                    map.put("UserType", UserType);
                    map.put("Script", Script);
                    map.put("Part", Part);

                    // Rows are appended in server order, so list position equals the index i used
                    // in the free-count test.
                    currentUnit.m_songlist.add(map);

                }

                // Bind the fetched data to the list view
                bindSongAdapter();
            }

            // Dismiss loading popup
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                // Nulling the field lets onDestroyView skip a second dismiss.
                loadingPopup = null;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Covers leaving the screen before the server answers, so the popup does not outlive the
        // view.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }
}
