/*
 * A fragment that lists the current book's units that have exercises, together with each unit's
 * last exercise score and correct rate. onViewCreated shows a waiting popup and sends either a
 * score query (126) or a full unit query (100), depending on whether units are already cached. A
 * 100 reply replaces the cached units and then sends the 126 query. A 126 reply merges scores into
 * the units by _id, filters them, and binds the list adapter and item-click listener. The popup is
 * dismissed in onDestroyView.
 */
package com.cysaren.xxword.columns.exercise;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

import app.deferred.DeferredAction;

public class exerUnit extends BaseFragment {


    public ListView unitListView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "ExerUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "同步练习");
        unitListView = rootView.findViewById(R.id.lvUnitlist);
        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setFocusable(true);
        View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        loadingPopup.setContentView(contentView);
        // The popup is shown centred over the activity's decor view and kept in the inherited
        // loadingPopup field.
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // A non-empty cached unit list skips the full unit download and goes straight to the score
        // query.
        if (MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() > 0) {
            NetworkTask queryUnitScore = new NetworkTask(activity);
            // The string passed here is the same number handled by the matching case in
            // onServerResponse.
            queryUnitScore.queryUnitScore(String.valueOf(126));
        } else {
            NetworkTask queryUnit = new NetworkTask(activity);
            queryUnit.queryAllUnits(String.valueOf(100));
        }
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is attached to the activity window, not this view, so it must be dismissed
        // here and the field nulled.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }


    @Override
    public final void onServerResponse(int method, String requestKey, JSONArray msg, String message) {
        switch (method) {
            case 100:
                if (msg != null) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds UnitInfo objects instead of generic maps.
                    Type type = new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType(); // 明确类型
                    ArrayList<BookInfo.UnitInfo> users = gson.fromJson(msg.toString(), type);
                    // The parsed list replaces the cached units outright, and the score query is
                    // then chained so both paths end in case 126.
                    MainApp.cachedSettings.units = users;

                    NetworkTask queryUnitScore = new NetworkTask(activity);
                    queryUnitScore.queryUnitScore(String.valueOf(126));
                }
                break;

            case 126:
                if (msg != null) {
                    // Each row is an array of id, last score and correct rate, with defaults 0, -1
                    // and "0.0%". Rows whose id matches no cached unit are skipped.
                    for (int i = 0; i < msg.length(); i++) {
                        JSONArray unitArray = msg.optJSONArray(i);
                        int id = unitArray.optInt(0,0);
                        int lastscore = unitArray.optInt(1,-1);
                        String rightrate = unitArray.optString(2,"0.0%");
                        BookInfo.UnitInfo unitInfo = null;
                        if (MainApp.cachedSettings.units != null) {
                            for (BookInfo.UnitInfo item : MainApp.cachedSettings.units) {
                                if (item._id == id) {
                                    unitInfo = item;
                                    break;
                                }
                            }
                        }
                        if(unitInfo !=null) {
                            unitInfo.exerlastscore=lastscore;
                            unitInfo.exerrightrate=rightrate;
                        }
                    }
                }
                if (MainApp.cachedSettings.units.size() > 0){
                    ArrayList<BookInfo.UnitInfo> itemlist = new ArrayList<>();
                    for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                        BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.units.get(i);
                        // _index is the unit's position in the full cached list, not in the
                        // filtered list. A unit at index 4 keeps _index 4 even if it appears first
                        // in the list view.
                        unitInfo._index = i;
                        if (unitInfo.is_exercise > 0) {
                            // fullName joins name and title with a space, unless the two strings
                            // are equal.
                            if (!unitInfo.unittitle.equals(unitInfo.unitname)) {
                                unitInfo.fullName = unitInfo.unitname + " " + unitInfo.unittitle;
                            } else {
                                unitInfo.fullName = unitInfo.unitname;
                            }
                            // adDisabled takes precedence over expired. Otherwise userType is 2 -
                            // is_exercise, so is_exercise 1 gives 1 and 2 gives 0.
                            if (MainApp.adDisabled) unitInfo.userType = 102;
                            else if (MainApp.cachedSettings.expired) unitInfo.userType = 101;
                            else unitInfo.userType =2 - unitInfo.is_exercise;
                            itemlist.add(unitInfo);
                        }
                    }
                    // The filtered list replaces cached pages and is the same list given to the
                    // adapter.
                    MainApp.cachedSettings.pages = itemlist;
                    UnitListAdapter adapter = new UnitListAdapter(this,getActivity(), itemlist);
                    unitListView.setAdapter(adapter);
                    unitListView.setOnItemClickListener(new UnitItemClickListener(this, 6));
                    // After the adapter is set, DeferredAction code 17 is posted to run 100 ms
                    // later.
                    unitListView.postDelayed(new DeferredAction(17, this), 100);
                } else Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
