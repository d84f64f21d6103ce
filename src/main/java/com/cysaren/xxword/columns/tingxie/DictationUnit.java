/*
 * A fragment that lists a book's units that have words, for dictation, from a unit list cached in
 * MainApp.cachedSettings. If the cache has no units when the view is created, it shows a waiting
 * popup and asks the server for them. The reply comes back through onServerResponse, which fills
 * the cache and builds the same list. The filtered units are also stored as cachedSettings.pages,
 * shared state that the adapter and click listener can reach.
 */
package com.cysaren.xxword.columns.tingxie;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import java.util.ArrayList;

import org.json.JSONArray;

public class DictationUnit extends BaseFragment
{
    public ListView listView;

    // Builds the list of word units and shows it
    public final void showUnitList()
    {
        // An empty unit list only shows a toast and leaves the list view without an adapter.
        if (MainApp.cachedSettings.units.size() <= 0)
        {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<BookInfo.UnitInfo> filteredUnits = new ArrayList<>();
        for (int i = 0; i < MainApp.cachedSettings.units.size(); i++)
        {
            BookInfo.UnitInfo info = (BookInfo.UnitInfo) MainApp.cachedSettings.units.get(i);
            // _index keeps the unit's position in the full, unfiltered units list, so it still
            // points to the right entry after filtering.
            info._index = i;
            if (info.is_word > 0) //Only words displayed
            {
                // For example, unitname "Unit 1" and unittitle "Animals" give "Unit 1 Animals",
                // while equal strings give just the name once.
                if (!info.unittitle.equals(info.unitname))
                {
                    info.fullName = info.unitname + ' ' + info.unittitle;
                } else
                {
                    info.fullName = info.unitname;
                }
                if (MainApp.adDisabled)
                {
                    info.userType = 102;
                } else if (MainApp.cachedSettings.expired)
                {
                    info.userType = 101;
                }
                else
                {
                    // Reached only when is_word is positive, so is_word 1 gives userType 1 and
                    // is_word 2 gives 0.
                    info.userType = 2 - info.is_word;
                }
                filteredUnits.add(info);
            }
        }
        // Replaces the shared page list on every rebuild.
        MainApp.cachedSettings.pages = filteredUnits;

        UnitListAdapter adapter = new UnitListAdapter(DictationUnit.this, getActivity(), filteredUnits);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new UnitItemClickListener(this, 21));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        pageName = "DictationUnit";
        return inflater.inflate(R.layout.fragment_dictationunit, container, false);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // The popup belongs to this view, so it is dismissed with the view.
        if (loadingPopup != null)
        {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    // Shows the units at once if they are loaded, otherwise requests them
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "听写助手");

        listView = (ListView) rootView.findViewById(R.id.lvUnitlist);

        if (MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() > 0)
        {
            showUnitList();
        }
        else
        {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View popView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
            loadingPopup.setContentView(popView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            // The session string "100" comes back as the session number that onServerResponse
            // checks.
            new NetworkTask(activity).queryAllUnits(String.valueOf(100));
        }
    }

    // Receive all the units
    @Override
    public final void onServerResponse(int session, String status, JSONArray units, String errMsg)
    {
        // Replies for any other session are ignored.
        if (session == 100)
        {
            if (units != null)
            {
                // The anonymous TypeToken subclass keeps the generic element type so Gson builds
                // UnitInfo objects, not plain maps.
                MainApp.cachedSettings.units = (new Gson()).fromJson(units.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>()
                {
                }.getType());
                showUnitList();
            }
            // Runs even when units is null, so a failed load still removes the waiting popup.
            if (loadingPopup != null)
            {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

}
