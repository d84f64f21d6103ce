/*
 * Shows the units that have notes. When the view is created it makes sure the unit directory
 * exists. It then fills the list from cached units, or shows a waiting popup and asks the server
 * for all units. onServerResponse turns the JSON reply into UnitInfo objects, caches them, fills
 * the list and closes the popup. populateUnitList keeps only units with is_notes above 0, sets
 * each one's fullName and userType, and stores the result in cachedSettings.pages, the list
 * NotesActionListener uses to move between units. applyUnitIcon draws a unit's icon, blending in a
 * lock image when progress is 0 or below.
 */
package com.cysaren.xxword.columns.notes;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import app.util.MiscHelper;
import app.focus.AppHelper;

public class notesUnit extends BaseFragment {

    /**
     * Built from filesPath, "/book", the cached version and "/unit/", in that order.
     */
    public String unitDir;
    public ListView unitListView;

    /**
     * Static helper that takes the fragment explicitly. Progress 0 or below counts as locked and
     * gets the lock overlay.
     */
    public static void applyUnitIcon(notesUnit fragment, Bitmap bm, final int progress, final ImageView iconView, final TextView lblDownloading) {
        int size = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        Bitmap unitMask = null;
        // Locked units get a lock overlay on their icon
        if (progress <= 0) {
            unitMask = AppHelper.createIconBitmap(fragment.activity, R.drawable.ic_locked, size, size, false);
            Bitmap shadow = AppHelper.createIconBitmap(fragment.activity, R.drawable.ic_square, size, size, false);
            bm = AppHelper.blendLogoFaded(bm, unitMask);
        }

        iconView.setImageBitmap(bm);

        // The label may be null; progress 50 shows it, while 0 or 100 hides it.
        if (lblDownloading != null)
            if (progress > 0 && progress < 100) {
                lblDownloading.setVisibility(View.VISIBLE);
            } else {
                lblDownloading.setVisibility(View.INVISIBLE);
            }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "NotesUnit";
        return inflater.inflate(R.layout.fragment_dianduunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The popup is dismissed and cleared with the view, because onServerResponse checks it for
        // null and may arrive after the view is gone.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts(null, "学霸笔记");

        unitListView = rootView.findViewById(R.id.lvUnitlist);

        unitDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.version, "/unit/");
        File tempFile = new File(unitDir);
        // If the directory cannot be created, the method returns before the list is filled or any
        // query is sent.
        if (!tempFile.exists()) {
            if (!tempFile.mkdirs())
                return;
        }

        ArrayList<BookInfo.UnitInfo> iUnits = MainApp.cachedSettings.units;
        // Cached units are reused; only an empty or missing cache triggers a server query.
        if (iUnits != null && iUnits.size() > 0)
            populateUnitList();
        else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View content = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(content);
            View parent = requireActivity().getWindow().getDecorView();
            loadingPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);

            // onServerResponse acts only on code 100, the same value passed here.
            new NetworkTask(this.activity).queryAllUnits(String.valueOf(100));
        }
    }

    public final void populateUnitList() {

        int iSize = MainApp.cachedSettings.units.size();
        if (iSize > 0) {

            ArrayList<BookInfo.UnitInfo> iList = new ArrayList<>();
            for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                BookInfo.UnitInfo iUnit = MainApp.cachedSettings.units.get(i);
                // _index is set for every unit, even skipped ones, so it records the position in
                // the full units list rather than in pages.
                iUnit._index = i;
                if (iUnit.is_notes <= 0) continue;

                if (!iUnit.unittitle.equals(iUnit.unitname))
                    iUnit.fullName = iUnit.unitname + " " + iUnit.unittitle;
                else
                    iUnit.fullName = iUnit.unitname;

                // adDisabled gives 102 and expired gives 101. Otherwise is_notes 1 gives 1 (open)
                // and is_notes 2 gives 0, which NotesActionListener treats as locked.
                if (MainApp.adDisabled)
                    iUnit.userType = 102;
                else if (MainApp.cachedSettings.expired)
                    iUnit.userType = 101;
                else
                    iUnit.userType = 2 - iUnit.is_notes;

                iList.add(iUnit);
            }

            // pages is replaced with the filtered list, so any lastIndex into it refers to this
            // new order.
            MainApp.cachedSettings.pages = iList;
            UnitListAdapter iAdapter = new UnitListAdapter(this, getActivity(), iList);
            unitListView.setAdapter(iAdapter);
            unitListView.setOnItemClickListener(new UnitItemClickListener(this, 12));
        } else
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onServerResponse(int error, final String message, JSONArray units, String book) {
        if (error == 100) { //query
            // When units is null nothing is cached, but the popup is still dismissed.
            if (units != null) {
                Gson gson = new Gson();
                // A TypeToken is needed so Gson builds a list of UnitInfo rather than generic
                // maps.
                ArrayList<BookInfo.UnitInfo> iUnits = gson.fromJson(units.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
                }.getType());

                MainApp.cachedSettings.units = iUnits;
                populateUnitList();
            }
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }
}
