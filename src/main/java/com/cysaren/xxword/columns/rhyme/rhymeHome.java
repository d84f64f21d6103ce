/*
 * Shows the unit list for book "137" in a list view, and loads it from the server when no list is
 * retained. onViewCreated makes sure a unit folder exists under the app files path and wires item
 * clicks. It then either binds the retained units or covers the screen with a waiting popup and
 * sends query 120. onServerResponse turns the reply into ItemRecord units, closes the popup and
 * calls showUnitList, which wraps the units in a MultiTypeAdapter2. onDestroyView also closes the
 * popup.
 */
package com.cysaren.xxword.columns.rhyme;

import app.util.MiscHelper;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.MultiTypeAdapter2;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import app.model.ItemRecord;

public class rhymeHome extends BaseFragment {

    /**
     * Set in onViewCreated after the folder check; showUnitList gives it its adapter.
     */
    public ListView listView;

    /**
     * Raw list of ItemRecord units kept on the fragment, so a list filled by an earlier reply is
     * reused when the view is recreated instead of querying again.
     */
    public ArrayList units;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "RhymeHome";
        return inflater.inflate(R.layout.fragment_videounit, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts(null, "经典童谣");
        String path;
        // The path is MainApp.filesPath followed by "/book137/unit/". If that folder is missing
        // and cannot be created, the method returns before the list view is found, so no list,
        // popup or query follows.
        path = MiscHelper.appendTwo(new StringBuilder(), MainApp.filesPath, "/book137/unit/");
        File pathDir = new File(path);
        if (!pathDir.exists()) {
            if (!pathDir.mkdirs()) return;
        }

        listView = rootView.findViewById(R.id.lvUnitlist);
        // The listener gets the constant 5 and the fragment itself, and is attached once per view
        // before any adapter is set.
        listView.setOnItemClickListener(new ItemClickListener(5, this));

        // A retained non-empty list is shown directly. Otherwise a waiting popup covers the screen
        // until onServerResponse dismisses it.
        if (units != null && units.size() > 0) {
            showUnitList();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(contentView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            NetworkTask netTask = new NetworkTask(activity);
            // Request code 120 must match the code checked in onServerResponse.
            netTask.querySmallUnits(String.valueOf(120), "137");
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
        if (reqCode == 120) {
            if (null != jsonArray) {
                // A fresh list replaces any earlier one, so a repeated reply does not add
                // duplicate units.
                units = new ArrayList();
                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    JSONArray arraySentence = jsonArray.optJSONArray(ii);
                    // Each row is a positional array: unit index, English name, Chinese name, unit
                    // name, course index and a video flag. Absent entries fall back to 0 or an
                    // empty string.
                    int unitIndex = arraySentence.optInt(0, 0);
                    String nameEN = arraySentence.optString(1, "");
                    String nameCN = arraySentence.optString(2, "");
                    String spName = arraySentence.optString(3, "");
                    int courseIndex = arraySentence.optInt(4, 0);
                    int hasVideo = arraySentence.optInt(5, 0);

                    // Rows whose video flag is 0 or less are dropped and never reach the list.
                    if (hasVideo > 0) {
                        ItemRecord unit = new ItemRecord();
                        unit.index = unitIndex;
                        unit.word = nameEN;
                        unit.meaning = nameCN;
                        unit.unitName = spName;
                        // The id is 102 when ads are disabled, otherwise 101 when the cached
                        // settings are expired, otherwise 2 minus the video flag. A flag of 1
                        // gives 1 and a flag of 2 gives 0.
                        if (MainApp.adDisabled) {
                            unit.id = 102;
                        } else {
                            if (MainApp.cachedSettings.expired)
                                unit.id = 101;
                            else
                                unit.id = 2 - hasVideo;
                        }

                        if (units.size() == 0) {
                        } else {
                        }
                        units.add(unit);
                    }
                }

                // At least two kept units are needed, because the last kept unit is removed before
                // display. Four kept rows show three, and a single kept row ends in the toast
                // instead of a list.
                if (units.size() > 1) {
                    units.remove(units.size() - 1);
                    showUnitList();
                } else {
                    Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
                }
            }

            // The popup closes for every code-120 reply, including one without an array, where
            // neither a toast nor a list appears.
            if (null != loadingPopup) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    /**
     * Binds the units list itself as the adapter's items, so the adapter and the fragment share
     * one list. An empty list only raises the toast.
     */
    public final void showUnitList() {
        if (units.size() > 0) {
            FragmentActivity theActivity = getActivity();

            ArrayList theSource = units;
            MultiTypeAdapter2 adapter = new MultiTypeAdapter2(2);
            adapter.items = theSource;
            adapter.inflater = LayoutInflater.from(theActivity);

            listView.setAdapter(adapter);
        } else {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }

}
