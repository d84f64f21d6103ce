/*
 * Fragment listing the word units of the current book in a grid. On view creation it makes the
 * unit cache folder. It then shows cached units at once, or shows a waiting popup and queries the
 * server with kind 100. onServerResponse parses the JSON array with Gson into
 * MainApp.cachedSettings.units, calls populateUnits and dismisses the popup. populateUnits keeps
 * only word units, fills in their display name and access level, stores them as
 * cachedSettings.pages and binds the grid adapter. applyItemState styles one grid cell from a
 * status value.
 */
package com.cysaren.xxword.columns.word;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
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
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AutoRowHeightGridView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.util.MiscHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class WordUnit extends BaseFragment {
    public AutoRowHeightGridView unitList;
    public String cacheDir;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "WordUnit";
        return inflater.inflate(R.layout.fragment_wordunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the popup does not stay on screen after the view is gone.
        if (loadingPopup != null)
        {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "单词学习");
        unitList = rootView.findViewById(R.id.gvUnitlist);
        //单元缓存文件夹：<files>/book<版本>/unit/。
        cacheDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.version, "/unit/");
        File dstFolder = new File(cacheDir);
        if(!dstFolder.exists()){
            // If the folder cannot be created, the method returns before loading units, leaving
            // the grid empty.
            if(!dstFolder.mkdirs()){
                return;
            }
        }
        // Cached units save a round trip; otherwise the popup covers the page until
        // onServerResponse gets kind 100.
        if(MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() > 0)
            populateUnits();
        else
        {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            //          设置焦点
            loadingPopup.setFocusable(true);
            //设置布局
            View view2 = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(view2);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            NetworkTask task = new NetworkTask(activity);
            // Query kind 100 must match the kind checked in onServerResponse.
            task.queryAllUnits(String.valueOf(100));
        }
    }

    public final void populateUnits()
    {
        // Expects units to be non-null; both callers only reach here after units has been set or
        // checked.
        if(MainApp.cachedSettings.units.size() > 0)
        {
            //只有单词单元会被记录!!!
            ArrayList<BookInfo.UnitInfo> unitInfos = new ArrayList<>();
            for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                BookInfo.UnitInfo unitInfoEx;
                unitInfoEx = MainApp.cachedSettings.units.get(i);
                // _index is the position in the full units list, which includes non-word units, so
                // it can differ from the position in pages.
                unitInfoEx._index = i;
                if(unitInfoEx.is_word > 0)
                {
                    // The title is appended only when it differs from the name, e.g. name "Unit 1"
                    // with title "Animals" gives "Unit 1 Animals".
                    if(!unitInfoEx.unittitle.equals(unitInfoEx.unitname))
                        unitInfoEx.fullName = unitInfoEx.unitname + " " + unitInfoEx.unittitle;
                    else
                        unitInfoEx.fullName = unitInfoEx.unitname;
                    // Ads disabled gives 102 and expired gives 101; otherwise is_word 1 gives 1
                    // and is_word 2 gives 0, a value FinishClickListener treats as locked.
                    if (MainApp.adDisabled)
                        unitInfoEx.userType = 102;
                    else if (MainApp.cachedSettings.expired)
                        unitInfoEx.userType = 101;
                    else
                        unitInfoEx.userType = 2 - unitInfoEx.is_word;
                    unitInfos.add(unitInfoEx);
                }
            }
            // FinishClickListener indexes this same list with lastIndex, so pages and the grid
            // share positions.
            MainApp.cachedSettings.pages = unitInfos;
            UnitListAdapter adapter = new UnitListAdapter(this, getActivity(), unitInfos);
            unitList.setAdapter(adapter);
            unitList.setOnItemClickListener(new ItemClickListener(2, this));
        }
        else
        {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public final void onServerResponse(int kind, String word, JSONArray array, String ret) {
        if(kind == 100){
            if(array != null){
                Gson gson = new Gson();
                MainApp.cachedSettings.units = gson.fromJson(array.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>(){}.getType());
                populateUnits();
            }
            // Dismissed even when the array is null, so the page is not left blocked, though no
            // units are shown.
            if (loadingPopup != null)
            {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    /**
     * A stat of 0 or less shows the default view and a gray foreground overlay; any positive stat
     * hides both. The text view is visible only for 1 to 99, so 100 and above, for example 101,
     * hide it.
     */
    public static void applyItemState(WordUnit model, FrameLayout resView, Bitmap resBitmap, int stat, ImageView imageView, ImageView defaultView, TextView textView)
    {
        if(stat <= 0)
        {
            defaultView.setVisibility(View.VISIBLE);
            resView.setForeground(model.getResources().getDrawable(R.drawable.shape_transgray));
        }
        else
        {
            defaultView.setVisibility(View.GONE);
            resView.setForeground(null);
        }

        if(imageView != null)
            imageView.setImageBitmap(resBitmap);

        if(textView != null) {
            if( stat > 0 && stat < 100)
                textView.setVisibility(View.VISIBLE);
            else
                textView.setVisibility(View.INVISIBLE);
        }
    }
}
