/*
 * Lists the units of the current book that contain sentence patterns. When opened it makes sure
 * the unit folder exists. If units are already cached it builds the list at once; if not, it shows
 * a waiting popup and asks the server for units with mode 100. onServerResponse parses the JSON
 * reply into the shared settings, builds the list and dismisses the popup. setupItemBadge is a
 * static helper that draws the lock overlay and free label for one list row.
 */
package com.cysaren.xxword.columns.pattern;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.util.MiscHelper;
import app.focus.AppHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class patternUnit extends com.cysaren.xxword.utilitis.BaseFragment {

    public ListView listView;
    public String unitDir;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed and cleared here as well as in onServerResponse, so a reply that
        // arrives after the view is gone finds null and does nothing.
        if (this.loadingPopup != null) {
            this.loadingPopup.dismiss();
            this.loadingPopup = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageName = "PatternUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.setTitleTexts(MainApp.cachedSettings.bookName, "重点句型");
        this.listView = this.rootView.findViewById(R.id.lvUnitlist);
        // The unit folder path is joined from filesPath, "/book", the current book id and
        // "/unit/".
        this.unitDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/unit/");
        File unitDirFile = new File(this.unitDir);
        // If the folder is missing and cannot be created, setup stops here: no list is built and
        // no units are requested.
        if (!unitDirFile.exists() && !unitDirFile.mkdirs())
            return;
        if (MainApp.cachedSettings.units == null || MainApp.cachedSettings.units.size() <= 0) {
            this.loadingPopup = new PopupWindow();
            this.loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.loadingPopup.setFocusable(true);
            View loadingView = View.inflate(this.getActivity(), R.layout.popwindow_waiting, null);
            this.loadingPopup.setContentView(loadingView);
            this.loadingPopup.showAtLocation(this.requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The query passes 100, the same mode onServerResponse checks for before it handles
            // the reply.
            new NetworkTask(this.activity).queryAllUnits(String.valueOf(100));
        } else {
            this.buildUnitList();
        }
    }

    public final void buildUnitList() {
        // Expects units to be non-null; an empty list only shows a toast and leaves the list view
        // without an adapter.
        if (MainApp.cachedSettings.units.size() <= 0)
            Toast.makeText(this.getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        else {
            ArrayList<BookInfo.UnitInfo> filteredUnits = new ArrayList<>();
            for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                BookInfo.UnitInfo currentUnit = MainApp.cachedSettings.units.get(i);
                // _index keeps the unit's position in the full unit list, since the filtered list
                // drops units without patterns and shifts positions.
                currentUnit._index = i;
                if (currentUnit.is_pattern > 0) {
                    if (currentUnit.unittitle.equals(currentUnit.unitname)) {
                        currentUnit.fullName = currentUnit.unitname;
                    } else {
                        currentUnit.fullName = currentUnit.unitname + " " + currentUnit.unittitle;
                    }
                    // userType 102 when ads are disabled, 101 when the subscription has expired,
                    // otherwise 2 minus is_pattern, so is_pattern 1 gives 1 and is_pattern 2 gives
                    // 0, which setupItemBadge draws as locked.
                    if (MainApp.adDisabled)
                        currentUnit.userType = 102;
                    else if (MainApp.cachedSettings.expired)
                        currentUnit.userType = 101;
                    else
                        currentUnit.userType = 2 - currentUnit.is_pattern;
                    filteredUnits.add(currentUnit);
                }
            }
            // The filtered list replaces the cached pages, so later screens see only units that
            // have patterns.
            MainApp.cachedSettings.pages = filteredUnits;
            UnitListAdapter unitListAdapter = new UnitListAdapter(this, this.getActivity(), filteredUnits);
            this.listView.setAdapter(unitListAdapter);
            this.listView.setOnItemClickListener(new UnitItemClickListener(this, 15));
        }
    }

    @Override
    public final void onServerResponse(int mode, String jsonString, JSONArray jsonArray, String detail) {
        if (mode == 100) {
            if (jsonArray != null) {
                Gson gson = new Gson();
                // Gson maps the JSON array onto a list of UnitInfo; the list is rebuilt only when
                // an array arrived, but the popup is dismissed either way.
                MainApp.cachedSettings.units = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
                }.getType());
                this.buildUnitList();
            }
            if (this.loadingPopup != null) {
                this.loadingPopup.dismiss();
                this.loadingPopup = null;
            }
        }
    }

    // Overlays a lock icon on units that are not unlocked; the "free" label shows only for free units
    public static void setupItemBadge(patternUnit pu, Bitmap bitmap, int unitType, ImageView imageView, LinearLayout indexLayout) {
        int iconSize = pu.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        // A type of 0 or below is treated as locked, so the lock icon is faded into the unit image
        // before it is shown.
        if (unitType <= 0) {
            Bitmap lockedBitmap = AppHelper.createIconBitmap(pu.activity, R.drawable.ic_locked, iconSize, iconSize, false);
            AppHelper.createIconBitmap(pu.activity, R.drawable.ic_square, iconSize, iconSize, false);
            bitmap = AppHelper.blendLogoFaded(bitmap, lockedBitmap);
        }
        imageView.setImageBitmap(bitmap);
        TextView indexInfoTextView = indexLayout.findViewById(R.id.tvFree);
        if (indexInfoTextView != null) {
            // The label is visible only for types 1 to 99; 101 and 102 hide it the same way a
            // locked unit does.
            if (unitType <= 0 || unitType >= 100) {
                indexInfoTextView.setVisibility(View.INVISIBLE);
            } else {
                indexInfoTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
