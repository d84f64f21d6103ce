/*
 * Routes list-row taps from many screens through one AdapterView.OnItemClickListener, with the
 * branch chosen by the integer kind fixed at construction and the stored target cast to the screen
 * type that branch expects. Most branches read the tapped row and check a permission field
 * (userType, id, UserType or exerciseId). When that field is zero or below they show the
 * DialogClickListener dialog; otherwise they play a click sound, put the selection into static
 * state on MainApp.cachedSettings or TextViewUtils, and navigate so the next screen can read it.
 * Other branches start the video player, pick a purchase record, play translated audio or open an
 * image viewer.
 */
package com.cysaren.xxword.columns.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.danci.WordBook;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.games.gameUnit;
import com.cysaren.xxword.columns.letter.LetterInduction;
import com.cysaren.xxword.columns.letter.LetterUnit;
import com.cysaren.xxword.columns.letter.LetterWords;
import com.cysaren.xxword.columns.rhyme.rhymeHome;
import com.cysaren.xxword.columns.rhyme.rhymeList;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.columns.word.WordList;
import com.cysaren.xxword.columns.word.WordUnit;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.xxword.columns.wordvideo.WordvideoList;
import com.cysaren.xxword.columns.wordvideo.WordvideoUnit;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.ZoomImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import app.login.PayBookSelectDialog;
import app.login.PayRecord;
import app.model.ExerciseRecord;
import app.model.ItemRecord;
import app.model.NoteRecord;
import app.model.ReaderCache;
import app.ui.textcompat.TextViewUtils;
import translate.ui.AnimationStopListener;
import translate.ui.ImagePagerAdapter;
import translate.ui.ImageScaleDialog;
import translate.ui.TranslateRecord;
import translate.ui.ChatViewHolder;
import app.util.MiscHelper;

/**
 * Both fields are final, so each instance handles one kind against one target for its whole life.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    // Selects which screen's click handling applies to the target.
    public final int kind;

    /**
     * Must be the type that kind's branch casts to, for example a WordUnit for kind 2; a mismatch
     * throws ClassCastException on the first tap, not at construction.
     */
    public final Object target;

    /**
     * Neither argument is checked here; any kind outside 0 to 13 falls to the default branch,
     * which needs a WordBook target.
     */
    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Every case ends in return, and default is last, so no branch runs into another.
        switch (this.kind) {

        case 0:
            videoUnit vu = (videoUnit)this.target;
            BookInfo.UnitInfo lastInfo = (BookInfo.UnitInfo)adapterView.getItemAtPosition(pos);
            // A null row (no item at that position) is ignored: no sound, no state change, no
            // navigation.
            if (lastInfo != null) {
                // A userType of zero or below marks a locked unit, so the dialog is shown instead
                // of opening it.
                if (lastInfo.userType <= 0) {
                    new DialogClickListener(vu.activity).showDialog();
                } else {
                    vu.activity.playClickSound();
                    ReaderCache mdata = MainApp.cachedSettings;
                    // The player and list screens read the chosen unit from this shared cache, so
                    // it must be set before navigate runs.
                    mdata.lastUnit = lastInfo;
                    // More than one video opens the list. Exactly one video opens the player,
                    // which fetches that video first (a negative StudyingIndex) into a fresh
                    // list. With zero videos nothing navigates, but lastUnit has already been
                    // updated.
                    if (lastInfo.videocount > 1) {
                        vu.activity.navController.navigate(R.id.id_videolist);
                    } else {
                        if (lastInfo.videocount == 1) {
                            lastInfo.m_videolist = new ArrayList<>();
                            lastInfo.StudyingIndex = -1;
                            vu.activity.navController.navigate(R.id.id_videomain);
                        }
                    }
                }
            }
            return;

        case 1:
            WordList wordList = (WordList)this.target;
            // A non-null loadingPopup means loading is still in progress; taps are dropped until
            // it is cleared.
            if (wordList.loadingPopup == null) {
                WordList.openStudyPage(wordList,pos);
            }
            return;

        case 2:
            WordUnit wu = (WordUnit)this.target;
            BookInfo.UnitInfo lastInfo2 = (BookInfo.UnitInfo)adapterView.getItemAtPosition(pos);
            if (lastInfo2 != null) {
                if (lastInfo2.userType <= 0) {
                    new DialogClickListener(wu.activity).showDialog();
                } else {
                    wu.activity.playClickSound();
                    ReaderCache mdata = MainApp.cachedSettings;
                    mdata.lastUnit = lastInfo2;
                    // Unlike kind 0, the word and word-video unit screens also record the tapped
                    // position as lastIndex.
                    mdata.lastIndex = pos;
                    wu.activity.navController.navigate(R.id.id_wordlist);
                }
            }
            return;

        case 3:
            WordvideoList wordvideoList = (WordvideoList)this.target;
            wordvideoList.activity.playClickSound();
            // Writes into the unit stored by the unit screen, so lastUnit must already be non-null
            // or this throws NullPointerException.
            MainApp.cachedSettings.lastUnit.StudyingIndex = pos;
            // Indexes the screen's own words list by pos rather than asking the adapter, so list
            // rows and words entries must line up one to one.
            NoteRecord videoItem = (NoteRecord) wordvideoList.words.get(pos);

            // Prefer the cached file; otherwise stream through the proxy.
            String url = MainApp.videoCacheDir + MainApp.cachedSettings.version + "_" + videoItem.bookName;
            File videoFile = new File(url);
            // A missing file and a zero-length file are both treated as not cached.
            if (!videoFile.exists() || videoFile.length() <= 0) {
                String videoUrl=videoItem.noteId, fileName=videoItem.bookName;
                // If noteId or bookName is empty, url keeps the local cache path even though that
                // file is absent.
                if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(fileName)) {
                    // The file name is added with "&", so noteId already carries a query string.
                    String playUrl = videoUrl + "&filename=" + fileName;
                    url = MainApp.getProxyServer().getProxyUrl(playUrl);
                }
            }
            Intent intent = new Intent(wordvideoList.activity, FilmPlayPortrait.class);
            // createdAt supplies the on-screen title; the same field names the word in the saved
            // history line below.
            intent.putExtra("title", videoItem.createdAt);
            intent.putExtra("url", url);
            wordvideoList.startActivity(intent);

            // Only the most recent word is kept: each tap overwrites ItemStudied0 in the SZWSFiles
            // preferences with "You studied the word …".
            SharedPreferences.Editor editor = MiscHelper.getPrefsEditor(wordvideoList.activity,"SZWSFiles",0);
            editor.putString("ItemStudied0", "您学习了单词“" + videoItem.createdAt + "”");
            editor.apply();
            return;

        case 4:
            WordvideoUnit wvu = (WordvideoUnit)this.target;
            BookInfo.UnitInfo lastInfo4 = (BookInfo.UnitInfo)adapterView.getItemAtPosition(pos);
            if (lastInfo4 != null) {
                if (lastInfo4.userType <= 0) {
                    new DialogClickListener(wvu.activity).showDialog();
                } else {
                    wvu.activity.playClickSound();
                    ReaderCache mdata = MainApp.cachedSettings;
                    mdata.lastUnit = lastInfo4;
                    mdata.lastIndex = pos;
                    wvu.activity.navController.navigate(R.id.id_wordvideolist);
                }
            }
            return;

        case 5:
            ItemRecord selrhyme = (ItemRecord)adapterView.getItemAtPosition(pos);
            rhymeHome rh = (rhymeHome)this.target;
            if (selrhyme != null) {
                // An id of zero or below marks a locked rhyme group.
                if (selrhyme.id <= 0) {
                    new DialogClickListener(rh.activity).showDialog();
                } else {
                    rh.activity.playClickSound();
                    // The rhyme list screen takes the group's index and word from these static
                    // fields after navigation.
                    TextViewUtils.retryCount = selrhyme.index;
                    TextViewUtils.prefixText = selrhyme.word;
                    rh.activity.navController.navigate(R.id.id_rhymelist);
                }
            }
            return;

        case 6:
            HashMap<String,Object> map = (HashMap)adapterView.getItemAtPosition(pos);
            rhymeList rlst = (rhymeList)this.target;
            if (map != null) {
                // Defaults to 0 so a failed parse leaves the entry locked.
                int authType=0;
                try {
                    // A missing key becomes the string "null" through String.valueOf, which throws
                    // NumberFormatException; that case and any non-numeric value leave authType at
                    // 0 and show the dialog.
                    authType= Integer.parseInt(String.valueOf(map.get("UserType")));
                }
                catch (NumberFormatException e) {
                }
                if (authType <= 0) {
                    new DialogClickListener(rlst.activity).showDialog();
                } else {
                    rlst.activity.playClickSound();
                    TextViewUtils.selectedIndex = pos;
                    TextViewUtils.sourceLabel = (String) map.get("VideoName");
                    // Stores the same list object as rlst.items, together with the tapped index,
                    // so the next screen can step through neighbouring entries.
                    TextViewUtils.pendingEntries = rlst.items;
                    rlst.activity.navController.navigate(R.id.id_rhymemain);
                }
            }
            return;

        case 7:
            rhymeMain.playItemAt((rhymeMain)this.target, pos);
            return;

        case 8:
            // Row 0 is not a record, so positions shift down by one: a tap on row 3 selects
            // items[2], and a tap on row 0 becomes -1 and fails the bounds check.
            --pos;
            PayBookSelectDialog psd = (PayBookSelectDialog)this.target;
            if (pos < psd.items.size() && pos >= 0) {
                psd.adapter.selectedPosition = pos;
                PayRecord pay = (PayRecord) psd.items.get(pos);
                MainActivity homeActivity = psd.activity;

                // A record can be chosen if its status is below 2, or if its recordTitle equals
                // this device's UUID; any other record only shows the too-many-devices toast.
                if (pay.status < 2 || MainApp.getDeviceUuid().equals(pay.recordTitle)) {

                    String notexpire = pay.recordNote;
                    boolean isexpire = false;
                    // recordNote is read as yyyy-MM-dd in the default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        Date expiredate = dateFormat.parse(notexpire);
                        // Today is formatted and then parsed back to drop the time of day, so a
                        // record that expires today still counts as valid; only a date strictly
                        // before today is expired.
                        Date nowdate = dateFormat.parse(dateFormat.format(new Date()));
                        if (expiredate.before(nowdate)) {
                            isexpire = true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // An expired record still gets selected; the toast only warns that it may need
                    // to be bought again.
                    if (isexpire) {
                        Toast.makeText(homeActivity, "记录已超过有效期，您登录后可能需要重新购买。", Toast.LENGTH_LONG).show();
                    }
                    // Clears every flag before setting one, so at most one record is selected at a
                    // time.
                    for (int i = 0; i < psd.items.size(); ++i) {
                        ((PayRecord) psd.items.get(i)).selected = false;
                    }

                    pay.selected = true;
                    psd.selectedItem=pay;
                    psd.adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(homeActivity, "本应用按设备授权，您已经在太多设备上重新登录此账号，请使用您购买本应用的设备登录。", Toast.LENGTH_LONG).show();
                }
            }
            return;

        case 9:
            // Reads the record from the static TextViewUtils.listenerList by pos, not from the
            // adapter, so that list must match the rows on screen.
            TranslateRecord tr = (TranslateRecord) TextViewUtils.listenerList.get(pos);
            TranslateFragment whatever = (TranslateFragment)this.target;
            AnimationDrawable ad = null;
            // Status 1 or 3 plays audio, status 2 opens images, and any other status does nothing.
            if (tr.status == 1 || tr.status == 3) {
                ChatViewHolder holder = (ChatViewHolder) view.getTag();
                // Compound drawables come in the order left, top, right, bottom, so type 0 uses
                // the right-hand drawable (index 2) and other types use the left one (index 0).
                if (tr.type == 0) {
                    ad = (AnimationDrawable) holder.textView.getCompoundDrawables()[2];
                } else {
                    ad = (AnimationDrawable) holder.textView.getCompoundDrawables()[0];
                }
                if (ad != null) {
                    ad.start();
                }
                if (whatever.mediaPlayer != null) {
                    if (whatever.mediaPlayer.isPlaying()) {
                        whatever.mediaPlayer.stop();
                    }
                    // MediaPlayer accepts setDataSource only in its idle state, so the player is
                    // stopped if it is playing and then reset before each new clip.
                    whatever.mediaPlayer.reset();
                    try {
                        // The completion listener gets this row's animation, so the animation is
                        // ended when the clip ends.
                        whatever.mediaPlayer.setOnCompletionListener(new AnimationStopListener(ad, 1));
                        whatever.mediaPlayer.setDataSource(tr.resultText);
                        // prepare is synchronous: start runs only after the source has loaded.
                        whatever.mediaPlayer.prepare();
                        whatever.mediaPlayer.start();
                    }
                    catch (IOException e) {
                        // On a load failure the animation goes back to its first frame and stops,
                        // so the row does not appear to be playing.
                        if (ad != null) {
                            ad.selectDrawable(0);
                            ad.stop();
                        }
                        Log.e("TranslateFragment", "IOException", e);
                    }
                }
            }
            if (tr.status == 2) {
                int tcnt = 0, imgpos = 0;
                LinkedList<Bitmap> images = new LinkedList();
                // Collects the bitmaps of all status-2 records in list order, and imgpos records
                // where the tapped one falls among them. For statuses [2,1,2,2] and pos 2, three
                // images are collected and imgpos is 1.
                for (int i = 0; i < TextViewUtils.listenerList.size(); ++i) {
                    TranslateRecord itr = (TranslateRecord) TextViewUtils.listenerList.get(i);
                    if (itr.status == 2) {
                        if (i == pos) {
                            imgpos = tcnt;
                        }
                        images.add(itr.image);
                        ++tcnt;
                    }
                }
                ImageScaleDialog scaleDialog = new ImageScaleDialog(whatever.activity);
                // Empties any images the dialog already holds, so only the current records are
                // shown.
                if (scaleDialog.images == null) {
                    scaleDialog.images = new LinkedList();
                } else {
                    scaleDialog.images.clear();
                }
                scaleDialog.images.addAll(images);
                scaleDialog.currentIndex = imgpos;
                // The counter is 1-based: in the example above it reads "2/3".
                scaleDialog.countView.setText(String.valueOf(scaleDialog.currentIndex+1)+'/'+images.size());
                scaleDialog.dialog.show();
                // Page views are rebuilt from scratch each time, one inflated ZoomImageView page
                // per bitmap.
                scaleDialog.pageViews = new ArrayList();
                ImagePagerAdapter adapter = new ImagePagerAdapter(scaleDialog.pageViews,scaleDialog.dialog);
                for (Bitmap item : (LinkedList<Bitmap>) scaleDialog.images) {
                    FrameLayout fl = (FrameLayout) View.inflate(scaleDialog.activity, R.layout.item_scale_img, null);
                    ZoomImageView iv = fl.findViewById(R.id.scale_image_view);
                    iv.setImageBitmap(item);
                    scaleDialog.pageViews.add(fl);
                    scaleDialog.viewPager.setAdapter(adapter);
                }
                // Jumps to the tapped image only after every page has been added.
                scaleDialog.viewPager.setCurrentItem(scaleDialog.currentIndex);
            }
            return;

        case 10:
            LetterInduction letterInduction = (LetterInduction)this.target;
            // The letter screen handles its own playback for the tapped position.
            letterInduction.playLetter(pos);
            return;

        case 11:
            ItemRecord selletter = (ItemRecord)adapterView.getItemAtPosition(pos);
            LetterUnit lu = (LetterUnit)this.target;
            if (selletter != null) {
                // An id of zero or below marks a locked letter.
                if (selletter.id <= 0) {
                    new DialogClickListener(lu.activity).showDialog();
                } else {
                    lu.activity.playClickSound();
                    TextViewUtils.currentText = selletter.word;
                    // The letter's index is passed on as a string in a static field, next to the
                    // letter's word.
                    TextViewUtils.zeroFlag = String.valueOf(selletter.index);
                    lu.activity.navController.navigate(R.id.id_letterwords);
                }
            }
            return;

        case 12:
            LetterWords letterWords = (LetterWords)this.target;
            // As in kind 1, taps are ignored while loadingPopup exists.
            if (letterWords.loadingPopup == null) {
                letterWords.activity.playClickSound();
                // The letter detail screen gets the whole word list plus the tapped position, so
                // it can move between words.
                TextViewUtils.queueList = letterWords.wordslist;
                TextViewUtils.baseLineOffset = pos;
                letterWords.activity.navController.navigate(R.id.id_lettermain);
            }
            return;

        case 13:
            gameUnit gu = (gameUnit)this.target;
            // Reads from gu.items by pos rather than from the adapter; a null entry in that list
            // is skipped silently.
            ExerciseRecord selgame = gu.items.get(pos);
            if (selgame != null) {
                if (selgame.exerciseId <= 0) {
                    new DialogClickListener(gu.activity).showDialog();
                } else {
                    gu.activity.playClickSound();
                    // The game screens read the full list, the chosen game's difficulty (as a
                    // string) and its type from these statics; targetSize is reset to -1 before
                    // each start.
                    TextViewUtils.historyList = gu.items;
                    TextViewUtils.defaultCode = String.valueOf(selgame.difficulty);
                    TextViewUtils.invalidSize = selgame.type;
                    TextViewUtils.targetSize = -1;
                    // gameMode 0 opens the link game; any other value opens the cross game.
                    if (MainApp.cachedSettings.gameMode == 0)
                        gu.activity.navController.navigate(R.id.id_gamelink);
                    else
                        gu.activity.navController.navigate(R.id.id_gamecross);
                }
            }
            return;

        default:
            // Only here is the target cast to WordBook, and only when a tap arrives, so a wrong
            // target type fails at that point.
            WordBook wordBook = (WordBook)this.target;
            if (wordBook.loadingPopup == null) {
                WordBook.openWordAt(wordBook,pos);
            }

        }
    }
}
