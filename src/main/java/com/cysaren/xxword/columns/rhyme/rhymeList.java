/*
 * Lists the videos of one rhyme section. They are fetched from the server with request code 80 and
 * shown through a SimpleAdapter. onViewCreated sets the title, then either binds the retained
 * items or shows a waiting popup, resets items and sends the query. onServerResponse appends one
 * map per row to items, calls bindList and closes the popup; onDestroyView also closes it if the
 * view goes away first. The click listener is attached in bindList, so rows only respond once a
 * list has been bound.
 */
package com.cysaren.xxword.columns.rhyme;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.LockViewBinder;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import app.ui.textcompat.TextViewUtils;


/**
 * Video list of the current rhyme section (TextViewUtils.retryCount) for book "137".
 */
public class rhymeList extends BaseFragment {
    /**
     * Set in onViewCreated; bindList gives it both the adapter and the click listener.
     */
    public ListView listView;

    /**
     * List of maps, one per video, keyed by the names put in onServerResponse. It is kept on the
     * fragment, so a recreated view reuses it without a new query.
     */
    public ArrayList items;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "RhymeList";
        return inflater.inflate(R.layout.fragment_videolist, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts("经典童谣", TextViewUtils.prefixText);

        listView = rootView.findViewById(R.id.lvSectionlist);

        if (items != null && items.size() > 0) {
            bindList();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(contentView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            // Items is emptied here, before the request, because onServerResponse appends to this
            // list rather than building its own.
            items = new ArrayList();
            NetworkTask netTask = new NetworkTask(activity);
            // Request code 80 must match the code checked in onServerResponse.
            netTask.queryVideoList(String.valueOf(80), "137",
                    String.valueOf(TextViewUtils.retryCount));
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (null != loadingPopup) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public final void onServerResponse(int reqCode, String rtnString, JSONArray jsonArray, String rtnPara) {
        if (reqCode == 80) {
            if (null != jsonArray) {
                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    JSONArray arraySentence = jsonArray.optJSONArray(ii);
                    // Rows are positional arrays of nine entries, and absent entries default to 0
                    // or an empty string.
                    int videoID = arraySentence.optInt(0, 0);
                    String videoName = arraySentence.optString(1, "");
                    String fileName = arraySentence.optString(2, "");
                    String fileURL = arraySentence.optString(3, "");
                    int mediaType = arraySentence.optInt(4, 0);
                    String script = arraySentence.optString(5, "");
                    int part = arraySentence.optInt(6, 0);
                    String subName = arraySentence.optString(7, "");
                    int hasMember = arraySentence.optInt(8, 0);

                    int userType;

                    // UserType is 102 with ads disabled, otherwise 101 when the cached settings
                    // are expired, otherwise 1 for the first row only and 0 for every later row.
                    // Three rows with neither flag give 1, 0, 0.
                    if (MainApp.adDisabled) {
                        userType = 102;
                    } else {
                        if (MainApp.cachedSettings.expired)
                            userType = 101;
                        else
                            userType = (ii >= 1 ? 0 : 1);
                    }

                    // Only UserType, VideoName and SubName are mapped to views in bindList; the
                    // other keys travel with the item in the list.
                    Map<String, Object> item = new HashMap<>();
                    item.put("VideoID", videoID);
                    item.put("VideoName", videoName);
                    item.put("SubName", subName);
                    item.put("FileName", fileName);
                    item.put("FileURL", fileURL);
                    item.put("MediaType", mediaType);
                    item.put("UserType", userType);
                    item.put("Script", script);
                    item.put("Part", part);

                    items.add(item);
                }

                // bindList runs even when the array has no rows, which binds an empty list rather
                // than showing a message.
                bindList();
            }

            // The popup closes for any code-80 reply, with or without an array.
            if (null != loadingPopup) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    public final void bindList() {
        // "UserType" goes to the rlSection container and the other two keys to text views.
        // LockViewBinder(6) gets each pair before the default binding.
        SimpleAdapter adapter = new SimpleAdapter(activity, items, R.layout.item_videosection,
                new String[]{"UserType", "VideoName", "SubName"},
                new int[]{R.id.rlSection, R.id.tvSectionName, R.id.tvSubName});
        adapter.setViewBinder(new LockViewBinder(6));
        listView.setAdapter(adapter);
        // Set here rather than in onViewCreated, so each bind replaces the listener together with
        // the adapter.
        listView.setOnItemClickListener(new ItemClickListener(6, this));
    }
}
