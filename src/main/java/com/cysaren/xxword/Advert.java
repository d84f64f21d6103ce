/*
 * Shows a splash screen, either a logo or an image or video advert with a countdown skip button,
 * and then prepares the shared reader cache before leaving. onCreate either starts the advert
 * countdown or calls loadBookInfo straight away. loadBookInfo resets MainApp.cachedSettings to
 * defaults and reads the stored book id. If that id is positive it sends a request whose reply
 * reaches handleServerResponse; otherwise it goes straight to scheduleJump. handleServerResponse
 * copies the reply into the same cache and may download one file before scheduleJump posts the
 * final AdvertCountdown task. The cache must be built by loadBookInfo before the reply arrives,
 * because the handler writes into it without creating it.
 */
package com.cysaren.xxword;

import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import app.focus.AppHelper;
import app.model.ChapterRecord;
import app.model.ReaderCache;
import app.util.MiscHelper;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.userdata.BookInfo.UnitInfo;
import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import pelvatro.AdvertClickListener;
import pelvatro.AdvertCountdown;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Advert extends BaseActivity {
    /**
     * Default for every missing reply field and every zeroed cache field. It is also passed as the
     * SharedPreferences mode.
     */
    public static final int defaultCode = 0;
    /**
     * Kept so loadBookInfo can remove this exact task from handler before moving on.
     */
    public AdvertCountdown jumpTask;
    /**
     * Directory under MainApp.filesPath that holds downloaded book files, ending in "/app/". It is
     * set in onCreate.
     */
    public String appPath;
    public Button skipButton;
    public ImageView adImage;
    public VideoView videoView;
    public ChapterRecord advert;
    public Handler handler;
    public boolean isVideoAd;
    /**
     * Video playback position saved in onPause. A value of 0 means no position to restore.
     */
    public int videoPosition;
    public int countdownSeconds;
    /**
     * When true, onResume reloads book info instead of resuming the video. onCreate sets it to
     * false before the countdown starts.
     */
    public boolean pendingReturn;
    /**
     * Makes scheduleJump post with no delay. It is set only after pendingReturn triggers a reload
     * in onResume.
     */
    public boolean resumed;

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the check.
     * Appending the separator stops false prefix matches: with base "/f/app", "/f/app/x" passes
     * but "/f/apple" fails. Any IOException counts as outside.
     */
    private boolean isInsideAppPath(File file) {
        try {
            String base = new File(this.appPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts AdvertCountdown mode 1 on a new Handler tied to the calling thread's looper. The delay
     * is 1000 ms on the normal path and 0 ms after a resume reload.
     */
    public final void scheduleJump() {
        int delayMillis;
        if (this.resumed) {
            delayMillis = 0;
        } else {
            delayMillis = 1000;
        }
        new Handler().postDelayed(new AdvertCountdown(this, 1), delayMillis);
    }

    @Override
    public final void handleServerResponse(int funcId, String version, JSONArray s, String extra) {
        // 55: book info request
        if (funcId == 55) {
            // A null reply skips the download and goes straight to scheduleJump.
            if (s == null) {
                scheduleJump();
                return;
            }
            // Fields are read by position, and absent or mistyped entries fall back to 0 or "".
            // The indices skipped here are ignored.
            int timeout = s.optInt(0, defaultCode);
            int bookId = s.optInt(1, defaultCode);
            int retries = s.optInt(3, defaultCode);
            int batchSize = s.optInt(5, defaultCode);
            int maxSize = s.optInt(6, defaultCode);
            int state = s.optInt(8, defaultCode);
            int loadCount = s.optInt(10, defaultCode);
            int limit = s.optInt(11, defaultCode);
            int total = s.optInt(12, defaultCode);
            int startIndex = s.optInt(17, defaultCode);
            int wordIndex = s.optInt(20, defaultCode);
            int chunkSize = s.optInt(21, defaultCode);
            String bookName = s.optString(22, "");
            String path = s.optString(23, "");
            String label = s.optString(24, "");
            String fileUrl = s.optString(25, "");
            // Any positive value at index 33 marks the cache expired; 0 or missing leaves it
            // false.
            int expiredInt = s.optInt(33, defaultCode);
            // Writes into the ReaderCache that loadBookInfo just created. All fields the reply
            // supplies replace the defaults set there.
            MainApp.cachedSettings.timeout = timeout;
            MainApp.cachedSettings.bookId = bookId;
            ReaderCache readerCache = MainApp.cachedSettings;
            readerCache.retries = retries;
            readerCache.batchSize = batchSize;
            readerCache.maxSize = maxSize;
            readerCache.state = state;
            readerCache.loadCount = loadCount;
            readerCache.limit = limit;
            readerCache.total = total;
            readerCache.startIndex = startIndex;
            readerCache.label = label;
            readerCache.bookName = bookName;
            readerCache.path = path;
            readerCache.wordIndex = wordIndex;
            readerCache.expired = expiredInt > 0;
            readerCache.chunkSize = chunkSize;
            // The local file name comes from the server's label, so the resolved path is checked
            // to stay inside appPath before anything is written.
            String localPath = MiscHelper.appendTwo(new StringBuilder(), appPath, label);
            File file = new File(localPath);
            if (!isInsideAppPath(file)) {
                scheduleJump();
                return;
            }
            // Download the file only when no non-empty local copy exists
            if (file.exists() && file.isFile() && file.length() > 0) {
                scheduleJump();
                return;
            } else {
                // The download runs on NetworkTask's shared executor. Its outcome is handled
                // through MultiCallback code 29, so this branch does not call scheduleJump itself.
                new FileDownloadTask(new MultiCallback(29, this)).executeOnExecutor(NetworkTask.cachedExecutor, fileUrl, localPath);
                return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero "hasadv" extra selects the advert branch; a missing extra means 0 and shows
        // the logo path.
        int isRandomAd = getIntent().getIntExtra("hasadv", 0);
        AppHelper.saveAdvertFlag(this, 0);
        setContentView(R.layout.activity_advert);
        this.videoView = (VideoView) findViewById(R.id.videoView);
        this.adImage = (ImageView) findViewById(R.id.image_view);
        Button buttonEnter = (Button) findViewById(R.id.btGoAdv);
        this.skipButton = (Button) findViewById(R.id.btJump);
        ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
        this.appPath = MiscHelper.appendTwo(new StringBuilder(), MainApp.filesPath, "/app/");
        File dir = new File(this.appPath);
        // If the directory is missing and cannot be created, onCreate stops here. No countdown is
        // posted and loadBookInfo is not called.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        if (isRandomAd != 0) {
            buttonEnter.setVisibility(View.VISIBLE);
            this.skipButton.setVisibility(View.VISIBLE);
            this.adImage.setVisibility(View.VISIBLE);
            this.videoView.setVisibility(View.VISIBLE);
            ivLogo.setVisibility(View.GONE);
            // Countdown length comes from the "AdvTime" setting, for example "3" gives 3 seconds.
            // A null or empty value gives 5.
            String timeSetting = (String) MainApp.settings.settings.get("AdvTime");
            if (timeSetting == null || timeSetting.length() == 0) {
                this.countdownSeconds = 5;
            } else {
                this.countdownSeconds = Integer.parseInt(timeSetting);
            }
            AdvertClickListener clickListener = new AdvertClickListener(this, 1);
            // The enter button is shown above and then hidden again, so only the image, video and
            // skip button stay visible.
            buttonEnter.setVisibility(View.GONE);
            this.adImage.setOnClickListener(clickListener);
            // Pick the first image (1) or video (2) advert
            if (MainApp.settings.recentBooks != null && MainApp.settings.recentBooks.size() > 0) {
                ArrayList chapters = MainApp.settings.recentBooks;
                int size = chapters.size();
                // Takes the first record whose chapterIndex is 1 or 2 and ignores any later
                // matches. advert stays null if none match.
                for (int i = 0; i < size; i++) {
                    ChapterRecord record = (ChapterRecord) chapters.get(i);
                    if (record.chapterIndex == 1 || record.chapterIndex == 2) {
                        this.advert = record;
                        break;
                    }
                }
            }
            this.isVideoAd = false;
            if (this.advert != null) {
                // The same file under "/advs/" serves as the image for type 1 or the video for
                // type 2. A missing file leaves the advert views empty.
                String videoPath = MainApp.filesPath + "/advs/" + this.advert.chapterName;
                File videoFile = new File(videoPath);
                boolean fileExists = videoFile.exists();
                if (this.advert.chapterIndex == 2) {
                    if (fileExists) {
                        this.isVideoAd = true;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(videoPath);
                        // Shows the sync frame closest to 1 microsecond in the image view, so
                        // something is drawn before playback.
                        this.adImage.setImageBitmap(retriever.getFrameAtTime(1L, 2));
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        this.videoView.setVideoPath(videoPath);
                        this.videoView.start();
                        // The prepared listener is set after start(). Its behaviour is defined by
                        // SwitchPreparedListener code 20.
                        this.videoView.setOnPreparedListener(new SwitchPreparedListener(20, this));
                    }
                } else if (fileExists) {
                    this.adImage.setImageURI(Uri.fromFile(videoFile));
                }
            }
            // The skip label starts with the countdown seconds, for example "5  " followed by the
            // skip text.
            StringBuilder textBuilder = new StringBuilder().append(this.countdownSeconds);
            this.skipButton.setText(textBuilder.append("  跳过广告").toString());
            this.skipButton.setOnClickListener(new AdvertClickListener(this, 0));
            this.pendingReturn = false;
            this.resumed = false;
            this.handler = new Handler();
            // The first countdown tick fires after 1000 ms. jumpTask keeps the task so
            // loadBookInfo can cancel it.
            this.handler.postDelayed(this.jumpTask = new AdvertCountdown(this, 0), 1000L);
            return;
        }
        // Without an advert, only the logo is shown and book info is loaded at once.
        buttonEnter.setVisibility(View.GONE);
        this.skipButton.setVisibility(View.GONE);
        this.adImage.setVisibility(View.GONE);
        this.videoView.setVisibility(View.GONE);
        ivLogo.setVisibility(View.VISIBLE);
        ivLogo.setImageResource(R.drawable.ic_launcher_playstore);
        this.resumed = false;
        loadBookInfo();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only video adverts keep a position. Pausing first makes getCurrentPosition report where
        // playback stopped.
        if (this.isVideoAd) {
            this.videoView.pause();
            this.videoPosition = this.videoView.getCurrentPosition();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A pending return takes priority over resuming the video, and it leads to scheduleJump
        // with no delay.
        if (this.pendingReturn) {
            this.resumed = true;
            loadBookInfo();
        } else if (this.isVideoAd && this.videoPosition != defaultCode) {
            // Restores the position saved in onPause. A saved 0 is skipped by the check above.
            this.videoView.seekTo(this.videoPosition);
            this.videoView.start();
        }
    }

    /**
     * Replaces the shared cache with a fresh object, so every field set by an earlier reply is
     * dropped before the new request.
     */
    public final void loadBookInfo() {
        MainApp.cachedSettings = new ReaderCache();
        MainApp.cachedSettings.version = defaultCode;
        MainApp.cachedSettings.bookName = "请点击选择您的课本";
        MainApp.cachedSettings.path = "您尚未选择课本";
        MainApp.cachedSettings.timeout = defaultCode;
        MainApp.cachedSettings.bookId = defaultCode;
        MainApp.cachedSettings.retries = defaultCode;
        MainApp.cachedSettings.limit = defaultCode;
        MainApp.cachedSettings.total = defaultCode;
        MainApp.cachedSettings.startIndex = defaultCode;
        MainApp.cachedSettings.batchSize = defaultCode;
        MainApp.cachedSettings.maxSize = defaultCode;
        MainApp.cachedSettings.state = defaultCode;
        MainApp.cachedSettings.loadCount = defaultCode;
        // chunkSize defaults to 3, unlike the other numeric fields, which default to 0.
        MainApp.cachedSettings.chunkSize = 3;
        MainApp.cachedSettings.label = "";
        MainApp.cachedSettings.expired = false;
        MainApp.cachedSettings.pages = null;
        MainApp.cachedSettings.lastUnit = null;
        MainApp.cachedSettings.lastIndex = -1;
        MainApp.cachedSettings.loaded = true;
        MainApp.cachedSettings.ready = true;
        MainApp.cachedSettings.locked = true;
        MainApp.cachedSettings.session = null;
        // Four fixed pseudo-units with negative ids -100 to -400 and user types 103 to 106.
        // Negative ids keep them separate from server units.
        MainApp.cachedSettings.currentUnit = new UnitInfo();
        MainApp.cachedSettings.currentUnit._id = -100;
        MainApp.cachedSettings.currentUnit.unitname = "WordBook";
        MainApp.cachedSettings.currentUnit.namecn = "单词本";
        MainApp.cachedSettings.currentUnit.fullName = "单词本";
        MainApp.cachedSettings.currentUnit.userType = 103;
        MainApp.cachedSettings.firstUnit = new UnitInfo();
        MainApp.cachedSettings.firstUnit._id = -200;
        MainApp.cachedSettings.firstUnit.unitname = "FavoriteSong";
        MainApp.cachedSettings.firstUnit.namecn = "收藏夹";
        MainApp.cachedSettings.firstUnit.fullName = "收藏夹";
        MainApp.cachedSettings.firstUnit.userType = 104;
        MainApp.cachedSettings.prevUnit = new UnitInfo();
        MainApp.cachedSettings.prevUnit._id = -300;
        MainApp.cachedSettings.prevUnit.unitname = "FindSong";
        MainApp.cachedSettings.prevUnit.namecn = "查找歌曲";
        MainApp.cachedSettings.prevUnit.fullName = "查找歌曲";
        MainApp.cachedSettings.prevUnit.userType = 105;
        MainApp.cachedSettings.prevUnit.freecount = 1;
        MainApp.cachedSettings.nextUnit = new UnitInfo();
        MainApp.cachedSettings.nextUnit._id = -400;
        MainApp.cachedSettings.nextUnit.unitname = "ExercisesBook";
        MainApp.cachedSettings.nextUnit.namecn = "错题本";
        MainApp.cachedSettings.nextUnit.fullName = "错题本";
        MainApp.cachedSettings.nextUnit.userType = 106;
        MainApp.cachedSettings.dirty = false;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SZWSFiles", defaultCode);
        // The stored "CurBook" value becomes the book id sent to the server. 0 or missing means no
        // book is chosen.
        MainApp.cachedSettings.version = prefs.getInt("CurBook", defaultCode);
        // Cancels the pending advert countdown so it cannot run alongside the jump posted later.
        // Clearing handler means a second call skips this step.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.jumpTask);
            this.handler = null;
        }
        // A stored book is selected: fetch its info before moving on
        if (MainApp.cachedSettings.version > 0) {
            // Sends funcid 55 with the book id and channel name. The reply is expected back at
            // handleServerResponse under the same funcId.
            NetworkTask task = new NetworkTask(this);
            HashMap map = MiscHelper.singletonMap("funcid", String.valueOf(55));
            map.put("bookid", String.valueOf(MainApp.cachedSettings.version));
            map.put("marketid", AppHelper.getChannelName());
            task.buildRequest(map);
            task.taskType = 1;
            task.url = "https://app.bookserver.example/v3/bookdata/bookinfo2";
            task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
        } else {
            // With no stored book there is nothing to fetch, so the jump is scheduled directly.
            scheduleJump();
        }
    }
}
