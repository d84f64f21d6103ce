/*
 * Fragment showing the current book's units in a grid. It ensures the book's unit directory
 * exists, and if MainApp.cachedSettings.units is empty it shows a waiting popup and requests the
 * unit list. The response is parsed with Gson into that cache. showUnits keeps only lesson units,
 * gives each a display name and a user type, publishes the filtered list as cachedSettings.pages,
 * and binds it to the grid. bindUnitView is the static helper that draws a unit cell's lock, cover
 * and percent state.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.cysaren.xxword.utilitis.AutoRowHeightGridView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.util.MiscHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class classUnit extends BaseFragment {

    public AutoRowHeightGridView unitGrid;
    public String unitDir;

    /**
     * A percent of 0 or less shows the lock and a gray foreground. The percent label is visible
     * only strictly between 0 and 100: 0 gives a locked cell with the label hidden, 50 an unlocked
     * cell with the label shown, and 100 an unlocked cell with the label hidden. The label's text
     * is not set here.
     */
    public static void bindUnitView(classUnit cu, FrameLayout convertView, Bitmap cover_img, int percent, ImageView cover, ImageView lock, TextView percent_text) {
        if (percent <= 0) {
            lock.setVisibility(View.VISIBLE);
            convertView.setForeground(cu.getResources().getDrawable(R.drawable.shape_transgray));
        } else {
            lock.setVisibility(View.GONE);
            convertView.setForeground(null);
        }
        if (cover != null) {
            cover.setImageBitmap(cover_img);
        }
        if (percent_text != null) {
            if (percent <= 0 || percent >= 100) {
                percent_text.setVisibility(View.INVISIBLE);
            } else {
                percent_text.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageName = "ClassUnit";
        return inflater.inflate(R.layout.fragment_wordunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        PopupWindow popupWindow = this.loadingPopup;

        if (popupWindow != null) {
            popupWindow.dismiss();
            this.loadingPopup = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.setTitleTexts(null, "干货课堂");
        this.unitGrid = (AutoRowHeightGridView) this.rootView.findViewById(R.id.gvUnitlist);
        // The directory comes from the files path, "/book", the book id and "/unit/". If it is
        // missing and cannot be created, the method returns before any request is made or the grid
        // is filled.
        this.unitDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/unit/");
        File unitDirFile = new File(this.unitDir);
        if (!unitDirFile.exists()) {
            if (!unitDirFile.mkdirs()) {
                return;
            }
        }
        // The request is sent with task type 100, which is the only type onServerResponse accepts.
        if (MainApp.cachedSettings.units == null || MainApp.cachedSettings.units.size() <= 0) {
            this.loadingPopup = new PopupWindow();
            this.loadingPopup.setHeight(-2);
            this.loadingPopup.setWidth(-2);
            this.loadingPopup.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            this.loadingPopup.setContentView(contentView);
            PopupWindow popupWindow = this.loadingPopup;
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);
            NetworkTask getBookUnitList = new NetworkTask(this.activity);
            getBookUnitList.queryAllUnits(String.valueOf(100));
            return;
        }
        showUnits();
    }

    /**
     * Requires cachedSettings.units to be non-null. A list whose units all have is_lesson 0 or
     * below still binds an empty grid instead of showing the toast.
     */
    public final void showUnits() {
        if (MainApp.cachedSettings.units.size() > 0) {
            ArrayList<BookInfo.UnitInfo> mUnitList = new ArrayList<>();
            for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) MainApp.cachedSettings.units.get(i);
                // The index counts positions in the full unit list, before filtering, so indexes
                // in the filtered list can skip numbers.
                unit._index = i;
                if (unit.is_lesson > 0) {
                    // The title is appended only when it differs from the name, for example "Unit
                    // 1" plus "Food" gives "Unit 1 Food".
                    if (unit.unittitle.equals(unit.unitname)) {
                        unit.fullName = unit.unitname;
                    } else {
                        unit.fullName = unit.unitname + " " + unit.unittitle;
                    }
                    // Precedence is 102 when ads are disabled, then 101 when expired. Otherwise
                    // the value is 2 - is_lesson, so is_lesson 1 gives 1 and is_lesson 2 gives 0.
                    if (MainApp.adDisabled) {
                        unit.userType = 102;
                    } else if (MainApp.cachedSettings.expired) {
                        unit.userType = 101;
                    } else {
                        unit.userType = 1 - (unit.is_lesson - 1);
                    }
                    mUnitList.add(unit);
                }
            }
            // Replaces the previous pages list with only the kept lesson units, in their original
            // order.
            MainApp.cachedSettings.pages = mUnitList;
            UnitListAdapter unitAdapter = new UnitListAdapter(this, getActivity(), mUnitList);
            this.unitGrid.setAdapter(unitAdapter);
            this.unitGrid.setOnItemClickListener(new UnitItemClickListener(this, 9));
            return;
        }
        Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onServerResponse(int taskType, String code, JSONArray arr, String mb) {
        if (taskType == 100) {
            if (arr != null) {
                // The parsed list replaces the whole cached unit list, and the popup below is
                // dismissed even when arr is null.
                MainApp.cachedSettings.units = (ArrayList) new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
                }.getType());
                showUnits();
            }
            PopupWindow popupWindow = this.loadingPopup;
            if (popupWindow != null) {
                popupWindow.dismiss();
                this.loadingPopup = null;
            }
        }
    }
}
