/*
 * Builds a dialog that shows one textbook word from a JSONArray row: the headword, phonetic text,
 * two pronunciation icons, a video or picture, meaning blocks with example sentences and optional
 * detail sections. Media are looked up in per-book cache folders under MainApp.filesPath. Files
 * already listed there are wired up at once, while missing ones are fetched on
 * NetworkTask.cachedExecutor, with isInFolder checking each name before it becomes a download
 * target. Audio views carry their file path as a tag and share one click listener, and
 * updateAudioState raises an enabled icon to level 1 once its tagged file exists and is non-empty.
 * All content is built in the constructor, which ends by playing the first enabled pronunciation;
 * onClick dismisses the dialog.
 */
package com.cysaren.xxword.columns.textbook;

import app.click.ClickDispatcher;
import app.click.TypeDispatcher;
import app.focus.AppHelper;
import app.util.MiscHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.BitmapImageSetter;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.DrawableHelper;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public final class WordDialog implements View.OnClickListener {
    /**
     * Dialog created with the DialogTools style; its dismiss listener is a
     * ReleaseOnDismissListener holding this instance, and onClick dismisses it.
     */
    public final Dialog dialog;
    /**
     * Root view inflated from dialog_oneword without a parent; every findViewById in the
     * constructor searches this tree.
     */
    public final View layoutView;
    public final Resources resources;
    /**
     * Player created once per dialog, with its prepared and completion listeners both given this
     * instance.
     */
    public MediaPlayer mediaPlayer;
    /**
     * One listener shared by both pronunciation icons and every example line with cached audio.
     * Each view it is attached to first gets its audio file path as tag, and the constructor also
     * calls it directly for auto-play.
     */
    public final ClickDispatcher audioClickListener;
    public int videoHeight;

    /**
     * Reads the row by position: 0 word, 1 meanings, 2 phonetic, 3/4 and 5/6 audio name and URL
     * pairs, 7/8 video, 9/10 picture, 13 to 26 the example and detail strings. Indices 11 and 12
     * are not read, and an index past the end yields the empty fallback.
     */
    public WordDialog(Context context, JSONArray jsonArray) {
        resources = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.DialogTools);
        layoutView = inflater.inflate(R.layout.dialog_oneword, null);
        layoutView.findViewById(R.id.btReturn).setOnClickListener(this);
        dialog.setOnDismissListener(new ReleaseOnDismissListener(6, this));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new SwitchPreparedListener(9, this));
        mediaPlayer.setOnCompletionListener(new CompletionHandler(13, this));
        // The folder path is built from filesPath, "/book", the book id and "/audio/" through
        // MiscHelper.appendIntAndString; later code appends file names straight onto it.
        String audioCacheFolder = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/audio/");
        // Names present in the audio folder when the dialog is built. Names are added as downloads
        // start, so the list also records which files are already being handled.
        ArrayList<String> audioList = AppHelper.listFileNames(audioCacheFolder);
        String imageCacheFolder = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/img/");
        ArrayList<String> imageList = AppHelper.listFileNames(imageCacheFolder);
        String b_word = jsonArray.optString(0, "");
        String chineseMeaning = jsonArray.optString(1, "");
        String b_pron = jsonArray.optString(2, "");
        String ukAudioName = jsonArray.optString(3, ""),
                ukAudioUrl = jsonArray.optString(4, "");
        String usAudioName = jsonArray.optString(5, ""),
                usAudioUrl = jsonArray.optString(6, "");
        String videoName = jsonArray.optString(7, ""),
                videoUrl = jsonArray.optString(8, "");
        String imageName = jsonArray.optString(9, ""),
                picUrl = jsonArray.optString(10, "");
        String antonym = jsonArray.optString(13, ""),
                synonym = jsonArray.optString(14, ""),
                derived = jsonArray.optString(15, ""),
                collocation = jsonArray.optString(16, ""),
                cEgMean = jsonArray.optString(17, ""),
                sentence = jsonArray.optString(18, ""),
                sentenceAudio = jsonArray.optString(19, ""),
                spelling = jsonArray.optString(20, ""),
                otherMeaning = jsonArray.optString(21, ""),
                otherSentence = jsonArray.optString(22, ""),
                otherSentenceAudio = jsonArray.optString(23, ""),
                forms = jsonArray.optString(24, ""),
                note = jsonArray.optString(25, ""),
                differences = jsonArray.optString(26, "");
        TextView b_wordText = layoutView.findViewById(R.id.tvWorden);
        b_wordText.setText(b_word);
        TextView b_pronT = layoutView.findViewById(R.id.tvPhonetic);
        b_pronT.setText(b_pron);
        // Created before any audio view is configured because both header icons and example lines
        // attach it.
        audioClickListener = new ClickDispatcher(7, this);
        // First icon, from indices 3 and 4. A cached file enables it at image level 1 with its
        // path as tag. Otherwise it is disabled at level 0, and a download is started only if the
        // name resolves inside the audio folder.
        ImageView audioPlayView = layoutView.findViewById(R.id.ivAudio1);
        String audioPath = MiscHelper.concatPair(audioCacheFolder, ukAudioName);
        if (audioList.contains(ukAudioName)) {
            audioPlayView.setTag(audioPath);
            audioPlayView.setImageLevel(1);
            audioPlayView.setOnClickListener(audioClickListener);
            audioPlayView.setEnabled(true);
        } else {
            View finalAudioPlayView = audioPlayView;
            if (isInFolder(audioCacheFolder, ukAudioName)) {
                loadAudio(ukAudioUrl, audioCacheFolder + ukAudioName, finalAudioPlayView);
                // Adding the name means a later lookup of the same name in this constructor, such
                // as the second icon or an example line, takes the cached branch instead of
                // starting another download.
                audioList.add(ukAudioName);
            }
            // updateAudioState acts only on enabled views, so this icon must be enabled before
            // that method can change its level.
            audioPlayView.setImageLevel(0);
            audioPlayView.setEnabled(false);
        }
        // Both icons are kept so the end of the constructor can auto-play whichever is enabled
        // first.
        View leftAudio = audioPlayView;
        audioPlayView = layoutView.findViewById(R.id.ivAudio2);
        View rightAudio = audioPlayView;
        audioPath = MiscHelper.concatPair(audioCacheFolder, usAudioName);
        // Same rules as the first icon, for indices 5 and 6.
        if (audioList.contains(usAudioName)) {
            audioPlayView.setTag(audioPath);
            audioPlayView.setImageLevel(1);
            audioPlayView.setOnClickListener(audioClickListener);
            audioPlayView.setEnabled(true);
        } else {
            if (isInFolder(audioCacheFolder, usAudioName)) {
                loadAudio(usAudioUrl, audioCacheFolder + usAudioName, audioPlayView);
                audioList.add(usAudioName);
            }
            audioPlayView.setImageLevel(0);
            audioPlayView.setEnabled(false);
        }
        // The video and picture views receive the same layout-params object below, so any later
        // change to that object resizes both.
        final CustomVideoView videoView = layoutView.findViewById(R.id.vvWord);
        videoView.setOnTouchListener(new GameTouchListener(12, videoView));
        FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // Height keeps a 0.56 width ratio: a counter of 1080 gives width 1040 and height
        // (int)(1040 * 0.56) = 582. Only the height is written into the params; videoWidth copies
        // the width already set in the layout.
        int videoViewWidth = MainApp.counter - 40;
        int videoViewHeight = (int) (videoViewWidth * 0.56);
        videoView.videoWidth = linearLayoutParams.width;
        videoView.videoHeight = linearLayoutParams.height = videoViewHeight;
        videoView.setLayoutParams(linearLayoutParams);
        ImageView pictureView = layoutView.findViewById(R.id.ivWord);
        pictureView.setLayoutParams(linearLayoutParams);
        // The video view starts hidden here even when a cached video is found.
        videoView.setVisibility(View.GONE);
        String videoCacheFolder = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/video/");
        File videoCacheFile = new File(videoCacheFolder);
        // All remaining content, including the picture, meanings, detail sections and auto-play,
        // is built only when the video folder exists or mkdirs creates it.
        if (videoCacheFile.exists() || videoCacheFile.mkdirs()) {
            final TextView playVideoButton = layoutView.findViewById(R.id.tvPlayvideo);
            // The play button becomes visible here only when a cached video file exists. In the
            // download case it is handed to the LoginDialogView callback still hidden.
            playVideoButton.setVisibility(View.GONE);
            // Names of two characters or fewer count as no video, and the name must also resolve
            // inside the video folder.
            if (videoName != null && videoName.length() > 2 && isInFolder(videoCacheFolder, videoName)) {
                String cachedVideoPath = MiscHelper.concatPair(videoCacheFolder, videoName);
                File file = new File(cachedVideoPath);
                if (file.exists()) {
                    playVideoButton.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(videoCacheFolder + videoName);
                    // The completion listener gets the play button, picture and video views; the
                    // prepared listener gets only the picture view.
                    videoView.setOnCompletionListener(new VideoCompletionListener(this, playVideoButton, pictureView, videoView));
                    videoView.setOnPreparedListener(new SwitchPreparedListener(10, pictureView));
                } else if (videoUrl != null && videoUrl.length() > 2) {
                    // The worker receives [url, target path] and runs on the shared cached
                    // executor. Its callback holds the button, path, context and both views.
                    String[] params = new String[]{videoUrl, cachedVideoPath};
                    LoginDialogView loginDialogView = new LoginDialogView(playVideoButton, cachedVideoPath, context, videoView, pictureView);
                    new AsyncWorker(0, loginDialogView).executeOnExecutor(NetworkTask.cachedExecutor, params);
                }
                // The toggle listener is attached whether the video is cached or still
                // downloading.
                playVideoButton.setOnClickListener(new VideoToggleListener(this, playVideoButton, pictureView, videoView));
            }
            // A picture is handled only when its URL is longer than two characters, even if a file
            // of that name is cached.
            if (picUrl.length() > 2) {
                String cachePicPath = MiscHelper.concatPair(imageCacheFolder, imageName);
                if (imageList.contains(imageName)) {
                    Bitmap bitmap = null;
                    // Decoded synchronously on the calling thread. An IOException is printed, and
                    // it leaves bitmap null, as does a file BitmapFactory cannot decode;
                    // setImageBitmap(null) then clears the picture view.
                    try (FileInputStream picStream = new FileInputStream(cachePicPath)) {
                        bitmap = BitmapFactory.decodeStream(picStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    pictureView.setImageBitmap(bitmap);
                } else if (isInFolder(imageCacheFolder, imageName)) {
                    // Otherwise the file is downloaded to the cache path, with a BitmapImageSetter
                    // for the picture view as the task's callback.
                    BitmapImageSetter imageSetter = new BitmapImageSetter(pictureView, 1);
                    FileDownloadTask fileDownloadTask = new FileDownloadTask(imageSetter);
                    fileDownloadTask.executeOnExecutor(NetworkTask.cachedExecutor, new String[]{picUrl, cachePicPath});
                }
            }
            // The media frame is hidden only when both names are shorter than three characters,
            // e.g. image "" and video "ab".
            if ((imageName == null || imageName.length() < 3) && (videoName == null || videoName.length() < 3)) {
                FrameLayout flVideo = layoutView.findViewById(R.id.flVideo);
                flVideo.setVisibility(View.GONE);
            }
            if (sentence == null) {
                sentence = "";
            }
            if (sentenceAudio == null) {
                sentenceAudio = "";
            }
            if (otherSentence == null) {
                otherSentence = "";
            }
            if (otherSentenceAudio == null) {
                otherSentenceAudio = "";
            }
            LinearLayout llExample = layoutView.findViewById(R.id.llExample);
            // cEgMean split on "|" gives explanation i its own block of example lines. sentence
            // and sentenceAudio split on "##" give, in order, a cached file name and a download
            // URL for each example line. The other* arrays repeat this for the second pass.
            String[] explanations = chineseMeaning.split("\\|"),
                    chineseContents = cEgMean.split("\\|"),
                    egContents = sentence.split("##"),
                    egAudios = sentenceAudio.split("##"),
                    otherExplanations = otherMeaning.split("\\|"),
                    otherEgContents = otherSentence.split("##"),
                    otherEgAudios = otherSentenceAudio.split("##");
            // These counters advance once per example line longer than three characters, across
            // every meaning and including lines later skipped as "\\". So the n-th such line in
            // the whole row takes the n-th file name and URL.
            int egIndex = 0;
            int otherEgIndex = 0;
            // Each example line may be "sentence##translation"; sentences with cached audio get a play indicator.
            for (int i = 0; i < explanations.length; i++) {
                // Explanations that are empty after CRLF pairs are removed are skipped entirely,
                // together with their examples and divider.
                String explanation = explanations[i].replace("\r\n", "");
                if (explanation.length() > 0) {
                    String chineseMeaningNode;
                    // When there are fewer "|" parts than explanations, the missing blocks become
                    // empty strings instead of indexing past the array.
                    if (i < chineseContents.length) {
                        chineseMeaningNode = chineseContents[i];
                    } else {
                        chineseMeaningNode = "";
                    }
                    String otherMeaningNode;
                    if (i < otherExplanations.length) {
                        otherMeaningNode = otherExplanations[i];
                    } else {
                        otherMeaningNode = "";
                    }
                    // Bold 14sp heading for the explanation, indented 8dp and parsed as HTML.
                    TextView cMean = new TextView(context);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                    cMean.setLayoutParams(llp);
                    cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    cMean.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    cMean.setText(Html.fromHtml(explanation));
                    cMean.setTextColor(resources.getColor(R.color.colorLightBlack));
                    llExample.addView(cMean);
                    if (chineseMeaningNode.length() > 0) {
                        // Each CRLF-separated line of the block is one example. Lines of three
                        // characters or fewer are ignored and do not consume a file name.
                        String[] chineseMean = chineseMeaningNode.split("\r\n");
                        for (String por1 : chineseMean) {
                            if (por1.length() > 3) {
                                String egContentNode, egAudioNode;
                                if (egIndex < egContents.length) {
                                    egContentNode = egContents[egIndex];
                                    // A blank name, or one resolving outside the audio folder,
                                    // becomes the "\\" marker. The marker turns off audio for this
                                    // line, but the line still consumes its index.
                                    if (egContentNode.trim().length() == 0 || !isInFolder(audioCacheFolder, egContentNode)) {
                                        egContentNode = "\\";
                                    }
                                    if (egIndex < egAudios.length) {
                                        egAudioNode = egAudios[egIndex];
                                    } else {
                                        egAudioNode = "";
                                    }
                                    egIndex++;
                                } else {
                                    egContentNode = "\\";
                                    egAudioNode = "";
                                }
                                // A line that is just "\\" is a placeholder: it has used up its
                                // audio slot but shows nothing.
                                if (!por1.trim().equals("\\")) {
                                    String en = "", cn = "";
                                    int pos = por1.indexOf("##");
                                    if (pos >= 0) {
                                        en = por1.substring(0, pos);
                                        cn = por1.substring(pos + 2);
                                    } else {
                                        en = por1;
                                    }
                                    // Underlined HTML fragments are also wrapped in a font tag
                                    // with the code's orange color.
                                    en = en.replace("<u>", "<u><font color=\"#F96037\">").replace("</u>", "</font></u>");
                                    // Records where the sentence text starts so the translation
                                    // can line up with it: 0 with no sentence, 8dp with one, and 8
                                    // + 24 + 2 = 34dp when the audio icon is drawn.
                                    int leftMargin = 0;
                                    if (en.length() > 0) {
                                        cMean = new TextView(context);
                                        leftMargin = resources.getDimensionPixelSize(R.dimen.App_size_dp8);
                                        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        llp.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                                        cMean.setLayoutParams(llp);
                                        cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                        cMean.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                        cMean.setText(Html.fromHtml(en));
                                        cMean.setTextColor(resources.getColor(R.color.colorLightBlack));
                                        if (!egContentNode.trim().equals("\\")) {
                                            // A cached file gets the indicator drawable, its full
                                            // path as tag and the shared audio listener. An
                                            // uncached one whose URL is longer than two characters
                                            // starts a download and is recorded in audioList.
                                            if (audioList.contains(egContentNode)) {
                                                leftMargin += resources.getDimensionPixelSize(R.dimen.App_size_dp24);
                                                // setCompoundDrawables draws only with explicit
                                                // bounds, so the drawable is sized to 24dp square
                                                // first. A null drawable simply results in no icon.
                                                Drawable leftDrawable = DrawableHelper.DrawableLoader.getDrawable(context, R.drawable.ic_icon_indicator);
                                                if (leftDrawable != null) {
                                                    leftDrawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.App_size_dp24), resources.getDimensionPixelSize(R.dimen.App_size_dp24));
                                                }
                                                cMean.setCompoundDrawables(leftDrawable, null, null, null);
                                                leftMargin += resources.getDimensionPixelSize(R.dimen.App_size_dp2);
                                                cMean.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.App_size_dp2));
                                                cMean.setTag(audioCacheFolder + egContentNode);
                                                cMean.setOnClickListener(audioClickListener);
                                            } else if (egAudioNode.length() > 2) {
                                                // The line view, still without tag or listener, is
                                                // passed to loadAudio together with the target path
                                                // in the audio folder.
                                                loadAudio(egAudioNode, audioCacheFolder + egContentNode, cMean);
                                                audioList.add(egContentNode);
                                            }
                                        }
                                        llExample.addView(cMean);
                                    }
                                    // Translation in 12sp regular text, indented by leftMargin so
                                    // it sits under the sentence text rather than under the icon.
                                    if (cn.length() > 0) {
                                        cMean = new TextView(context);
                                        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        llp.setMarginStart(leftMargin);
                                        cMean.setLayoutParams(llp);
                                        cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                                        cMean.setText(Html.fromHtml(cn));
                                        llExample.addView(cMean);
                                    }
                                }
                            }
                        }
                    }
                    // Second pass with the same rules over otherMeaning and its own counter, so
                    // these lines take file names and URLs from otherSentence and
                    // otherSentenceAudio.
                    if (otherMeaningNode.length() > 0) {
                        String[] otherMean = otherMeaningNode.split("\r\n");
                        for (String por1 : otherMean) {
                            if (por1.length() > 3) {
                                String egContentNode, egAudioNode;
                                if (otherEgIndex < otherEgContents.length) {
                                    egContentNode = otherEgContents[otherEgIndex];
                                    if (egContentNode.trim().length() == 0 || !isInFolder(audioCacheFolder, egContentNode)) {
                                        egContentNode = "\\";
                                    }
                                    if (otherEgIndex < otherEgAudios.length) {
                                        egAudioNode = otherEgAudios[otherEgIndex];
                                    } else {
                                        egAudioNode = "";
                                    }
                                    otherEgIndex++;
                                } else {
                                    egContentNode = "\\";
                                    egAudioNode = "";
                                }
                                if (!por1.trim().equals("\\")) {
                                    String en = "", cn = "";
                                    int pos = por1.indexOf("##");
                                    if (pos >= 0) {
                                        en = por1.substring(0, pos);
                                        cn = por1.substring(pos + 2);
                                    } else {
                                        en = por1;
                                    }
                                    en = en.replace("<u>", "<u><font color=\"#F96037\">").replace("</u>", "</font></u>");
                                    int leftMargin = 0;
                                    if (en.length() > 0) {
                                        cMean = new TextView(context);
                                        leftMargin = resources.getDimensionPixelSize(R.dimen.App_size_dp8);
                                        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        llp.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                                        cMean.setLayoutParams(llp);
                                        cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                        cMean.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                        cMean.setText(Html.fromHtml(en));
                                        cMean.setTextColor(resources.getColor(R.color.colorLightBlack));
                                        if (!egContentNode.trim().equals("\\")) {
                                            if (audioList.contains(egContentNode)) {
                                                leftMargin += resources.getDimensionPixelSize(R.dimen.App_size_dp24);
                                                Drawable leftDrawable = DrawableHelper.DrawableLoader.getDrawable(context, R.drawable.ic_icon_indicator);
                                                if (leftDrawable != null) {
                                                    leftDrawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.App_size_dp24), resources.getDimensionPixelSize(R.dimen.App_size_dp24));
                                                }
                                                cMean.setCompoundDrawables(leftDrawable, null, null, null);
                                                leftMargin += resources.getDimensionPixelSize(R.dimen.App_size_dp2);
                                                cMean.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.App_size_dp2));
                                                cMean.setTag(audioCacheFolder + egContentNode);
                                                cMean.setOnClickListener(audioClickListener);
                                            } else if (egAudioNode.length() > 2) {
                                                loadAudio(egAudioNode, audioCacheFolder + egContentNode, cMean);
                                                audioList.add(egContentNode);
                                            }
                                        }
                                        llExample.addView(cMean);
                                    }
                                    if (cn.length() > 0) {
                                        cMean = new TextView(context);
                                        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        llp.setMarginStart(leftMargin);
                                        cMean.setLayoutParams(llp);
                                        cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                                        cMean.setText(Html.fromHtml(cn));
                                        llExample.addView(cMean);
                                    }
                                }
                            }
                        }
                    }
                    // A 1dp gray divider is added after each explanation whose index is below the
                    // array's last index.
                    if (i < explanations.length - 1) {
                        View line = new View(context);
                        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.App_size_dp1));
                        int leftMargin = resources.getDimensionPixelSize(R.dimen.App_size_dp8), rightMargin = resources.getDimensionPixelSize(R.dimen.App_size_dp8);
                        llp.setMargins(leftMargin, 0, rightMargin, 0);
                        line.setLayoutParams(llp);
                        line.setBackgroundColor(resources.getColor(R.color.colorLTGray));
                        llExample.addView(line);
                    }
                }
            }
            // The section is visible only when the container ends up with more than one child
            // view, counting any it had from the layout.
            if (llExample.getChildCount() > 1) {
                llExample.setVisibility(View.VISIBLE);
            } else {
                llExample.setVisibility(View.GONE);
            }
            // Each detail section below follows the same pattern. A non-empty string is shown as
            // one 12sp HTML text view appended to the layout's container, and an empty string
            // hides the container.
            LinearLayout llDetail = layoutView.findViewById(R.id.llAntonym);
            if (antonym.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                TextView cMean = new TextView(context);
                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp1.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                cMean.setLayoutParams(llp1);
                cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                cMean.setText(Html.fromHtml(antonym));
                llDetail.addView(cMean);
            } else {
                llDetail.setVisibility(View.GONE);
            }
            llDetail = layoutView.findViewById(R.id.llSynonym);
            if (synonym.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                TextView cMean = new TextView(context);
                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp1.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                cMean.setLayoutParams(llp1);
                cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                cMean.setText(Html.fromHtml(synonym));
                llDetail.addView(cMean);
            } else {
                llDetail.setVisibility(View.GONE);
            }
            llDetail = layoutView.findViewById(R.id.llCollocation);
            if (collocation.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                TextView cMean = new TextView(context);
                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp1.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                cMean.setLayoutParams(llp1);
                cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                cMean.setText(Html.fromHtml(collocation));
                llDetail.addView(cMean);
            } else {
                llDetail.setVisibility(View.GONE);
            }
            llDetail = layoutView.findViewById(R.id.llSpelling);
            if (spelling.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                TextView cMean = new TextView(context);
                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp1.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                cMean.setLayoutParams(llp1);
                cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                cMean.setText(Html.fromHtml(spelling));
                llDetail.addView(cMean);
            } else {
                llDetail.setVisibility(View.GONE);
            }
            llDetail = layoutView.findViewById(R.id.llForms);
            if (forms.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                TextView cMean = new TextView(context);
                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp1.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                cMean.setLayoutParams(llp1);
                cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                cMean.setText(Html.fromHtml(forms));
                llDetail.addView(cMean);
            } else {
                llDetail.setVisibility(View.GONE);
            }
            llDetail = layoutView.findViewById(R.id.llNote);
            if (note.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                TextView cMean = new TextView(context);
                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp1.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                cMean.setLayoutParams(llp1);
                cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                cMean.setText(Html.fromHtml(note));
                llDetail.addView(cMean);
            } else {
                llDetail.setVisibility(View.GONE);
            }
            llDetail = layoutView.findViewById(R.id.llDiffer);
            if (differences.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                TextView cMean = new TextView(context);
                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp1.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                cMean.setLayoutParams(llp1);
                cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                cMean.setText(Html.fromHtml(differences));
                llDetail.addView(cMean);
            } else {
                llDetail.setVisibility(View.GONE);
            }
            llDetail = layoutView.findViewById(R.id.llDerived);
            if (derived.length() > 0) {
                llDetail.setVisibility(View.VISIBLE);
                TextView cMean = new TextView(context);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMarginStart(resources.getDimensionPixelSize(R.dimen.App_size_dp8));
                cMean.setLayoutParams(llp);
                cMean.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cMean.setTextColor(resources.getColor(R.color.colorAndroidText));
                cMean.setText(Html.fromHtml(derived));
                llDetail.addView(cMean);
            } else {
                llDetail.setVisibility(View.GONE);
            }
            // Auto-play acts as if the user tapped the first enabled pronunciation icon. The first
            // icon wins when both are enabled, and nothing plays when neither is.
            if (leftAudio.isEnabled()) {
                audioClickListener.onClick(leftAudio);
            } else if (rightAudio.isEnabled()) {
                audioClickListener.onClick(rightAudio);
            }
        }
    }

    /**
     * Resolves both paths canonically, so "." and ".." segments are collapsed before comparing.
     * Example: folder "/x/audio/" with "a.mp3" gives "/x/audio/a.mp3", which is inside; "../b.mp3"
     * gives "/x/b.mp3", which is not. An IOException while resolving counts as outside.
     */
    private static boolean isInFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            // The appended separator requires at least one path component below the folder. An
            // empty name resolves to the folder itself and fails, and a sibling such as
            // "/x/audio2/f" does not match "/x/audio".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Raises an enabled icon to image level 1 when its tag names an existing non-empty regular
     * file. The level is never lowered here, and a null or disabled view is ignored.
     */
    public static void updateAudioState(ImageView audioPlayView) {
        if (audioPlayView != null && audioPlayView.isEnabled()) {
            // The tag must be a String or null; any other tag type throws on this cast. Paths
            // shorter than three characters are ignored.
            String name = (String) audioPlayView.getTag();
            if (name != null && name.length() >= 3) {
                File file = new File(name);
                // Missing, directory or zero-length targets leave the level unchanged.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    audioPlayView.setImageLevel(1);
                }
            }
        }
    }

    /**
     * Starts an AsyncWorker on the shared cached executor with [audioUrl, audioPatch] as
     * parameters. A TypeDispatcher holding this instance, the target path and the view is its
     * callback. Callers add the file name to audioList themselves.
     */
    public final void loadAudio(final String audioUrl, final String audioPatch, final View playView) {
        String[] urlPathArray = new String[]{audioUrl, audioPatch};
        TypeDispatcher callback = new TypeDispatcher(this, audioPatch, playView, 19);
        new AsyncWorker(0, callback).executeOnExecutor(NetworkTask.cachedExecutor, urlPathArray);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
