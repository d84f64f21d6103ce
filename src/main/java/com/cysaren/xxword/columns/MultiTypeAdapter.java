/*
 * Backs six kinds of list screens with one BaseAdapter, choosing the row layout, view holder and
 * owning fragment by the viewType fixed at construction. For each row, getView inflates a layout
 * or reuses a recycled row through the holder stored in its tag, fills text and star icons from
 * the item at that position, and shows a cached image file from disk or starts a background
 * download. The adapter and its owner fragment share state both ways: rows read the fragment's
 * inflater, directory paths and click listener, and the translate rows drive the fragment's
 * MediaPlayer. The items list is held by reference, so the owner must call the usual notify
 * methods after changing it.
 */
package com.cysaren.xxword.columns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CallbackHolder;
import translate.ui.AnimationStopListener;
import translate.ui.TranslateRecord;
import translate.ui.ChatViewHolder;
import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.danci.WordBook;
import com.cysaren.xxword.columns.diandu.PageInfo;
import com.cysaren.xxword.columns.diandu.dianduPagesFragment;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.letter.LetterWords;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.columns.word.ReadItem;
import com.cysaren.xxword.columns.word.WordList;
import com.cysaren.xxword.columns.wordvideo.WordItemHolder;
import com.cysaren.xxword.columns.wordvideo.WordvideoList;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.CallbackRunnable;
import com.cysaren.xxword.utilitis.DownloadExecutors;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.HttpDownloadFetcher;
import com.cysaren.xxword.utilitis.NetworkTask;
import app.deferred.DeferredAction;
import app.click.TypeDispatcher;
import app.focus.AppHelper;
import galvaLix.WordBookViewHolder;
import app.model.NoteRecord;
import app.model.ReadingState;
import app.util.TaskRunnable;
import video.player.ItemViews;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * viewType must match the owner's class: 0 AppMarket, 1 dianduPagesFragment, 2 WordList, 3
 * WordvideoList, 4 TranslateFragment, 5 LetterWords, any other value WordBook; a mismatch makes
 * getView throw ClassCastException on its first cast.
 */
public final class MultiTypeAdapter extends BaseAdapter {

    /**
     * Chooses the branch taken in every switch below; it is final, so one adapter instance never
     * changes its row kind.
     */
    public final int viewType;
    /**
     * Cast to the concrete fragment type in getView to reach its inflater, directory paths,
     * resources and listeners.
     */
    public final BaseFragment owner;
    /**
     * Raw list whose element type depends on viewType (MediaItemInfo, PageInfo, ReadingState,
     * NoteRecord or TranslateRecord); it is stored as given, not copied.
     */
    public final ArrayList items;

    /**
     * Keeps the caller's list reference, so later edits by the owner show up on the next getCount
     * or getView call.
     */
    public MultiTypeAdapter(BaseFragment owner, ArrayList items, int viewType) {
        this.viewType = viewType;
        this.owner = owner;
        this.items = items;
    }

    /**
     * Row count is the list size; for types 1, 2, 3, 5 and the default branch a null list yields 0
     * rows, while types 0 and 4 call size() directly and need a non-null list.
     */
    @Override
    public final int getCount() {
        switch (viewType) {
            case 0: {
                return items.size();
            }
            case 1:
            case 2:
            case 3:
            case 5: {
                return items != null ? items.size() : 0;
            }
            case 4: {
                return items.size();
            }
            default: {
                return items != null ? items.size() : 0;
            }
        }
    }

    /**
     * Only types 1, 2, 3 and 5 expose their element; types 0, 4 and the default return null, so
     * callers of getItem must not rely on it for those screens.
     */
    @Override
    public final Object getItem(int position) {
        switch (viewType) {
            case 0:
                return null;
            case 1:
            case 2:
            case 3:
                return items.get(position);
            case 4:
                return null;
            case 5:
                return items.get(position);
            default:
                return null;
        }
    }

    /**
     * Every branch returns the position itself, so ids are not stable across list changes and
     * describe only the current ordering.
     */
    @Override
    public final long getItemId(int position) {
        switch (viewType) {
            case 0:
                return position;
            case 1:
                return position;
            case 2:
                return position;
            case 3:
                return position;
            case 4:
                return position;
            case 5:
                return position;
            default:
                return position;
        }
    }

    /**
     * Recycling follows one pattern in every branch: a null convertView is inflated and its holder
     * stored with setTag, otherwise the holder is read back with getTag, so a recycled view must
     * come from the same layout and adapter type.
     */
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        View rowView;
        ItemHolder holder;
        com.cysaren.xxword.columns.diandu.ItemHolder pagesHolder;

        // Local copies of the two fields used by all branches below.
        ArrayList currentItems = items;
        BaseFragment currentOwner = owner;

        // Obtain the view based on the view type
        int type = viewType;
        switch (type) {
            case 0: {
                // Row for the app market screen: the picture comes from appDir plus the item's
                // label, and three buttons share one listener class told apart by the index 0, 1
                // or 2.
                AppMarket appMarket = (AppMarket) currentOwner;
                if (view == null) {
                    rowView = appMarket.inflater.inflate(R.layout.item_marketapp, viewGroup, false);
                    holder = new ItemHolder();
                    holder.dateView = rowView.findViewById(R.id.tvAppTitle);
                    holder.coverView = rowView.findViewById(R.id.imgPhoto);
                    holder.shareButton = rowView.findViewById(R.id.btBrowser);
                    holder.cancelButton = rowView.findViewById(R.id.btLocal);
                    holder.actionButton = rowView.findViewById(R.id.btMarket);
                    holder.titleView = rowView.findViewById(R.id.tvQcode);
                    rowView.setTag(holder);
                } else {
                    holder = (ItemHolder) view.getTag();
                    rowView = view;
                }

                // Queued on the view's message queue, so DeferredAction runs on the UI thread
                // after this binding returns rather than inside getView.
                holder.coverView.post(new DeferredAction(6, holder));

                Object item = currentItems.get(position);
                MediaItemInfo mediaPlaybackService = (MediaItemInfo) item;
                // The path is built by plain string concatenation, so appDir must already end with
                // a separator for the file to be found.
                File imageFile = new File(appMarket.appDir + mediaPlaybackService.label);
                // Clears the picture left on a recycled row so an earlier row's image is not shown
                // while the new one loads.
                holder.coverView.setImageDrawable(null);

                // A readable cached file is decoded right away on the calling thread; otherwise
                // the download path below runs.
                if (imageFile.exists() && imageFile.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    holder.coverView.setImageBitmap(bitmap);
                } else {
                    MultiCallback downloadFetcher = DownloadExecutors.executor;

                    // Called before target is read and cast to ExecutorService further down.
                    downloadFetcher.ensureExecutor();
                    String url = mediaPlaybackService.caption;
                    String outputDir = appMarket.appDir;
                    String fileName = mediaPlaybackService.label;
                    // One callback object receives every outcome below (missing url, missing path,
                    // existing bitmap, decode failure, finished download), each told apart by the
                    // code or runnable it is posted with.
                    CallbackHolder downloadCallback = new CallbackHolder(this, holder, 10, false);

                    // An empty url is answered with code 1 and an empty directory or file name
                    // with code 2; neither case reaches the network.
                    if (TextUtils.isEmpty(url)) {
                        Log.e("HttpDownloadFetcher", "Missing URL");
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new CallbackRunnable(downloadCallback, 1), 0L);
                    } else if (TextUtils.isEmpty(outputDir) || TextUtils.isEmpty(fileName)) {
                        // Both failure answers are posted to the main looper with zero delay
                        // instead of being called inline, so the callback always runs in a later
                        // message on the main thread.
                        Log.e("HttpDownloadFetcher", "Missing File or Path");
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new CallbackRunnable(downloadCallback, 2), 0L);
                    } else {
                        // A complete earlier download is reused; an incomplete one is deleted and fetched again
                        download:
                        {
                            // Built with the two-argument File constructor, so the directory and
                            // name are joined with a separator here, unlike the concatenated path
                            // checked above.
                            File downloadFile = new File(outputDir, fileName);
                            if (downloadFile.exists() && downloadFile.isFile()) {
                                // Uses MultiCallback.isFileReady to tell a finished download from
                                // a partial one; only a finished file is decoded and reused.
                                if (MultiCallback.isFileReady(downloadFile)) {
                                    Log.i("HttpDownloadFetcher", "File already exists: " + downloadFile.getPath());
                                    Bitmap existingBitmap = BitmapFactory.decodeFile(downloadFile.getAbsolutePath());
                                    // A decodable file is delivered as a bitmap through
                                    // TaskRunnable; a file that is ready but fails to decode is
                                    // reported with code 0.
                                    if (existingBitmap != null) {
                                        new Handler(Looper.getMainLooper())
                                                .postDelayed(new TaskRunnable(downloadCallback, existingBitmap, 15, false), 0L);
                                    } else {
                                        new Handler(Looper.getMainLooper())
                                                .postDelayed(new CallbackRunnable(downloadCallback, 0), 0L);
                                    }
                                    // Leaves the labelled block so the executor submit below is
                                    // skipped when the existing file was used.
                                    break download;
                                }
                                Log.i("HttpDownloadFetcher", "Existing file appears incomplete, redownloading");
                                // A failed delete is only logged; the new download is still
                                // submitted and writes to the same path.
                                if (!downloadFile.delete()) {
                                    Log.w("HttpDownloadFetcher", "Failed to delete incomplete file");
                                }
                            }

                            // The fetcher runs off the UI thread on the shared executor and
                            // reports through downloadCallback when done.
                            ExecutorService executorService = (ExecutorService) downloadFetcher.target;
                            executorService.submit(new HttpDownloadFetcher(url, outputDir, fileName,
                                    downloadCallback));
                        }
                    }
                }

                // Row text is the item's path field, shown in the view stored as dateView.
                holder.dateView.setText(mediaPlaybackService.path);
                // Tags are set again on every bind so a recycled button always carries the current
                // row's item; index 0 and 1 get the whole item, index 2 gets only its url string.
                holder.cancelButton.setTag(mediaPlaybackService);
                holder.cancelButton.setOnClickListener(new AppMarketClickListener(this, 0));
                holder.actionButton.setTag(mediaPlaybackService);
                holder.actionButton.setOnClickListener(new AppMarketClickListener(this, 1));
                holder.shareButton.setTag(mediaPlaybackService.url);
                holder.shareButton.setOnClickListener(new AppMarketClickListener(this, 2));
                // Another deferred UI-thread task, posted to the title view with this adapter and
                // the holder.
                holder.titleView.post(new TaskRunnable(this, holder, 2));
                return rowView;
            }
            case 1: {
                // Row for a page grid: each page picture is scaled to a fixed cell size and gets a
                // done mark when its pageType is positive.
                dianduPagesFragment pagesFragment = (dianduPagesFragment) currentOwner;
                if (view == null) {
                    rowView = pagesFragment.inflater.inflate(R.layout.item_pages, viewGroup, false);
                    pagesHolder = new com.cysaren.xxword.columns.diandu.ItemHolder();
                    pagesHolder.iconView = rowView.findViewById(R.id.imgPage);
                    pagesHolder.titleView = rowView.findViewById(R.id.tvPageName);
                    rowView.setTag(pagesHolder);
                } else {
                    pagesHolder = (com.cysaren.xxword.columns.diandu.ItemHolder) view.getTag();
                    rowView = view;
                }

                Object item = currentItems.get(position);
                PageInfo pageInfo = (PageInfo) item;
                ImageView imageView2 = pagesHolder.iconView;
                // Unlike the market row, this path inserts a slash between pagesDir and the page
                // file name.
                String pagePath = pagesFragment.pagesDir + "/" + pageInfo.fileName;
                File pageFile = new File(pagePath);
                // Cleared first so a recycled cell shows nothing until the scaled bitmap or the
                // download result arrives.
                imageView2.setImageDrawable(null);

                // A zero-length file counts as missing and is downloaded again, so an empty
                // leftover file does not block the picture.
                if (pageFile.exists() && pageFile.isFile() && pageFile.length() > 0L) {
                    Bitmap bitmap = BitmapFactory.decodeFile(pagePath);
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Cell width is a third of MainApp.counter less 36 and height is 1.3875
                        // times the width; for counter 1080 that gives 324 and round(449.55) =
                        // 450.
                        int targetWidth = (int) Math.round(MainApp.counter / 3.0 - 36.0);
                        int targetHeight = (int) Math.round(1.3875 * targetWidth);
                        Matrix matrix = new Matrix();
                        float scaleX = (float) targetWidth / width;
                        float scaleY = (float) targetHeight / height;
                        // Scale factors are chosen per axis, so the page is stretched to exactly
                        // targetWidth by targetHeight whatever its aspect ratio; a 648 by 900 page
                        // with the numbers above scales by 0.5 and 0.5.
                        matrix.postScale(scaleX, scaleY);
                        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                        // Only pages with pageType above 0 get the mark drawn on top; 0 or
                        // negative values show the plain page.
                        if (pageInfo.pageType > 0) {
                            MainActivity activity = pagesFragment.activity;
                            // The mark is an eighth of the cell width, e.g. 324 / 8 = 40 pixels
                            // square, drawn 4 pixels from the top left corner.
                            int iconSize = targetWidth / 8;
                            Bitmap iconBitmap = AppHelper.createIconBitmap(activity, R.drawable.ic_done_d, iconSize, iconSize, false);

                            if (iconBitmap != null) {
                                // Canvas can only draw into a mutable bitmap, so an immutable
                                // result of createBitmap is first copied as ARGB_8888.
                                if (!scaledBitmap.isMutable()) {
                                    scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                Canvas canvas = new Canvas(scaledBitmap);
                                Paint paint = new Paint();
                                canvas.drawBitmap(iconBitmap, 4.0f, 4.0f, paint);
                            }
                        }
                        imageView2.setImageBitmap(scaledBitmap);
                    }
                } else {
                    // Missing pages are fetched on NetworkTask.cachedExecutor with the url and
                    // target path as the two parameters; TypeDispatcher gets the page info and
                    // image view so the result can be shown in this cell.
                    FileDownloadTask downloadTask = new FileDownloadTask(new TypeDispatcher(this, pageInfo, imageView2, 9));
                    String[] urlAndPath = {pageInfo.url, pagePath};
                    downloadTask.executeOnExecutor(NetworkTask.cachedExecutor, urlAndPath);
                }

                // Label reads "Page N" in Chinese, built from pageNumber.
                pagesHolder.titleView.setText("第" + pageInfo.pageNumber + "页");
                return rowView;
            }
            case 2: {
                // Word list row with a title, an HTML line, a picture, three star icons and a play
                // button.
                WordList wordListFragment = (WordList) currentOwner;
                ReadItem wordControlViews;
                if (view == null) {
                    rowView = wordListFragment.layoutInflater.inflate(R.layout.item_wordlist, viewGroup, false);
                    wordControlViews = new ReadItem();
                    wordControlViews.playIcon = rowView.findViewById(R.id.ivclickplay);
                    wordControlViews.titleText = rowView.findViewById(R.id.tvWord);
                    wordControlViews.countText = rowView.findViewById(R.id.tvWordcn);
                    wordControlViews.nextIcon = rowView.findViewById(R.id.ivStar1);
                    wordControlViews.prevIcon = rowView.findViewById(R.id.ivStar2);
                    wordControlViews.videoIcon = rowView.findViewById(R.id.ivStar3);
                    wordControlViews.pictureIcon = rowView.findViewById(R.id.ivWord);
                    rowView.setTag(wordControlViews);
                } else {
                    wordControlViews = (ReadItem) view.getTag();
                    rowView = view;
                }

                Object item = currentItems.get(position);
                ReadingState readingState = (ReadingState) item;

                // Set title text
                wordControlViews.titleText.setText(readingState.bookName);

                // Process the example text and word
                String exampleText = readingState.example.replace("|", " ").replace("<br>", " ");
                // The word goes before the flattened example here, while the LetterWords branch
                // puts it after; the pipe and <br> marks are turned into spaces first, so
                // Html.fromHtml yields one line.
                String htmlContent = readingState.word + exampleText;
                Spanned spannedContent = Html.fromHtml(htmlContent);
                wordControlViews.countText.setText(spannedContent);
                // Placeholder set on every bind; it stays when either audioPath or audioUrl is
                // empty, since no image is then loaded.
                wordControlViews.pictureIcon.setImageResource(R.drawable.ic_play_picture);

                // Handle image loading
                if (!TextUtils.isEmpty(readingState.audioPath) && !TextUtils.isEmpty(readingState.audioUrl)) {
                    // The picture file name is audioPath under the fragment's imageBasePath, and
                    // audioUrl is where it is downloaded from.
                    String imagePath = wordListFragment.imageBasePath + readingState.audioPath;
                    File audioFile = new File(imagePath);
                    // A missing or zero-length file is downloaded; the placeholder set above stays
                    // visible until BitmapImageSetter gets a result.
                    if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0L) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        wordControlViews.pictureIcon.setImageBitmap(bitmap);
                    } else {
                        // The number passed with the image view tells the four download branches'
                        // BitmapImageSetter uses apart (2 here, 3, 4 and 5 in the others).
                        FileDownloadTask wordLoadTask = new FileDownloadTask(new BitmapImageSetter(wordControlViews.pictureIcon, 2));
                        String[] urlAndPathArray = {readingState.audioUrl, imagePath};
                        wordLoadTask.executeOnExecutor(NetworkTask.cachedExecutor, urlAndPathArray);
                    }
                }

                // Set star icons based on charIndex and selectedCount
                if (readingState.charIndex >= 3) {
                    // First star is lit for charIndex 3 or more, the second for selectedCount 3 or
                    // more, e.g. 2 and 4 give off, on.
                    wordControlViews.nextIcon.setImageResource(R.drawable.ic_star_on);
                } else {
                    wordControlViews.nextIcon.setImageResource(R.drawable.ic_star_off);
                }

                if (readingState.selectedCount >= 3) {
                    wordControlViews.prevIcon.setImageResource(R.drawable.ic_star_on);
                } else {
                    wordControlViews.prevIcon.setImageResource(R.drawable.ic_star_off);
                }

                // Third star depends on startPos and lastPos, or on the other two scores when both are -1
                if (readingState.startPos == -1 && readingState.lastPos == -1) {
                    // With startPos and lastPos both -1, the third star is lit only when both
                    // other scores are at least 3, e.g. 3 and 5 give on, 3 and 2 give off.
                    if (readingState.charIndex >= 3 && readingState.selectedCount >= 3) {
                        wordControlViews.videoIcon.setImageResource(R.drawable.ic_star_on);
                    } else {
                        wordControlViews.videoIcon.setImageResource(R.drawable.ic_star_off);
                    }
                } else {
                    // Otherwise a startPos from 0 to 2 turns it off; if not, it is lit when
                    // lastPos is negative or 3 or more, e.g. startPos 5 with lastPos 4 gives on,
                    // startPos -1 with lastPos 1 gives off.
                    if (readingState.startPos >= 0 && readingState.startPos < 3) {
                        wordControlViews.videoIcon.setImageResource(R.drawable.ic_star_off);
                    } else if (readingState.lastPos < 0 || readingState.lastPos >= 3) {
                        wordControlViews.videoIcon.setImageResource(R.drawable.ic_star_on);
                    } else {
                        wordControlViews.videoIcon.setImageResource(R.drawable.ic_star_off);
                    }
                }

                // Set click listener for play icon
                wordControlViews.playIcon.setOnClickListener(wordListFragment.clickListener);
                // The play button carries the full audio path in its tag, audioBasePath plus the
                // item's tag field, for the fragment's shared click listener.
                String audioUrl = wordListFragment.audioBasePath + readingState.tag;
                wordControlViews.playIcon.setTag(audioUrl);
                // The button is handed to the fragment's LightImageView after its tag is set.
                wordListFragment.LightImageView(wordControlViews.playIcon);

                return rowView;
            }
            case 3: {
                // Row for a notes list with a date line, an HTML text line and an optional
                // picture.
                WordvideoList wordvideoFragment = (WordvideoList) currentOwner;
                WordItemHolder wordItemHolder;
                if (view == null) {
                    rowView = wordvideoFragment.inflater.inflate(R.layout.item_wordvideolist, viewGroup, false);
                    wordItemHolder = new WordItemHolder();
                    wordItemHolder.statusView = rowView.findViewById(R.id.tvWord);
                    wordItemHolder.titleView = rowView.findViewById(R.id.tvWordcn);
                    wordItemHolder.iconView = rowView.findViewById(R.id.ivWord);
                    rowView.setTag(wordItemHolder);
                } else {
                    wordItemHolder = (WordItemHolder) view.getTag();
                    rowView = view;
                }

                Object item = currentItems.get(position);
                NoteRecord noteRecord = (NoteRecord) item;
                // createdAt goes into the view held as statusView.
                wordItemHolder.statusView.setText(noteRecord.createdAt);

                // Process the wordId and content
                String wordId = noteRecord.wordId.replace("|", " ").replace("<br>", " ");
                // Content comes first and the flattened wordId is appended, with pipes and <br>
                // marks replaced by spaces before HTML parsing.
                String content = noteRecord.content + wordId;
                Spanned spannedContent = Html.fromHtml(content);
                wordItemHolder.titleView.setText(spannedContent);
                // Cleared so a recycled row does not show the previous note's picture; it stays
                // empty when title or color is blank.
                wordItemHolder.iconView.setImageDrawable(null);

                // Handle image loading
                if (!TextUtils.isEmpty(noteRecord.title) && !TextUtils.isEmpty(noteRecord.color)) {
                    // title names the picture file under imageDir and color is used as its
                    // download url.
                    String imagePath = wordvideoFragment.imageDir + noteRecord.title;
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() && imageFile.isFile() && imageFile.length() > 0L) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        wordItemHolder.iconView.setImageBitmap(bitmap);
                    } else {
                        // A missing or zero-length picture is downloaded on the cached executor
                        // and shown through BitmapImageSetter with code 3.
                        FileDownloadTask wordLoadTask = new FileDownloadTask(new BitmapImageSetter(wordItemHolder.iconView, 3));
                        String[] urlAndPathArray = {noteRecord.color, imagePath};
                        wordLoadTask.executeOnExecutor(NetworkTask.cachedExecutor, urlAndPathArray);
                    }
                }
                return rowView;
            }
            case 4: {
                ChatViewHolder translateViewHolder;
                // Chat-style translation row: type 0 is drawn as the user's bubble on the right
                // and every other type as the system's bubble on the left.
                TranslateRecord translateRecord = (TranslateRecord) currentItems.get(position);
                TranslateFragment translateFragment = (TranslateFragment) currentOwner;

                // The holder keeps both avatars and both spacers, so one layout serves both sides
                // and each bind sets visibility and widths again.
                if (view == null) {
                    rowView = translateFragment.layoutInflater.inflate(R.layout.item_translate, viewGroup, false);
                    translateViewHolder = new ChatViewHolder();
                    translateViewHolder.layout = rowView.findViewById(R.id.llTranslate);
                    translateViewHolder.imageView = rowView.findViewById(R.id.ivSystem);
                    translateViewHolder.spaceView = rowView.findViewById(R.id.spSystem);
                    translateViewHolder.textView = rowView.findViewById(R.id.tvInput);
                    translateViewHolder.paddingSpace = rowView.findViewById(R.id.spUser);
                    translateViewHolder.iconView = rowView.findViewById(R.id.ivUser);
                    rowView.setTag(translateViewHolder);
                } else {
                    translateViewHolder = (ChatViewHolder) view.getTag();
                    rowView = view;
                }

                // Set up the view based on the message type (user or system)
                if (translateRecord.type == 0) {
                    // User message setup
                    translateViewHolder.imageView.setVisibility(View.INVISIBLE);
                    // The user avatar shows and the system avatar is kept INVISIBLE rather than
                    // GONE, so it still takes its space.
                    translateViewHolder.iconView.setVisibility(View.VISIBLE);
                    translateViewHolder.layout.setGravity(Gravity.RIGHT);
                    // The spacers are swapped by side: spaceView gets 36dp and paddingSpace 12dp
                    // here, the reverse for the system row, so the wider gap always sits on the
                    // side away from the speaker.
                    LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                            translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp36), 0);
                    translateViewHolder.spaceView.setLayoutParams(spaceParams);
                    LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(
                            translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp12), 0);
                    translateViewHolder.paddingSpace.setLayoutParams(paddingParams);
                    // Background and compound drawables are set on every bind because a recycled
                    // row may have been the other side or another status.
                    translateViewHolder.textView.setBackgroundResource(R.drawable.shape_useritem);

                    // Status 1 shows a sound animation after the user's text; other statuses clear
                    // all compound drawables.
                    if (translateRecord.status == 1) {
                        Drawable animationDrawable = translateFragment.getResources().getDrawable(R.drawable.animation_sound_left, null);
                        // setCompoundDrawables uses the drawable's own bounds, so they are fixed
                        // at 16dp square before the call.
                        animationDrawable.setBounds(0, 0,
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        translateViewHolder.textView.setCompoundDrawablePadding(
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        // The user's icon goes in the right slot; the system branch uses the left
                        // slot.
                        translateViewHolder.textView.setCompoundDrawables(null, null, animationDrawable, null);
                    } else {
                        // Clears any animation left from a previous binding of this recycled view.
                        translateViewHolder.textView.setCompoundDrawables(null, null, null, null);
                    }

                    translateViewHolder.iconView.setImageResource(R.drawable.head_neutral);
                } else {
                    // System message setup
                    translateViewHolder.imageView.setVisibility(View.VISIBLE);
                    // Mirror of the user setup: system avatar visible, user avatar INVISIBLE,
                    // content aligned left.
                    translateViewHolder.iconView.setVisibility(View.INVISIBLE);
                    translateViewHolder.layout.setGravity(Gravity.LEFT);
                    // The 36dp gap here is on paddingSpace, next to the hidden user avatar.
                    LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(
                            translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp36), 0);
                    translateViewHolder.paddingSpace.setLayoutParams(paddingParams);
                    LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                            translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp12), 0);
                    translateViewHolder.spaceView.setLayoutParams(spaceParams);
                    translateViewHolder.textView.setBackgroundResource(R.drawable.shape_systemitem);

                    // For system rows both status 1 and status 3 show the left sound animation;
                    // any other status clears the drawables.
                    if (translateRecord.status == 1) {
                        Drawable animationDrawable = translateFragment.getResources().getDrawable(R.drawable.animation_sound_right, null);
                        animationDrawable.setBounds(0, 0,
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        translateViewHolder.textView.setCompoundDrawablePadding(
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        translateViewHolder.textView.setCompoundDrawables(animationDrawable, null, null, null);
                    } else if (translateRecord.status == 3) {
                        // Status 3 also plays the audio file when the record is flagged as
                        // expanded.
                        Drawable animationDrawable = translateFragment.getResources().getDrawable(R.drawable.animation_sound_right, null);
                        animationDrawable.setBounds(0, 0,
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        translateViewHolder.textView.setCompoundDrawablePadding(
                                translateFragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        translateViewHolder.textView.setCompoundDrawables(animationDrawable, null, null, null);

                        // The flag is cleared before playback so the audio starts once per flag
                        // set, not on every later getView for this row.
                        if (translateRecord.expanded) {
                            translateRecord.expanded = false;
                            // resultText holds the audio file path for this status; nothing plays
                            // if that file is missing.
                            File audioFile = new File(translateRecord.resultText);

                            if (audioFile.exists()) {
                                AnimationDrawable animation = null;
                                TextView textView = translateViewHolder.textView;
                                String audioPath = translateRecord.resultText;

                                if (textView != null) {
                                    // Index 0 is the left drawable set just above, which is why
                                    // the cast to AnimationDrawable holds in this branch.
                                    animation = (AnimationDrawable) textView.getCompoundDrawables()[0];
                                    animation.start();
                                }

                                // The fragment's single MediaPlayer is reused, so any clip already
                                // playing is stopped and the player reset before a new data source
                                // is set.
                                MediaPlayer mediaPlayer = translateFragment.mediaPlayer;
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        translateFragment.mediaPlayer.stop();
                                    }

                                    // reset is needed before setDataSource, since a player that
                                    // already has a source cannot take another one.
                                    translateFragment.mediaPlayer.reset();
                                    try {
                                        // The completion listener gets the animation started
                                        // above; prepare runs synchronously on the calling thread
                                        // before start.
                                        translateFragment.mediaPlayer.setOnCompletionListener(
                                                new AnimationStopListener(animation, 0));
                                        translateFragment.mediaPlayer.setDataSource(audioPath);
                                        translateFragment.mediaPlayer.prepare();
                                        translateFragment.mediaPlayer.start();
                                    } catch (IOException e) {
                                        // On an IOException the animation is returned to its first
                                        // frame and stopped, so the row does not keep animating
                                        // without sound.
                                        if (animation != null) {
                                            animation.selectDrawable(0);
                                            animation.stop();
                                        }
                                        Log.e("TranslateFragment", "IOException", e);
                                    }
                                }
                            }
                        }
                    } else {
                        translateViewHolder.textView.setCompoundDrawables(null, null, null, null);
                    }

                    translateViewHolder.imageView.setImageResource(R.drawable.ic_app_boy);
                }

                // Text color is reset for both sides on every bind.
                translateViewHolder.textView.setTextColor(translateFragment.getResources().getColor(R.color.colorLightBlack));

                // Set the text or image based on the status
                int status = translateRecord.status;
                // Status 0 and 3 show sourceText, 1 shows a length label, 2 shows an image; any
                // other status leaves the text already in the view.
                if (status != 0 && status != 3) {
                    if (status == 1) {
                        // Integer division rounds the language value up by one unit of 1000, e.g.
                        // 2500 gives 3500 / 1000 = 3 and the label 3", while 0 gives 1.
                        int duration = (translateRecord.language + 1000) / 1000;
                        String durationText = String.format(Locale.CHINESE, "%d\"", duration);
                        translateViewHolder.textView.setText(durationText);
                    } else if (status == 2) {
                        // translateRecord.image must be non-null for status 2, as its size is read
                        // directly.
                        double imageWidth = translateRecord.image.getWidth();
                        double imageHeight = translateRecord.image.getHeight();
                        double maxSize = 400.0;
                        // The image is scaled so its height becomes 400 pixels, e.g. 300 by 800
                        // gives factor 2 and 150 by 400; a 100 by 200 image gives factor 0.5 and
                        // is enlarged to 200 by 400.
                        double scaleFactor = imageHeight / maxSize;

                        // Images under 80 pixels high give a factor below 0.2 and keep their size,
                        // e.g. 50 by 60 gives 0.15, replaced by 1.0.
                        if (scaleFactor < 0.2) {
                            scaleFactor = 1.0;
                        }

                        // The last argument false turns off bitmap filtering during scaling.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(translateRecord.image, (int) (imageWidth / scaleFactor), (int) (imageHeight / scaleFactor), false);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(translateFragment.getResources(), scaledBitmap);
                        // The image replaces the bubble background and the text is emptied, so
                        // only the picture shows.
                        translateViewHolder.textView.setBackground(bitmapDrawable);
                        translateViewHolder.textView.setText("");
                    }
                } else {
                    // Status 0 and 3 show the source text as plain text without HTML parsing.
                    translateViewHolder.textView.setText(translateRecord.sourceText);
                }
                return rowView;
            }
            case 5: {
                // Letter words row with a title, an HTML line and an optional picture.
                LetterWords letterWords = (LetterWords) currentOwner;
                ItemViews words;
                if (view == null) {
                    rowView = letterWords.m_inflater.inflate(R.layout.item_letterwords, viewGroup, false);
                    words = new ItemViews();
                    words.subtitle = rowView.findViewById(R.id.tvTitle);
                    words.text = rowView.findViewById(R.id.tvcn);
                    words.icon = rowView.findViewById(R.id.ivWordface);
                    rowView.setTag(words);
                } else {
                    words = (ItemViews) view.getTag();
                    rowView = view;
                }

                Object item = currentItems.get(position);
                ReadingState readingState = (ReadingState) item;

                // Set the subtitle
                words.subtitle.setText(readingState.bookName);

                // Process the example text and combine with the word
                String exampleText = readingState.example.replace("|", " ").replace("<br>", " ");
                // Here the flattened example comes first and the word is appended, the reverse of
                // the WordList and WordBook rows.
                String htmlContent = exampleText + readingState.word;
                Spanned spannedContent = Html.fromHtml(htmlContent);
                words.text.setText(spannedContent);
                // Cleared so that when audioPath or audioUrl is empty the row shows no picture
                // instead of a recycled one.
                words.icon.setImageDrawable(null);

                // Handle image loading
                if (!TextUtils.isEmpty(readingState.audioPath) && !TextUtils.isEmpty(readingState.audioUrl)) {
                    // Picture file is audioPath under the fragment's imagedir, downloaded from
                    // audioUrl when missing or empty.
                    String imagePath = letterWords.imagedir + readingState.audioPath;
                    File audioFile = new File(imagePath);
                    if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0L) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        words.icon.setImageBitmap(bitmap);
                    } else {
                        // Download result is shown through BitmapImageSetter with code 4.
                        FileDownloadTask wordLoadTask = new FileDownloadTask(new BitmapImageSetter(words.icon, 4));
                        String[] urlAndPathArray = {readingState.audioUrl, imagePath};
                        wordLoadTask.executeOnExecutor(NetworkTask.cachedExecutor, urlAndPathArray);
                    }
                }
                return rowView;
            }
            default: {
                // Any viewType other than 0 to 5 is treated as a word book, so the owner must be a
                // WordBook.
                WordBook wordBookFragment = (WordBook) currentOwner;
                WordBookViewHolder wordBookViewHolder;
                if (view == null) {
                    // Shares the item_wordlist layout with the WordList branch but binds the star
                    // container as one row instead of three separate icons.
                    rowView = wordBookFragment.layoutInflater.inflate(R.layout.item_wordlist, viewGroup, false);
                    wordBookViewHolder = new WordBookViewHolder();
                    wordBookViewHolder.trailingIcon = rowView.findViewById(R.id.ivclickplay);
                    wordBookViewHolder.titleText = rowView.findViewById(R.id.tvWord);
                    wordBookViewHolder.subtitleText = rowView.findViewById(R.id.tvWordcn);
                    wordBookViewHolder.rowLayout = rowView.findViewById(R.id.llStar);
                    wordBookViewHolder.leadingIcon = rowView.findViewById(R.id.ivWord);
                    rowView.setTag(wordBookViewHolder);
                } else {
                    wordBookViewHolder = (WordBookViewHolder) view.getTag();
                    rowView = view;
                }

                Object item = currentItems.get(position);
                ReadingState readingState = (ReadingState) item;

                // Set the title text
                wordBookViewHolder.titleText.setText(readingState.bookName);

                // Process the example text and combine with the word
                String exampleText = readingState.example.replace("|", " ").replace("<br>", " ");
                String htmlContent = readingState.word + exampleText;
                Spanned spannedContent = Html.fromHtml(htmlContent);
                wordBookViewHolder.subtitleText.setText(spannedContent);
                // Placeholder picture that stays when either audioPath or audioUrl is empty.
                wordBookViewHolder.leadingIcon.setImageResource(R.drawable.ic_play_picture);

                // Handle image loading
                if (!TextUtils.isEmpty(readingState.audioPath) && !TextUtils.isEmpty(readingState.audioUrl)) {
                    // The decode call below rebuilds the same string as imagePath from imageDir
                    // and audioPath.
                    String imagePath = wordBookFragment.imageDir + readingState.audioPath;
                    File audioFile = new File(imagePath);
                    if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0L) {
                        // A file that exists with non-zero length but cannot be decoded gives a
                        // null bitmap, which clears the picture.
                        Bitmap bitmap = BitmapFactory.decodeFile(wordBookFragment.imageDir + readingState.audioPath);
                        wordBookViewHolder.leadingIcon.setImageBitmap(bitmap);
                    } else {
                        // Missing pictures are downloaded and shown through BitmapImageSetter with
                        // code 5.
                        FileDownloadTask wordLoadTask = new FileDownloadTask(new BitmapImageSetter(wordBookViewHolder.leadingIcon, 5));
                        String[] urlAndPathArray = {readingState.audioUrl, imagePath};
                        wordLoadTask.executeOnExecutor(NetworkTask.cachedExecutor, urlAndPathArray);
                    }
                }

                // Handle row layout visibility
                if (MainApp.cachedSettings.lastUnit._id == -100) {
                    // The star row is hidden only when the cached settings' lastUnit has _id -100.
                    wordBookViewHolder.rowLayout.setVisibility(View.GONE);
                }

                // Set click listener for play icon
                wordBookViewHolder.trailingIcon.setOnClickListener(wordBookFragment.clickListener);
                // As in the WordList branch, the play button's tag is audioDir plus the item's
                // tag, read by the fragment's shared click listener.
                String audioUrl = wordBookFragment.audioDir + readingState.tag;
                wordBookViewHolder.trailingIcon.setTag(audioUrl);
                // LightImageView is called after the tag and listener are set on the button.
                wordBookFragment.LightImageView(wordBookViewHolder.trailingIcon);

                return rowView;
            }
        }
    }
}
