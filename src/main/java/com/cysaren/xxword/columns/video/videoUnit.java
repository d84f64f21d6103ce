/*
 * A fragment that lists the units of the current book that have video. On view creation it makes
 * sure the book's unit directory exists under the app files path. It then shows the unit list
 * cached in the shared settings, or shows a waiting popup and requests all units with code 100.
 * The response is parsed with Gson into UnitInfo objects that replace the cached list.
 * showUnitList keeps the units with is_video above 0, fills in their display name and access
 * level, stores them as the settings' pages and binds them through UnitListAdapter.
 * applyLockedIcon sets a unit's icon and blends a lock over it when the unit's usertype is 0 or
 * below.
 */
package com.cysaren.xxword.columns.video;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import app.focus.AppHelper;
import app.util.MiscHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class videoUnit extends BaseFragment {
    public ListView listView;
    public String unitDir;
    public videoUnit () {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "VideoUnit";
        return inflater.inflate(R.layout.fragment_videounit, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ( loadingPopup != null ) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "视频学习");

        // 确保BookID+Unit目录存在
        unitDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/unit/");
        File d = new File(unitDir);
        // If the directory is missing and cannot be created, the method returns before listView is
        // set, so the page stays empty and no request is sent.
        if (!d.exists() && !d.mkdirs()) {
            return;
        }

        listView = rootView.findViewById(R.id.lvUnitlist);
        // The click listener is set before any data is bound, so it covers both the cached path
        // and the loaded path.
        listView.setOnItemClickListener(new ItemClickListener(0, this));

        // A non-null but empty cached list counts as not loaded.
        if (MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() > 0) {
            showUnitList();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            @SuppressLint("InflateParams") View waitingView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(waitingView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER,0,0);
            NetworkTask networkTask = new NetworkTask(activity);
            // Request code 100 must match the check in onServerResponse.
            networkTask.queryAllUnits(String.valueOf(100));
        }
    }
    @Override
    public void onServerResponse( final int reqCode, final String netMessage, final JSONArray jsonObj, final String extra ) {
        if ( reqCode == 100) {
            // A null response leaves the cached units as they were, but the popup is still
            // dismissed.
            if (jsonObj != null) {
                Gson gson = new Gson();
                // This replaces the whole cached unit list; Gson fills each UnitInfo from JSON
                // fields of the same name.
                MainApp.cachedSettings.units = gson.fromJson(jsonObj.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
                }.getType());
                showUnitList();
            }
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    public void showUnitList () {
        if (MainApp.cachedSettings.units.size() > 0) {
            final ArrayList<BookInfo.UnitInfo> unitlist = new ArrayList<>();
            for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                BookInfo.UnitInfo unitinfo = (BookInfo.UnitInfo) MainApp.cachedSettings.units.get(i);
                // _index keeps the position in the full unit list, so entries in the filtered list
                // still point back to their original slot.
                unitinfo._index = i;
                if ( unitinfo.is_video > 0 ) {
                    // fullName is the unit name alone when the title equals it, otherwise the
                    // name, a space and the title; for example, name "Unit 1" with title "Hello"
                    // gives "Unit 1 Hello".
                    if (!unitinfo.unittitle.equals(unitinfo.unitname)) {
                        unitinfo.fullName = unitinfo.unitname + ' ' + unitinfo.unittitle;
                    } else {
                        unitinfo.fullName = unitinfo.unitname;
                    }
                    // 102 when ads are disabled, else 101 when the account is expired, else 2 -
                    // is_video: is_video 1 gives 1, and is_video 2 gives 0, which applyLockedIcon
                    // treats as locked.
                    unitinfo.userType = MainApp.adDisabled ? 102 : (MainApp.cachedSettings.expired ? 101 : 2 - unitinfo.is_video);
                    unitlist.add(unitinfo);
                }
            }
            // The filtered list replaces the shared pages, so its positions follow the filtered
            // order and not the full unit list.
            MainApp.cachedSettings.pages = unitlist;
            UnitListAdapter adapter = new UnitListAdapter(this, getActivity(), unitlist);
            listView.setAdapter(adapter);
        } else {
            // Reached when the unit list is non-null but has no entries.
            Toast.makeText(getActivity(),"没有单元信息。",Toast.LENGTH_LONG).show();
        }
    }

    public static void applyLockedIcon(videoUnit host, Bitmap iconSquare, final int usertype, ImageView imgUnitIcon, TextView tvIcon) {
        // The icon size comes from a dimension resource, converted to pixels.
        int imgSize = host.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        if ( usertype <= 0 ) {
            Bitmap lockedIcon = AppHelper.createIconBitmap(host.activity, R.drawable.ic_locked, imgSize, imgSize, false);
            Bitmap blankIcon = AppHelper.createIconBitmap(host.activity, R.drawable.ic_square, imgSize, imgSize, false);
            // For usertype 0 or below, the lock bitmap is blended with the passed icon before the
            // result is shown.
            iconSquare = AppHelper.blendLogoFaded(iconSquare, lockedIcon);
            imgUnitIcon.setImageBitmap(iconSquare);
        } else
            imgUnitIcon.setImageBitmap(iconSquare);

        // tvIcon may be null; when it is given, it is hidden in both the locked and unlocked
        // cases.
        if ( tvIcon != null )
            tvIcon.setVisibility(View.INVISIBLE);
    }

}
