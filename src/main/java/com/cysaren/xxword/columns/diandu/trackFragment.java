/*
 * Shows the pages of the current unit as swipeable images with each clickable row outlined, and
 * lets the user pick a play mode. onViewCreated reads the unit and page position from
 * MainApp.cachedSettings, builds one ImageView per page, and wires the pager, arrows, title and
 * mode buttons to listener objects that receive this fragment. Row rectangles are stored as
 * fractions of the image size, and their pixel bounds are written back into each row array
 * whenever a page is drawn. drawHighlights redraws only the current page, indexing both m_pagelist
 * and pageViews by the pager position, so both lists must stay the same length and order.
 * reportPageDone marks the current page as read once and tells the server.
 */
package com.cysaren.xxword.columns.diandu;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.TabPagerAdapter;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.DrawableHelper;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.deferred.DeferredAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listener objects are built with a reference to this fragment, and two static helpers take it as
 * an argument, so most state is kept in public fields rather than passed around.
 */
public class trackFragment extends BaseFragment
{
    public TextView titleView;
    public ViewPager viewPager;
    public GestureDetector gestureDetector;
    public ArrayList<View> pageViews;
    /**
     * Loaded from the "DDShowTextMode" preference, defaulting to 0, each time the view is created.
     */
    public int showTextMode;
    public int playMode; // 0---默认, 1---重复播放, 4---连续播放, 10---我来读
    /**
     * Loaded from the "DDSpeed" preference, defaulting to 10; nothing in this class changes it.
     */
    public int speed;
    public Button repeatButton;
    public Button successiveButton;
    public Button myReadButton;
    /**
     * Folder holding the page images for the current book, built from MainApp.filesPath and the
     * book id; each page image is looked up as bookPath + "/" + fileName.
     */
    public String bookPath;
    public boolean originalSound; // 原声

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        pageName = "PageTrack";
        return inflater.inflate(R.layout.fragment_tracks, container, false);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        // pageViews is null when onViewCreated returned early through one of its guards, so the
        // cleanup is skipped in that case.
        if(pageViews != null)
        {
            for (View view : pageViews)
            {
                // Every entry is cast to ImageView, which holds because onViewCreated only ever
                // adds ImageViews to this list.
                ImageView imageView = (ImageView)view;
                // Clearing the drawable callback stops the drawable from keeping a reference back
                // to the destroyed view.
                if(imageView.getDrawable() != null)
                    imageView.getDrawable().setCallback(null);
                // A Bitmap stored as the view's tag is recycled here, and only if it has not been
                // recycled already, since recycling twice is not allowed.
                if(imageView.getTag() instanceof Bitmap)
                {
                    Bitmap bitbmp = (Bitmap)imageView.getTag();
                    if(bitbmp != null && !bitbmp.isRecycled())
                        bitbmp.recycle();
                }
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(null);
            }
            // The list is emptied and then dropped, so a later onViewCreated starts again with a
            // fresh list.
            pageViews.clear();
            pageViews = null;
        }
        // Only asks the runtime to collect the freed page bitmaps; the call does not guarantee
        // that collection happens.
        System.gc();
    }

    /**
     * Sets playMode and colours the matching button blue and the other two yellow. For example,
     * mode 4 makes successiveButton blue and leaves the repeat and my-read buttons yellow. Any
     * value other than 0, 1, 4 or 10 changes nothing.
     */
    public static void updateModeButtons(trackFragment track, int mode)
    {
        if(mode == 0)
        {
            track.playMode = 0;
            track.myReadButton.setBackgroundResource(R.drawable.ic_button_yellow);
            track.repeatButton.setBackgroundResource(R.drawable.ic_button_yellow);
            track. successiveButton.setBackgroundResource(R.drawable.ic_button_yellow);
            // Redrawing with mode 0 repaints the page with outlines only, which removes any row
            // highlight left from playback.
            track.drawHighlights(0);
            return;
        }
        if(mode == 1)
        {
            track.playMode = 1;
            track.myReadButton.setBackgroundResource(R.drawable.ic_button_yellow);
            track.repeatButton.setBackgroundResource(R.drawable.ic_button_blue);
            track. successiveButton.setBackgroundResource(R.drawable.ic_button_yellow);
            return;
        }
        if(mode == 4)
        {
            track.playMode = 4;
            track.myReadButton.setBackgroundResource(R.drawable.ic_button_yellow);
            track.repeatButton.setBackgroundResource(R.drawable.ic_button_yellow);
            track. successiveButton.setBackgroundResource(R.drawable.ic_button_blue);
            return;
        }
        // Entering mode 10 also clears the highlight; modes 1 and 4 leave the current page drawing
        // as it is.
        if(mode == 10)
        {
            track.drawHighlights(0);
            track.playMode = 10;
            track.myReadButton.setBackgroundResource(R.drawable.ic_button_blue);
            track.repeatButton.setBackgroundResource(R.drawable.ic_button_yellow);
            track.successiveButton.setBackgroundResource(R.drawable.ic_button_yellow);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Three guards send the user back to the page list: no unit is loaded, the saved position
        // is past the end of the page list, or the page entry at that position is null.
        if (MainApp.cachedSettings.lastUnit == null)
        {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }
        if (MainApp.cachedSettings.lastUnit.dianduPosition >= MainApp.cachedSettings.lastUnit.m_pagelist.size())
        {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }
        PageInfo pageInfo = MainApp.cachedSettings.lastUnit.m_pagelist.get(MainApp.cachedSettings.lastUnit.dianduPosition);
        if (pageInfo == null)
        {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }

        // Must be set before pages are built, because both the page loop and the title check read
        // image files under this path.
        bookPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/pages";
        activity.setTitleTexts("课本点读", "第" + pageInfo.pageNumber + "页");
        // currentIndex is reset here every time the view is created.
        currentIndex = 0;
        viewPager = rootView.findViewById(R.id.vpTracks);
        ImageView ivPre = rootView.findViewById(R.id.ivPre);
        ImageView ivNext = rootView.findViewById(R.id.ivNext);

        // 返回
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ControlClickListener(this, 0));
        // 菜单
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ControlClickListener(this, 4));


        // 读取参数
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0);
        // All three settings are read from the "SZWSFiles" preferences file in private mode (0).
        speed = sp.getInt("DDSpeed", 10);
        showTextMode = sp.getInt("DDShowTextMode",0);
        originalSound = sp.getBoolean("DDOriginalSound", false);
        playMode = 0;

        // A single touch listener is shared by every page view; the 0 passed in and the fragment
        // reference are its only inputs.
        GameTouchListener mOnTouchListener = new GameTouchListener(0, this);

        gestureDetector = new GestureDetector(activity, new PageGestureListener(0, this));
        //-------------------------------------------------------创建页面------------------------------------------------------------
        pageViews = new ArrayList<>();
        // One view is added for every page entry, including null pages and pages with no image, so
        // the index of a view in pageViews always matches the index of its page in m_pagelist.
        for(int i = 0; i< MainApp.cachedSettings.lastUnit.m_pagelist.size(); i++)
        {
            PageInfo page = MainApp.cachedSettings.lastUnit.m_pagelist.get(i);
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if(page != null)
            {
                String filePath = bookPath + "/" + page.fileName;
                File file = new File(filePath);
                // The image is decoded only when it is a non-empty regular file and the page has
                // row data; otherwise the page shows as a blank ImageView.
                if(file.exists() && file.isFile() && file.length() > 0)
                {
                    if(page.rows != null)
                    {
                        Bitmap orgBitmap = BitmapFactory.decodeFile(bookPath + "/" + page.fileName);
                        if(orgBitmap != null)
                        {
                        // The decoded bitmap is copied as a mutable ARGB_8888 bitmap, because a
                        // Canvas can only draw into a mutable bitmap.
                        orgBitmap = Bitmap.createBitmap(orgBitmap);
                        Bitmap bitmap = orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(bitmap);
                        Paint mPaint = new Paint();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        mPaint.setAntiAlias(true);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(3);
                        mPaint.setColor(getResources().getColor(R.color.colorPrimary));
                        for (Object row : page.rows)
                        {
                            Object[] place = (Object[]) row;
                            try
                            {
                                // Indexes 3 to 6 hold left, right, top and bottom as fractions of
                                // the image size. For example, on an 800×600 image, place[3]=0.25
                                // gives left=200 and place[6]=0.5 gives bottom=300.
                                int left = (int)(width * (Double) place[3]);
                                int right = (int)(width * (Double) place[4]);
                                int top = (int)(height * (Double) place[5]);
                                int bottom = (int)(height * (Double) place[6]);
                                // The pixel bounds are written into indexes 9 to 12 of the same
                                // row array, so anything that later reads the row sees coordinates
                                // that match this bitmap's size.
                                place[9] = left;
                                place[10] = right;
                                place[11] = top;
                                place[12] = bottom;
                                canvas.drawRoundRect(new RectF(left, top, right, bottom), 12, 12, mPaint);
                            }
                            catch (Exception e)
                            {
                                // A row with a non-Double value or fewer than 13 slots throws
                                // here; that row is skipped and the other rows are still outlined.
                                e.printStackTrace();
                            }
                        }
                        imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
            imageView.setOnTouchListener(mOnTouchListener);
            pageViews.add(imageView);
        }
        // 填充各个页面
        TabPagerAdapter mPagerAdapter = new TabPagerAdapter(this, 1);
        viewPager.setAdapter(mPagerAdapter);
        // Opens the pager on the page the user chose; the guards above ensure this index is within
        // the page list.
        viewPager.setCurrentItem(MainApp.cachedSettings.lastUnit.dianduPosition);

        String filePath = bookPath + "/" + pageInfo.fileName;
        File f = new File(filePath);
        // The title and its mark are set only when the current page's image exists; titleView
        // itself is always assigned.
        titleView = rootView.findViewById(R.id.tvTitle);
        if(f.exists() && f.isFile() && f.length() > 0)
        {
            // A pageType other than 0 counts as already read and shows the filled mark; 0 shows
            // the empty mark.
            boolean readed = pageInfo.pageType != 0;
            //标题
            Drawable bookmark;
            if(readed) // 勾选
                bookmark = DrawableHelper.DrawableLoader.load(activity, R.drawable.ic_done_d);
            else // 非勾选
                bookmark = DrawableHelper.DrawableLoader.load(activity, R.drawable.ic_done_u);
            // The drawable is given a 16dp square size, because setCompoundDrawables uses the
            // bounds it is given. If loading fails, null is passed on, which leaves the title with
            // no mark.
            if (bookmark != null)
            {
                bookmark.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
            }
            titleView.setCompoundDrawables(bookmark, null, null, null);
            titleView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
            titleView.setText(MainApp.cachedSettings.lastUnit.unitname);
            // The deferred action is posted to the title view's queue, so it runs on the UI thread
            // after this method returns.
            titleView.post(new DeferredAction(8, this));
        }
        //箭头---------------------------------------------------------------------------------------------------------
        ivPre.setVisibility( MainApp.cachedSettings.lastUnit.dianduPosition == 0 ? View.GONE : View.VISIBLE);
        // The previous arrow is hidden on the first page and the next arrow on the last page. With
        // 5 pages and position 4, only the previous arrow shows; with a single page, both arrows
        // are hidden.
        ivNext.setVisibility( MainApp.cachedSettings.lastUnit.dianduPosition == pageViews.size()
                - 1 ? View.GONE : View.VISIBLE);
        // The last argument tells the shared listener class which way to move: 0 for previous and
        // 1 for next.
        ivPre.setOnClickListener(new TrackButtonClickListener(this, ivPre, 0));
        ivNext.setOnClickListener(new TrackButtonClickListener(this, ivNext,1 ));

        // 页面切换监听
        viewPager.addOnPageChangeListener(new PageSelectListener(this, ivPre, ivNext));

        //按钮---------------------------------------------------------------------------------------------------------
        repeatButton = rootView.findViewById(R.id.btRepeat);
        successiveButton = rootView.findViewById(R.id.btSuccessive);
        myReadButton = rootView.findViewById(R.id.btMyread);

        // The button labels are set in code, overriding any text in the layout.
        repeatButton.setText("重复播放");
        successiveButton.setText("连续播放");
        myReadButton.setText("我来读");

        //连续播放按钮
        successiveButton.setOnClickListener(new ControlClickListener(this, 1));
        //重复播放按钮
        repeatButton.setOnClickListener(new ControlClickListener(this, 2));
        //我来读按钮
        myReadButton.setOnClickListener(new ControlClickListener(this, 3));
    }

    /**
     * Works on whichever page the pager currently shows, not on the page the fragment opened with.
     */
    public static void reportPageDone(trackFragment track)
    {
        int position = track.viewPager.getCurrentItem();
        PageInfo pageInfo = MainApp.cachedSettings.lastUnit.m_pagelist.get(position);
        String filePath= track.bookPath + "/" + pageInfo.fileName;
        File f = new File(filePath);
        if(f.exists() && f.isFile() && f.length() > 0)
        {
            // Only a page still at pageType 0 is reported. Setting it to 1 first means later calls
            // for the same page neither redraw the mark nor send the request again.
            if(pageInfo.pageType == 0)
            {
                pageInfo.pageType = 1;
                Drawable done = DrawableHelper.DrawableLoader.load(track.activity,
                        R.drawable.ic_done_d);
                if (done != null)
                {
                    done.setBounds(0, 0, track.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                            track.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                }
                // Replaces the empty mark with the filled one, using the same 16dp size and 4dp
                // padding that onViewCreated uses.
                track.titleView.setCompoundDrawables(done, null, null, null);
                track.titleView.setCompoundDrawablePadding(track.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                //--------------------告诉服务器，本页点读完成--------------------
                NetworkTask task = new NetworkTask(track.activity);
                // The request carries a function id, the book id and the page id as string
                // parameters.
                String funcId = String.valueOf(155);
                String pageId = String.valueOf(pageInfo.pageId);
                HashMap<String, String> map = new HashMap<>();
                map.put("funcid", funcId);
                map.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
                map.put("pageid", pageId);
                task.buildRequest(map);
                task.taskType = 1;
                task.url = "https://app.service.example/v3/userdata/ddpagedone";
                // The request runs on NetworkTask's shared cached executor, so it does not block
                // the UI thread; this method does not wait for the result.
                task.executeOnExecutor(NetworkTask.cachedExecutor);
            }
        }
    }

    /**
     * The page is decoded fresh from its file each time and redrawn in full. Rows are outlined in
     * every mode. Modes 1 and 2 also fill row highlightIndex, and mode 3 fills every row between
     * highlightIndex and rangeEnd.
     */
    public final void drawHighlights(int whichPlayMode) // 0---只画边框   1,2---当前项高亮   3---范围高亮
    {
        // The pager position is used to index both m_pagelist and pageViews, which relies on the
        // one-view-per-page order set up in onViewCreated.
        int position = viewPager.getCurrentItem();
        PageInfo pageInfo = MainApp.cachedSettings.lastUnit.m_pagelist.get(position);
        //渲染当前段落的高亮
        ImageView imageView = (ImageView)pageViews.get(position);
        String filePath = bookPath + "/" + pageInfo.fileName;
        File file = new File(filePath);
        if(file.exists() && file.isFile() && file.length() > 0)
        {
            Bitmap bitmap = BitmapFactory.decodeFile(bookPath + "/" + pageInfo.fileName);

            // If decoding fails or the page has no rows, the view keeps its current image
            // unchanged.
            if(bitmap != null && pageInfo.rows != null)
            {
                int nWidth = bitmap.getWidth();
                int nHeight = bitmap.getHeight();
                //--------------------------------坐标转换------------------------------------------------
                bitmap = Bitmap.createBitmap(bitmap);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(3);
                mPaint.setColor(getResources().getColor(R.color.colorPrimary));
                mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_small));
                // Pixel bounds are recomputed from the fractions for every row and stored again in
                // indexes 9 to 12, the same way as in onViewCreated.
                for (int i = 0; i < pageInfo.rows.length; i++)
                {
                    Object[] place = (Object[]) pageInfo.rows[i];
                    try
                    {
                        int left = (int) (nWidth * (Double) place[3]);
                        int right = (int) (nWidth * (Double) place[4]);
                        int top = (int) (nHeight * (Double) place[5]);
                        int bottom = (int) (nHeight * (Double) place[6]);
                        place[9] = left;
                        place[10] = right;
                        place[11] = top;
                        place[12] = bottom;
                        RectF rect = new RectF(left, top, right, bottom);
                        canvas.drawRoundRect(rect, 12, 12, mPaint);

                        // The fill uses MULTIPLY blending, so the page text under the rectangle
                        // stays visible through the colour.
                        if(whichPlayMode == 1) // 当前项高亮
                        {
                            if(i == highlightIndex)
                            {
                                Paint highlightPaint = new Paint();
                                highlightPaint.setAntiAlias(true);
                                highlightPaint.setStyle(Paint.Style.FILL);
                                highlightPaint.setColor(getResources().getColor(R.color.colorPrimary));
                                //正片叠底
                                highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                                canvas.drawRoundRect(rect, 12, 12, highlightPaint);
                            }
                        }
                        else if(whichPlayMode == 2) // 当前项高亮
                        {
                            if(i == highlightIndex)
                            {
                                Paint highlightPaint = new Paint();
                                highlightPaint.setAntiAlias(true);
                                highlightPaint.setStyle(Paint.Style.FILL);
                                highlightPaint.setColor(getResources().getColor(R.color.colorPrimary));
                                //正片叠底
                                highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                                canvas.drawRoundRect(rect, 12, 12, highlightPaint);
                            }
                        }
                        else if(whichPlayMode == 3) // 范围高亮
                        {
                            // The range is inclusive and works in either direction. For example,
                            // highlightIndex=5 and rangeEnd=2 fill rows 2 to 5, the same rows as
                            // highlightIndex=2 and rangeEnd=5.
                            if(i >= highlightIndex && i <= rangeEnd ||
                                    (i >= rangeEnd && i <= highlightIndex))
                            {
                                Paint highlightPaint = new Paint();
                                highlightPaint.setAntiAlias(true);
                                highlightPaint.setStyle(Paint.Style.FILL);
                                highlightPaint.setColor(getResources().getColor(R.color.colorPrimary));
                                //正片叠底
                                highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                                canvas.drawRoundRect(rect, 12, 12, highlightPaint);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A bad row is skipped, but because its pixel bounds are written before
                        // the drawing calls, those bounds may already have been updated.
                        e.printStackTrace();
                    }
                }
                // Only the current page's view is updated; other pages keep whatever drawing they
                // had before.
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    /**
     * Count of consecutive recording scores above 95; set to 0 when the view is created.
     */
    public int currentIndex;
    /**
     * Index into the current page's rows that drawHighlights fills in modes 1 and 2, and one end
     * of the range in mode 3; a value outside the row indexes fills nothing.
     */
    public int highlightIndex;
    /**
     * Other end of the mode-3 range; it may be smaller than highlightIndex.
     */
    public int rangeEnd; // 着重范围的末尾
}
