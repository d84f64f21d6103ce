/*
 * Shows the current book's units whose is_diandu is above zero in a list, fetching them from the
 * server first when MainApp.cachedSettings.units is empty. onViewCreated makes sure the book's
 * unit directory exists. It then either calls showUnitList at once or opens a waiting popup and
 * requests the units with code 100. onServerResponse parses that reply with Gson into the shared
 * cache, calls showUnitList and dismisses the popup. showUnitList filters and annotates the cached
 * units, stores the result in cachedSettings.pages and hands it to UnitListAdapter, while
 * bindUnitState turns each unit's userType into a lock overlay and tvFree visibility.
 */
package com.cysaren.xxword.columns.diandu;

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
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

import app.focus.AppHelper;
import app.util.MiscHelper;

public class DianduUnit extends BaseFragment {

    public ListView unitList;
    /**
     * Built in onViewCreated as filesPath + "/book" + bookId + "/unit/".
     */
    public String unitDir;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        pageName = "DianduUnit";
        return inflater.inflate(R.layout.fragment_dianduunit, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts(MainApp.cachedSettings.bookName, "课本点读");
        unitList =  rootView.findViewById(R.id.lvUnitlist);

        unitDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/unit/");
        File file = new File(unitDir);
        // If the directory neither exists nor can be created, the fragment stops here with an
        // empty list and sends no request.
        if ((!file.exists()) && !file.mkdirs()) {
            return;
        }

        // A cached non-empty list is shown at once. Otherwise the popup stays up until onServerResponse
        // handles request code 100.
        if (MainApp.cachedSettings.units != null &&
                MainApp.cachedSettings.units.size() > 0) {
            showUnitList();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);

            View rootView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(rootView);

            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            NetworkTask net = new NetworkTask(activity);
            // The code "100" must match case 100 in onServerResponse.
            net.queryAllUnits(String.valueOf(100));
        }
    }

    /**
     * Expects cachedSettings.units to be non-null; onViewCreated checks it first and
     * onServerResponse assigns it just before calling.
     */
    public final void showUnitList() {
        if (MainApp.cachedSettings.units.size() > 0) {
            ArrayList<BookInfo.UnitInfo> is_diandu = new ArrayList<>();
            for (int i = 0; i < MainApp.cachedSettings.units.size(); i++) {
                BookInfo.UnitInfo unit = MainApp.cachedSettings.units.get(i);
                // _index keeps each unit's position in the full list, so it survives the filtering
                // below.
                unit._index = i;
                if (unit.is_diandu > 0) {
                    // When the title equals the name only the name is used, so "Unit 1" with title
                    // "Unit 1" gives "Unit 1" rather than "Unit 1 Unit 1".
                    if (!unit.unittitle.equals(unit.unitname)) {
                        unit.fullName = unit.unitname + " " + unit.unittitle;
                    } else {
                        unit.fullName = unit.unitname;
                    }
                    // userType is 102 with ads disabled, 101 when the settings are expired,
                    // otherwise 2 - is_diandu: is_diandu 1 gives 1, while 2 gives 0, which
                    // bindUnitState treats as locked.
                    if(MainApp.adDisabled) unit.userType = 102;
                    else if(MainApp.cachedSettings.expired) unit.userType = 101;
                    else unit.userType = 2 - unit.is_diandu;
                    is_diandu.add(unit);
                }
            }
            // The filtered list replaces cachedSettings.pages and is the same list the adapter
            // shows.
            MainApp.cachedSettings.pages = is_diandu;
            UnitListAdapter myAdapter = new UnitListAdapter(this, getActivity(), is_diandu);
            unitList.setAdapter(myAdapter);
            unitList.setOnItemClickListener(new UnitItemClickListener(this, 1));
        } else {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onServerResponse(final int i, String str, JSONArray data_obj, String arg3) {

        switch (i) {
            // Only request code 100 is handled; a null data array leaves the cache as it was and
            // just dismisses the popup.
            case 100: {
                if (data_obj != null) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
                    }.getType();
                    MainApp.cachedSettings.units = gson.fromJson(data_obj.toString(), listType);
                    showUnitList();
                }
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
                break;
            }
        }
    }

    // 根据单元状态，创建并显示图标
    public static void bindUnitState(DianduUnit caller, Bitmap shown_image, int userType, ImageView icon, LinearLayout layout) {
        // userType <= 0 blends the icon with a lock bitmap sized to App_size_dp60; tvFree shows
        // only for 1 to 99, so 101 and 102 hide it yet stay unlocked.
        int iconDp = (int) caller.getResources().getDimensionPixelSize(R.dimen.App_size_dp60);
        if(userType<=0) {
            Bitmap lockIcon = AppHelper.createIconBitmap(caller.activity, R.drawable.ic_locked, iconDp, iconDp, false);
            AppHelper.createIconBitmap(caller.activity, R.drawable.ic_square, iconDp, iconDp, false);
            shown_image = AppHelper.blendLogoFaded(shown_image, lockIcon);
        }
        icon.setImageBitmap(shown_image);

        TextView textView = layout.findViewById(R.id.tvFree);
        if (textView == null) return;
        if (userType > 0 && userType < 100) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }
}
