/*
 * Shows the current book's text units as a grid. When the view is created, the book's unit
 * directory is created if absent. Cached units are used when present; otherwise a waiting popup is
 * shown and all units are requested from the server. onServerResponse parses the returned JSON
 * into the cached units and calls populateUnits. populateUnits keeps only text units, sets their
 * display name and userType, and saves that list as cachedSettings.pages. It then binds it to the
 * grid with an adapter and a click listener.
 */
package com.cysaren.xxword.columns.textbook;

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

public class TextbookUnit extends BaseFragment
{
    public String unitDirectory;
    public AutoRowHeightGridView unitGrid;

    /**
     * Styles one unit cell from progress: at 0 or below, the id image shows and a grey foreground
     * covers the frame; above 0 both are removed. The rate text shows only for 1 to 99, so 50
     * shows it, while 0 and 100 hide it. Null views are skipped.
     */
    public static void updateUnitView(TextbookUnit unit, FrameLayout unitFrame, Bitmap optionImage, int progress, ImageView optionImageView, ImageView unitIdImage, TextView unitRateText)
    {
        if(progress<=0)
        {
            unitIdImage.setVisibility(View.VISIBLE);
            unitFrame.setForeground(unit.getResources().getDrawable(R.drawable.shape_transgray));
        } else
        {
            unitIdImage.setVisibility(View.GONE);
            unitFrame.setForeground(null);
        }
        if(optionImageView != null)
        {
            optionImageView.setImageBitmap(optionImage);
        }
        if(unitRateText != null)
        {
            if(progress > 0 && progress < 100)
            {
                unitRateText.setVisibility(View.VISIBLE);
                return;
            }
            unitRateText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // pageName is set before the layout is inflated.
        pageName="TextbookUnit";
        return layoutinflater.inflate(R.layout.fragment_wordunit, viewgroup, false);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // The waiting popup is dismissed with the view so it does not stay on screen after the
        // fragment's view is gone.
        if(loadingPopup != null)
        {
            loadingPopup.dismiss();
            loadingPopup=null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "课文详解");
        unitGrid=rootView.findViewById(R.id.gvUnitlist);
        unitDirectory=MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/unit/");
        File file=new File(unitDirectory);
        // If the directory neither exists nor can be created, nothing else runs: the grid stays
        // empty and no request is sent.
        if(file.exists() || file.mkdirs())
        {
            // A null or empty cached unit list leads to the server request below instead of the
            // grid.
            if(MainApp.cachedSettings.units!=null && MainApp.cachedSettings.units.size()>0)
            {
                populateUnits();
            } else
            {
                // The popup wraps its content (-2 is WRAP_CONTENT) and is centred (17 is
                // Gravity.CENTER). It stays until onServerResponse or onDestroyView dismisses it.
                loadingPopup = new PopupWindow();
                loadingPopup.setHeight(-2);
                loadingPopup.setWidth(-2);
                loadingPopup.setFocusable(true);
                view = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
                loadingPopup.setContentView(view);
                loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);
                (new NetworkTask(activity)).queryAllUnits(String.valueOf(100));
                return;
            }
        }
    }

    public final void populateUnits()
    {
        // An empty list shows a toast and leaves the grid without an adapter.
        if(MainApp.cachedSettings.units.size() <= 0)
        {
            Toast.makeText(getActivity(), "没有单元信息。", Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<BookInfo.UnitInfo> text = new ArrayList<>();
        for(int i = 0; i < MainApp.cachedSettings.units.size(); i++)
        {
            BookInfo.UnitInfo unit = (BookInfo.UnitInfo) MainApp.cachedSettings.units.get(i);
            // _index keeps the unit's position in the full list, so filtered entries still refer
            // back to their original slot.
            unit._index = i;
            if(unit.is_text>0)
            {
                // fullName joins name and title with a space, e.g. "Unit 1" and "Hello" give "Unit
                // 1 Hello"; when the two are equal, only the name is used.
                if(! unit.unittitle.equals(unit.unitname))
                {
                    unit.fullName=unit.unitname+" "+unit.unittitle;
                } else
                {
                    unit.fullName=unit.unitname;
                }
                // userType order: adDisabled gives 102, else an expired account gives 101, else 2
                // - is_text, so is_text 1 gives 1 and 2 gives 0.
                if(MainApp.adDisabled)
                {
                    unit.userType=102;
                } else
                {
                    if(MainApp.cachedSettings.expired)
                    {
                        unit.userType=101;
                    } else
                    {
                        unit.userType=2-unit.is_text;
                    }
                }
                text.add(unit);
            }
        }
        // pages is replaced by the filtered text-unit list, not the full unit list.
        MainApp.cachedSettings.pages=text;
        UnitListAdapter adapter = new UnitListAdapter(this, getActivity(), text);
        unitGrid.setAdapter(adapter);
        unitGrid.setOnItemClickListener(new UnitItemClickListener(this,20));
    }

    @Override
    public final void onServerResponse(int errorCode, String errorMessage, JSONArray data, String bookInfoChecksum)
    {
        // Responses with any code other than 100 are ignored and leave the waiting popup up until
        // onDestroyView.
        if(errorCode==100)
        {
            // With null data the popup is still dismissed, but the cache is not set and the grid
            // stays empty.
            if(data != null)
            {
                MainApp.cachedSettings.units = (new Gson()).fromJson(data.toString(),new TypeToken<ArrayList<BookInfo.UnitInfo>>(){}.getType());
                populateUnits();
            }
            if(loadingPopup != null)
            {
                loadingPopup.dismiss();
                loadingPopup=null;
            }
        }
    }
}
