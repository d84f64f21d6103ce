/*
 * A fragment that lists the videos of the unit that was cached as the last unit when the fragment
 * was built. On view creation it reuses that unit's video list if it has entries. Otherwise it
 * shows a waiting popup, gives the unit a fresh empty list and requests the unit's videos with
 * request code 80. The response callback turns each returned row into a map, appends it to the
 * unit's list, binds the list to the ListView and dismisses the popup. The list lives on the
 * shared unit object, so reopening the page for the same unit skips the request.
 */
package com.cysaren.xxword.columns.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class videoList extends BaseFragment {
    public ListView listView;
    /**
     * Read once in the constructor, so a later change to the cached last unit does not reach an
     * existing fragment.
     */
    public final BookInfo.UnitInfo  unitInfo;
    public videoList () {
        unitInfo = MainApp.cachedSettings.lastUnit;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "VideoList";
        return inflater.inflate(R.layout.fragment_videolist, container, false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from staying on screen after the view is gone; nulling
        // it stops the response handler from dismissing it a second time.
        if ( loadingPopup != null ) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }
    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        // This check runs before super.onViewCreated, so a missing unit skips the base setup,
        // leaves listView null and sends no request.
        if ( unitInfo == null ) {
            Toast.makeText(getActivity(),"单元信息出错。",Toast.LENGTH_LONG).show();
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts("视频学习", unitInfo.unitname);
        listView = rootView.findViewById(R.id.lvSectionlist);

        // A non-null but empty list counts as not loaded and is fetched again.
        if ( unitInfo.m_videolist != null && unitInfo.m_videolist.size()>0 ) {
            bindVideoList();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            @SuppressLint("InflateParams") View waitingView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(waitingView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER,0,0);
            // Clearing empties the old list for every holder of that reference, not just this
            // unit.
            if ( unitInfo.m_videolist != null ) {
                unitInfo.m_videolist.clear();
                unitInfo.m_videolist.trimToSize();
                unitInfo.m_videolist = null;
            }
            // The response handler appends to this list, so it must exist and be empty before the
            // request is sent.
            unitInfo.m_videolist = new ArrayList<>();
            NetworkTask networkTask = new NetworkTask(activity);
            // Request code 80 must match the check in onServerResponse.
            networkTask.queryVideoList(String.valueOf(80),String.valueOf(MainApp.cachedSettings.bookId),String.valueOf(unitInfo._id));
        }
    }
    @Override
    public void onServerResponse( final int reqCode, final String netMessage, final JSONArray jsonObj, final String extra ) {
        if ( reqCode == 80) {
            // With no data the list stays empty and unbound, but the popup is still dismissed
            // below.
            if ( jsonObj != null ) {
                for (int i = 0; i < jsonObj.length(); i++) {
                    // Each row is a positional array; a missing slot falls back to 0 or an empty
                    // string.
                    JSONArray jsonSection = jsonObj.optJSONArray(i);
                    int videoid = jsonSection.optInt(0, 0);
                    String videoname = jsonSection.optString(1, "");
                    String filename = jsonSection.optString(2, "");
                    String videourl = jsonSection.optString(3, "");
                    int mediatype = jsonSection.optInt(4, 0);
                    String script = jsonSection.optString(5, "");
                    int part = jsonSection.optInt(6, 0);
                    String subname = jsonSection.optString(7, "");
                    int versionid = jsonSection.optInt(8, 0);
                    // 102 when ads are disabled, else 101 when the account is expired, else 1 for
                    // the first freecount rows and 0 after them; with freecount 2, rows 0 and 1
                    // get 1 and row 2 gets 0.
                    int usertype = MainApp.adDisabled ? 102 : (MainApp.cachedSettings.expired ? 101 : (i < unitInfo.freecount ? 1 : 0));
                    // These keys must match the names in bindVideoList's from array, because the
                    // adapter looks values up by them.
                    HashMap<String, Object> m_map = new HashMap<>();
                    m_map.put("VideoID", videoid);
                    m_map.put("VideoName", videoname);
                    m_map.put("SubName", subname);
                    m_map.put("FileName", filename);
                    m_map.put("FileURL", videourl);
                    m_map.put("MediaType", mediatype);
                    m_map.put("UserType", usertype);
                    m_map.put("Script", script);
                    m_map.put("Part", part);
                    unitInfo.m_videolist.add(m_map);
                }
                // Binding happens once after the loop, so the adapter sees the complete list.
                bindVideoList();
            }
            if ( loadingPopup != null ) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    public void bindVideoList() {
        // Each map becomes one row: UserType is bound to rlSection, VideoName to tvSectionName and
        // SubName to tvSubName, in the order of the two arrays.
        SimpleAdapter simpleAdapter = new SimpleAdapter(activity, unitInfo.m_videolist,
                R.layout.item_videosection,
                new String[]{"UserType", "VideoName","SubName"},
                new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        // The binder gets each of these columns first; SimpleAdapter uses its own binding only
        // where the binder returns false.
        simpleAdapter.setViewBinder(new LockViewBinder(5));
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new UnitItemClickListener(this, 28));
    }

}
