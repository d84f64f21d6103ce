/*
 * Fragment that lets the user pick a textbook. The fragment sends request 61 to get book
 * categories and shows each category as a tab. Responses to request 62 then fill the book grid. On
 * creation it ensures a cache directory exists, starts the category request and binds the grid
 * adapter. It also picks three or four columns from the screen size and derives itemWidth from
 * that column count. Server results come back through onServerResponse, which rebuilds the tabs or
 * the book list depending on the function id.
 */
package com.cysaren.xxword.columns;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.focus.AppHelper;

public class selectBook extends BaseFragment {
    public LinearLayout baseLayout;
    public TabLayout tabLayout;
    public ArrayList bookTypes;
    public ArrayList bookList;
    /**
     * Set to 2 when the grid has four columns and to 3 when it has three.
     */
    public int columnMode;
    public int itemWidth;
    public BookGameAdapter bookAdapter;
    public LayoutInflater inflater;
    /**
     * Only funcId 62 responses whose requestId equals this tag are applied; others are ignored.
     */
    public String requestTag;
    public String cacheDir;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        this.inflater = inflater;
        this.pageName = "SelectBook";
        return inflater.inflate(R.layout.fragment_selectbook, viewGroup, false);
    }

    @Override
    public final void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "选择课本");
        baseLayout = rootView.findViewById(R.id.llBase);
        tabLayout = rootView.findViewById(R.id.tlTitle);
        GridView booksView=rootView.findViewById(R.id.gvBooks);
        tabLayout.addOnTabSelectedListener(new TabSelectListener(3,this));
        Paint paint = new Paint(); // 设置字体大小
        // Converts 14sp to pixels, with +0.5 rounding the result.
        paint.setTextSize(14 * activity.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        paint.getFontMetrics();
        cacheDir = MainApp.filesPath + "/app/";
        File CashFileDir = new File(cacheDir);
        // If the directory cannot be created, setup stops here: no category request is sent and
        // the grid gets no adapter or column count.
        if (!CashFileDir.exists()) {//判断文件目录是否存在
            if (!CashFileDir.mkdirs())
                return;
        }
        bookTypes = new ArrayList();   //创建一个数组对象
        NetworkTask task = new NetworkTask(activity);
        HashMap map = new HashMap();
        map.put("funcid", String.valueOf(61));
        map.put("marketid", AppHelper.getChannelName());
        task.buildRequest(map);
        task.taskType = 1;
        task.url = "https://service.example/v3/bookdata/getbooktype";
        // Runs asynchronously; the category rows arrive in onServerResponse with funcId 61.
        task.executeOnExecutor(NetworkTask.cachedExecutor);     // 执行请求

        bookList = new ArrayList();
        // The adapter is given this fragment, and onServerResponse calls notifyDataSetChanged
        // after refilling bookList.
        bookAdapter=new BookGameAdapter(this,0);  //创建一个GridView适配器
        booksView.setAdapter(bookAdapter);  //设置GridView适配器
        booksView.setOnItemClickListener(new BookSelectListener(this));  // 设置点击监听

        int screenLayout = MainApp.instance.getResources().getConfiguration().screenLayout;
        boolean bigScreen = false;
        int columnCount=4;
        // Large or extra-large screens always get four columns and skip every check below.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            columnMode = 2;
            bigScreen = true;
        }
        int uiMode = 0;
        if (!bigScreen) {
            uiMode = ((UiModeManager) MainApp.instance.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
        }
        int densityDpi = 0;
        if (!bigScreen) {
            densityDpi = MainApp.instance.getResources().getConfiguration().smallestScreenWidthDp;
        }
        boolean isTablet = false;
        if (!bigScreen) {
            // TV or watch mode, or a smallest width of at least 600dp, keeps four columns without
            // measuring the screen.
            isTablet = (uiMode == Configuration.UI_MODE_TYPE_TELEVISION || uiMode == Configuration.UI_MODE_TYPE_WATCH) ||
                    densityDpi >= 600;
            if (!isTablet) {
                DisplayMetrics metrics = MainApp.instance.getResources().getDisplayMetrics();
                // Physical size in inches from pixels over dots per inch. For example, 1080x1920
                // at about 420dpi gives 2.57 by 4.57, a diagonal of about 5.2 inches. That is
                // under 7, so the grid gets three columns.
                float x = metrics.widthPixels / metrics.xdpi;
                float y = metrics.heightPixels / metrics.ydpi;
                double screenInches = Math.sqrt(y * y + x * x);
                if (!(screenInches >= 7.0)) {
                    columnCount = 3;
                }
            }
        }

        if (!bigScreen) {
            if (columnCount == 4) {
                columnMode = 2;
            } else {
                columnMode = 3;
            }
        }

        // The 16dp margin is taken off, the rest is split per column, 4dp is subtracted, and the
        // result is scaled by 1.414. For example, with counter 1080, 16dp=48px, 4dp=12px and three
        // columns: (1080-48)/3-12 = 332, and 332×1.414 gives 469.
        itemWidth = (int) (((MainApp.counter - AppHelper.dpToPx(MainApp.instance, 16.0F)) / columnCount - AppHelper.dpToPx(MainApp.instance, 4.0F)) * 1.414);
        booksView.setNumColumns(columnCount);
    }

    @Override
    public final void onServerResponse(int funcId, String requestId, JSONArray data, String errorText) {
        if (funcId == 61) {
            // Rows are [group, name]; rows with an empty group are skipped.
            bookTypes.clear();
            ItemGroup bookGroup = null;
            TabLayout.Tab primaryTab=null;
            String lastGroup = "";
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONArray row = data.optJSONArray(i);
                    String group = row.optString(0, "");
                    String name = row.optString(1, "");
                    if (group.length() > 0) {
                        // A new group starts only when the group differs from the previous row's.
                        // So rows A,A,B,A give three groups, A{2}, B{1} and A{1}, and therefore
                        // three tabs.
                        if (!group.equals(lastGroup)) {
                            lastGroup = group;
                            bookGroup = new ItemGroup();
                            bookGroup.items = new ArrayList();
                            bookGroup.title = group;
                            bookTypes.add(bookGroup);
                        }
                        bookGroup.items.add(name);
                    }
                }
            }
            ArrayList<ItemGroup> groups = bookTypes;
            if (groups != null) {
                for (ItemGroup group : groups) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(group.title);
                    tab.setTag(group);
                    // The first tab added to an empty layout is selected.
                    tabLayout.addTab(tab,tabLayout.getTabCount() == 0);
                    // The last category whose title contains "小学" is remembered and selected after
                    // all tabs exist.
                    if (group.title.contains("小学"))
                        primaryTab=tab;
                }
                if (primaryTab!=null){
                    primaryTab.select();
                }
            }
        } else if (funcId == 62) {
            // requestTag must be set before a funcId 62 response arrives, since equals is called
            // on it.
            if (this.requestTag.equals(requestId)) {
                bookList.clear();
                bookList.trimToSize();
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        // Defaults are set first, so a short row leaves missing columns empty,
                        // with -1 for height.
                        MediaEntryInfo mediaEntryInfo = new MediaEntryInfo();
                        mediaEntryInfo.width = 0;
                        mediaEntryInfo.path = "";
                        mediaEntryInfo.url = "";
                        mediaEntryInfo.summary = "";
                        mediaEntryInfo.title = "";
                        mediaEntryInfo.label = "";
                        mediaEntryInfo.height = -1;
                        JSONArray row = data.optJSONArray(i);
                        mediaEntryInfo.width = row.optInt(0, 0);
                        mediaEntryInfo.path = row.optString(1, "");
                        mediaEntryInfo.url = row.optString(2, "");
                        mediaEntryInfo.summary = row.optString(3, "");
                        mediaEntryInfo.title = row.optString(4, "");
                        mediaEntryInfo.label = row.optString(5, "");
                        mediaEntryInfo.height = row.optInt(6, -1);
                        this.bookList.add(mediaEntryInfo);
                    }
                }
                // The adapter is refreshed even when data is null, so the grid then shows an empty
                // list.
                this.bookAdapter.notifyDataSetChanged();
            }

        }
    }

}
