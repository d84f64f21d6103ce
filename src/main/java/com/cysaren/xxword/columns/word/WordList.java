/*
 * Shows the word list of the last chosen unit as a fragment and fetches it from the server when
 * the unit has no cached words. onViewCreated sets up the media player, the mode buttons and the
 * list, and either binds the cached list or shows a loading popup and sends request 110.
 * onServerResponse rebuilds the unit's word list from the returned rows and schedules each image
 * and audio file that the local folders lack. Downloads go through downloadInto, which keeps them
 * inside the book folders, and then downloadFile, which counts each scheduled task. openStudyPage
 * records the chosen word and navigates by the current study mode.
 */
package com.cysaren.xxword.columns.word;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.model.ReadProgress;
import app.model.ReadingState;

import org.json.JSONArray;

import app.focus.AppHelper;

public class WordList extends BaseFragment {
    public MediaPlayer mediaPlayer;
    public ListView wordListView;

    public MultiTypeAdapter wordAdapter;
    public LayoutInflater layoutInflater;
    public String imageBasePath;
    public String audioBasePath;
    public ArrayList<String> imageFiles;
    public ArrayList<String> audioFiles;

    public TextView titleView;
    public WordListClickListener clickListener;
    public ProgressBar progressBar;
    /**
     * Number of downloads scheduled since the last response, and the progress bar's maximum;
     * completedTasks is compared with it to decide when loading is over.
     */
    public int totalTasks;
    public int completedTasks;
    public ImageView imageView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        // pageName is set before the view exists, so the base fragment sees it for this page.
        this.pageName = "WordList";
        return inflater.inflate(R.layout.fragment_wordlist, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is attached to the activity window, not to this view, so it is dismissed here
        // and cleared so that a later response does not reuse a closed popup.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        if (mediaPlayer != null) {
            // The player is stopped only while it plays, then released to free its native
            // resources and set to null so that no later call uses a released player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BookInfo.UnitInfo unit = MainApp.cachedSettings.lastUnit;
        // Without a chosen unit there is nothing to list, so the user is sent to the unit page and
        // no setup below runs.
        if (unit == null) {
            activity.navController.navigate(R.id.id_wordunit);
            return;
        }
        activity.setTitleTexts("单词学习", unit.unitname);

        // The study mode goes back to 0 each time the list is shown, which matches btStudy being
        // the button highlighted further down.
        MainApp.settings.studyMode = 0;

        // Each book has its own folder, for example book 7 gives ".../book7/img/". The trailing
        // slash matters because downloadInto builds the target by plain concatenation of folder
        // and file name.
        this.imageBasePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/img/";
        this.audioBasePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/";

        // These lists hold the file names already on disk. The response handler adds each name it
        // schedules, so one file is fetched at most once, even when several words share it.
        this.imageFiles = AppHelper.listFileNames(imageBasePath);
        this.audioFiles = AppHelper.listFileNames(audioBasePath);

        clickListener = new WordListClickListener(this, 2);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new SwitchPreparedListener(15, this));
        mediaPlayer.setOnCompletionListener(new CompletionHandler(21, this));

        this.wordListView = (ListView)rootView.findViewById(R.id.lvWords);
        titleView = (TextView)rootView.findViewById(R.id.tvTitle);
        titleView.setText(MainApp.cachedSettings.lastUnit.unitname);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new WordListClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new WordListClickListener(this, 1));

        Button btStudy = (Button)rootView.findViewById(R.id.btStudy);
        Button btFollow = (Button)rootView.findViewById(R.id.btFollow);
        Button btDictation = (Button)rootView.findViewById(R.id.btDictation);
        Button btRead = (Button)rootView.findViewById(R.id.btRead);

        btStudy.setBackgroundResource(R.drawable.ic_button_primary);
        btStudy.setOnClickListener(new WordModeClickListener(this, btStudy, btFollow, btDictation, btRead, 0));
        btFollow.setOnClickListener(new WordModeClickListener(this, btStudy, btFollow, btDictation, btRead, 1));
        btDictation.setOnClickListener(new WordModeClickListener(this, btStudy, btFollow, btDictation, btRead, 2));
        btRead.setOnClickListener(new WordModeClickListener(this, btStudy, btFollow, btDictation, btRead, 3));

        // A null or empty cached list triggers a fetch. Otherwise the cached words are bound at
        // once and no request is made.
        if (MainApp.cachedSettings.lastUnit.m_wordlist == null || MainApp.cachedSettings.lastUnit.m_wordlist.size() == 0) {
            //显示一个框，进度条
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup takes neither focus nor touches, so it only shows download progress and
            // does not block the screen behind it.
            loadingPopup.setFocusable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setTouchable(false);
            View popWindow = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            progressBar = (ProgressBar)popWindow.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            loadingPopup.setContentView(popWindow);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            NetworkTask req = new NetworkTask(activity);
            // The 110 sent here is the uid that onServerResponse handles, so the answer to this
            // request rebuilds the list.
            req.queryWordList(String.valueOf(110), String.valueOf(MainApp.cachedSettings.lastUnit._id), "1");
        } else {
            wordAdapter = new MultiTypeAdapter(this, MainApp.cachedSettings.lastUnit.m_wordlist, 2);
            wordListView.setAdapter(wordAdapter);
            wordListView.setOnItemClickListener(new ItemClickListener(1, this));
        }
    }

    /**
     * Every scheduled download adds one to totalTasks before it starts. onServerResponse compares
     * this count with completedTasks to decide whether the loading popup can close.
     */
    public final void downloadFile(String inputUrl, String fileName) {
        // Counted before the worker starts, so a task that finishes at once is still included in
        // the total.
        totalTasks++;
        MultiCallback callback = new MultiCallback(16, this);
        AsyncWorker worker = new AsyncWorker(0, callback);
        worker.executeOnExecutor(NetworkTask.cachedExecutor, inputUrl, fileName);
    }

    private void downloadInto(String inputUrl, String baseDir, String name) {
        try {
            // Both paths are made canonical, so a name such as "../a.mp3" resolves to its real
            // place outside the folder. The prefix check with the separator accepts only files
            // strictly inside the base folder.
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            if (!target.getPath().startsWith(base.getPath() + File.separator)) {
                return;
            }
        } catch (IOException e) {
            // When the paths cannot be resolved the file is skipped quietly. totalTasks is not
            // raised, so the progress count is unaffected.
            return;
        }
        // baseDir already ends in a slash, so plain concatenation gives the full file path.
        downloadFile(inputUrl, baseDir + name);
    }

    @Override
    public final void onServerResponse(int uid, String result, JSONArray array, String msg) {
        if (uid == 110) {
            int questions = 0;
            // Counters and progress are reset for this response only. Downloads scheduled below
            // are counted from zero.
            totalTasks = 0;
            completedTasks = 0;
            progressBar.setProgress(0);

            // The old list is emptied and dropped before a fresh one is built, so a null or empty
            // array leaves the unit with an empty list rather than stale words.
            if (MainApp.cachedSettings.lastUnit.m_wordlist != null) {
                MainApp.cachedSettings.lastUnit.m_wordlist.clear();
                MainApp.cachedSettings.lastUnit.m_wordlist.trimToSize();
                MainApp.cachedSettings.lastUnit.m_wordlist = null;
            }

            MainApp.cachedSettings.lastUnit.m_wordlist = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONArray row = array.optJSONArray(i);
                    // Each word counts as two questions and each of its sub-entries as one more.
                    // For example, three rows with 2, 0 and 1 entries give 3*2+3 = 9, stored in
                    // m_questionCount below.
                    questions += 2;
                    ReadingState item = new ReadingState();

                    // Columns are read by fixed position with defaults for missing cells. Columns
                    // 12, 13 and 32 of a row are not read.
                    int pageIndex = row.optInt(0, 0);
                    String bookName = row.optString(1, "");
                    String unitName = row.optString(2, "");
                    String word = row.optString(3, "");
                    String tag = row.optString(4, "");
                    String tagUri = row.optString(5, "");
                    String note = row.optString(6, "");
                    String noteUri = row.optString(7, "");
                    String memo = row.optString(8, "");
                    String imageUrl = row.optString(9, "");
                    String audioPath = row.optString(10, "");
                    String audioUrl = row.optString(11, "");
                    String meaning = row.optString(14, "");
                    String phonetic = row.optString(15, "");
                    String format = row.optString(16, "");
                    String example = row.optString(17, "");
                    String exampleTranslate = row.optString(18, "");
                    String pronunciation = row.optString(19, "");
                    String pronunciationUrl = row.optString(20, "");
                    String source = row.optString(21, "");
                    String partOfSpeech = row.optString(22, "");
                    String category = row.optString(23, "");
                    String categoryUrl = row.optString(24, "");
                    String cachePath = row.optString(25, "");
                    String cacheKey = row.optString(26, "");
                    String version = row.optString(27, "");
                    String etag = row.optString(28, "");
                    int bookId = row.optInt(29, 0);
                    int unitId = row.optInt(30, 0);
                    int pxTs = row.optInt(31, 0);
                    int lineIndex = row.optInt(33, 0);
                    int charIndex = row.optInt(34, 0);
                    int wordCount = row.optInt(35, 0);
                    int selectedCount = row.optInt(36, 0);
                    int startPos = row.optInt(37, 0);
                    int endPos = row.optInt(38, 0);
                    int lastPos = row.optInt(39, 0);
                    int unitIndex = row.optInt(40, 0);
                    int prIndex = row.optInt(41, 0);
                    JSONArray wordProgresses = row.optJSONArray(42);
                    String hash = row.optString(43, "");
                    ArrayList<ReadProgress> progresses = new ArrayList<>();
                    for (int j = 0; wordProgresses != null && j < wordProgresses.length(); j++) {
                        questions += 1;
                        JSONArray wpRow = wordProgresses.optJSONArray(j);
                        int wpPageId = wpRow.optInt(1, 0);
                        String wpExampleTranslate = wpRow.optString(2, "");
                        String wpChipUnitName = wpRow.optString(3, "");
                        String wpTitle = wpRow.optString(4, "");
                        String wpTitleUrl = wpRow.optString(5, "");
                        String wpMeaning = wpRow.optString(6, "");
                        String wpPhonetic = wpRow.optString(7, "");
                        String wpPhoneticUrl = wpRow.optString(8, "");
                        String wpPron = wpRow.optString(9, "");
                        String wpPos = wpRow.optString(10, "");

                        // Only entries of type 2 or 1 schedule downloads. Other types are still
                        // stored as progress entries below.
                        if (wpPageId == 2) {
                            if (wpTitle != null && wpTitle.trim().length() > 0 && wpTitleUrl != null && wpTitleUrl.trim().length() > 0) {
                                // The file names and URLs are CRLF-separated lists paired by
                                // position, so keys[k] is the local name saved from paths[k].
                                String[] keys = wpTitle.split("\r\n");
                                String[] paths = wpTitleUrl.split("\r\n");

                                //schedule asynctask to download the media files
                                for (int k = 0; k < paths.length; k++) {
                                    // A URL of two characters or fewer is treated as absent and
                                    // skipped.
                                    if (paths[k].length() > 2) {
                                        if (imageFiles.contains(keys[k])) continue;
                                        downloadInto(paths[k], imageBasePath, keys[k]);
                                        // The name is recorded even when downloadInto rejects it,
                                        // so it is not scheduled again during this response.
                                        imageFiles.add(keys[k]);
                                    }
                                }
                            }

                            // For type 2 entries, column 7 holds the audio file name and column 8
                            // its URL.
                            if (wpPhoneticUrl.length() > 2) {
                                if (!audioFiles.contains(wpPhonetic)) {
                                    downloadInto(wpPhoneticUrl, audioBasePath, wpPhonetic);
                                    audioFiles.add(wpPhonetic);
                                }
                            }
                        } else if (wpPageId == 1) {
                            // For type 1 entries, the same two columns name an image file instead,
                            // saved in the image folder.
                            if (wpPhoneticUrl.length() > 2) {
                                if (!imageFiles.contains(wpPhonetic)) {
                                    downloadInto(wpPhoneticUrl, imageBasePath, wpPhonetic);
                                    imageFiles.add(wpPhonetic);
                                }
                            }
                        }
                        ReadProgress p = new ReadProgress();
                        p.bookId = wpPageId;
                        p.unitName = wpChipUnitName;
                        p.title = wpTitle;
                        p.meaning = wpMeaning;
                        p.phonetic = wpPhonetic;
                        p.pronunciation = wpPron;
                        p.partOfSpeech = wpPos;
                        p.exampleTranslation = wpExampleTranslate;
                        progresses.add(p);
                    }

                    item.entries = progresses;
                    // CRLF and "^" both become "<br>", then one pass merges doubled breaks. For
                    // example, "a\r\n^b" becomes "a<br><br>b" and then "a<br>b".
                    unitName = unitName.replace("\r\n", "<br>").replace("^", "<br>").replace("<br><br>", "<br>");
                    item.pageIndex = pageIndex;
                    item.bookName = bookName;
                    item.unitName = unitName;
                    item.word = word;
                    item.meaning = meaning;
                    item.phonetic = phonetic;
                    item.example = example;
                    item.exampleTranslation = exampleTranslate;
                    item.pronunciation = pronunciation;
                    item.source = source;
                    item.format = format;
                    item.partOfSpeech = partOfSpeech;
                    item.category = category;
                    item.lineIndex = lineIndex;
                    item.charIndex = charIndex;
                    item.wordCount = wordCount;
                    item.selectedCount = selectedCount;

                    // Position fields depend on the entry count. With no entries all four are -1.
                    // With one entry only startPos and endPos come from the row. With two or more
                    // entries all four are taken from the row.
                    if (item.entries.size() == 0) {
                        item.startPos = -1;
                        item.endPos = -1;
                        item.lastPos = -1;
                        item.unitIndex = -1;
                    } else if (item.entries.size() == 1) {
                        item.startPos = startPos;
                        item.endPos = endPos;
                        item.lastPos = -1;
                        item.unitIndex = -1;
                    } else {
                        item.startPos = startPos;
                        item.endPos = endPos;
                        item.lastPos = lastPos;
                        item.unitIndex = unitIndex;
                    }
                    item.cachePath = cachePath;
                    item.cacheKey = cacheKey;
                    item.version = version;
                    item.etag = etag;
                    item.bookId = bookId;
                    item.unitId = unitId;
                    item.status = "";
                    item.code = "";
                    item.hash = hash;
                    item.label = "";
                    item.tag = tag;
                    item.note = note;
                    item.memo = memo;
                    item.imageUrl = imageUrl;
                    item.audioPath = audioPath;
                    item.audioUrl = audioUrl;

                    // The tag and note columns name audio files whose URLs sit in the next column.
                    // Each is fetched once when a URL is present and the name is not yet known.
                    if (tagUri.length() > 2) {
                        if (!audioFiles.contains(tag)) {
                            downloadInto(tagUri, audioBasePath, tag);
                            audioFiles.add(tag);
                        }
                    }
                    if (noteUri.length() > 2) {
                        if (!audioFiles.contains(note)) {
                            downloadInto(noteUri, audioBasePath, note);
                            audioFiles.add(note);
                        }
                    }

                    // Pronunciation and category hold "##"-separated file names paired by position
                    // with "##"-separated URLs, all saved as audio.
                    if (pronunciation != null && pronunciation.trim().length() > 0 && pronunciationUrl != null && pronunciationUrl.trim().length() > 0) {
                        String[] keys = pronunciation.split("##");
                        String[] paths = pronunciationUrl.split("##");
                        for (int k = 0; k < paths.length; k++) {
                            if (paths[k].length() > 2) {
                                if (!audioFiles.contains(keys[k])) {
                                    downloadInto(paths[k], audioBasePath, keys[k]);
                                    audioFiles.add(keys[k]);
                                }
                            }
                        }
                    }

                    if (category != null && category.trim().length() > 0 && categoryUrl != null && categoryUrl.trim().length() > 0) {
                        String[] keys = category.split("##");
                        String[] paths = categoryUrl.split("##");
                        for (int k = 0; k < paths.length; k++) {
                            if (paths[k].length() > 2) {
                                if (!audioFiles.contains(keys[k])) {
                                    downloadInto(paths[k], audioBasePath, keys[k]);
                                    audioFiles.add(keys[k]);
                                }
                            }
                        }
                    }
                    MainApp.cachedSettings.lastUnit.m_wordlist.add(item);
                }
            }
            // The bar's maximum is set only after every row is parsed, when the final number of
            // scheduled downloads is known.
            progressBar.setMax(totalTasks);
            if (MainApp.cachedSettings.lastUnit.m_wordlist.size() > 0) {
                wordAdapter = new MultiTypeAdapter(this, MainApp.cachedSettings.lastUnit.m_wordlist, 2);
                wordListView.setAdapter(wordAdapter);
                wordListView.setOnItemClickListener(new ItemClickListener(1, this));
            } else {
                // With no words returned, the list stays unbound and only the title changes.
                titleView.setText("数据整理中...");
            }
            MainApp.cachedSettings.lastUnit.m_questionCount = questions;

            // When nothing was scheduled, 0 >= 0 holds and the popup closes at once. While
            // downloads are still pending, it stays open past this point.
            if (completedTasks >= totalTasks) {
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
            }
        }
    }

    /**
     * Static and given the fragment, so callers outside this class can start study for the word at
     * studyingIndex.
     */
    public static void openStudyPage(WordList f, int studyingIndex) {
        f.activity.playClickSound();
        // The index is stored on the shared unit, where the page navigated to below can read it.
        MainApp.cachedSettings.lastUnit.StudyingIndex = studyingIndex;

        // Mode 1 opens the reading page and mode 2 the writing page. Every other value, including
        // the 0 set in onViewCreated, opens the main study page.
        switch (MainApp.settings.studyMode) {
            default:
                f.activity.navController.navigate(R.id.id_wordmain);
                break;
            case 1:
                f.activity.navController.navigate(R.id.id_wordread);
                break;
            case 2:
                f.activity.navController.navigate(R.id.id_wordwrite);
                break;
        }
    }
}
