/*
 * Builds the home screen. onViewCreated looks up the feature tiles and gives the unit tiles a
 * shared touch and click listener. It requests the unit list when none is cached and builds an
 * auto-playing image banner from recent records whose image files exist. It then shows or hides
 * tiles from counters in MainApp.cachedSettings. When the unit list arrives, onServerResponse
 * stores it and reruns refreshFunctionVisibility. onDestroyView cancels any pending banner step.
 */
package com.cysaren.xxword.columns;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.PagerIndicator;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import app.model.ChapterRecord;

public class HomeFragment extends BaseFragment {
    public LinearLayout exerBookLayout;
    public LinearLayout dianduLayout;
    public LinearLayout textbookLayout;
    public LinearLayout vocabLayout;
    public LinearLayout evalLayout;
    public LinearLayout ganhuoLayout;
    public LinearLayout dictionaryLayout;
    public LinearLayout translateLayout;
    public LinearLayout gamesLayout;
    public LinearLayout xbLayout;
    public LinearLayout zmLayout;
    public LinearLayout wordBookLayout;
    public LinearLayout listeningLayout;
    public LinearLayout jxLayout;
    public LinearLayout abdcLayout;
    public LinearLayout videoDialogLayout;
    public LinearLayout toolbarLayout;
    public RelativeLayout advsLayout;
    public ViewPager bannerPager;
    public PagerIndicator bannerIndicator;
    /**
     * One image view per qualifying recent record; its size sets both the indicator page count and
     * the page count given to the auto-play runnable.
     */
    public ArrayList<View> bannerViews;

    /**
     * Created only when the banner has at least one page, so it stays null otherwise.
     */
    public Handler autoPlayHandler;
    public BannerAutoPlayRunnable autoPlayRunnable;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "HOME";
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Removing the callback stops a delayed banner step from running after the views are gone;
        // the null check covers screens that built no banner.
        if (autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
        }
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, MainApp.cachedSettings.path);
        // The tile fields are assigned only inside this check, and later code in this method and
        // refreshFunctionVisibility dereference them.
        if (rootView != null) {
            toolbarLayout = rootView.findViewById(R.id.llToolbar);
            exerBookLayout = rootView.findViewById(R.id.llExerBook);
            gamesLayout =rootView.findViewById(R.id.llGames);
            wordBookLayout = rootView.findViewById(R.id.llWordBook);
            dictionaryLayout =rootView.findViewById(R.id.llDictionary);
            translateLayout = rootView.findViewById(R.id.llTranslate);
            advsLayout = rootView.findViewById(R.id.rladvs);
            dianduLayout = rootView.findViewById(R.id.lldiandu);
            textbookLayout = rootView.findViewById(R.id.lltextbook);
            vocabLayout = rootView.findViewById(R.id.lldanci);
            evalLayout = rootView.findViewById(R.id.llceyan);
            ganhuoLayout = rootView.findViewById(R.id.llganhuo);
            xbLayout = rootView.findViewById(R.id.llxb);
            zmLayout = rootView.findViewById(R.id.llzm);
            jxLayout = rootView.findViewById(R.id.lljx);
            listeningLayout = rootView.findViewById(R.id.lltingxie);
            abdcLayout = rootView.findViewById(R.id.llabdc);
            videoDialogLayout = rootView.findViewById(R.id.llvideodialog);
            // A single HomeUnitListener instance handles both touch and click for all eleven unit
            // tiles.
            HomeUnitListener homeUnitListener = new HomeUnitListener(this);
            dianduLayout.setOnTouchListener(homeUnitListener);
            dianduLayout.setOnClickListener(homeUnitListener);
            textbookLayout.setOnTouchListener(homeUnitListener);
            textbookLayout.setOnClickListener(homeUnitListener);
            vocabLayout.setOnTouchListener(homeUnitListener);
            vocabLayout.setOnClickListener(homeUnitListener);
            evalLayout.setOnTouchListener(homeUnitListener);
            evalLayout.setOnClickListener(homeUnitListener);
            ganhuoLayout.setOnTouchListener(homeUnitListener);
            ganhuoLayout.setOnClickListener(homeUnitListener);
            xbLayout.setOnTouchListener(homeUnitListener);
            xbLayout.setOnClickListener(homeUnitListener);
            zmLayout.setOnTouchListener(homeUnitListener);
            zmLayout.setOnClickListener(homeUnitListener);
            jxLayout.setOnTouchListener(homeUnitListener);
            jxLayout.setOnClickListener(homeUnitListener);
            listeningLayout.setOnTouchListener(homeUnitListener);
            listeningLayout.setOnClickListener(homeUnitListener);
            abdcLayout.setOnTouchListener(homeUnitListener);
            abdcLayout.setOnClickListener(homeUnitListener);
            videoDialogLayout.setOnTouchListener(homeUnitListener);
            videoDialogLayout.setOnClickListener(homeUnitListener);
        }
        // Units are fetched only when the cached list is null or empty; the request carries 100,
        // the funcid that onServerResponse accepts.
        if (MainApp.cachedSettings.units == null || MainApp.cachedSettings.units.size() <= 0) {
            NetworkTask ai = new NetworkTask(activity);
            ai.queryAllUnits(String.valueOf(100));
        }
        bannerViews = new ArrayList<>();
        if (null != MainApp.settings.recentBooks) {
            // Every element of recentBooks must be a ChapterRecord, or the cast below throws.
            for (Object item : MainApp.settings.recentBooks) {
                ChapterRecord li = (ChapterRecord) item;
                // Records with chapterIndex above 100 name banner images: chapterName "a.png" maps
                // to filesPath + "/advs/a.png", and records whose file is missing are skipped.
                if (li.chapterIndex > 100) {
                    String advfile = MainApp.filesPath + "/advs/" + li.chapterName;
                    File f = new File(advfile);
                    if (f.exists()) {
                        ImageView iv = new ImageView(activity);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        iv.setLayoutParams(params);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageURI(Uri.fromFile(f));
                        iv.setOnClickListener(new ClickDispatcher(this, li, 1));
                        bannerViews.add(iv);
                    }
                }
            }
        }
        int size = bannerViews.size();
        // With pages, the pager starts on page 0, and the indicator is sized to the page count
        // with spacing 30 and redrawn. Auto-play first fires 5000 ms later on a Handler bound to
        // this thread's looper. With no pages, the whole banner area is hidden.
        if (size > 0) {
            bannerPager = rootView.findViewById(R.id.vpBanner);
            bannerPager.setAdapter(new TabPagerAdapter(this, 0));
            bannerPager.addOnPageChangeListener(new ClickHandler(0, this));
            bannerPager.setCurrentItem(0); //初始化显示第一个页面
            bannerIndicator = v.findViewById(R.id.piBanner);
            bannerIndicator.pageCount = size;
            bannerIndicator.spacing = 30;
            bannerIndicator.invalidate();
            autoPlayHandler = new Handler();
            autoPlayRunnable = new BannerAutoPlayRunnable(size, this);
            autoPlayHandler.postDelayed(autoPlayRunnable, 5000);
        } else {
            advsLayout.setVisibility(View.GONE);
        }
        // Runs before the toolbar block, so tile visibility is set even when the toolbar ends up
        // hidden.
        refreshFunctionVisibility();
        // A version of 0 or below hides the toolbar. Above 0, timeout gates both the games and
        // word-book tiles. limit either gives the exercise-book tile a click listener, leaving its
        // layout visibility as is, or hides it. Dictionary and translate always get listeners.
        if (MainApp.cachedSettings.version > 0) {
            if (MainApp.cachedSettings.limit > 0) {
                exerBookLayout.setOnClickListener(new HomeClickListener(this, 0));
            } else {
                exerBookLayout.setVisibility(View.GONE);
            }
            if (MainApp.cachedSettings.timeout > 0) {
                gamesLayout.setVisibility(View.VISIBLE);
                gamesLayout.setOnClickListener(new HomeClickListener(this, 1));
            } else {
                gamesLayout.setVisibility(View.GONE);
            }
            if (MainApp.cachedSettings.timeout > 0) {
                wordBookLayout.setVisibility(View.VISIBLE);
                wordBookLayout.setOnClickListener(new HomeClickListener(this, 2));
            } else {
                wordBookLayout.setVisibility(View.GONE);
            }
            dictionaryLayout.setOnClickListener(new HomeClickListener(this, 3));
            translateLayout.setOnClickListener(new HomeClickListener(this, 4));
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onServerResponse(int funcid, String result, JSONArray ja, String jo) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds an
        // ArrayList of BookInfo.UnitInfo. That list replaces the cached units before visibility is
        // recomputed.
        if (funcid == 100 && ja != null) {
            MainApp.cachedSettings.units = new Gson().fromJson(ja.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
            }.getType());
            refreshFunctionVisibility();
        }
    }

    /**
     * Shows each tile when one cachedSettings counter is above 0, and hides it otherwise. bookId
     * gates dianduLayout and retries gates textbookLayout. timeout gates vocabLayout,
     * listeningLayout and abdcLayout. limit gates evalLayout, maxSize ganhuoLayout, batchSize
     * xbLayout, startIndex zmLayout, state jxLayout and loadCount videoDialogLayout. It reads
     * rootView and the tile fields, so it must run after onViewCreated has looked them up.
     */
    public final void refreshFunctionVisibility() {
        Button btGoSelectBook = rootView.findViewById(R.id.btGoSelectBook);
        View svFunctions = rootView.findViewById(R.id.svFunctions);
        // Version 0 swaps the function scroll view for the select-book button; any other value,
        // negative included, shows the functions instead.
        if (MainApp.cachedSettings.version == 0) {
            btGoSelectBook.setVisibility(View.VISIBLE);
            svFunctions.setVisibility(View.GONE);
            btGoSelectBook.setOnClickListener(new HomeClickListener(this, 5));
        } else {
            btGoSelectBook.setVisibility(View.GONE);
            svFunctions.setVisibility(View.VISIBLE);
        }
        if (MainApp.cachedSettings.bookId > 0) {
            dianduLayout.setVisibility(View.VISIBLE);
        } else {
            dianduLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.retries > 0) {
            textbookLayout.setVisibility(View.VISIBLE);
        } else {
            textbookLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.timeout > 0) {
            vocabLayout.setVisibility(View.VISIBLE);
        } else {
            vocabLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.limit > 0) {
            evalLayout.setVisibility(View.VISIBLE);
        } else {
            evalLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.maxSize > 0) {
            ganhuoLayout.setVisibility(View.VISIBLE);
        } else {
            ganhuoLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.batchSize > 0) {
            xbLayout.setVisibility(View.VISIBLE);
        } else {
            xbLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.startIndex > 0) {
            zmLayout.setVisibility(View.VISIBLE);
        } else {
            zmLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.state > 0) {
            jxLayout.setVisibility(View.VISIBLE);
        } else {
            jxLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.timeout > 0) {
            listeningLayout.setVisibility(View.VISIBLE);
        } else {
            listeningLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.timeout > 0) {
            abdcLayout.setVisibility(View.VISIBLE);
        } else {
            abdcLayout.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.loadCount > 0) {
            videoDialogLayout.setVisibility(View.VISIBLE);
        } else {
            videoDialogLayout.setVisibility(View.GONE);
        }
    }
}
