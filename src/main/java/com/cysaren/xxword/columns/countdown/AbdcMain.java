/*
 * Runs a word-study page that asks the server for a word list, turns each returned row into a
 * LessonRecord and shows one word at a time with its meaning, phonetic text, image and audio.
 * onViewCreated must first create the book's audio and image folders; only then does it wire the
 * player, views and click listeners and send the funcid 115 request. onServerResponse then builds
 * wordList and calls showWord(0), which fills the views, uses cached files in those folders or
 * downloads into them, and auto-plays audio. The MediaPlayer is released and the countdown
 * cancelled when the view is destroyed.
 */
package com.cysaren.xxword.columns.countdown;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

import app.util.MiscHelper;
import app.callback.CallbackHolder;
import app.model.LessonRecord;
import app.ui.textcompat.TextViewUtils;

public class AbdcMain extends BaseFragment {

    public TextView titleView, wordView, meaningView, phoneticView;
    public ImageView wordAudioIcon, sentenceAudioIcon, wordImage,
            level1Icon, level2Icon, level3Icon;
    public Button readButton, spellButton,
            level1Button, level2Button, level3Button;

    /**
     * Holds LessonRecord items from the latest server response, replaced whole each time; showWord
     * indexes into it.
     */
    public ArrayList wordList;
    public MediaPlayer player;
    public LessonRecord currentWord;

    public String audioDir, imageDir, wordAudioPath, sentenceAudioPath;

    /**
     * Holds the bytes of Letter.data from the files folder, or null when that file is missing,
     * empty or unreadable.
     */
    public byte[] letterData;
    public int wordIndex;
    public int sessionCount;

    public boolean wordAnimate, letterSoundEnabled, wordShown;

    public MultiModeCountDownTimer countdownTimer;
    public CallbackHolder recordWord;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle args) {
        this.pageName = "AbdcMain";
        return layoutInflater.inflate(R.layout.fragment_abdcmain, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only if it is playing, then released and set to null, so a second
        // call skips this block.
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
        if(this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);
        this.activity.setTitleTexts(MainApp.cachedSettings.bookName, "爱背单词");
        this.audioDir = MiscHelper.appendIntAndString(
                new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/audio/");
        File f = new File(this.audioDir);
        // If either folder cannot be created, the method returns early, leaving the player, views
        // and word request unset, so the page stays empty.
        if (!f.exists() && !f.mkdirs()) return;
        this.imageDir = MiscHelper.appendIntAndString(
                new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/img/");
        File f2 = new File(this.imageDir);
        if (!f2.exists() && !f2.mkdirs()) return;
        (this.player = new MediaPlayer()).setOnPreparedListener(new SwitchPreparedListener(1, this));
        this.player.setOnCompletionListener(new CompletionHandler(2, this));
        this.titleView = rootView.findViewById(R.id.tvTitle);
        this.wordView = rootView.findViewById(R.id.tvWorden);
        this.meaningView = rootView.findViewById(R.id.tvWordcn);
        this.phoneticView = rootView.findViewById(R.id.tvPhonetic);
        this.wordAudioIcon = rootView.findViewById(R.id.ivAudio0);
        this.sentenceAudioIcon = rootView.findViewById(R.id.ivAudio1);
        this.wordImage = rootView.findViewById(R.id.ivWord);
        this.readButton = rootView.findViewById(R.id.btRead);
        this.spellButton = rootView.findViewById(R.id.btSpell);
        this.level1Button = rootView.findViewById(R.id.btLevel1);
        this.level2Button = rootView.findViewById(R.id.btLevel2);
        this.level3Button = rootView.findViewById(R.id.btLevel3);
        this.level1Icon = rootView.findViewById(R.id.ivLevel1);
        this.level2Icon = rootView.findViewById(R.id.ivLevel2);
        this.level3Icon = rootView.findViewById(R.id.ivLevel3);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.wordImage.getLayoutParams();
        // The image height is 56% of MainApp.counter less 40; with counter 400 it is (int)(0.56 ×
        // 360) = 201.
        p.height = (int) (0.56 * (MainApp.counter - 40));
        this.wordImage.setLayoutParams(p);
        byte[] data = null;
        if((f = new File(MiscHelper.appendTwo(new StringBuilder(), MainApp.filesPath, "/Letter.data"))).exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                // The file is read only when it is non-empty; letterData stays null if the file is
                // absent, zero bytes long, the read returns nothing, or an IOException is caught.
                if(fis.getChannel().size() != 0) {
                    byte[] temp = new byte[fis.available()];
                    int length = fis.read(temp);
                    if(length > 0) data = temp;
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        this.letterData = data;
        NetworkTask task = new NetworkTask(this.activity);
        // funcid 115 is the code onServerResponse checks, so only that reply fills the word list.
        HashMap map = MiscHelper.mapOfPairs("funcid", String.valueOf(115), "units", TextViewUtils.placeholderValue);
        map.put("levels", TextViewUtils.suffixText);
        task.buildRequest(map);
        task.taskType = 1;
        task.url = "https://app.wordapp.example/v3/abdc/abdcwords";
        task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
        // One mode-2 listener serves the read, spell and three level buttons, while the back, menu
        // and image views each get their own mode.
        AbdcClickListener cl = new AbdcClickListener(this, 2);
        this.readButton.setOnClickListener(cl);
        this.spellButton.setOnClickListener(cl);
        // The tags 1, 3 and 5 match the wordCount values that showWord checks to show one of the
        // three level icons.
        this.level1Button.setTag(1);
        this.level1Button.setOnClickListener(cl);
        this.level2Button.setTag(3);
        this.level2Button.setOnClickListener(cl);
        this.level3Button.setTag(5);
        this.level3Button.setOnClickListener(cl);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new AbdcClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new AbdcClickListener(this, 4));
        this.wordImage.setOnClickListener(new AbdcClickListener(this, 1));
    }

    /**
     * Displays wordList[index], so it needs a loaded list and an index in range. It cancels any
     * running countdown first and re-reads the letter-sound and word-animation settings on every
     * call.
     */
    public final void showWord(int index) {
        if(this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        this.wordIndex = index;
        LessonRecord rec = (LessonRecord) this.wordList.get(index);
        this.currentWord = rec;
        this.wordShown = true;
        SharedPreferences sp = this.activity.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        this.letterSoundEnabled = sp.getBoolean("AbdcLetterSound", true);
        this.wordAnimate = sp.getBoolean("AbdcWordAnimate", true);
        // The title shows a 1-based position: index 0 of 20 words gives "爱背单词（第1/20个）".
        this.titleView.setText(String.format(Locale.CHINESE, "爱背单词（第%d/%d个）", index + 1, this.wordList.size()));
        this.wordView.setText(rec.author);
        // The meaning text uses | as a line separator, which is turned into <br> for
        // Html.fromHtml.
        this.meaningView.setText(Html.fromHtml(rec.bookName.replace("|", "<br>")));
        this.phoneticView.setText(rec.title);
        View.OnClickListener cl = new AbdcClickListener(this, 3);
        File f;
        // use the cached audio file if present, otherwise play from the URL and download it
        if (!TextUtils.isEmpty(rec.label) && isInsideDir(this.audioDir, this.audioDir + rec.label)) {
            this.wordAudioIcon.setImageLevel(1);
            this.wordAudioIcon.setOnClickListener(cl);
            this.wordAudioIcon.setEnabled(true);
            this.wordAudioPath = this.audioDir + rec.label;
            // The icon's tag holds what to play: the local path when the cached file is non-empty,
            // otherwise the remote URL while AsyncWorker downloads it to the same path and reports
            // to callback 0.
            if ((f = new File(this.wordAudioPath)).exists() && f.isFile() && f.length() > 0) {
                this.wordAudioIcon.setTag(this.wordAudioPath);
            } else {
                this.wordAudioIcon.setTag(rec.lessonName);
                new AsyncWorker(0, new AbdcMainCallback(this, 0)).
                        executeOnExecutor(NetworkTask.cachedExecutor, new String[]{rec.lessonName, this.wordAudioPath});
            }
        } else {
            this.wordAudioIcon.setImageLevel(0);
            this.wordAudioIcon.setEnabled(false);
        }

        // The sentence audio follows the same steps, using path and audioUrl and reporting to
        // callback 1.
        if (!TextUtils.isEmpty(rec.path) && isInsideDir(this.audioDir, this.audioDir + rec.path)) {
            this.sentenceAudioIcon.setImageLevel(1);
            this.sentenceAudioIcon.setOnClickListener(cl);
            this.sentenceAudioIcon.setEnabled(true);
            this.sentenceAudioPath = this.audioDir + rec.path;
            if ((f = new File(this.sentenceAudioPath)).exists() && f.isFile() && f.length() > 0) {
                this.sentenceAudioIcon.setTag(this.sentenceAudioPath);
            } else {
                this.sentenceAudioIcon.setTag(rec.audioUrl);
                new AsyncWorker(0, new AbdcMainCallback(this, 1)).
                        executeOnExecutor(NetworkTask.cachedExecutor, new String[]{rec.audioUrl, this.sentenceAudioPath});
            }
        } else {
            this.sentenceAudioIcon.setImageLevel(0);
            this.sentenceAudioIcon.setEnabled(false);
        }
        String ip = this.imageDir + rec.summary;
        // An empty summary makes ip the image folder itself, which isInsideDir rejects, so the
        // image is cleared; a missing file is fetched by FileDownloadTask into ip, reporting to
        // callback 2.
        if (!isInsideDir(this.imageDir, ip)) {
            this.wordImage.setImageBitmap(null);
        } else if ((f = new File(ip)).exists() && f.length() > 0) {
            this.wordImage.setImageBitmap(BitmapFactory.decodeFile(ip));
        } else {
            new FileDownloadTask(new AbdcMainCallback(this, 2)).
                    executeOnExecutor(NetworkTask.cachedExecutor, new String[]{rec.imageUrl, ip});
        }
        // Each level icon is visible only when wordCount equals its value, so at most one shows,
        // and none shows for any other count.
        if(rec.wordCount == 1) {
            this.level1Icon.setVisibility(View.VISIBLE);
        }
        else {
            this.level1Icon.setVisibility(View.INVISIBLE);
        }
        if(rec.wordCount == 3) {
            this.level2Icon.setVisibility(View.VISIBLE);
        }
        else {
            this.level2Icon.setVisibility(View.INVISIBLE);
        }
        if(rec.wordCount == 5) {
            this.level3Icon.setVisibility(View.VISIBLE);
        }
        else {
            this.level3Icon.setVisibility(View.INVISIBLE);
        }
        SharedPreferences.Editor editor = MiscHelper.getPrefsEditor(this.activity, "SZWSFiles", Context.MODE_PRIVATE);
        // The word just shown is saved under ItemStudied0 as "您背诵了单词 " followed by the word.
        editor.putString("ItemStudied0", "您背诵了单词 " + rec.author).
                apply();
        // Autoplay prefers the word audio and plays the sentence audio only when the word audio
        // icon is disabled.
        if (this.wordAudioIcon.isEnabled()) {
            cl.onClick(this.wordAudioIcon);
            return;
        }
        if (this.sentenceAudioIcon.isEnabled()) {
            cl.onClick(this.sentenceAudioIcon);
        }
    }

    @Override
    public final void onServerResponse(int responseCode, String message, JSONArray data, String extra) {
        // Any other response code, or a null data array, leaves the current list and screen
        // unchanged.
        if (responseCode == 115 && data != null) {
            this.wordList = new ArrayList<>();
            for (int i = 0; i < data.length(); ++i) {
                JSONArray row = data.optJSONArray(i);
                {
                    // Columns are read by position: 2 is the word stored in author, 3 the meaning
                    // in bookName, 4 the phonetic in title, 5 to 8 the word and sentence audio
                    // file names and URLs, 9 and 10 the image name and URL, and 11 the level.
                    int version = row.optInt(0, 0);
                    int i2 = row.optInt(1);
                    String author = row.optString(2, "");
                    String bookName = row.optString(3, "");
                    String title = row.optString(4, "");
                    String label = row.optString(5, "");
                    String lessonName = row.optString(6, "");
                    String path = row.optString(7, "");
                    String audioUrl = row.optString(8, "");
                    String summary = row.optString(9, "");
                    String imageUrl = row.optString(10, "");
                    int wordCount = row.optInt(11, 0);
                    LessonRecord record = new LessonRecord();
                    {
                        record.version = version;
                        record.lessonIndex = i2;
                        record.author = author;
                        record.bookName = bookName;
                        record.title = title;
                        record.label = label;
                        record.lessonName = lessonName;
                        record.path = path;
                        record.audioUrl = audioUrl;
                        record.summary = summary;
                        record.imageUrl = imageUrl;
                        record.wordCount = wordCount;
                    }
                    this.wordList.add(record);
                }
            }
            // An empty list shows nothing, since showWord would fail on index 0.
            if (this.wordList.size() > 0) {
                this.showWord(0);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and requires the target to
     * start with the folder plus a separator. For example, "/x/audio/../img/a.mp3" becomes
     * "/x/img/a.mp3" and fails, and "/x/audio2/a" fails against "/x/audio". Any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing when the AbdcWordAnimate setting was off at the last showWord. Otherwise it
     * turns the image one full turn about its Y axis over two seconds, with a large camera
     * distance to limit perspective distortion during the flip.
     */
    public static void spinWordImage(AbdcMain fragment) {
        if(!fragment.wordAnimate) return;
        fragment.wordImage.setCameraDistance(60000.0F);
        ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.wordImage, "rotationY", 0F, 360F);
        animator.setDuration(2000L);
        animator.start();
    }
}
