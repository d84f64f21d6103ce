/*
 * Lists the current book's units in a grid. onViewCreated ensures the book's unit folder exists
 * and, only if it does, sends a small-units query tagged 120. onServerResponse handles a reply
 * with that tag. It turns each available row into an ItemRecord and attaches an adapter and an
 * item click listener to the grid, or shows a toast when no row qualifies.
 */
package com.cysaren.xxword.columns.letter;

import app.util.MiscHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.utilitis.AutoRowHeightGridView;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import app.model.ItemRecord;

public class LetterUnit extends BaseFragment {
    public AutoRowHeightGridView unitGrid;
    public String unitDir;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageName = "LetterUnit";
        return inflater.inflate(R.layout.fragment_letterunit, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "趣学字母");
        this.unitGrid = this.rootView.findViewById(R.id.gvUnitlist);
        this.unitDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/unit/");
        File unitDirFile = new File(this.unitDir);
        // The query is sent only when the unit folder exists or can be created. Otherwise the grid
        // stays empty.
        if (unitDirFile.exists() || unitDirFile.mkdirs()) {
            NetworkTask networkTask = new NetworkTask(activity);
            // The request code 120 is sent as a string and comes back as param1, which
            // onServerResponse checks.
            networkTask.querySmallUnits(String.valueOf(120), "509");
        }
    }

    @Override
    public final void onServerResponse(final int param1, final String responseText, final JSONArray unitArray, final String extra) {
        // Replies with any other code, or with a null array, are ignored.
        if (param1 == 120 && unitArray != null) {
            ArrayList<ItemRecord> itemList = new ArrayList<>();

            for (int i = 0; i < unitArray.length(); i++) {
                JSONArray unitData = unitArray.optJSONArray(i);
                // Each row is an array of id, word, meaning, unit name and availability. Missing
                // entries fall back to 0 or "".
                int unitId = unitData.optInt(0, 0);
                String word = unitData.optString(1, "");
                String meaning = unitData.optString(2, "");
                String unitName = unitData.optString(3, "");
                int available = unitData.optInt(4, 0);
                // Rows whose availability is zero or negative are left out of the grid.
                if (available > 0) {
                    ItemRecord item = new ItemRecord();
                    item.index = unitId;
                    item.word = word;
                    item.meaning = meaning;
                    item.unitName = unitName;
                    // The item id is chosen in order: 102 when adDisabled is set, 101 when the
                    // cached settings are expired, and otherwise 2 − available, so an availability
                    // of 1 gives 1 and 2 gives 0.
                    if (MainApp.adDisabled) {
                        item.id = 102;
                    } else if (MainApp.cachedSettings.expired) {
                        item.id = 101;
                    } else {
                        item.id = 2 - available;
                    }
                    itemList.size();
                    itemList.add(item);
                }
            }

            // An empty list shows a long toast instead of an adapter, so the grid keeps whatever
            // it showed before.
            if (itemList.size() > 0) {
                UnitListAdapter unitListAdapter = new UnitListAdapter(this, this.getActivity(), itemList);
                this.unitGrid.setAdapter(unitListAdapter);
                this.unitGrid.setOnItemClickListener(new ItemClickListener(11, this));
            } else {
                Toast.makeText(this.getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            }
        }

    }
}
