/*
 * Shows the word at activity.currentIndex as a study card. The card has its text, meaning and
 * phonetic, two pronunciation buttons, an optional picture or video, and generated rows for
 * examples, antonyms, synonyms, collocations and spelling. onViewCreated builds all of this from
 * the WordItem and then plays the first available pronunciation through AudioClickListener. One
 * shared MediaPlayer serves every audio tap, and audioViewId, audioReady and audioCallback carry
 * state between a tap and the player's listeners. Tapping a pronunciation first spells the word
 * from slices of Letter.data written to a temporary file; the callback then replays the
 * pronunciation. Navigation calls activity.saveState and then reloads screens through
 * activity.navController.
 */
package com.cysaren.xxword.columns.danci;

import app.util.text.builder.AppUtils;
import app.core.shared.columns.words.PlayLetterRunnable;
import app.core.shared.base.BaseFragment;
import app.core.shared.base.FileDownloadTask;
import app.core.shared.base.LetterOffsets;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.CustomVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class WordMain extends BaseFragment {
    /**
     * wordText is read again on every pronunciation tap to get the letters to spell, and the text
     * of playVideoButton doubles as the toggle state of its click listener.
     */
    public TextView wordText, playVideoButton;
    public CustomVideoView videoView;
    public ImageView imageView;
    public Button prevButton, nextButton;

    /**
     * Video position in milliseconds captured in onPause; 0 means there is nothing to resume, so
     * onResume skips seeking and starting.
     */
    public int savedPosition;
    public MediaPlayer mediaPlayer;
    /**
     * Set to false while a spelled-out sequence is pending; AudioClickListener ignores every tap
     * until the PlaybackCallback sets it back to true.
     */
    public boolean audioReady;
    /**
     * Pending spelling callback, run by the player's completion listener; it is cleared when it
     * runs or when an example sentence starts playing instead.
     */
    public PlaybackCallback audioCallback;
    /**
     * Id of the view whose audio was last started; the player listeners look it up to update its
     * icon, and only ImageView results are touched.
     */
    public int audioViewId;
    /**
     * Whole contents of Letter.data, loaded in onViewCreated, or null when the file is missing,
     * empty or unreadable; a word is spelled by concatenating slices of it.
     */
    public byte[] letterData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "WordMain";
        layoutResId = R.layout.fragment_wordmain;
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An index at or past the end of the list restarts at the first word, so the wordItems.get
        // below stays in range.
        if(activity.currentIndex >= activity.wordItems.size())
            activity.currentIndex = 0;

        // State is reset for every new view: no saved video position and audio taps accepted. A
        // fresh player is created here and released in onDestroyView.
        savedPosition = 0;
        audioReady = true;
        mediaPlayer = new MediaPlayer();
        // When the player reports it is prepared, the icon of the view that started it is set to
        // level 0; a view that is not an ImageView is left alone.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                final View view = rootView.findViewById(audioViewId);
                if(view instanceof ImageView)
                    ((ImageView) view).setImageLevel(0);
            }
        });
        // On completion the icon is restored first, then any pending spelling callback runs, which
        // resets the player to the pronunciation file and starts it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(mp!=null && rootView!=null) {
                    View view = rootView.findViewById(audioViewId);
                    if(view instanceof ImageView)
                        restoreAudioIcon((ImageView)view);
                }
                if(audioCallback!=null)
                    audioCallback.onFinished();
            }
        });

        TextView tvTitle     = (TextView)rootView.findViewById(R.id.tvTitle    );
        wordText             = (TextView)rootView.findViewById(R.id.tvWorden     );
        TextView wordcnText  = (TextView)rootView.findViewById(R.id.tvWordcn    );
        TextView phonetictxt = (TextView)rootView.findViewById(R.id.tvPhonetic  );
        ImageView audiotxt0  = (ImageView)rootView.findViewById(R.id.ivAudio0    );
        ImageView audiotxt1  = (ImageView)rootView.findViewById(R.id.ivAudio1    );
        videoView            = (CustomVideoView)rootView.findViewById(R.id.vvWord);
        imageView            = (ImageView)rootView.findViewById(R.id.ivWord    );
        prevButton           = (Button  )rootView.findViewById(R.id.btPre       );
        nextButton           = (Button  )rootView.findViewById(R.id.btNxt       );
        LinearLayout llexample    = (LinearLayout)rootView.findViewById(R.id.llExample   );
        LinearLayout llantonym    = (LinearLayout)rootView.findViewById(R.id.llAntonym   );
        LinearLayout llsynonym    = (LinearLayout)rootView.findViewById(R.id.llSynonym   );
        LinearLayout llcollocation    = (LinearLayout)rootView.findViewById(R.id.llCollocation   );
        LinearLayout llspelling    = (LinearLayout)rootView.findViewById(R.id.llSpelling   );
        playVideoButton = (TextView)rootView.findViewById(R.id.tvPlayvideo      );

        WordsFragment.WordItem wordItem = activity.wordItems.get(activity.currentIndex);
        AudioClickListener clickListeneraudio = new AudioClickListener();
        PrevNextClickListener clickListenerPreNext = new PrevNextClickListener();

        // Back saves state and, when there is a previous word, moves to it and picks the screen
        // from its exercise indices. For example, exercise2Index -1 with exercise1Index 3 opens
        // id_wordexercise1, and both negative opens id_wordwrite. On the first word it returns to
        // the word list.
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.saveState();
                if (activity.currentIndex > 0) {
                    --activity.currentIndex;
                    WordsFragment.WordItem wordItem = activity.wordItems.get(activity.currentIndex);
                    if (wordItem.exercise2Index >= 0)
                        activity.navController.navigate(R.id.id_wordexercise2); //WordExercise2
                    else if (wordItem.exercise1Index >= 0)
                        activity.navController.navigate(R.id.id_wordexercise1); //WordExercise1
                    else
                        activity.navController.navigate(R.id.id_wordwrite); //WordWrite
                } else
                    activity.navController.navigate(R.id.id_words); //Words
            }
        });

        rootView.findViewById(R.id.ivMenu).setOnClickListener(new WordListMenuListener());

        // The total comes from the book's WordCount entry, not from wordItems.size(); index 4 in a
        // 20-word book shows "5/20".
        int wordcount = (int)activity.bookList.get(activity.bookIndex).get("WordCount");
        tvTitle.setText(String.format(Locale.CHINESE, "%d/%d", activity.currentIndex + 1, wordcount));

        // INVISIBLE hides the previous button on the first word but keeps its space, so the next
        // button does not shift.
        prevButton.setVisibility(activity.currentIndex==0?View.INVISIBLE:View.VISIBLE);
        nextButton.setText("继续");
        prevButton.setOnClickListener(clickListenerPreNext);
        nextButton.setOnClickListener(clickListenerPreNext);

        wordText.setText(wordItem.word);
        wordcnText.setText(wordItem.meaning);
        phonetictxt.setText(wordItem.phonetic);

        // A pronunciation button is enabled only when its file is a non-empty regular file in the
        // user's audio folder. Its path goes into the tag, which AudioClickListener reads back,
        // and image level 1 versus 0 marks available versus missing.
        String wordAudioPath = MainApp.filesPath+"/book"+MainApp.settings.userId+"/audio/"+wordItem.audio0;
        boolean audioExists = false;
        File file = new File(wordAudioPath);
        if(file.exists() && file.isFile() && file.length() > 0) {
            audiotxt0.setTag(wordAudioPath);
            audioExists = true;
            audiotxt0.setImageLevel(1);
            audiotxt0.setOnClickListener(clickListeneraudio);
        }
        else
            audiotxt0.setImageLevel(0);
        audiotxt0.setEnabled(audioExists);

        // The second pronunciation is checked the same way from audio1, reusing the path, flag and
        // file variables.
        wordAudioPath = MainApp.filesPath+"/book"+MainApp.settings.userId+"/audio/"+wordItem.audio1;
        audioExists = false;
        file = new File(wordAudioPath);
        if(file.exists() && file.isFile() && file.length() > 0) {
            audiotxt1.setTag(wordAudioPath);
            audioExists = true;
            audiotxt1.setImageLevel(1);
            audiotxt1.setOnClickListener(clickListeneraudio);
        }
        else
            audiotxt1.setImageLevel(0);
        audiotxt1.setEnabled(audioExists);

        // Video and picture share one size: the height is (MainApp.counter - 40) * 0.56 truncated,
        // so a counter of 1000 gives 537, and the width stays as laid out. The video starts hidden
        // so the picture shows first.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)videoView.getLayoutParams();
        param.height = (int)((MainApp.counter - 40) * 0.56);
        videoView.width = param.width;
        videoView.height = param.height;
        videoView.setLayoutParams(param);
        imageView.setLayoutParams(param);
        videoView.setVisibility(View.GONE);

        // The video folder is created on first use. If mkdirs fails the method returns here, so
        // the example rows, letter data and autoplay are all skipped for this view.
        String videDir = AppUtils.joinPath(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.settings.userId,"/video/");
        File mf = new File(videDir);
        if(!(mf.exists())){
            if(!mf.mkdirs()) return;
        }
        playVideoButton.setVisibility(View.GONE);
        // A video name of two characters or fewer counts as no video. A local file is wired up at
        // once; otherwise a URL longer than two characters is downloaded to the same path in the
        // background.
        if(wordItem.video!=null && wordItem.video.length()>2){
            file = new File(AppUtils.startPath(videDir).append(wordItem.video).toString());
            if(file.exists()) {
                playVideoButton.setVisibility(View.VISIBLE);
                videoView.setVideoPath(AppUtils.startPath(videDir).append(wordItem.video).toString());
                // When playback ends, the button returns to its play icon and text and the picture
                // is shown again, so the next tap on the button starts the video.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_play_video);
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20), getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        playVideoButton.setCompoundDrawables(drawable, null, null, null);
                        playVideoButton.setText("播放视频");
                        imageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                    }
                });
                // The video plays once, scaled to fit. The picture is hidden only when the first
                // frame renders, so it stays visible until there is a frame to replace it.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(false);
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
                                if (arg1 == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    imageView.setVisibility(View.GONE);
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
            else if(wordItem.videoUrl!=null && wordItem.videoUrl.length()>2){
                // The target is the same path the local check used, so the next time this word
                // opens, the downloaded file is found directly.
                final String videoPath = AppUtils.startPath(videDir).append(wordItem.video).toString();
                FileDownloadTask downloadTask = new FileDownloadTask(new FileDownloadTask.DownloadListener() {
                    @Override
                    public void onProgressUpdate(Integer... values) {
                    }

                    @Override
                    public void onComplete(String result) {
                        playVideoButton.setVisibility(View.VISIBLE);
                        if(!result.equals(videoPath)){
                            Toast.makeText(activity, "Download error: "+result, Toast.LENGTH_LONG).show();
                        }
                        else {
                            if(new File(videoPath).exists()) {
                                videoView.setVideoPath(videoPath);
                                playVideoButton.setVisibility(View.VISIBLE);
                                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        imageView.setVisibility(View.VISIBLE);
                                        videoView.setVisibility(View.GONE);
                                        playVideoButton.setVisibility(View.VISIBLE);
                                    }
                                });
                                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.setLooping(false);
                                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                            @Override
                                            public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
                                                if (arg1 == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                                    imageView.setVisibility(View.GONE);
                                                    return true;
                                                }
                                                return false;
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                });
                // Runs on the fragment's executor; the arguments are the source URL followed by
                // the destination path.
                downloadTask.executeOnExecutor(executor, new String[]{wordItem.videoUrl, videoPath});
            }
            // The toggle is keyed on the button text: "播放视频" swaps to the video and starts it, and
            // any other text returns to the picture and pauses. The video keeps its position, so
            // the next play resumes where it stopped.
            playVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(playVideoButton.getText().toString().equals("播放视频")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_play_picture);
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20), getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        playVideoButton.setCompoundDrawables(drawable, null, null, null);
                        playVideoButton.setText("回到图片");
                        imageView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();
                    }
                    else{
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_play_video);
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20), getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        playVideoButton.setCompoundDrawables(drawable, null, null, null);
                        playVideoButton.setText("播放视频");
                        imageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        videoView.pause();
                    }
                }
            });
        }
        // The picture/video frame is hidden only when there is neither a bitmap nor a video name
        // longer than two characters; with a video but no picture the frame stays, with an empty
        // image.
        if(wordItem.picture == null) {
            if(wordItem.video==null || wordItem.video.length()<=2){
                FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.flVideo);
                frameLayout.setVisibility(View.GONE);
            }
        }
        else{
            imageView.setImageBitmap(wordItem.picture);
        }

        // Example lines are split on "\r\n" and audio names on "##", and the two are paired by
        // position. For example, "I <u>run</u>.##我跑。" gives the sentence "I <u>run</u>." and the
        // translation "我跑。". A missing audio name becomes "", so its path is the audio folder
        // itself and fails the isFile check.
        if(wordItem.example.length()>0){
            llexample.setVisibility(View.VISIBLE);
            String[] sentences = wordItem.example.split("\r\n");
            String[] sentenceAudios = wordItem.exampleAudio.split("##");
            for(int i=0; i<sentences.length; ++i){
                String sentence = sentences[i];
                int marginStart = 0;
                String sentencecn = "";
                String sentenceAudio = i<sentenceAudios.length?sentenceAudios[i]:"";
                // a line holds "sentence##translation"
                int separator = sentence.indexOf("##");
                // The split happens only when separator > 0, so a line that starts with "##" is
                // shown whole as the sentence.
                if(separator>0) {
                    sentencecn = sentence.substring(separator + 2);
                    sentence = sentence.substring(0, separator);
                }
                // The underlined target word is also wrapped in a colored font tag before
                // Html.fromHtml renders it.
                sentence = sentence.replace("<u>", "<u><font color=\"#FF6702\">").replace("</u>", "</font></u>");
                if(sentence.length()>0) {
                    TextView textView = new TextView(activity);
                    // marginStart tracks where the sentence text begins so the translation below
                    // lines up with it: 8dp alone, or 8 + 24 + 2 = 34dp when the audio icon and
                    // its padding are present.
                    marginStart = marginStart + getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    textView.setLayoutParams(linearParams);
                    textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_6sp));
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setText(Html.fromHtml(sentence));
                    textView.setTextColor(getResources().getColor(R.color.colorLightBlack));
                    wordAudioPath = MainApp.filesPath + "/book" + MainApp.settings.userId + "/audio/" + sentenceAudio;
                    file = new File(wordAudioPath);
                    // A sentence with audio gets the indicator icon and becomes tappable, with its
                    // path in the tag. These views are not ivAudio0 or ivAudio1, so
                    // AudioClickListener plays them directly without spelling.
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        marginStart = marginStart + getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_icon_indicator);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        textView.setCompoundDrawables(drawable, null, null, null);
                        marginStart = marginStart + getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                        textView.setTag(wordAudioPath);
                        textView.setOnClickListener(clickListeneraudio);
                    }
                    llexample.addView(textView);
                }
                // A translation is added even when the sentence part is empty; marginStart then
                // stays 0 and the translation starts at the left edge.
                if(sentencecn.length()>0) {
                    TextView textView = new TextView(activity);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParams.setMarginStart(marginStart);
                    textView.setLayoutParams(linearParams);
                    textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_4sp));
                    textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    textView.setText(Html.fromHtml(sentencecn));
                    llexample.addView(textView);
                }
            }
        }
        else
            llexample.setVisibility(View.GONE);

        // Each of the four remaining sections shows its HTML string as one text row with an 8dp
        // margin and is hidden when the string is empty.
        if(wordItem.antonym.length()>0){
            llantonym.setVisibility(View.VISIBLE);
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            textView.setLayoutParams(linearParams);
            textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_4sp));
            textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
            textView.setText(Html.fromHtml(wordItem.antonym));
            llantonym.addView(textView);
        }
        else
            llantonym.setVisibility(View.GONE);

        if(wordItem.synonym.length()>0){
            llsynonym.setVisibility(View.VISIBLE);
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            textView.setLayoutParams(linearParams);
            textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_4sp));
            textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
            textView.setText(Html.fromHtml(wordItem.synonym));
            llsynonym.addView(textView);
        }
        else
            llsynonym.setVisibility(View.GONE);

        if(wordItem.collocation.length()>0){
            llcollocation.setVisibility(View.VISIBLE);
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            textView.setLayoutParams(linearParams);
            textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_4sp));
            textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
            textView.setText(Html.fromHtml(wordItem.collocation));
            llcollocation.addView(textView);
        }
        else
            llcollocation.setVisibility(View.GONE);

        if(wordItem.spelling.length()>0){
            llspelling.setVisibility(View.VISIBLE);
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            textView.setLayoutParams(linearParams);
            textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_4sp));
            textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
            textView.setText(Html.fromHtml(wordItem.spelling));
            llspelling.addView(textView);
        }
        else
            llspelling.setVisibility(View.GONE);

        // Letter.data is read whole into a buffer sized by available(), and kept only when the
        // channel size is non-zero and read returns bytes. On an IOException it is logged and
        // letterData stays null, which makes spelling skip straight to the callback.
        byte[] data = null;
        file = new File(AppUtils.appendPath(new StringBuilder(), MainApp.filesPath,"/Letter.data"));
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                if(in.getChannel().size() != 0) {
                    byte[] buffer = new byte[in.available()];
                    int len = in.read(buffer);
                    if(len > 0)
                        data = buffer;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        letterData = data;

        // Autoplays the first available pronunciation as if it were tapped, so it goes through the
        // same spelling path.
        if(audiotxt0.isEnabled())
            clickListeneraudio.onClick(audiotxt0);
        else if(audiotxt1.isEnabled())
            clickListeneraudio.onClick(audiotxt1);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops and releases the player and nulls the field, so later taps and the spelling
        // callback see null and return early.
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The video position is saved here and restored in onResume; a position of 0 means no
     * automatic restart.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        savedPosition = videoView.getCurrentPosition();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(savedPosition != 0){
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    /**
     * Run once when a spelled-out sequence has finished, or at once when that sequence could not
     * be produced.
     */
    public interface PlaybackCallback{
        void onFinished();
    }

    /**
     * Previous does nothing on the first word; otherwise it decrements the index and navigates to
     * this same screen, which rebuilds for the new word. Next keeps the index and moves on to the
     * reading screen.
     */
    public class PrevNextClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            NavController navController = null;
            if (v == prevButton) {
                if(activity.currentIndex <= 0) return;
                activity.saveState();
                activity.currentIndex--;
                navController = activity.navController;
                navController.navigate(R.id.id_wordmain);
            }
            else if (v == nextButton) {
                activity.saveState();
                navController = activity.navController;
                navController.navigate(R.id.id_wordread);
            }
        }
    }
    /**
     * Lists every word in list order, with item id i+1 and order i. A pick sets currentIndex to
     * id-1 and reloads this screen, so the third entry, id 3, gives index 2. State is saved when
     * the menu opens and again on a pick.
     */
    public class WordListMenuListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            if(activity.wordItems == null) return;
            activity.saveState();
            final PopupMenu popupMenu = new PopupMenu(activity, v);
            Menu menu = popupMenu.getMenu();
            for (int i = 0, n = activity.wordItems.size(); i < n; i++) {
                WordsFragment.WordItem wordItem = activity.wordItems.get(i);
                menu.add(0, i + 1, i, wordItem.word);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    activity.saveState();
                    int id = item.getItemId();
                    activity.currentIndex = id-1;
                    activity.navController.navigate(R.id.id_wordmain);
                    return true;
                }
            });
            popupMenu.show();
        }
    }
    /**
     * Handles taps on both pronunciation buttons and on the example sentences, using the audio
     * path stored in each view's tag.
     */
    public class AudioClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(final View view) {
            // Taps are ignored once the player is released or while a spelling sequence is
            // pending.
            if(mediaPlayer == null) return;
            if(!audioReady) return;
            // A tap during playback stops the current sound and restores its icon before switching
            // to the new view.
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                final View v0 = rootView.findViewById(audioViewId);
                if(v0 instanceof ImageView)
                    restoreAudioIcon((ImageView)v0);
            }
            // audioViewId is updated before the path check, so a tap with a null or too-short tag
            // still changes which icon the listeners update.
            audioViewId = view.getId();
            final String audioPath = (String)view.getTag();
            if(audioPath!=null && audioPath.length()>=3 ){
                // The player is prepared with the tapped file but not started here. For
                // pronunciation buttons the callback starts it after the spelling; a failed
                // prepare is only logged.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(view.getId()==R.id.ivAudio1 || view.getId()==R.id.ivAudio0){
                    // voice is 1 for ivAudio0 and 0 for ivAudio1, and selects which pair of offset
                    // blocks is used.
                    final int voice = 1 - (view.getId()==R.id.ivAudio1 ? 1 : 0);
                    // Further audio clicks are ignored until the callback runs. It runs from the
                    // completion listener, or directly when the letter data is missing or writing
                    // the temp file fails.
                    audioReady = false;
                    String word = wordText.getText().toString();
                    final PlaybackCallback callback = new PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            // Clears the pending state, re-enables taps and plays the
                            // pronunciation from the start; it is skipped when the player has
                            // already been released.
                            audioCallback = null;
                            audioReady = true;
                            if(mediaPlayer!=null) {
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(audioPath);
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    audioCallback = callback;
                    // Only ASCII letters are kept, in uppercase, so c - 'A' falls in 0..25;
                    // "Ice-cream" becomes "ICECREAM".
                    word = word.replaceAll("[^a-zA-Z]", "").toUpperCase();
                    // spell the word letter by letter from the letter sound data
                    if(letterData == null) {
                        callback.onFinished();
                        return;
                    }
                    byte[] buffer = new byte[320000];
                    char[] letter = word.toCharArray();
                    int offset = 0;
                    // dataIndex is voice*2, plus 1 for the last letter, so it is 0..3, and each
                    // block holds 26 entries. A slice runs from offsets[k] to offsets[k+1]. For
                    // "CAT" on ivAudio0, C uses entries 54 and 55, A uses 52 and 53, and the final
                    // T uses dataIndex 3, entries 97 and 98.
                    for(int index = 0; index < letter.length; index++){
                        char c = letter[index];
                        int dataIndex = voice*2 + (index==letter.length-1?1:0);
                        int lindex1 = LetterOffsets.offsets[dataIndex*26 + (c-'A')];
                        int lindex2 = LetterOffsets.offsets[dataIndex*26 + (c-'A') + 1];
                        System.arraycopy(letterData, lindex1, buffer, offset, lindex2-lindex1);
                        offset += lindex2-lindex1;
                    }
                    try {
                        // Only the first offset bytes are written to TempLetter, replacing its
                        // previous contents. The Handler posts PlayLetterRunnable with the file
                        // and callback, so it runs after this click handler returns.
                        File file = new File(MainApp.filesPath + "/TempLetter");
                        file.deleteOnExit();
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(buffer, 0, offset);
                        out.close();
                        Handler mHandler = new Handler();
                        mHandler.post(new PlayLetterRunnable(WordMain.this, file, callback));
                    }
                    catch (IOException e){
                        e.printStackTrace();
                        callback.onFinished();
                    }
                }
                else {
                    // Example sentences are not spelled. Clearing the callback keeps the
                    // completion listener from replaying anything, and the sentence starts at
                    // once.
                    audioCallback = null;
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(audioPath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
