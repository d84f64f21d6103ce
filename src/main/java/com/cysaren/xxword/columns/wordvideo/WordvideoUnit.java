/*
 * Shows the units of the current book that have word videos. onViewCreated makes sure the book's
 * unit directory exists, then lists the cached units at once, or shows a waiting popup and queries
 * all units with funcid 100. onServerResponse parses the reply with Gson into
 * MainApp.cachedSettings.units, lists it and dismisses the popup. showUnitList filters the units,
 * sets each one's display name and user type, and stores the filtered list in
 * MainApp.cachedSettings.pages. bindUnitItem draws a row's cover and overlays a lock when the
 * badge is not positive.
 */
package com.cysaren.xxword.columns.wordvideo;

import app.focus.AppHelper;
import app.util.MiscHelper;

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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

// 单词精讲的单元列表
public class WordvideoUnit extends BaseFragment {
    public String unitDir;
    public ListView unitListView;
    /**
     * Both callers reach this only after units has been checked as non-empty or freshly parsed, so
     * units is not null here.
     */
    public final void showUnitList() {
        if (MainApp.cachedSettings.units.size() > 0) {

            ArrayList virtualUnits = new ArrayList();

            for (int i0 = 0; i0 < MainApp.cachedSettings.units.size(); i0++) {
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) MainApp.cachedSettings.units.get(i0);
                // _index keeps the position in the full unit list, so each filtered entry still
                // knows its original index.
                unit._index = i0;
                if(unit.is_word2 > 0) {
                    // Example: unitname "Unit 1" with unittitle "Hello" gives "Unit 1 Hello";
                    // equal strings give just "Unit 1".
                    if(!unit.unittitle.equals(unit.unitname))
                        unit.fullName = unit.unitname + " " + unit.unittitle;
                    else unit.fullName = unit.unitname;

                    // Precedence: adDisabled gives 102, otherwise expired gives 101, otherwise 2 -
                    // is_word2, so is_word2 1 gives 1 and 2 gives 0.
                    if(MainApp.adDisabled) unit.userType = 102;
                    else if(MainApp.cachedSettings.expired) unit.userType = 101;
                    else unit.userType = 2 - unit.is_word2;

                    virtualUnits.add(unit);
                }
            }
            // The shared pages list becomes the filtered units, in the same order the adapter
            // shows them.
            MainApp.cachedSettings.pages = virtualUnits;
            // 适配器
            UnitListAdapter adapter = new UnitListAdapter(this, this.getActivity(), virtualUnits);
            unitListView.setAdapter(adapter);
            unitListView.setOnItemClickListener(new ItemClickListener(4, this));
        } else {
            Toast.makeText(this.getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "WordvideoUnit";
        return inflater.inflate(R.layout.fragment_diandu2unit, container, false);
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "单词精讲");
        unitListView = rootView.findViewById(R.id.lvUnitlist);
        unitDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/unit/");
        File directoryFile0 = new File(unitDir);
        // If the directory cannot be created, the fragment shows no list and sends no query.
        if(!directoryFile0.exists() && !directoryFile0.mkdirs()) return;
        if (MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() > 0) {
            showUnitList();
        }else {
                // Kept in loadingPopup so that onServerResponse or onDestroyView can dismiss it,
                // whichever comes first.
                PopupWindow popupWindow = new PopupWindow();
                loadingPopup = popupWindow;
                popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                View waitingPanel = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
                popupWindow.setContentView(waitingPanel);
                popupWindow.showAtLocation(this.requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                NetworkTask myTask0 = new NetworkTask(activity);
                // The argument 100 is the funcid that onServerResponse matches.
                myTask0.queryAllUnits(String.valueOf(100));
            }
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the popup from outliving the view, and clearing the field stops a
        // later reply from dismissing it again.
        if(loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }
    @Override
    public final void onServerResponse(int funcid, String retCode, JSONArray responseData, String responseExt) {
        if(funcid == 100) { // 单元列表
            // A null reply leaves the cache and list unchanged, but the popup below is still
            // dismissed.
            if (responseData != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass carries the generic ArrayList<UnitInfo> type
                // that Gson needs to build UnitInfo elements.
                MainApp.cachedSettings.units = gson.fromJson(responseData.toString(),
                        new TypeToken<ArrayList<BookInfo.UnitInfo>>(){}.getType());
                showUnitList();
            }
            if(loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    /**
     * Sets a unit row's cover, blending a 60 dp lock icon over it through AppHelper.blendLogoFaded
     * when badge0 <= 0. tvFree is shown only for badge 1 to 99: badge 1 shows it, while 0 (locked)
     * and 101 hide it.
     */
    public static void bindUnitItem(WordvideoUnit fragment0, Bitmap CoverImage0, int badge0, ImageView coverView0, LinearLayout rootLayout0) {
        int dip60size0 = fragment0.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        Bitmap useCover0 = CoverImage0;
        if (badge0 <= 0) {
            // 未解锁时在封面上叠加锁图标
            final Bitmap lockCoverBitmap0 = AppHelper.createIconBitmap(fragment0.activity, R.drawable.ic_locked, dip60size0, dip60size0, false);
            AppHelper.createIconBitmap(fragment0.activity, R.drawable.ic_square, dip60size0, dip60size0, false);
            useCover0 = AppHelper.blendLogoFaded(CoverImage0, lockCoverBitmap0);
        }
        coverView0.setImageBitmap(useCover0);
        final View textView1 = rootLayout0.findViewById(R.id.tvFree);
        if (textView1 != null) {
            if (badge0 <= 0 || badge0 >= 100) textView1.setVisibility(View.INVISIBLE);
            else textView1.setVisibility(View.VISIBLE);
        }
    }

}
