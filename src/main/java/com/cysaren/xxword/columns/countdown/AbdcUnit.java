/*
 * A fragment that lists a book's units with checkboxes and four level filters, and shows how many
 * words the current choice covers. When the cached unit list is empty, it shows a waiting popup
 * and asks the server for units. The reply arrives in onServerResponse with code 100, is parsed
 * with Gson into the cached settings, and then populateUnits builds the adapter and item click
 * listener. The four level boxes share one UnitCheckListener, the all-units box has its own, and
 * the start button goes through a ClickDispatcher with code 5.
 */
package com.cysaren.xxword.columns.countdown;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.click.ClickDispatcher;

import org.json.JSONArray;

public class AbdcUnit extends BaseFragment {

    public UnitListAdapter unitAdapter;
    public ListView unitListView;
    public CheckBox allUnitsBox, level1Box, level2Box, level3Box, level4Box;

    public TextView selectedCountText;

    /**
     * Sums words over the checked units, adding each unit's count for every ticked level box, then
     * writes the total into the label and returns it. Level 1 counts the words in none of the
     * three recorded levels. For example, a unit with wordcount 50 and level counts 10, 5 and 3
     * adds 32 for level 1 alone, and adds all 50 when all four boxes are ticked. Null items are
     * skipped.
     */
    public static int countSelectedWords(AbdcUnit instance) {
        int totalCount = 0;
        for (int i = 0; i < instance.unitAdapter.items.size(); i++) {
            BookInfo.UnitInfo unit = (BookInfo.UnitInfo) instance.unitAdapter.items.get(i);
            if (unit != null && unit.ischecked) {
                if (instance.level1Box.isChecked()) {
                    totalCount += (unit.wordcount - unit.level1word - unit.level2word - unit.level3word);
                }
                if (instance.level2Box.isChecked()) {
                    totalCount += unit.level1word;
                }
                if (instance.level3Box.isChecked()) {
                    totalCount += unit.level2word;
                }
                if (instance.level4Box.isChecked()) {
                    totalCount += unit.level3word;
                }
            }
        }
        instance.selectedCountText.setText(String.format(Locale.getDefault(),
            "您已经选择了%d个单词。", totalCount));
        return totalCount;
    }

    @Override
    public final View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "AbdcUnit";
        return inflater.inflate(R.layout.fragment_abdcunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed with the view so it does not outlive the window it was shown
        // over. Nulling it also tells onServerResponse there is nothing left to dismiss.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts(MainApp.cachedSettings.bookName, "爱背单词");

        unitListView = rootView.findViewById(R.id.lvUnitlist);
        allUnitsBox = rootView.findViewById(R.id.cbAllunit);
        selectedCountText = rootView.findViewById(R.id.tvSelectword);
        level1Box = rootView.findViewById(R.id.cbLevel1);
        level2Box = rootView.findViewById(R.id.cbLevel2);
        level3Box = rootView.findViewById(R.id.cbLevel3);
        level4Box = rootView.findViewById(R.id.cbLevel4);
        Button startButton = rootView.findViewById(R.id.btStart);

        // Cached units are listed at once; otherwise the list is built later, when the server
        // reply reaches onServerResponse.
        if (MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() > 0) {
            populateUnits();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);

            @SuppressLint("InflateParams")
            View wpView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(wpView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            NetworkTask aTask = new NetworkTask(activity);
            // The request carries code 100, the same value onServerResponse checks before it
            // handles a reply.
            aTask.queryAllUnits(String.valueOf(100));
        }

        // Mode 1 serves all four level boxes and mode 0 serves the all-units box.
        UnitCheckListener levelListener = new UnitCheckListener(this, 1);
        level1Box.setOnCheckedChangeListener(levelListener);
        level2Box.setOnCheckedChangeListener(levelListener);
        level3Box.setOnCheckedChangeListener(levelListener);
        level4Box.setOnCheckedChangeListener(levelListener);

        allUnitsBox.setOnCheckedChangeListener(new UnitCheckListener(this, 0));
        startButton.setOnClickListener(new ClickDispatcher(5, this));
    }

    public final void populateUnits() {
        if (MainApp.cachedSettings.units.size() > 0) {
            ArrayList<BookInfo.UnitInfo> allUnits = new ArrayList<>();
            for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                BookInfo.UnitInfo exUnitInfo = MainApp.cachedSettings.units.get(i);
                // _index is the position in the full cached list, set even for units that are
                // skipped below. So it matches the cached list, not the adapter's rows.
                exUnitInfo._index = i;
                // Only units with is_word above zero are listed.
                if (exUnitInfo.is_word > 0) {
                    // fullName is unitname and unittitle joined by a space, or unitname alone when
                    // the two are equal.
                    if (!exUnitInfo.unittitle.equals(exUnitInfo.unitname)) {
                        exUnitInfo.fullName = exUnitInfo.unitname + " " + exUnitInfo.unittitle;
                    } else {
                        exUnitInfo.fullName = exUnitInfo.unitname;
                    }
                    // userType is 102 when ads are disabled, otherwise 101 when the settings are
                    // expired, otherwise 2 minus is_word. So is_word 1 gives 1 and is_word 2 gives
                    // 0.
                    if (MainApp.adDisabled) {
                        exUnitInfo.userType = 102;
                    } else if (MainApp.cachedSettings.expired) {
                        exUnitInfo.userType = 101;
                    } else {
                        exUnitInfo.userType = 2 - exUnitInfo.is_word;
                    }
                    // Every unit starts unchecked each time the list is rebuilt, so earlier
                    // choices are cleared.
                    exUnitInfo.ischecked = false;
                    allUnits.add(exUnitInfo);
                }
            }
            unitAdapter = new UnitListAdapter(this, getActivity(), allUnits);
            unitListView.setAdapter(unitAdapter);
            unitListView.setOnItemClickListener(new UnitItemClickListener(this, 0));
        } else {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onServerResponse(int fromWhere, String classId, JSONArray units, String range) {
        // Only replies tagged 100 are handled. The popup is dismissed even when units is null, and
        // in that case the list is not built.
        if (fromWhere == 100) {
            if (units != null) {
                MainApp.cachedSettings.units = new Gson().fromJson(
                    units.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType()
                );
                populateUnits();
            }
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

}
