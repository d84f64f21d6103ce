/*
 * Shows the word book in pages of 20 entries and fetches missing pages from the server. All
 * fetched entries are kept in a shared list, MainApp.cachedSettings.lastUnit.m_wordlist.
 * onViewCreated sets up the directories, media player, views and study buttons, then calls
 * loadPage. loadPage either cuts the current page out of the cached list or opens a loading popup
 * and sends a funcid 103 request. onServerResponse turns the reply rows into ReadingState objects,
 * appends them to the cached list, queues file downloads into audioDir, and passes the new rows to
 * showWords, which fills the list and the page buttons. The cache is reused only while the loaded
 * flag is false and the list exists; otherwise loading restarts from page 1.
 */
package com.cysaren.xxword.columns.danci;

import app.util.MiscHelper;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.MultiTypeAdapter;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

import galvaLix.WordBookClickListener;

import pelvatro.DeviceHelper;

import app.focus.AppHelper;

import app.model.ReadingState;

/**
 * A fragment whose state lives partly in its own fields and partly in
 * MainApp.cachedSettings.lastUnit (the word list, StudyingPage, StudyingIndex and wordcount), so
 * that state outlives the view.
 */
public class WordBook extends BaseFragment{
    public ListView listView;
    public TextView titleView, prevPage, nextPage;
    public ProgressBar progressBar;
    public LayoutInflater layoutInflater;
    @SuppressWarnings("rawtypes")
    public ArrayList loadedKeys;
    public String audioDir, imageDir;
    /**
     * taskCount is raised by downloadFile, and both counters are reset when a 103 reply arrives;
     * taskCount becomes the progress bar maximum.
     */
    public int doneCount, taskCount;
    public MediaPlayer mediaPlayer;
    @SuppressWarnings("FieldCanBeLocal")
    public WordBookClickListener clickListener;
    public ImageView imageView;
    @SuppressWarnings("rawtypes")
    public MultiTypeAdapter adapter;

    /**
     * Ceiling division by the fixed page size of 20: 0 words gives 0 pages, 40 gives 2 and 45
     * gives 3.
     */
    public static int totalPages(int wordcount) {
        if (wordcount == 0){
            return 0;
        } else if (wordcount % 20 == 0){
            return wordcount / 20;
        } else {
            return wordcount / 20 + 1;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        this.pageName = "WordBook";
        return inflater.inflate(R.layout.fragment_wordbook, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Runs after the base teardown and closes the popup and player, so a reply or download
        // finishing later finds them null rather than attached to a gone window.
        super.onDestroyView();
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "单词本");
        MainApp.settings.studyMode = 0;
        // Path built from filesPath, "/book", the cached book version and "/audio/"; downloaded
        // files of every kind are saved here.
        audioDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.version, "/audio/");
        // Seeds the dedupe list with files already on disk, so a restart does not download them
        // again.
        loadedKeys = AppHelper.listFileNames(audioDir);
        imageDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.version, "/img/");
        File dir = new File(imageDir);
        // If the image directory cannot be created the method stops here, leaving mediaPlayer and
        // the views unset and skipping loadPage; onDestroyView tolerates the null player.
        if (!dir.exists())
            if (!dir.mkdirs())
                return;
        clickListener = new WordBookClickListener(this, 5);
        // Initialize the media player
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new SwitchPreparedListener(22, this));
        mediaPlayer.setOnCompletionListener(new CompletionHandler(25, this));
        // Initialize layout elements
        listView = (ListView) rootView.findViewById(R.id.lvWords);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        prevPage = (TextView) rootView.findViewById(R.id.tvPrepage);
        nextPage = (TextView) rootView.findViewById(R.id.tvNxtpage);
        titleView.setText("单词本");
        rootView.findViewById(R.id.btStudy).setOnClickListener(new WordBookClickListener(this, 0));
        rootView.findViewById(R.id.btFollow).setOnClickListener(new WordBookClickListener(this, 1));
        rootView.findViewById(R.id.btDictation).setOnClickListener(new WordBookClickListener(this, 2));
        // Only runs after every view field above is assigned, since loadPage and showWords write
        // to titleView, prevPage and nextPage.
        loadPage();
    }

    public final void loadPage() {
        // The cache is reused only when loaded is false and a list exists; any other case falls to
        // the else branch, which discards the list and starts again at page 1.
        if (!MainApp.cachedSettings.loaded && MainApp.cachedSettings.lastUnit.m_wordlist != null) {
            // A page beyond the cached list is requested again without resetting the list
            if (MainApp.cachedSettings.lastUnit.StudyingPage <= totalPages(MainApp.cachedSettings.lastUnit.m_wordlist.size())) {
                // Reached only for page 0 or 1 on an empty list, because totalPages(0) is 0.
                if (MainApp.cachedSettings.lastUnit.m_wordlist.size() == 0) {
                    titleView.setText("您尚未添加单词到单词本。");
                    prevPage.setVisibility(View.INVISIBLE);
                    nextPage.setVisibility(View.INVISIBLE);
                    return;
                }
                ArrayList<ReadingState> temp = new ArrayList<>();
                // Copies one page out of the cache, e.g. page 3 of a 45-word list takes indices 40
                // to 44, because the upper bound is min(60, 45).
                for (int i = (MainApp.cachedSettings.lastUnit.StudyingPage - 1) * 20;
                     i < Math.min(MainApp.cachedSettings.lastUnit.StudyingPage * 20, MainApp.cachedSettings.lastUnit.m_wordlist.size()); i++)
                    temp.add(MainApp.cachedSettings.lastUnit.m_wordlist.get(i));
                showWords(temp);
                return;
            }
        } else {
            // Free memory
            if (MainApp.cachedSettings.lastUnit.m_wordlist != null) {
                MainApp.cachedSettings.lastUnit.m_wordlist.clear();
                MainApp.cachedSettings.lastUnit.m_wordlist.trimToSize();
                MainApp.cachedSettings.lastUnit.m_wordlist = null;
            }
            // A fresh empty list and page 1 mean the reply to the request below is appended from
            // the start.
            MainApp.cachedSettings.lastUnit.m_wordlist = new ArrayList<>();
            MainApp.cachedSettings.lastUnit.StudyingPage = 1;
        }
        // A non-touchable loading popup with a progress bar. It is closed in onServerResponse once no
        // downloads are pending, or in onDestroyView.
        if (loadingPopup != null) {
            // Closes any earlier popup so two overlays never stay on screen at once.
            loadingPopup.dismiss();
        }
        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        loadingPopup.setFocusable(false);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.setTouchable(false);
        View popView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        progressBar = popView.findViewById(R.id.pbLoading);
        progressBar.setProgress(0);
        loadingPopup.setContentView(popView);
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        NetworkTask networkTask = new NetworkTask(activity);
        // funcid 103 is the case handled in onServerResponse.
        HashMap<String, String> parameters = MiscHelper.mapOfPairs(
                "funcid", String.valueOf(103), "pageindex", String.valueOf(MainApp.cachedSettings.lastUnit.StudyingPage)
        );
        // The page size must stay 20 to match the slicing in loadPage, totalPages and openWordAt.
        parameters.put("pagesize", String.valueOf(20));
        networkTask.buildRequest(parameters);
        networkTask.taskType = 1;
        networkTask.url = "https://app.service.example/v3/wordbook/getwordbook";
        // The reply comes back through onServerResponse with funcId 103.
        networkTask.executeOnExecutor(NetworkTask.cachedExecutor);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final void showWords(ArrayList temp) {
        // An empty list, such as a rejected or empty reply, shows the "no words added" message and
        // hides both page buttons.
        if (temp.size() > 0) {
            adapter = new MultiTypeAdapter(this, temp, 6);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener(14, this));
            // The page count uses the server's total wordcount, not the cached list size, so the
            // next button can offer pages not yet fetched.
            int maxPages = totalPages(MainApp.cachedSettings.lastUnit.wordcount);
            titleView.setText(String.format(Locale.getDefault(), "单词本（%d/%d页）", MainApp.cachedSettings.lastUnit.StudyingPage, maxPages));
            // With 45 words, maxPages is 3: page 1 shows only next, page 2 shows both buttons and
            // page 3 shows only previous.
            if (MainApp.cachedSettings.lastUnit.StudyingPage < maxPages){
                nextPage.setVisibility(View.VISIBLE);
                nextPage.setOnClickListener(new WordBookClickListener(this, 3));
            } else
                nextPage.setVisibility(View.INVISIBLE);
            if (MainApp.cachedSettings.lastUnit.StudyingPage > 1){
                prevPage.setVisibility(View.VISIBLE);
                prevPage.setOnClickListener(new WordBookClickListener(this, 4));
            } else
                prevPage.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText("您尚未添加单词到单词本。");
            prevPage.setVisibility(View.INVISIBLE);
            nextPage.setVisibility(View.INVISIBLE);
        }
    }

    public static void openWordAt(WordBook book, int index) {
        // Save state
        book.activity.playClickSound();
        // Turns a position within the shown page into an index in the whole cached list, e.g. page
        // 3 with index 4 stores 44.
        MainApp.cachedSettings.lastUnit.StudyingIndex = (MainApp.cachedSettings.lastUnit.StudyingPage - 1) * 20 + index;
        // Open the word main page
        book.activity.navController.navigate(R.id.id_wordmain);
    }

    public final void downloadFile(String url, String filename) {
        // Counted before the worker starts so that setMax in onServerResponse covers every queued
        // download.
        taskCount++;
        new AsyncWorker(0, new DeviceHelper(
                19, this)).executeOnExecutor(NetworkTask.cachedExecutor, url, filename);
    }

    /**
     * Guards a server-given file name so the joined path stays under dir, e.g. "../x.mp3" resolves
     * outside it and returns false.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // Adding the separator stops a sibling such as ".../audioX" from passing as inside
            // ".../audio", and makes a name that resolves to dir itself fail.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so its download is skipped.
            return false;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public final void onServerResponse(int funcId, String text, JSONArray dataArray, String message) {
        switch (funcId){
            case 103:
                // Each reply starts a fresh download count for the progress bar, while downloads
                // still running from an earlier reply keep working on the shared counters.
                taskCount = 0;
                doneCount = 0;
                progressBar.setProgress(0);
                ArrayList temp = new ArrayList();
                if(dataArray != null) {
                    // The reply array holds, in order: page index, page size, total word count,
                    // the number of rows on this page, and the rows array.
                    int idxpage = dataArray.optInt(0, 0);
                    int pagesize = dataArray.optInt(1, 20);
                    MainApp.cachedSettings.lastUnit.wordcount = dataArray.optInt(2, 0);
                    int currcount = dataArray.optInt(3, 0);
                    JSONArray subArray = dataArray.optJSONArray(4);
                    // Rows are appended only if the reply is for the current page and the list is
                    // still short of them. For example, page 2 with pagesize 20 and currcount 5
                    // appends when the list holds 20; once it holds 25, a repeated reply adds
                    // nothing.
                    if (subArray != null && MainApp.cachedSettings.lastUnit.wordcount > 0 && currcount > 0
                            && MainApp.cachedSettings.lastUnit.StudyingPage == idxpage &&
                            MainApp.cachedSettings.lastUnit.m_wordlist.size() < (MainApp.cachedSettings.lastUnit.StudyingPage - 1) * pagesize + currcount
                    ) {
                        for (int i = 0; i < subArray.length(); i++) {
                            JSONArray data = subArray.optJSONArray(i);
                            int idx = data.optInt(0, 0);
                            String name = data.optString(2, "");
                            // Line breaks and "^" become "<br>", then one pass collapses doubled
                            // "<br>" pairs; three in a row become two.
                            String unitname = data.optString(3, "")
                                    .replace("\r\n", "<br>").replace("^",
                                            "<br>").replace("<br><br>", "<br>");
                            String word = data.optString(4, "");
                            String picno = data.optString(5, "");
                            String imgurl = data.optString(6, "");
                            String memo = data.optString(7, "");
                            String memourl = data.optString(8, "");
                            String tag1 = data.optString(9, "");
                            String picpath = data.optString(10, "");
                            String path = data.optString(11, "");
                            String curl = data.optString(12, "");
                            String phrase = data.optString(15, "");
                            String phonetic = data.optString(16, "");
                            String explanation = data.optString(17, "");
                            String per = data.optString(18, "");
                            String comment = data.optString(19, "");
                            String playnos = data.optString(20, "");
                            String mp3paths = data.optString(21, "");
                            String convert = data.optString(22, "");
                            String word_class = data.optString(23, "");
                            String wcno = data.optString(24, "");
                            String wcnps = data.optString(25, "");
                            String wcnpaths = data.optString(26, "");
                            String wcpaths = data.optString(27, "");
                            String con = data.optString(28, "");
                            String nonpass = data.optString(29, "");
                            int schoolid = data.optInt(30, 0);
                            int classid = data.optInt(31, 0);
                            data.optString(32, "");
                            String join = data.optString(36, "");
                            String zjb = data.optString(37, "");
                            String parentid = data.optString(38, "");
                            String bookname = data.optString(39, "");
                            String type = data.optString(40, "");
                            // The fields are filled by these assignments, not by matching names:
                            // for example, column 15 goes to meaning, column 10 to imageUrl and
                            // column 9 to memo.
                            ReadingState word_info = new ReadingState();
                            word_info.pageIndex = idx;
                            word_info.bookName = name;
                            word_info.unitName = unitname;
                            word_info.word = word;
                            word_info.meaning = phrase;
                            word_info.phonetic = phonetic;
                            word_info.format = explanation;
                            word_info.partOfSpeech = word_class;
                            word_info.category = wcno;
                            word_info.example = per;
                            word_info.exampleTranslation = comment;
                            word_info.pronunciation = playnos;
                            word_info.source = convert;
                            word_info.cachePath = wcnpaths;
                            word_info.cacheKey = wcpaths;
                            word_info.version = con;
                            word_info.etag = nonpass;
                            word_info.bookId = schoolid;
                            word_info.unitId = classid;
                            word_info.code = join;
                            word_info.hash = zjb;
                            word_info.label = parentid;
                            word_info.token = bookname;
                            word_info.extra = type;
                            word_info.tag = picno;
                            word_info.note = memo;
                            word_info.imageUrl = picpath;
                            word_info.memo = tag1;
                            word_info.audioPath = path;
                            word_info.audioUrl = curl;
                            // A URL of two characters or fewer counts as absent. The name is added
                            // to loadedKeys right after queueing, so a later row with the same
                            // file name will not queue it again.
                            if (imgurl.length() > 2 && !loadedKeys.contains(picno) && isInsideDir(audioDir, picno)) {
                                downloadFile(imgurl, audioDir + picno);
                                loadedKeys.add(picno);
                            }
                            if (memourl.length() > 2 && !loadedKeys.contains(memo) && isInsideDir(audioDir, memo)) {
                                downloadFile(memourl, audioDir + memo);
                                loadedKeys.add(memo);
                            }
                            // Both strings hold "##"-separated lists, with the j-th file name
                            // paired to the j-th URL. The loop runs over the URL list.
                            if (playnos != null && playnos.trim().length() > 0 && mp3paths != null && mp3paths.trim().length() > 0) {
                                String[] paths = playnos.split("##");
                                String[] imgs = mp3paths.split("##");
                                for (int j = 0; j < imgs.length; j++) {
                                    if (imgs[j].length() > 2 && !loadedKeys.contains(paths[j]) && isInsideDir(audioDir, paths[j])) {
                                        downloadFile(imgs[j], audioDir + paths[j]);
                                        loadedKeys.add(paths[j]);
                                    }
                                }
                            }
                            // Same pairing as above, with wcno giving the file names and wcnps the
                            // URLs.
                            if (wcno != null && wcno.trim().length() > 0 && wcnps != null && wcnps.trim().length() > 0) {
                                String[] paths = wcno.split("##");
                                String[] audio = wcnps.split("##");
                                for (int j = 0; j < audio.length; j++) {
                                    if (audio[j].length() > 2 && !loadedKeys.contains(paths[j]) && isInsideDir(audioDir, paths[j])) {
                                        downloadFile(audio[j], audioDir + paths[j]);
                                        loadedKeys.add(paths[j]);
                                    }
                                }
                            }
                            // Every row starts with an empty entries list rather than null.
                            word_info.entries = new ArrayList();
                            // Each row goes to the shared cache, so loadPage can later slice it,
                            // and to temp, which is shown for this reply.
                            MainApp.cachedSettings.lastUnit.m_wordlist.add(word_info);
                            temp.add(word_info);
                        }
                    }
                }
                // Clearing the flag lets the next loadPage call slice cached pages instead of
                // resetting the list.
                MainApp.cachedSettings.loaded = false;
                // Only this reply's rows are shown. A rejected reply leaves temp empty and shows
                // the "no words" message.
                showWords(temp);
                // The maximum is set after the rows are parsed because each queued download has
                // raised taskCount by then.
                progressBar.setMax(taskCount);
                // With nothing queued (0 >= 0) the popup closes here; otherwise it stays open
                // while downloads are counted.
                if (doneCount >= taskCount && loadingPopup != null){
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
            break;
        }
    }
}
