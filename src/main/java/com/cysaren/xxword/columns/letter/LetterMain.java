/*
 * Shows one unit at a time from the shared list TextViewUtils.queueList, filling in the title,
 * word, meaning and phonetic text, either a brush video or a word image, an optional second video,
 * and up to two pronunciation buttons. onViewCreated creates the book's audio and image folders,
 * builds the two MediaPlayers, binds the views, loads Letter.data into letterData, wires the click
 * listeners and then calls showUnit. showUnit first stops the timers, players and recorder left
 * over from the previous unit, so repeated calls never leave earlier playback running.
 * onDestroyView releases the same resources. Media is read from a local cache when a non-empty
 * file exists; otherwise it is streamed through the proxy server or downloaded.
 */
package com.cysaren.xxword.columns.letter;

import android.animation.ObjectAnimator;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.BaseFragment;

import pelvatro.DeviceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import video.player.VideoPreparedListener;
import video.player.LetterClickListener;
import video.player.HighlightTimer;
import video.player.CompletionListener;
import video.player.VideoErrorListener;

import app.ui.textcompat.TextViewUtils;

import app.model.ReadingState;

import app.callback.CallbackHolder;

import app.util.MiscHelper;

public class LetterMain extends BaseFragment {
   /**
    * Plays the pronunciation clips. It is created in onViewCreated and stopped, released and set
    * to null in onDestroyView.
    */
   public MediaPlayer audioPlayer;
   public boolean isLoaded;
   /**
    * Cancelled at the start of every showUnit call and again when the view is destroyed.
    */
   public HighlightTimer wordTimer;
   public LinearLayout spellLayout;
   public RelativeLayout recordPlayLayout;
   public RelativeLayout recordLayout;
   public ImageView recordPlayButton;
   public ImageView recordImage;
   public TextView recordText;
   public TextView scoreText;
   public TextView commentText;
   public Button nextButton;
   public Button prevButton;
   public TextView titleText;
   public TextView wordText;
   public TextView phoneticText;
   public TextView chineseText;
   public String audioDir;
   public CustomVideoView brushVideoView;
   public CustomVideoView wordVideoView;
   public ImageView playVideoButton;
   public ImageView playVideoButton2;
   public ImageView audioButton1;
   public ImageView audioButton0;
   public ImageView wordImage;
   public FrameLayout videoFrame2;
   public String imageDir;
   /**
    * Read from preferences on each showUnit call (key AbdcLetterSound, default true).
    */
   public boolean soundEnabled;
   /**
    * Read from preferences on each showUnit call (key AbdcWordAnimate, default true). It gates
    * rotateWordImage.
    */
   public boolean wordAnimate;
   /**
    * Holds the bytes of Letter.data, or null when that file is missing, has size zero, reads no
    * bytes or throws an IOException.
    */
   public byte[] letterData;
   /**
    * Cancelled and set to null by both showUnit and onDestroyView, so a non-null value always
    * belongs to the unit on screen.
    */
   public HighlightTimer countdownTimer;
   /**
    * Released and set to null whenever a unit is shown or the view is destroyed.
    */
   public AudioRecorder speechRecorder;
   public MediaPlayer recordPlayer;
   public boolean hasRecord;
   /**
    * This is the same list object as TextViewUtils.queueList, not a copy. showUnit casts its
    * elements to ReadingState and uses its size as the upper bound for valid indexes.
    */
   public final ArrayList unitIds = TextViewUtils.queueList;
   public CallbackHolder unitConfig;
   public ReadingState currentUnit;
   public boolean unitSelected;
   public int lastPosition;
   /**
    * The index last accepted by showUnit. A value of 0 switches the previous button's label to
    * "返回".
    */
   public int currentIndex;
   public int itemCount;
   public int unitCount;

   /**
    * Does nothing unless wordAnimate is true. It spins the word image once around its vertical
    * axis, from 0 to 360 degrees over 2000 ms. The large camera distance keeps the 3D rotation
    * from showing strong perspective distortion.
    */
   public static void rotateWordImage(LetterMain fragment) {
      if (fragment.wordAnimate) {
         fragment.wordImage.setCameraDistance(60000.0F);
         ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.wordImage, "rotationY", 0.0F, 360.0F);
         animator.setDuration(2000L);
         animator.start();
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.pageName = "LetterMain";
      return inflater.inflate(R.layout.fragment_lettermain, container, false);
   }

   @Override
   public final void onDestroyView() {
      // Every release is null-guarded because onViewCreated can return before the players are
      // created when a folder cannot be made. A player is stopped only while playing, then
      // released and cleared so no later call reaches a released instance.
      super.onDestroyView();
      if (this.audioPlayer != null) {
         if (this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
         }

         this.audioPlayer.release();
         this.audioPlayer = null;
      }

      if (this.recordPlayer != null) {
         if (this.recordPlayer.isPlaying()) {
            this.recordPlayer.stop();
         }

         this.recordPlayer.release();
         this.recordPlayer = null;
      }

      if (this.wordTimer != null) {
         this.wordTimer.cancel();
      }

      if (this.countdownTimer != null) {
         this.countdownTimer.cancel();
         this.countdownTimer = null;
      }

      if (this.speechRecorder != null) {
         this.speechRecorder.release();
         this.speechRecorder = null;
      }

   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      activity.setTitleTexts(MainApp.cachedSettings.bookName, "趣学字母");
      // The path is built from filesPath, "/book", the current book id and "/audio/". showUnit
      // appends each clip's file name to it.
      this.audioDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
              MainApp.cachedSettings.bookId, "/audio/");
      File audioFolder = new File(this.audioDir);
      if (!audioFolder.exists()) {
         // If the audio folder cannot be created, setup stops here. No view is bound, no player
         // exists, and no unit is shown.
         if (!audioFolder.mkdirs()) {
            return;
         }
      }

      this.imageDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
              MainApp.cachedSettings.bookId, "/img/");
      File imgFolder = new File(this.imageDir);
      // The same early exit applies to the image folder. Everything below runs only when both
      // folders exist.
      if (imgFolder.exists() || imgFolder.mkdirs()) {
         this.audioPlayer = new MediaPlayer();
         // The number passed to each listener selects which media it serves: 1 here for the audio
         // player, 2 for the brush video and 0 for the word video in showUnit.
         this.audioPlayer.setOnPreparedListener(new VideoPreparedListener(this, 1));
         this.audioPlayer.setOnCompletionListener(new CompletionListener(this, 1));
         this.recordPlayer = new MediaPlayer();
         this.titleText = this.rootView.findViewById(R.id.tvTitle);
         this.wordText = this.rootView.findViewById(R.id.tvWorden);
         this.chineseText = this.rootView.findViewById(R.id.tvWordcn);
         this.phoneticText = this.rootView.findViewById(R.id.tvPhonetic);
         this.audioButton0 = this.rootView.findViewById(R.id.ivAudio0);
         this.audioButton1 = this.rootView.findViewById(R.id.ivAudio1);
         this.wordImage = this.rootView.findViewById(R.id.ivWord);
         this.brushVideoView = this.rootView.findViewById(R.id.vvBrush);
         this.wordVideoView = this.rootView.findViewById(R.id.vvWord);
         this.playVideoButton = this.rootView.findViewById(R.id.ivPlayVideo);
         this.playVideoButton2 = this.rootView.findViewById(R.id.ivPlayVideo2);
         ProgressBar progressBar = this.rootView.findViewById(R.id.pbLoading);
         ProgressBar progressBar2 = this.rootView.findViewById(R.id.pbLoading2);
         FrameLayout flVideo = this.rootView.findViewById(R.id.flVideo);
         this.videoFrame2 = this.rootView.findViewById(R.id.flVideo2);
         this.prevButton = this.rootView.findViewById(R.id.btPre);
         this.nextButton = this.rootView.findViewById(R.id.btNxt);
         this.spellLayout = this.rootView.findViewById(R.id.llSpell);
         this.recordPlayLayout = this.rootView.findViewById(R.id.rlPlayRecord);
         this.recordLayout = this.rootView.findViewById(R.id.rlRecord);
         this.recordText = this.rootView.findViewById(R.id.tvRecordText);
         this.recordPlayButton = this.rootView.findViewById(R.id.ivPlayrecord);
         this.recordImage = this.rootView.findViewById(R.id.ivRecord);
         this.scoreText = this.rootView.findViewById(R.id.tvScore);
         this.commentText = this.rootView.findViewById(R.id.tvComment);
         // Video frames use a 16:9-like height based on the available width
         LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) flVideo.getLayoutParams();
         // Both video frames get the same layout params, with height (MainApp.counter − 40) ×
         // 0.56. For example, a counter of 1080 gives 1040 × 0.56 = 582 px.
         videoParams.height = (int) ((double) (MainApp.counter - 40) * 0.56D);
         flVideo.setLayoutParams(videoParams);
         this.videoFrame2.setLayoutParams(videoParams);
         // Hands each video view its own loading bar, together with the visibility value
         // View.GONE.
         this.brushVideoView.setLoadingBar(progressBar, View.GONE);
         this.wordVideoView.setLoadingBar(progressBar2, View.GONE);
         this.brushVideoView.initPlayer();
         this.wordVideoView.initPlayer();
         String dataPath = MiscHelper.appendTwo(new StringBuilder(), MainApp.filesPath, "/Letter.data");
         File dataFile = new File(dataPath);
         byte[] data = null;
         if (dataFile.exists()) {
            // The whole file is read into one buffer sized from available(). A zero-size channel
            // is skipped, and the buffer is kept only when read returns more than zero bytes.
            try (FileInputStream fis = new FileInputStream(dataFile)) {
               if (fis.getChannel().size() != 0L) {
                  byte[] buffer = new byte[fis.available()];
                  int readCount = fis.read(buffer);
                  if (readCount > 0) {
                     data = buffer;
                  }
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         this.letterData = data;
         // Each LetterClickListener carries a code that selects its action. Here the codes go to
         // the back icon (2), the menu icon (8), the word image (3), and the previous (4) and next
         // (5) buttons.
         this.rootView.findViewById(R.id.ivBack).setOnClickListener(new LetterClickListener(this, 2));
         this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new LetterClickListener(this, 8));
         this.wordImage.setOnClickListener(new LetterClickListener(this, 3));
         this.prevButton.setOnClickListener(new LetterClickListener(this, 4));
         this.nextButton.setOnClickListener(new LetterClickListener(this, 5));
         // The first unit shown is the index held in TextViewUtils.baseLineOffset.
         this.showUnit(TextViewUtils.baseLineOffset);
      }
   }

   /**
    * Indexes outside 0 to size − 1 are ignored and change nothing; with 26 units, for example,
    * both −1 and 26 are rejected. A valid index first stops everything still running from the
    * previous unit, then fills every view for the new one.
    */
   public final void showUnit(int unitIndex) {
      if (unitIndex >= 0 && unitIndex <= this.unitIds.size() - 1) {
         if (this.wordTimer != null) {
            this.wordTimer.cancel();
         }

         if (this.audioPlayer != null && this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
         }

         if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
         }

         if (this.speechRecorder != null) {
            this.speechRecorder.release();
            this.speechRecorder = null;
         }

         if (this.recordPlayer != null && this.recordPlayer.isPlaying()) {
            this.recordPlayer.stop();
         }

         // Resets the layout for the new unit. The next-button label at the end of this method
         // depends on spellLayout's visibility, which is set here.
         this.videoFrame2.setVisibility(View.VISIBLE);
         this.spellLayout.setVisibility(View.GONE);
         this.currentIndex = unitIndex;
         this.currentUnit = (ReadingState) this.unitIds.get(unitIndex);
         this.unitSelected = true;
         // Preferences are re-read on every call, so a changed setting takes effect on the next
         // unit shown.
         SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0);
         this.soundEnabled = prefs.getBoolean("AbdcLetterSound", true);
         this.wordAnimate = prefs.getBoolean("AbdcWordAnimate", true);
         int totalCount = this.unitIds.size();
         // Shows a one-based position; index 0 of 26 units, for example, becomes "第1/26个".
         String title = String.format(Locale.CHINESE, "爱背单词（第%d/%d个）", unitIndex + 1, totalCount);
         this.titleText.setText(title);
         // A single letter shows the brush video, anything else shows the word image
         if (this.currentUnit.lastIndex == 0 && this.currentUnit.bookName.length() == 1) {
            this.brushVideoView.setVisibility(View.VISIBLE);
            this.wordImage.setVisibility(View.GONE);
            this.brushVideoView.setOnCompletionListener(new CompletionListener(this, 2));
            this.brushVideoView.setMyPreparedListener(new VideoPreparedListener(this, 2));
            this.brushVideoView.setOnErrorListener(new VideoErrorListener(this, 0));
            // The cache file name joins the book id and the unit's extra field with "_", so files
            // from different books do not collide.
            String videoPath = MainApp.videoCacheDir + MainApp.cachedSettings.bookId + "_" + this.currentUnit.extra;
            File cachedVideo = new File(videoPath);
            // A cached video counts only if it is a non-empty regular file. Otherwise the stream
            // URL is built from title plus "&filename=" plus extra and passed through the proxy
            // server, but only when both parts are non-empty.
            if (cachedVideo.exists() && cachedVideo.isFile() && cachedVideo.length() > 0L) {
               this.playVideoButton.setVisibility(View.VISIBLE);
               this.brushVideoView.setVideoPath(videoPath);
            } else {
               String videoBaseUrl = this.currentUnit.title;
               String videoName = this.currentUnit.extra;
               if (!TextUtils.isEmpty(videoBaseUrl) && !TextUtils.isEmpty(videoName)) {
                  String proxyVideoUrl = MainApp.getProxyServer().getProxyUrl(videoBaseUrl + "&" + "filename=" + videoName);
                  this.playVideoButton.setVisibility(View.VISIBLE);
                  this.brushVideoView.setVideoPath(proxyVideoUrl);
               }
            }

            this.playVideoButton.setOnClickListener(new LetterClickListener(this, 0));
         } else {
            this.brushVideoView.setVisibility(View.GONE);
            this.wordImage.setVisibility(View.VISIBLE);
            this.playVideoButton.setVisibility(View.GONE);
            // audioPath supplies the image file name inside imageDir.
            String imgPath = this.imageDir + this.currentUnit.audioPath;
            File imgFile = new File(imgPath);
            // Decodes the image only if a non-empty local file exists. Otherwise a download task
            // on the shared cached executor is given the unit's audioUrl as the source and imgPath
            // as the destination.
            if (imgFile.exists() && imgFile.isFile() && imgFile.length() > 0L) {
               this.wordImage.setImageBitmap(BitmapFactory.decodeFile(imgPath));
            } else {
               new FileDownloadTask(new DeviceHelper(11, this))
                       .executeOnExecutor(NetworkTask.cachedExecutor, new String[]{this.currentUnit.audioUrl, imgPath});
            }
         }

         // A non-empty memo names the second video; when memo is empty, that video's frame is
         // hidden.
         if (!TextUtils.isEmpty(this.currentUnit.memo)) {
            this.videoFrame2.setVisibility(View.VISIBLE);
            this.wordVideoView.setOnCompletionListener(new CompletionListener(this, 0));
            this.wordVideoView.setMyPreparedListener(new VideoPreparedListener(this, 0));
            this.wordVideoView.setOnErrorListener(new VideoErrorListener(this, 1));
            String videoPath2 = MainApp.videoCacheDir + MainApp.cachedSettings.bookId + "_" + this.currentUnit.memo;
            File cachedVideo2 = new File(videoPath2);
            if (cachedVideo2.exists() && cachedVideo2.isFile() && cachedVideo2.length() > 0L) {
               this.playVideoButton2.setVisibility(View.VISIBLE);
               this.wordVideoView.setVideoPath(videoPath2);
            } else {
               // The play button is hidden first and shown again only if a proxy URL can be built
               // from imageUrl and memo.
               this.playVideoButton2.setVisibility(View.GONE);
               String videoBaseUrl = this.currentUnit.imageUrl;
               String videoName = this.currentUnit.memo;
               if (!TextUtils.isEmpty(videoBaseUrl) && !TextUtils.isEmpty(videoName)) {
                  String proxyVideoUrl = MainApp.getProxyServer().getProxyUrl(videoBaseUrl + "&" + "filename=" + videoName);
                  this.playVideoButton2.setVisibility(View.VISIBLE);
                  this.wordVideoView.setVideoPath(proxyVideoUrl);
               }
            }

            this.playVideoButton2.setOnClickListener(new LetterClickListener(this, 1));
         } else {
            this.videoFrame2.setVisibility(View.GONE);
         }

         this.wordText.setText(this.currentUnit.bookName);
         // Each "|" in unitName becomes an HTML line break, so "苹果|水果" shows on two lines.
         this.chineseText.setText(Html.fromHtml(this.currentUnit.unitName.replace("|", "<br>")));
         this.phoneticText.setText(this.currentUnit.word);
         // One listener with code 6 serves both audio buttons, so it must tell them apart by the
         // view passed to onClick.
         LetterClickListener audioClickListener = new LetterClickListener(this, 6);
         if (!TextUtils.isEmpty(this.currentUnit.tag)) {
            this.audioButton0.setImageLevel(1);
            this.audioButton0.setOnClickListener(audioClickListener);
            this.audioButton0.setEnabled(true);
            // The tag is cleared first and set only when a non-empty local file exists. A path in
            // the tag therefore always means a usable cached clip for this unit.
            this.audioButton0.setTag(null);
            String audioPath = this.audioDir + this.currentUnit.tag;
            File audioFile = new File(audioPath);
            if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0L) {
               this.audioButton0.setTag(audioPath);
            }
         } else {
            // An empty field dims the button (image level 0) and disables it, which also removes
            // it from auto-play below.
            this.audioButton0.setImageLevel(0);
            this.audioButton0.setEnabled(false);
         }

         if (!TextUtils.isEmpty(this.currentUnit.note)) {
            this.audioButton1.setImageLevel(1);
            this.audioButton1.setOnClickListener(audioClickListener);
            this.audioButton1.setEnabled(true);
            this.audioButton1.setTag(null);
            String audioPath2 = this.audioDir + this.currentUnit.note;
            File audioFile2 = new File(audioPath2);
            if (audioFile2.exists() && audioFile2.isFile() && audioFile2.length() > 0L) {
               this.audioButton1.setTag(audioPath2);
            }
         } else {
            this.audioButton1.setImageLevel(0);
            this.audioButton1.setEnabled(false);
         }

         // Auto-play the first available pronunciation
         if (this.audioButton0.isEnabled()) {
            audioClickListener.onClick(this.audioButton0);
         } else if (this.audioButton1.isEnabled()) {
            audioClickListener.onClick(this.audioButton1);
         }

         // On the first unit the previous button reads "返回" instead of "上一个".
         if (this.currentIndex == 0) {
            this.prevButton.setText("返回");
         } else {
            this.prevButton.setText("上一个");
         }

         // While the spelling area is hidden the label is "继续". Otherwise it reads "返回" on the
         // last unit and "下一个" before it.
         if (this.spellLayout.getVisibility() == View.GONE) {
            this.nextButton.setText("继续");
         } else if (this.currentIndex == this.unitIds.size() - 1) {
            this.nextButton.setText("返回");
         } else {
            this.nextButton.setText("下一个");
         }
      }

   }
}
