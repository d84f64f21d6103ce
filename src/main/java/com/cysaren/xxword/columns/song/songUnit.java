/*
 * Fragment that lists the current book's units that have a song or a video. On view creation it
 * makes the book's unit folder under MainApp.filesPath and stops if that fails. When no units are
 * cached, it shows a waiting popup and requests them with code 100; otherwise it builds the list
 * straight away. buildUnitAdapter filters MainApp.cachedSettings.units, sets each kept unit's
 * index, display name and access level, stores the result as cachedSettings.pages and binds it
 * with click code 18. applyUnitLockState is a static helper that draws a unit's logo either plain
 * or blended with a lock icon.
 */
package com.cysaren.xxword.columns.song;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;

import app.util.MiscHelper;
import app.focus.AppHelper;

import org.json.JSONArray;

public class songUnit extends BaseFragment {
    public ListView unitListView;

    public String unitFolderPath;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "SongUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts(MainApp.cachedSettings.bookName, "视频学习");

        unitListView = (ListView) rootView.findViewById(R.id.lvUnitlist);
        unitFolderPath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/unit/");

        // Create unit folder
        File downloadDirectory = new File(unitFolderPath);
        // If the folder is missing and mkdirs fails, the method returns with no request made and
        // no list shown.
        if (!downloadDirectory.exists())
            if (!downloadDirectory.mkdirs())
                return;

        // Fetch all units when none are loaded yet
        if (MainApp.cachedSettings.units == null || MainApp.cachedSettings.units.size() <= 0) {
            // Request code 100 must match the check in onServerResponse.
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(contentView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            NetworkTask nt = new NetworkTask(activity);
            // The list stays empty until onServerResponse fills units and calls buildUnitAdapter.
            nt.queryAllUnits(String.valueOf(100));
            return;
        }

        // Units cached by an earlier visit are used directly, with no request.
        buildUnitAdapter();
    }

    /**
     * Build the list of units that have songs or videos, set their user type,
     * and bind it to the ListView.
     */
    public final void buildUnitAdapter() {

        // Build the filtered list (units with song or video)
        if (MainApp.cachedSettings.units.size() > 0) {
            // A fresh list on each call, so a rebuild does not stack entries from an earlier one.
            ArrayList<BookInfo.UnitInfo> filteredUnitList = new ArrayList<>();
            for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                BookInfo.UnitInfo unit = MainApp.cachedSettings.units.get(i);
                // _index keeps the position in the full list, because filtering renumbers: if unit
                // 3 is the first with media, it sits at 0 in pages but keeps _index 3.
                unit._index = i;    // record original index
                if (unit.is_song > 0 || unit.is_video > 0) {//如果有歌曲，或者视频也能显示歌曲选项。
                    // The title is appended only when it differs from the name, so a unit named
                    // and titled alike is not shown twice.
                    if (!unit.unittitle.equals(unit.unitname))
                        unit.fullName = unit.unitname + " " + unit.unittitle;
                    else
                        unit.fullName = unit.unitname;

                    // adDisabled gives 102 and expired gives 101; otherwise the value is 2 minus
                    // the larger of is_song and is_video, so a flag of 1 gives 1 and a flag of 2
                    // gives 0.
                    if (MainApp.adDisabled)
                        unit.userType = 102;
                    else if (MainApp.cachedSettings.expired)
                        unit.userType = 101;
                    else
                        unit.userType = 2 - Math.max(unit.is_song, unit.is_video);

                    filteredUnitList.add(unit);
                }
            }

            // Save the filtered list
            MainApp.cachedSettings.pages = filteredUnitList;

            // Build and bind custom adapter
            UnitListAdapter sa = new UnitListAdapter(this, getActivity(), filteredUnitList);
            unitListView.setAdapter(sa);
            unitListView.setOnItemClickListener(new UnitItemClickListener(this, 18));
        } else {
            // Reached when the cached or fetched unit list is empty; no adapter is bound.
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public final void onServerResponse(int requestCode, String requestUrl, JSONArray result, String strTables) {
        if (requestCode == 100) {
            if (result != null) {
                Gson gson = new Gson();
                // Gson fills each UnitInfo from the JSON element's fields by name and replaces the
                // cached units as a whole.
                MainApp.cachedSettings.units = gson.fromJson(result.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
                }.getType());
                buildUnitAdapter();
            }

            if (loadingPopup != null) {
                // Nulling the field lets onDestroyView skip a second dismiss.
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Covers leaving the screen before the server answers.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    /**
     * Show the unit logo in lockView, overlaid with a lock icon when applyUserType is not positive,
     * and hide the "free" label inside backView.
     */
    public static void applyUnitLockState(songUnit fragment,
                                          android.graphics.Bitmap logoBitmap, int applyUserType,
                                          android.widget.ImageView lockView,
                                          android.widget.LinearLayout backView) {
        // The lock icon is drawn as a square of App_size_dp60 pixels on each side.
        int iconSize = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        android.graphics.Bitmap resultBitmap;
        if (applyUserType > 0) {
            resultBitmap = logoBitmap;
        } else {
            android.graphics.Bitmap lockedBitmap = AppHelper.createIconBitmap(
                    fragment.activity, R.drawable.ic_locked, iconSize, iconSize, false);
            AppHelper.createIconBitmap(
                    fragment.activity, R.drawable.ic_square, iconSize, iconSize, false);
            // For a zero or negative type, blendLogoFaded merges the logo with the lock bitmap
            // into the image that is shown.
            resultBitmap = AppHelper.blendLogoFaded(logoBitmap, lockedBitmap);
        }
        lockView.setImageBitmap(resultBitmap);
        // Looked up inside backView; a row without tvFree is left as it is.
        android.widget.TextView ftext = backView.findViewById(R.id.tvFree);
        // INVISIBLE hides the label but keeps its space in the layout, unlike GONE.
        if (ftext != null) ftext.setVisibility(View.INVISIBLE);
    }

}
