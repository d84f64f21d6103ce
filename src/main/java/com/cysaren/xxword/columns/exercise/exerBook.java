/*
 * Shows how the last unit's saved exercises break down by question type, either by counting a list
 * already held in MainApp.cachedSettings.lastUnit or by fetching a fresh one from the server.
 * onViewCreated picks the path. If settings are unlocked and a list exists, it tallies the list at
 * once. Otherwise it clears the lock, disables both buttons, shows a progress popup and sends a
 * request tagged 133. onServerResponse turns each returned row into a ReadProgress appended to
 * unitInfo.m_exerlist, fills the same type buckets, and calls downloadMedia once per image or
 * audio file not yet listed or queued. totalCount and finishedCount track those downloads, and
 * finishLoading closes the popup and enables the buttons.
 */
package com.cysaren.xxword.columns.exercise;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import app.dispatch.SwitchDelegate;
import app.model.ReadProgress;
import app.focus.AppHelper;
import app.util.MiscHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Fragment whose counts, buttons and download bookkeeping are all instance fields shared between
 * onViewCreated, onServerResponse and finishLoading.
 */
public class exerBook extends BaseFragment {

    /**
     * Per-type count labels. Each is only ever set VISIBLE here, and only when its bucket is above
     * zero, so a type with no exercises keeps whatever visibility the layout gives it.
     */
    public TextView totalCountView;
    public TextView choiceCountView;
    public TextView pictureChoiceCountView;
    public TextView sortCountView;
    public TextView listeningChoiceCountView;
    public TextView matchCountView;
    public TextView pictureMatchCountView;
    public TextView fillBlankCountView;
    public TextView speechEvalCountView;
    public TextView hintFillCountView;
    public TextView wordFillCountView;
    public TextView readingCountView;
    public TextView clozeCountView;
    public Button startButton;
    public Button checkButton;
    public ProgressBar loadingProgress;
    /**
     * totalCount is raised once per downloadMedia call and becomes the progress bar maximum.
     * finishedCount is compared against it before loading is closed. loadingDone turns true only
     * inside finishLoading.
     */
    public int totalCount;
    public int finishedCount;
    public boolean loadingDone;
    /**
     * Read once when the fragment is constructed. Later changes to lastUnit are not seen, while
     * its m_exerlist is read and replaced through this reference.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pageName = "ExerBook";
        return inflater.inflate(R.layout.fragment_exerbook, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing the popup here keeps it from staying over the activity window after the view
        // is gone while a fetch is still running.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    /**
     * File names already present in, or queued for, the image and audio folders. They are checked
     * and extended in onServerResponse so that each name is downloaded at most once.
     */
    public ArrayList<String> queuedImageNames;
    public ArrayList<String> queuedAudioNames;
    public String imageBasePath;
    public String audioBasePath;
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "错题本");
        startButton = rootView.findViewById(R.id.btStart);
        checkButton = rootView.findViewById(R.id.btCheck);
        TextView title = rootView.findViewById(R.id.tvTitle);
        title.setText("错题本");
        totalCountView = rootView.findViewById(R.id.tvExerCount);
        choiceCountView = rootView.findViewById(R.id.tvType1Count);
        pictureChoiceCountView = rootView.findViewById(R.id.tvType2Count);
        sortCountView = rootView.findViewById(R.id.tvType3Count);
        listeningChoiceCountView = rootView.findViewById(R.id.tvType4Count);
        matchCountView = rootView.findViewById(R.id.tvType5Count);
        pictureMatchCountView = rootView.findViewById(R.id.tvType6Count);
        fillBlankCountView = rootView.findViewById(R.id.tvType7Count);
        speechEvalCountView = rootView.findViewById(R.id.tvType8Count);
        hintFillCountView = rootView.findViewById(R.id.tvType9Count);
        wordFillCountView = rootView.findViewById(R.id.tvType14Count);
        readingCountView = rootView.findViewById(R.id.tvType15Count);
        clozeCountView = rootView.findViewById(R.id.tvType16Count);

        // Both folders are built from MainApp.filesPath, "/book", the settings version and a
        // trailing "/img/" or "/audio/". The trailing slash matters because file names are
        // appended directly to these paths.
        imageBasePath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.version, "/img/");
        audioBasePath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.version, "/audio/");
        // Seeding the queues with the folder listings makes files that already exist count as
        // queued, so they are never fetched again.
        queuedImageNames = AppHelper.listFileNames(imageBasePath);
        queuedAudioNames = AppHelper.listFileNames(audioBasePath);

        // The cached list is used only when settings are not locked and the list exists. A locked
        // state or a null list both lead to a server fetch.
        if (!MainApp.cachedSettings.locked && unitInfo.m_exerlist != null) {
            int listSize = unitInfo.m_exerlist.size();
            // An existing but empty list shows the no-records text and skips finishLoading, so the
            // buttons keep their layout state and loadingDone stays false.
            if (listSize > 0) {
                int choiceCount = 0;
                int pictureChoiceCount = 0;
                int orderCount = 0;
                int listeningCount = 0;
                int matchCount = 0;
                int imageMatchCount = 0;
                int fillBlankCount = 0;
                int speechEvalCount = 0;
                int hintFillCount = 0;
                int wordFillCount = 0;
                int readingCount = 0;
                int clozeCount = 0;

                int index;
                // Tallies each exercise into a bucket by its bookId, which is used here as the
                // question type.
                for (index = 0; index < listSize; ++index) {
                    final int type = unitInfo.m_exerlist.get(index).bookId;
                    switch (type) {
                        case 1:
                            choiceCount += 1;
                            break;
                        case 2:
                            pictureChoiceCount += 1;
                            break;
                        case 3:
                            orderCount += 1;
                            break;
                        case 4:
                            listeningCount += 1;
                            break;
                        case 5:
                            matchCount += 1;
                            break;
                        case 6:
                            imageMatchCount += 1;
                            break;
                        case 7:
                            fillBlankCount += 1;
                            break;
                        case 8:
                            speechEvalCount += 1;
                            break;
                        // Types 9, 11 and 13 share one bucket and one label.
                        case 9:
                        case 11:
                        case 13:
                            hintFillCount += 1;
                            break;
                        case 14:
                            wordFillCount += 1;
                            break;
                        case 15:
                            readingCount += 1;
                            break;
                        case 16:
                            clozeCount += 1;
                            break;
                        // Any other type is counted only in the total. For types [1, 1, 9, 13, 20]
                        // the total reads 5, the choice label 2 and the hint-fill label 2, and
                        // type 20 gets no line.
                        default:
                            break;
                    }
                }
                // The total uses listSize rather than the sum of the buckets, so it includes
                // exercises that fall into no bucket.
                totalCountView.setText(String.format(Locale.CHINESE, "您的错题本共%d题。其中：", listSize));
                if (choiceCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    选择题", choiceCount, "题；");
                    choiceCountView.setText(ctStr);
                    choiceCountView.setVisibility(View.VISIBLE);
                }
                if (pictureChoiceCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    选图题", pictureChoiceCount, "题；");
                    pictureChoiceCountView.setText(ctStr);
                    pictureChoiceCountView.setVisibility(View.VISIBLE);
                }
                if (orderCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    排序题", orderCount, "题；");
                    sortCountView.setText(ctStr);
                    sortCountView.setVisibility(View.VISIBLE);
                }
                if (listeningCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    听力选择题", listeningCount, "题；");
                    listeningChoiceCountView.setText(ctStr);
                    listeningChoiceCountView.setVisibility(View.VISIBLE);
                }
                if (matchCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    匹配题", matchCount, "题；");
                    matchCountView.setText(ctStr);
                    matchCountView.setVisibility(View.VISIBLE);
                }
                if (imageMatchCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    图片匹配题", imageMatchCount, "题；");
                    pictureMatchCountView.setText(ctStr);
                    pictureMatchCountView.setVisibility(View.VISIBLE);
                }
                if (fillBlankCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    填空题", fillBlankCount, "题；");
                    fillBlankCountView.setText(ctStr);
                    fillBlankCountView.setVisibility(View.VISIBLE);
                }
                if (speechEvalCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    语音测评题", speechEvalCount, "题；");
                    speechEvalCountView.setText(ctStr);
                    speechEvalCountView.setVisibility(View.VISIBLE);
                }
                if (hintFillCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    提示填空题", hintFillCount, "题；");
                    hintFillCountView.setText(ctStr);
                    hintFillCountView.setVisibility(View.VISIBLE);
                }
                if (wordFillCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    单词填空题", wordFillCount, "题；");
                    wordFillCountView.setText(ctStr);
                    wordFillCountView.setVisibility(View.VISIBLE);
                }
                if (readingCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    阅读理解题", readingCount, "题；");
                    readingCountView.setText(ctStr);
                    readingCountView.setVisibility(View.VISIBLE);
                }
                if (clozeCount > 0) {
                    String ctStr = MiscHelper.joinWithInt("    完形填空题", clozeCount, "题；");
                    clozeCountView.setText(ctStr);
                    clozeCountView.setVisibility(View.VISIBLE);
                }

                // Nothing is downloaded on this path, so loading is finished at once and both
                // buttons are enabled.
                finishLoading();

            } else {
                totalCountView.setText("您的错题本中还没有记录。");
            }
        } else {
            // The lock is cleared before fetching, so the next visit with a non-null list takes
            // the cached path.
            MainApp.cachedSettings.locked = false;
            // Buttons stay disabled until finishLoading runs after the response and its downloads.
            startButton.setEnabled(false);
            checkButton.setEnabled(false);

            // The popup takes no focus or touches. Input is blocked only by disabling the buttons
            // above.
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setTouchable(false);

            View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            loadingProgress = contentView.findViewById(R.id.pbLoading);
            // Starts at zero. The maximum is set only after the response is parsed and the number
            // of downloads is known.
            loadingProgress.setProgress(0);

            loadingPopup.setContentView(contentView);
            // Centred on the activity's decor view, so it floats over the whole window.
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            // Replaces any cached list with an empty one. onServerResponse appends to it, and each
            // entry's unitId is its position in this list.
            unitInfo.m_exerlist = new ArrayList<>();
            loadingDone = false;
            NetworkTask task = new NetworkTask(activity);
            HashMap params = new HashMap<>();
            // The function id 133 sent here matches the taskId that onServerResponse handles.
            params.put("funcid", String.valueOf(133));
            task.buildRequest(params);
            task.taskType = 1;
            task.url = "https://app.wordbook.example/v3/exerdata/getexerbook";
            // The request carries no extra arguments. Its parameters were already set by
            // buildRequest and the url field.
            task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
        }

        // Listeners are attached on both paths, each tagged 0 for back, 1 for start and 2 for
        // check.
        View backButton = rootView.findViewById(R.id.ivBack);
        backButton.setOnClickListener(new ExerBookClickListener(this, 0));
        startButton.setOnClickListener(new ExerBookClickListener(this, 1));
        checkButton.setOnClickListener(new ExerBookClickListener(this, 2));
    }

    /**
     * Marks loading done, removes the popup if one is showing and enables both buttons. It is safe
     * to call when no popup was created.
     */
    public final void finishLoading() {
        loadingDone = true;
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        startButton.setEnabled(true);
        checkButton.setEnabled(true);
    }

    /**
     * Returns true only when baseDir plus name resolves, after canonicalisation, to a path
     * strictly below baseDir. With base "/f/book3/img/", "a.png" passes while "../a.png" resolves
     * to "/f/book3/a.png" and fails. An empty name resolves to the base itself and fails, and any
     * IOException also returns false.
     */
    private static boolean isInside(String baseDir, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Counts one more pending download, then runs an AsyncWorker on the shared executor with the
     * source URL and destination path. Its delegate is built with tag 21 and this fragment.
     */
    public final void downloadMedia(String source, String dest) {
        ++totalCount;
        AsyncWorker worker = new AsyncWorker(0, new SwitchDelegate(21, this));
        worker.executeOnExecutor(NetworkTask.cachedExecutor, source, dest);
    }

    @Override
    public final void onServerResponse(final int taskId, final String readingCode, final JSONArray message, final String errorMessage) {
        if (taskId == 133) {
            totalCount = 0;
            finishedCount = 0;
            loadingProgress.setProgress(0);

            int choiceCount = 0;
            int pictureChoiceCount = 0;
            int orderCount = 0;
            int listeningCount = 0;
            int matchCount = 0;
            int imageMatchCount = 0;
            int fillBlankCount = 0;
            int speechEvalCount = 0;
            int hintFillCount = 0;
            int wordFillCount = 0;
            int readingCount = 0;
            int clozeCount = 0;

            int index = 0;
            int exerCount = 0;
            final String infoSep = "\r\n";
            // A null message yields no rows: exerCount stays 0, so the no-records text appears,
            // and totalCount stays 0, so loading finishes at the end.
            if (message != null) {
                int length = message.length();

                while (index < length) {
                    final JSONArray params = message.optJSONArray(index);

                    // Missing columns fall back to defaults: 0 for the page and type, empty
                    // strings for text, -1 for position, 0 for speechResult and "-1" for mode.
                    final int pageIndex = params.optInt(0, 0);
                    final int readingType = params.optInt(1, 0);
                    // only types up to 9 and 11, 13, 14, 15, 16 are kept
                    if (readingType > 9 && readingType != 11 && readingType != 13 && readingType != 14
                            && readingType != 15 && readingType != 16) {
                        // Skipped rows advance index but not exerCount, so numbering of kept
                        // exercises stays gap-free.
                        ++index;
                        continue;
                    }
                    // Rows are laid out as in exerStart: element 5 is the answer, element 6 the local
                    // file name (kept in phonetic) and element 7 its download URL.
                    final String beColumnId = params.optString(2, "");
                    final String beTitle = params.optString(3, "");
                    final String beImageUrls = params.optString(4, "");
                    final String beMeaning = params.optString(6, "");
                    final String beHiddenText = params.optString(7, "");
                    final String beSoundPos = params.optString(5, "");
                    final String beExample = params.optString(8, "");
                    final String beAudioPos = params.optString(9, "");
                    final String beSpeech = params.optString(10, "");
                    // Columns 11 to 13 hold the position, the speech result and the mode string.
                    // The first two are stored in lastIndex and position below.
                    final int position = params.optInt(11, -1);
                    final int speechResult = params.optInt(12, 0);
                    final String mode = params.optString(13, "-1");
                    ++index;
                    ++exerCount;

                    // Column 5 is stored in meaning and column 6 in phonetic, which the media code
                    // below later uses as the local file name.
                    ReadProgress book = new ReadProgress();
                    book.pageIndex = pageIndex;
                    book.bookId = readingType;
                    book.unitName = beColumnId;
                    book.title = beTitle;
                    book.meaning = beSoundPos;
                    book.phonetic = beMeaning;
                    // The label numbers kept rows in order. For example, the third kept row is
                    // labelled with 3 even if earlier rows were skipped.
                    book.example = MiscHelper.joinWithInt("第", exerCount, "题");
                    book.exampleTranslation = beExample;
                    book.pronunciation = beAudioPos;
                    book.partOfSpeech = mode.isEmpty() ? mode : params.optString(10, "");
                    book.lastIndex = position;
                    book.position = speechResult;
                    // Stores column 13 as returned, with "-1" when it is missing.
                    book.timestamp = params.optString(13, "-1");

                    // Same bucket mapping as the cached path. A kept type of 0 or below, for
                    // instance from a missing column, passes the filter above but lands in default
                    // and counts only toward exerCount.
                    switch (readingType) {
                        case 1:
                            ++choiceCount;
                            break;
                        case 2:
                            ++pictureChoiceCount;
                            break;
                        case 3:
                            ++orderCount;
                            break;
                        case 4:
                            ++listeningCount;
                            break;
                        case 5:
                            ++matchCount;
                            break;
                        case 6:
                            ++imageMatchCount;
                            break;
                        case 7:
                            ++fillBlankCount;
                            break;
                        case 8:
                            ++speechEvalCount;
                            break;
                        case 9:
                        case 11:
                        case 13:
                            ++hintFillCount;
                            break;
                        case 14:
                            ++wordFillCount;
                            break;
                        case 15:
                            ++readingCount;
                            break;
                        case 16:
                            ++clozeCount;
                            break;
                        default:
                            break;
                    }
                    // The index is taken before the add, so unitId equals the entry's position in
                    // m_exerlist.
                    book.unitId = unitInfo.m_exerlist.size();
                    unitInfo.m_exerlist.add(book);
                    // Media depends on the type. Types 1 and 15 fetch one image, type 2 fetches
                    // images and one audio file, type 6 fetches images, and types 3, 4, 7, 8 and
                    // 11 fetch one audio file. The other kept types fetch nothing.
                    if (readingType == 1 || readingType == 15) {
                        // A URL of two characters or fewer is treated as absent. The name must not
                        // already be queued and must resolve inside the image folder.
                        if (beHiddenText.length() > 2 && !queuedImageNames.contains(beMeaning)
                                && isInside(imageBasePath, beMeaning)) {
                            downloadMedia(beHiddenText, imageBasePath + beMeaning);
                            // Adding the name right after queuing makes later rows that name the
                            // same file skip it.
                            queuedImageNames.add(beMeaning);
                        }
                    } else if (readingType == 2) {
                        // Columns 3 and 4 must both hold non-blank text before the name and URL
                        // lists are split.
                        if (beTitle.trim().length() > 0 && beImageUrls.trim().length() > 0) {
                            // Names and URLs are paired by position after splitting on CRLF. For
                            // "a.png\r\nb.png" and "u1\r\nu2", u1 is saved as a.png and u2 as
                            // b.png.
                            String[] names = beTitle.split(infoSep);
                            String[] urls = beImageUrls.split(infoSep);
                            for (int i = 0; i < urls.length; ++i) {
                                if (urls[i].length() > 2) {
                                    if (!queuedImageNames.contains(names[i]) && isInside(imageBasePath, names[i])) {
                                        downloadMedia(urls[i], imageBasePath + names[i]);
                                        queuedImageNames.add(names[i]);
                                    }
                                }
                            }
                        }
                        // Type 2 also fetches one audio file, named by column 6 and placed in the
                        // audio folder under the same checks.
                        if (beHiddenText.length() > 2 && !queuedAudioNames.contains(beMeaning)
                                && isInside(audioBasePath, beMeaning)) {
                            downloadMedia(beHiddenText, audioBasePath + beMeaning);
                            queuedAudioNames.add(beMeaning);
                        }
                    } else if (readingType == 6) {
                        // Same paired name and URL handling as type 2, but with no audio file.
                        if (beTitle != null && beTitle.trim().length() > 0 &&
                                beImageUrls != null && beImageUrls.trim().length() > 0) {
                            String[] names = beTitle.split(infoSep);
                            String[] urls = beImageUrls.split(infoSep);
                            for (int i = 0; i < urls.length; ++i) {
                                if (urls[i].length() > 2) {
                                    if (!queuedImageNames.contains(names[i]) && isInside(imageBasePath, names[i])) {
                                        downloadMedia(urls[i], imageBasePath + names[i]);
                                        queuedImageNames.add(names[i]);
                                    }
                                }
                            }
                        }
                    } else if (readingType == 3 || readingType == 4 ||
                            readingType == 7 || readingType == 8 ||
                            readingType == 11) {
                        // Audio-only types store the file named by column 6 in the audio folder.
                        if (beHiddenText.length() > 2 && !queuedAudioNames.contains(beMeaning)
                                && isInside(audioBasePath, beMeaning)) {
                            downloadMedia(beHiddenText, audioBasePath + beMeaning);
                            queuedAudioNames.add(beMeaning);
                        }
                    }
                }
            }

            // Set only after every download has been started, so the bar's maximum is the number
            // of downloads this response queued.
            loadingProgress.setMax(totalCount);
            // The total here counts kept rows only, unlike the cached path, which counts every
            // list entry.
            if (exerCount > 0) {
                totalCountView.setText(String.format(Locale.CHINESE,"您的错题本共%d题。其中：", exerCount));
            } else {
                totalCountView.setText("您的错题本中还没有记录。");
            }
            if (choiceCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    选择题", choiceCount, "题；");
                choiceCountView.setText(ctStr);
                choiceCountView.setVisibility(View.VISIBLE);
            }
            if (pictureChoiceCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    选图题", pictureChoiceCount, "题；");
                pictureChoiceCountView.setText(ctStr);
                pictureChoiceCountView.setVisibility(View.VISIBLE);
            }
            if (orderCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    排序题", orderCount, "题；");
                sortCountView.setText(ctStr);
                sortCountView.setVisibility(View.VISIBLE);
            }
            if (listeningCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    听力选择题", listeningCount, "题；");
                listeningChoiceCountView.setText(ctStr);
                listeningChoiceCountView.setVisibility(View.VISIBLE);
            }
            if (matchCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    匹配题", matchCount, "题；");
                matchCountView.setText(ctStr);
                matchCountView.setVisibility(View.VISIBLE);
            }
            if (imageMatchCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    图片匹配题", imageMatchCount, "题；");
                pictureMatchCountView.setText(ctStr);
                pictureMatchCountView.setVisibility(View.VISIBLE);
            }
            if (fillBlankCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    填空题", fillBlankCount, "题；");
                fillBlankCountView.setText(ctStr);
                fillBlankCountView.setVisibility(View.VISIBLE);
            }
            if (speechEvalCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    语音测评题", speechEvalCount, "题；");
                speechEvalCountView.setText(ctStr);
                speechEvalCountView.setVisibility(View.VISIBLE);
            }
            if (hintFillCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    提示填空题", hintFillCount, "题；");
                hintFillCountView.setText(ctStr);
                hintFillCountView.setVisibility(View.VISIBLE);
            }
            if (wordFillCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    单词填空题", wordFillCount, "题；");
                wordFillCountView.setText(ctStr);
                wordFillCountView.setVisibility(View.VISIBLE);
            }
            if (readingCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    阅读理解题", readingCount, "题；");
                readingCountView.setText(ctStr);
                readingCountView.setVisibility(View.VISIBLE);
            }
            if (clozeCount > 0) {
                String ctStr = MiscHelper.joinWithInt("    完形填空题", clozeCount, "题；");
                clozeCountView.setText(ctStr);
                clozeCountView.setVisibility(View.VISIBLE);
            }

            // Loading closes here only when finishedCount has reached totalCount. When no download
            // was queued both are 0, so the popup closes and the buttons are enabled straight
            // away.
            if (finishedCount >= totalCount)
                finishLoading();
        }
    }
}
