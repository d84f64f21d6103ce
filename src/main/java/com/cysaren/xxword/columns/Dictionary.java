/*
 * Runs a dictionary lookup page: it parses server replies into the shared session object
 * `MainApp.cachedSettings.session` and renders that session as a word heading, pronunciation
 * icons, an optional image and video, and grouped definition cards. `onServerResponse` is the
 * entry point for replies. Code 78 fills the session from a local entry, or falls back to an HTTP
 * dictionary lookup when there is none. Code 104 fills it from a result tagged with a type flag,
 * and code 72 reports whether a word was added. Both 78 and 104 end by calling `showWord`. Because
 * the session lives on `MainApp`, `onViewCreated` can redraw the last lookup. Media files are
 * cached under a per-book audio directory, and background tasks on `NetworkTask.cachedExecutor`
 * are started for files that are missing.
 */
package com.cysaren.xxword.columns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.HttpRequestTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.CallbackHolder;
import app.click.TypeDispatcher;
import app.deferred.DeferredAction;
import app.util.MiscHelper;

public class Dictionary extends BaseFragment {
    /**
     * Set true in onDestroyView and back to false in onViewCreated, so it tells whether the
     * current view has been torn down.
     */
    public boolean destroyed;
    public boolean imageShown;
    public CustomVideoView videoView;
    /**
     * Shared listener attached to every view that carries a playable audio path; each such view
     * holds that path in its tag.
     */
    public BookActionListener clickListener;
    public ImageView wordImage;
    public EditText inputEdit;
    public Button clearButton;
    public Button addWordButton;
    public TextView wordText;
    public ScrollView queryScroll;
    public LinearLayout definitionLayout;
    public FrameLayout videoContainer;
    public int pendingCounter;
    public AnimationDrawable loadingAnimation;
    public ProgressBar loadingBar;
    public MediaPlayer mediaPlayer;
    /**
     * Ends with a separator, so file names can be appended to it directly.
     */
    public String audioDir;
    public String wordSpelling;
    public TextView playVideoText;
    public String currentWord;
    public View splitView;
    /**
     * When true, the next setWordAudio call plays the word audio at once and clears the flag, so
     * the automatic play happens only once.
     */
    public boolean playAfterLoad;
    /**
     * Replies to code 78 whose tag differs from this value are ignored, which drops answers to
     * older lookups.
     */
    public String lookupTag;
    public int pendingFlag;
    /**
     * Filled from a code 78 reply and sent as request headers only when that reply has no local
     * entry.
     */
    public String subscriptionKey;
    public String subscriptionRegion;
    /**
     * Video position saved in onPause; 0 means there is nothing to resume. onViewCreated resets
     * it.
     */
    public int savedPosition;
    /**
     * Chooses the direction of the fallback lookup URL: Chinese to English when true, English to
     * Chinese otherwise.
     */
    public boolean chineseToEnglish;
    public String secondaryForm;

    /**
     * Static helper that takes the fragment explicitly. It starts an AsyncWorker of type 1 with
     * all four strings only when the first two are non-empty; otherwise it does nothing. Results
     * go to a TranslateResultHandler bound to the given fragment.
     */
    public static void startDownload(Dictionary dictionary, String first, String second, String third, String fourth) {
        if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
            new AsyncWorker(1, new TranslateResultHandler(dictionary)).
                    executeOnExecutor(NetworkTask.cachedExecutor, first, second, third, fourth);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page name is set before inflating, so it is available by the time onViewCreated
        // runs.
        pageName="Dictionary";
        return inflater.inflate(R.layout.fragment_dictionary, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        destroyed=true;
        // The player is stopped if it is playing, then released and nulled, so no later code can
        // touch a released player. onViewCreated creates a new one each time.
        if(mediaPlayer!=null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pauses the video and records its position, so onResume can continue from the same point.
        if(videoView!=null) {
            videoView.pause();
            savedPosition=videoView.getCurrentPosition();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes only when a non-zero position was saved. A video paused at its very start is
        // therefore not restarted.
        if(savedPosition!=0) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        destroyed = false;
        activity.setTitleTexts(MainApp.cachedSettings.bookName,"词典查询");
        savedPosition=0;
        playAfterLoad=false;
        // Builds the audio cache path from the files path and the book version; for example,
        // version 3 gives filesPath + "/book3/audio/".
        audioDir=MainApp.filesPath+"/book"+MainApp.cachedSettings.version+"/audio/";
        File dir = new File(audioDir);
        boolean success=false;
        if (dir.exists()) {
            success=true;
        }
        else {
            if (dir.mkdirs()) {
                success=true;
            }
        }
        // If the directory neither exists nor can be created, setup stops here, before any view is
        // looked up or any listener is attached.
        if(!success){
            return;
        }

        clearButton=rootView.findViewById(R.id.btClear);
        splitView=rootView.findViewById(R.id.vvSplit);
        inputEdit = rootView.findViewById(R.id.edInput);
        Button queryButton =  rootView.findViewById(R.id.btQuery);
        wordText=rootView.findViewById(R.id.tvWord);
        wordImage=rootView.findViewById(R.id.ivWord);
        playVideoText=rootView.findViewById(R.id.tvPlayvideo);
        videoView=rootView.findViewById(R.id.vvWord);
        queryScroll=rootView.findViewById(R.id.svQuery);
        definitionLayout=rootView.findViewById(R.id.llDef);
        videoContainer=rootView.findViewById(R.id.flVideo);
        addWordButton=rootView.findViewById(R.id.btAddword);
        loadingBar=rootView.findViewById(R.id.pbLoading);

        queryScroll.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        // The video view's width and height are recorded as its full size. The same layout params
        // object is then given to the image view, so the image and the video occupy the same box.
        videoView.prepareSize();
        FrameLayout.LayoutParams fullScreenParams=(FrameLayout.LayoutParams)videoView.getLayoutParams();
        videoView.fullWidth=fullScreenParams.width;
        videoView.fullHeight=fullScreenParams.height;
        videoView.setOnTouchListener(new GameTouchListener(12,videoView));
        videoView.setLayoutParams(fullScreenParams);
        wordImage.setLayoutParams(fullScreenParams);
        videoView.setVisibility(View.GONE);
        wordImage.setVisibility(View.GONE);

        clearButton.setVisibility(View.GONE);
        splitView.setVisibility(View.GONE);
        playVideoText.setVisibility(View.GONE);
        // A fresh player is made for each created view; it is released in onDestroyView.
        mediaPlayer = new MediaPlayer();
        // Each listener gets its own action code, and the code-4 instance is the one shared by all
        // audio views.
        clickListener = new BookActionListener(this,4);
        queryButton.setOnClickListener(new BookActionListener(this,0));
        clearButton.setOnClickListener(new BookActionListener(this,1));
        playVideoText.setOnClickListener(new BookActionListener(this,2));
        videoView.setOnCompletionListener(new CompletionHandler(0,this));
        videoView.setMyPreparedListener(new SwitchPreparedListener(0,this));
        videoView.setOnErrorListener(new SwitchErrorListener(0,this));

        addWordButton.setOnClickListener(new BookActionListener(this,3));
        // Redraws the last lookup kept on MainApp, so the page shows its previous result when it
        // is recreated.
        if(MainApp.cachedSettings.session!=null){
            showWord(MainApp.cachedSettings.session);
        }
    }

    /**
     * Renders a session in a fixed order: heading, word audio, image, video, definition cards, and
     * finally scroll visibility. Media that is not cached locally is requested in the background,
     * so this method returns before those files exist.
     */
    public final void showWord(TranslationResult session) {
        currentWord=session.sourceText;
        inputEdit.setText(currentWord);
        wordText.setText(session.message);
        // The add-word button is shown only when the entry reports a positive result count.
        if(session.resultCount>0){
            addWordButton.setVisibility(View.VISIBLE);
        }
        else{
            addWordButton.setVisibility(View.GONE);
        }

        // The media box is shown when there is a video name or an image name, even if neither file
        // exists yet.
        if(session.defaultText.length()>0 || session.region.length()>0){
            videoContainer.setVisibility(View.VISIBLE);
        }
        else{
            videoContainer.setVisibility(View.GONE);
        }

        // audioPath is a file name inside the audio directory. A cached, non-empty file is
        // attached at once. Otherwise, when the path resolves and phonetic is longer than 3
        // characters, a background worker gets the phonetic text and the destination path.
        if(session.audioPath.length()>0) {
            String destination=resolveAudioPath(session.audioPath);
            File file=destination!=null?new File(destination):null;
            if(file!=null&&file.exists()&&file.isFile()&&file.length()>0){
                setWordAudio(destination);
            }
            else if(destination!=null&&session.phonetic.length()>3){
                CallbackHolder paragraph=new CallbackHolder(this,destination,11,false);
                new AsyncWorker(0, paragraph).
                        executeOnExecutor(NetworkTask.cachedExecutor,session.phonetic,destination);
            }
        }
        else if(session.phonetic.length()>3){
            setWordAudio(session.phonetic);
        }
        else{
            // Removes the icon and the click handler, so audio from a previous word can't be
            // played from this heading.
            wordText.setCompoundDrawables(null,null,null,null);
            wordText.setOnClickListener(null);
        }
        // region is the image's file name under the audio directory. translation is passed as the
        // download source, and the image path as the target.
        String imagePath=session.region.length()>0?resolveAudioPath(session.region):null;
        if(imagePath!=null){
            File file=new File(imagePath);
            boolean needDownload=true;
            // A file counts as cached only if it exists, is a regular file and is non-empty. An
            // empty or partial zero-byte file is downloaded again.
            if(file.exists()&&file.isFile()&&file.length()>0){
                needDownload=false;
            }
            wordImage.setVisibility(View.VISIBLE);
            if(needDownload) {
                new FileDownloadTask(new TranslateResultHandler(this)).
                        executeOnExecutor(NetworkTask.cachedExecutor,session.translation,imagePath);
            }
            else{
                Bitmap bitmap=BitmapFactory.decodeFile(imagePath);
                wordImage.setImageBitmap(bitmap);
            }
        }
        else{
            wordImage.setVisibility(View.GONE);
        }
        // Video is handled only when MainApp.adDisabled is false and the video name is longer than
        // 2 characters.
        if(!MainApp.adDisabled){
            if(session.defaultText!=null&&session.defaultText.length()>2){
                // The cache file name is prefixed with the book version; for example, version 3
                // and "a.mp4" give videoCacheDir + "3_a.mp4".
                String destination=MainApp.videoCacheDir+MainApp.cachedSettings.version+"_"+session.defaultText;
                File file=new File(destination);
                if(file.exists()&&file.isFile()&&file.length()>0){
                    videoView.setVideoPath(destination);
                    playVideoText.setVisibility(View.VISIBLE);
                }
                else {
                    // With no cached file, the video is streamed through the proxy URL built from
                    // imageUrl plus "&filename=" and the name. If either part is empty, the play
                    // link keeps whatever visibility it had before.
                    String url=session.imageUrl;
                    String parameter=session.defaultText;
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(parameter)) {
                        String restricted = MainApp.getProxyServer().getProxyUrl(url + "&filename=" + parameter);
                        videoView.setVideoPath(restricted);
                        playVideoText.setVisibility(View.VISIBLE);
                    }

                }
            }
            else{
                playVideoText.setVisibility(View.GONE);
            }
        }
        else{
            playVideoText.setVisibility(View.GONE);
        }

        // The rows inside each card are emptied first, and then the cards themselves are removed,
        // before the new cards are built.
        for (int i = 0; i < definitionLayout.getChildCount(); i++) {
            LinearLayout itemLayout = (LinearLayout)definitionLayout.getChildAt(i);
            if(itemLayout!=null) {
                itemLayout.removeAllViews();
            }
        }
        definitionLayout.removeAllViews();
        LinearLayout middleLayout=null;
        // Starts at -1 so the first item always opens a card. A new card is opened only when kind
        // changes from the previous item; for example, kinds 0,0,1,3,3 give three cards.
        int kind=-1;
        for (int i=0;i<session.items.size();i++) {
            TextLineCollector json=session.items.get(i);
            if(kind!=json.kind){
                middleLayout=new LinearLayout(activity);
                middleLayout.setOrientation(LinearLayout.VERTICAL);
                middleLayout.setBackgroundResource(R.drawable.shape_item_view);
                middleLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4)
                        ,getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                        ,getResources().getDimensionPixelSize(R.dimen.App_size_dp4)
                        ,getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                        , getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                        , getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                        , getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                middleLayout.setLayoutParams(layoutParams);
                definitionLayout.addView(middleLayout);
            }
            kind=json.kind;
            if(middleLayout!=null){
                // Each item starts with a title line showing its key, followed by its content
                // lines.
                TextView textTitle = new TextView(activity);
                textTitle.setPadding(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, 0);
                textTitle.setTextColor(Color.BLACK);
                textTitle.setText(json.key);
                middleLayout.addView(textTitle);
                TextView currentView=null;
                for (int j=0;j<json.lines.size();j++) {
                    String paragraph = json.lines.get(j).trim();
                    if(!paragraph.equals("")){
                        // A line of the form "##name##text" is an audio marker for the text line
                        // shown just before it. For example, "##a.mp3##Hello" gives the file
                        // "a.mp3" and the text "Hello". A marker that appears before any text line
                        // is skipped.
                        if(paragraph.length()>2&&paragraph.startsWith("##")){//语音内容
                            if(currentView==null){
                                continue;
                            }
                            paragraph=paragraph.substring(2);
                            int separatorPosition=paragraph.indexOf("##");
                            String audioTxt="";
                            // The split happens only when the second "##" is past index 0. Without
                            // it, the whole remainder is used as the file name and the text stays
                            // empty.
                            if(separatorPosition>0){
                                audioTxt=paragraph.substring(separatorPosition+2);
                                paragraph=paragraph.substring(0,separatorPosition);
                            }

                            String destination = resolveAudioPath(paragraph);
                            // Names that resolve outside the audio directory are dropped, and the
                            // line stays without an icon.
                            if(destination==null){
                                continue;
                            }
                            File file=new File(destination);
                            // A cached file gets its icon at once. A missing file is fetched in
                            // the background only when there is text to send; with no text, the
                            // line stays without audio.
                            if(file.exists()&&file.isFile()&&file.length()>0){
                                setAudioButton(currentView,destination);
                            }
                            else if(audioTxt.length()>0){
                                TypeDispatcher handler=new TypeDispatcher(this,destination,currentView,5);
                                new AsyncWorker(0, handler).
                                        executeOnExecutor(NetworkTask.cachedExecutor,audioTxt,destination);
                            }
                        }
                        else{
                            // Underlined parts are wrapped in a coloured font tag, so they show in
                            // orange once rendered as HTML.
                            paragraph = paragraph.replace("<u>","<u><font color=\"#F96037\">");
                            paragraph = paragraph.replace("</u>","</font></u>");
                            currentView = new TextView(activity);
                            currentView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8)
                                    , getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                                    , getResources().getDimensionPixelSize(R.dimen.App_size_dp2)
                                    , getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            currentView.setTextColor(getResources().getColor(R.color.colorLightBlack));
                            // HTML is rendered only for items built with the flag set. For the
                            // others, the tags are shown as literal text.
                            if(json.enabled){
                                currentView.setText(Html.fromHtml(paragraph));
                            }
                            else{
                                currentView.setText(paragraph);
                            }
                            middleLayout.addView(currentView);
                        }
                    }
                }
            }
        }

        queryScroll.setVisibility(View.VISIBLE);
        // Posting to the view's queue makes the action run after the views added above, not during
        // this call.
        wordText.post(new DeferredAction(7,this));
    }

    /**
     * Canonicalises the audio directory and the directory joined with the name, and accepts the
     * name only if the result lies strictly inside the directory. Names such as "../x" resolve
     * outside and return null, and "." or "" resolves to the directory itself and also returns
     * null. On success it returns the plain concatenation, not the canonical path. An IOException
     * also yields null.
     */
    private String resolveAudioPath(String name) {
        try {
            File base = new File(audioDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            if (target.getPath().startsWith(base.getPath() + File.separator)) {
                return audioDir + name;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Puts a 14 dp animated icon with no padding on a definition line, stores the audio path in
     * the tag, and attaches the shared listener.
     */
    public final void setAudioButton(TextView textView,String destination) {
        Drawable drawable=getResources().getDrawable(R.drawable.animation_playaudio);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp14)
                ,getResources().getDimensionPixelSize(R.dimen.App_size_dp14));
        textView.setCompoundDrawablePadding(0);
        textView.setCompoundDrawables(drawable,null,null,null);
        textView.setTag(destination);
        textView.setOnClickListener(clickListener);
    }

    /**
     * Same as setAudioButton for the heading, but with a 16 dp icon and 8 dp padding. If a play
     * was requested before the audio was ready, it plays it now.
     */
    public final void setWordAudio(String destination) {
        Drawable drawable=getResources().getDrawable(R.drawable.animation_playaudio);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16)
                ,getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
        wordText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
        wordText.setCompoundDrawables(drawable,null,null,null);

        wordText.setTag(destination);
        wordText.setOnClickListener(clickListener);
        if(playAfterLoad){
            clickListener.onClick(wordText);
            playAfterLoad=false;
        }
    }

    @Override
    public final void onServerResponse(int msgType, String tag, JSONArray data, String result) {
        // Code 78 with a stale tag is ignored. Otherwise the shared session is created or reset,
        // and then filled from the reply array: spelling, secondary form, key, region and the
        // entry array at indexes 0 to 4.
        if(msgType==78){
            if(!tag.equals(lookupTag)){
                return;
            }
            if(MainApp.cachedSettings.session==null){
                MainApp.cachedSettings.session=new TranslationResult();
            }
            else{
                MainApp.cachedSettings.session.reset();
            }
            MainApp.cachedSettings.session.sourceText =currentWord;
            wordSpelling=data.optString(0,"");
            secondaryForm=data.optString(1,"");
            subscriptionKey=data.optString(2,"");
            subscriptionRegion=data.optString(3,"");
            // When the entry array is present, the session is filled from it and drawn. When it is
            // absent, control falls through to the HTTP fallback lookup below.
            JSONArray words=data.optJSONArray(4);
            if(words!=null){
                String usPhone=words.optString(0,"");
                String ukPhone=words.optString(1,"");
                MainApp.cachedSettings.session.audioPath=words.optString(2,"");
                MainApp.cachedSettings.session.phonetic =words.optString(3,"");
                MainApp.cachedSettings.session.region=words.optString(4,"");
                MainApp.cachedSettings.session.translation =words.optString(5,"");
                MainApp.cachedSettings.session.defaultText =words.optString(6,"");
                MainApp.cachedSettings.session.imageUrl =words.optString(7,"");
                String wordMessage=currentWord;
                // The heading is the word plus its phonetics. With both present it is built by
                // MiscHelper.appendTwo. With one present it is "word phone", and with none it is
                // just the word.
                if(usPhone.length()>0&&ukPhone.length()>0){
                    wordMessage=MiscHelper.appendTwo(new StringBuilder(),currentWord+" 美: "+usPhone+"  英:",ukPhone);
                }
                else if(usPhone.length()>0){
                    wordMessage+=" "+usPhone;
                }
                else if(ukPhone.length()>0){
                    wordMessage+=" "+ukPhone;
                }
                MainApp.cachedSettings.session.message=wordMessage;

                // Entry indexes 9 to 26 hold the section texts and index 27 holds the result
                // count. Index 8 is not read.
                String definitions=words.optString(9,"");//释义
                String examples=words.optString(10,"");
                String exampleAudios=words.optString(11,"");
                String exampleTranslations=words.optString(12,"");
                String syllables=words.optString(13,"");
                String mutationsMsg=words.optString(14,"");
                String synonymsMsg=words.optString(15,"");
                String antonymsMsg=words.optString(16,"");
                String sameSoundsMsg=words.optString(17,"");
                String wordEtymology=words.optString(18,"");
                String wordRootMsg=words.optString(19,"");
                String wordPrefixMsg=words.optString(20,"");
                String wordSuffixMsg=words.optString(21,"");
                String collocationsMsg=words.optString(22,"");
                String mnemonicMsg=words.optString(23,"");
                String ylMsg=words.optString(24,"");//辨析
                String spellingMsg=words.optString(25,"");//拼读
                String humorousMsg=words.optString(26,"");//趣记
                MainApp.cachedSettings.session.resultCount=words.optInt(27,0);
                TextLineCollector json;
                int position=0;
                String[] lines;
                // Definitions are split on "^", one line each, and are rendered without HTML.
                if(definitions.trim().length()>0){
                    json = new TextLineCollector("【释义】",false);
                    json.kind=0;
                    MainApp.cachedSettings.session.items.add(json);
                    lines=definitions.split("\\^");
                    for (String line : lines) {
                        json.addLine(line);
                    }
                }

                // Examples need more than 5 characters after trimming. Each CRLF-separated line is
                // "english##chinese", and the two "##"-separated audio lists are matched to it by
                // position, with "" where a list is shorter.
                if(examples.trim().length()>5) {
                    json = new TextLineCollector("【例句】",true);
                    json.kind=0;
                    MainApp.cachedSettings.session.items.add(json);
                    String cnSentence;
                    String enSounds;
                    String cnSounds;
                    lines=examples.split("\r\n");
                    String[] sounds1=exampleAudios.split("##");
                    String[] sounds2=exampleTranslations.split("##");
                    for(int i=0;i<lines.length;i++) {
                        String enSentence=lines[i];
                        if(i<sounds1.length){
                            enSounds=sounds1[i];
                        }
                        else{
                            enSounds="";
                        }
                        if(i<sounds2.length){
                            cnSounds=sounds2[i];
                        }
                        else{
                            cnSounds="";
                        }
                        position=enSentence.indexOf("##");
                        if(position>=0){
                            cnSentence=enSentence.substring(position+2);
                            enSentence=enSentence.substring(0,position);
                        }
                        else{
                            cnSentence="";
                        }
                        json.addLine(enSentence);
                        json.addLine("##"+enSounds+"##"+cnSounds);
                        json.addLine(cnSentence);
                    }
                }

                if(syllables.length()>0){
                    json = new TextLineCollector("【音节】",false);
                    // Sections that share a kind number end up in one card when they are adjacent.
                    // Definitions and examples share kind 0, synonyms, antonyms and homophones
                    // share 3, and root, prefix and suffix share 5.
                    json.kind=1;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(syllables);
                }
                if(mutationsMsg.length()>0){
                    json = new TextLineCollector("【变化】",false);
                    json.kind=2;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(mutationsMsg);
                }
                if(synonymsMsg.length()>0){
                    json = new TextLineCollector("【近义词】",false);
                    json.kind=3;
                    MainApp.cachedSettings.session.items.add(json);
                    // "##" is turned into ". " so the list reads as text and cannot start with an
                    // audio marker in showWord.
                    synonymsMsg =synonymsMsg.replace("##", ". ");
                    json.addLine(synonymsMsg);
                }
                if(antonymsMsg.length()>0){
                    json = new TextLineCollector("【反义词】",false);
                    json.kind=3;
                    MainApp.cachedSettings.session.items.add(json);
                    antonymsMsg =antonymsMsg.replace("##", ". ");
                    json.addLine(antonymsMsg);
                }
                if(sameSoundsMsg.length()>0){
                    json = new TextLineCollector("【同音词】",false);
                    json.kind=3;
                    MainApp.cachedSettings.session.items.add(json);
                    sameSoundsMsg =sameSoundsMsg.replace("##", ". ");
                    json.addLine(sameSoundsMsg);
                }
                if(wordEtymology.length()>0){
                    json = new TextLineCollector("【词义推导】",false);
                    json.kind=4;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(wordEtymology);
                }
                if(wordRootMsg.length()>0){
                    json = new TextLineCollector("【词根】",false);
                    json.kind=5;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(wordRootMsg);
                }
                if(wordPrefixMsg.length()>0){
                    json = new TextLineCollector("【前缀】",false);
                    json.kind=5;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(wordPrefixMsg);
                }
                if(wordSuffixMsg.length()>0){
                    json = new TextLineCollector("【后缀】",false);
                    json.kind=5;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(wordSuffixMsg);
                }
                if(collocationsMsg.length()>0){
                    json = new TextLineCollector("【搭配】",false);
                    json.kind=6;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(collocationsMsg);
                }
                if(mnemonicMsg.length()>0){
                    json = new TextLineCollector("【助记】",false);
                    json.kind=7;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(mnemonicMsg);
                }
                if(ylMsg.length()>0){
                    json = new TextLineCollector("【辨析】",false);
                    json.kind=8;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(ylMsg);
                }
                if(spellingMsg.length()>0){
                    json = new TextLineCollector("【拼读】",false);
                    json.kind=9;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(spellingMsg);
                }
                if(humorousMsg.length()>0){
                    json = new TextLineCollector("【趣记】",false);
                    json.kind=10;
                    MainApp.cachedSettings.session.items.add(json);
                    json.addLine(humorousMsg);
                }
                showWord(MainApp.cachedSettings.session);
                return;
            }
            //本地没有词条时改用微软词典查询
            String url=chineseToEnglish
                    ?"https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0&from=zh-Hans&to=en"
                    :"https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0&from=en&to=zh-Hans";
            // Fallback lookup: the request carries the key and region from this reply as headers,
            // a JSON content type, and a one-element body [{"Text": word}]. The session has
            // already been reset and holds the word at this point.
            HashMap<String,String> headers=MiscHelper.mapOfPairs("Content-Encoding","gzip","Content-Type",
                    "application/json");
            headers.put("Ocp-Apim-Subscription-Key",subscriptionKey);
            headers.put("Ocp-Apim-Subscription-Region",subscriptionRegion);
            JSONArray body=new JSONArray();
            JSONObject item=new JSONObject();
            // If the put fails, the error is only printed and the body is sent with an empty
            // object.
            try {
                item.put("Text",currentWord);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body.put(item);
            String content=body.toString();
            new HttpRequestTask(url,headers,content,new TranslateResultHandler(this)).
                    executeOnExecutor(NetworkTask.cachedExecutor,new String[0]);
        }
        else if(msgType==72) {
            // Code 72 shows a toast only while a session exists. "OK" also sets the settings'
            // loaded flag; any other result shows the retry message.
            if (MainApp.cachedSettings.session != null) {
                String word=currentWord;
                String msg;
                if (result.equals("OK")) {
                    MainApp.cachedSettings.loaded = true;
                    msg="添加单词“"+word+"”成功。";

                }
                else{
                    msg="未能正确添加单词“"+word+"，请稍后再试。";
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
        else if(msgType==104){
            // Code 104 appends items to the existing session without resetting it, so whatever
            // items are already in it are kept. Element 0 is the type flag, and element 1 holds
            // the texts, the Chinese and the pinyin at indexes 1 to 3. A missing element 1 is
            // treated as an empty array.
            if (MainApp.cachedSettings.session != null) {
                if(data!=null&&data.length()>0){
                    String texts,chinese,pinyin;
                    JSONArray jsonArray;
                    int type=data.optInt(0,0);
                    jsonArray=data.optJSONArray(1);
                    if(jsonArray==null){
                        jsonArray=new JSONArray();
                    }
                    texts=jsonArray.optString(1,"");
                    chinese=jsonArray.optString(2,"");
                    pinyin=jsonArray.optString(3,"");
                    // Clearing the file name makes showWord use the phonetic value directly as the
                    // audio source, provided it is longer than 3 characters.
                    MainApp.cachedSettings.session.audioPath="";
                    if(chinese.length()>0){
                        TextLineCollector json = new TextLineCollector("【译文】",false);
                        json.kind=0;
                        MainApp.cachedSettings.session.items.add(json);
                        json.addLine(chinese);
                    }
                    if(type==0){
                        MainApp.cachedSettings.session.phonetic =pinyin;
                        JSONArray type1=data.optJSONArray(2);
                        JSONArray type2=data.optJSONArray(3);
                        JSONArray type3=data.optJSONArray(4);
                        JSONObject type4=data.optJSONObject(5);
                        // Type 0: the entries of element 2 are joined with a full-width semicolon,
                        // skipping literal "null" and "NULL". The single trailing separator is
                        // then dropped; for example, ["a","null","b"] gives the heading "word
                        // [a；b]".
                        StringBuilder sb=new StringBuilder();
                        String link="；";
                        if(type1!=null&&type1.length()>0){
                            for(int i=0;i<type1.length();i++){
                                chinese=type1.optString(i,"");
                                if(!(chinese==null||chinese.equals("null")||chinese.equals("NULL"))){
                                    sb.append(chinese);
                                    sb.append(link);
                                }
                            }
                        }
                        if(sb.length()>0){
                            sb.deleteCharAt(sb.length()-1);
                            chinese=sb.toString();
                            MainApp.cachedSettings.session.message =currentWord+" ["+chinese+"]";
                        }
                        else{
                            MainApp.cachedSettings.session.message =currentWord;
                        }

                        // Element 3 adds one HTML line per entry, each ending in "；<br>", and
                        // element 4 adds one per entry ending in "<br>". Both go into kind-0
                        // cards.
                        if(type2!=null&&type2.length()>0){
                            StringBuilder text=new StringBuilder();
                            for(int i=0;i<type2.length();i++){
                                text.append(type2.optString(i,""));
                                text.append("；<br>");
                            }
                            TextLineCollector json = new TextLineCollector("【参考释义】",true);
                            json.kind=0;
                            MainApp.cachedSettings.session.items.add(json);
                            json.addLine(text.toString());
                        }
                        if(type3!=null&&type3.length()>0){
                            StringBuilder text=new StringBuilder();
                            for(int i=0;i<type3.length();i++){
                                text.append(type3.optString(i,""));
                                text.append("<br>");
                            }
                            TextLineCollector json = new TextLineCollector("【解释】",true);
                            json.kind=0;
                            MainApp.cachedSettings.session.items.add(json);
                            json.addLine(text.toString());
                        }
                        // Element 5 is an object. Each non-empty field among from, grammer,
                        // pinyin, explain, example, synonyms and antonym becomes an indented,
                        // labelled line, always in that order.
                        if(type4!=null){
                            StringBuilder text=new StringBuilder();
                            String fromDesc="",grammarDesc="",pinyinDesc="",explainDesc="",exampleDesc="",synonymsDesc="",antonymsDesc="";
                            if(type4.optString("from","").length()>0){
                                fromDesc="&nbsp;&nbsp;来源："+type4.optString("from","")+"<br>";
                            }
                            if(type4.optString("grammer","").length()>0){
                                grammarDesc="&nbsp;&nbsp;用法："+type4.optString("grammer","")+"<br>";
                            }
                            if(type4.optString("pinyin","").length()>0){
                                pinyinDesc="&nbsp;&nbsp;拼音："+type4.optString("pinyin","")+"<br>";
                            }
                            if(type4.optString("explain","").length()>0){
                                explainDesc="&nbsp;&nbsp;含义："+type4.optString("explain","")+"<br>";
                            }
                            if(type4.optString("example","").length()>0){
                                exampleDesc="&nbsp;&nbsp;例句："+type4.optString("example","")+"<br>";
                            }
                            if(type4.optString("synonyms","").length()>0){
                                synonymsDesc="&nbsp;&nbsp;同义："+type4.optString("synonyms","")+"<br>";
                            }
                            if(type4.optString("antonym","").length()>0){
                                antonymsDesc="&nbsp;&nbsp;反义："+type4.optString("antonym","")+"<br>";
                            }

                            TextLineCollector json = new TextLineCollector("【成语】",true);
                            json.kind=0;
                            MainApp.cachedSettings.session.items.add(json);
                            text.append(fromDesc).append(grammarDesc).append(pinyinDesc).append(explainDesc).append(exampleDesc).append(synonymsDesc).append(antonymsDesc);
                            json.addLine(text.toString());
                        }
                    }
                    else if(type==1){
                        // Type 1: element 2 is a list of groups, each [phonetic object, labels,
                        // meaning lists]. The phonetic text builds up across groups and is
                        // extended with "；" after each group through MiscHelper.concatPair.
                        MainApp.cachedSettings.session.phonetic =texts;
                        TextLineCollector json;
                        JSONArray type1=data.optJSONArray(2);
                        JSONObject type2=data.optJSONObject(3);
                        JSONArray type3=data.optJSONArray(4);
                        StringBuilder sb=new StringBuilder();
                        if(type1!=null&&type1.length()>0) {
                            int size = type1.length();
                            chinese="";
                            for(int i=0;i<size;i++) {
                                jsonArray = type1.optJSONArray(i);
                                if (jsonArray != null) {
                                    JSONObject uk_us = jsonArray.optJSONObject(0);
                                    JSONArray typeText = jsonArray.optJSONArray(1);
                                    JSONArray textList = jsonArray.optJSONArray(2);
                                    if (uk_us != null) {
                                        // Produces "(英音)[uk]/(美音)[us]" and then removes the last
                                        // character, which is the trailing "/".
                                        if(uk_us.optString("uk","").length()>0){
                                            chinese= MiscHelper.concatToBuilder(chinese, "(英音)[").append(uk_us.optString("uk", "")).append("]/").toString();
                                        }
                                        if(uk_us.optString("us","").length()>0){
                                            chinese= MiscHelper.concatToBuilder(chinese, "(美音)[").append(uk_us.optString("us", "")).append("]/").toString();
                                        }
                                        if(chinese.length()>0) {
                                            chinese = chinese.substring(0, chinese.length() - 1);
                                        }
                                    }

                                    int count=textList.length();
                                    int typeLen=typeText.length();
                                    for(int j=0;j<count;j++){
                                        StringBuilder text=new StringBuilder();
                                        JSONArray line=textList.optJSONArray(j);
                                        // Meanings in one group are joined with "；". For example,
                                        // label "n." with ["a","b"] gives "n.&nbsp;a；b；".
                                        for(int k=0;k<line.length();k++){
                                            text.append(line.optString(k,""));
                                            text.append("；");
                                        }
                                        // A label is prefixed only while j is within the labels
                                        // array; meaning lists beyond it are shown unlabelled.
                                        if(j<typeLen){
                                            text.insert(0,typeText.optString(j,"")+"&nbsp;");
                                        }
                                        sb.append(text);
                                        sb.append("<br>");
                                    }
                                }
                                String link="；";
                                chinese=MiscHelper.concatPair(chinese, link);
                            }

                            json = new TextLineCollector("【词义】",true);
                            json.kind=0;
                            MainApp.cachedSettings.session.items.add(json);
                            json.addLine(sb.toString());
                        }
                        else{
                            chinese="";
                        }

                        // The heading is the word plus the accumulated phonetic text; if there
                        // were no groups, it is the word followed by a space.
                        MainApp.cachedSettings.session.message =currentWord+" "+chinese;
                        if(type2!=null){
                            // Element 3 is an object. Each present array among pl, third, ing,
                            // past, done, er and est becomes "label：a/b<br>".
                            sb=new StringBuilder();
                            jsonArray=type2.optJSONArray("pl");
                            if(jsonArray!=null){
                                sb.append("&nbsp;&nbsp;复数：");
                                StringBuilder builder=new StringBuilder();
                                for(int i=0;i<jsonArray.length();i++){
                                    builder.append(jsonArray.optString(i,""));
                                    builder.append("/");
                                }
                                // Drops the trailing "/". The Math.max guard keeps an empty array
                                // from calling substring with -1 and gives "label：<br>" instead;
                                // for example, ["runs"] gives "runs".
                                builder=new StringBuilder(builder.substring(0,Math.max(0,builder.length()-1)));
                                sb.append(builder);
                                sb.append("<br>");
                            }
                            jsonArray=type2.optJSONArray("third");
                            if(jsonArray!=null){
                                sb.append("&nbsp;&nbsp;第三人称单数：");
                                StringBuilder builder=new StringBuilder();
                                for(int i=0;i<jsonArray.length();i++){
                                    builder.append(jsonArray.optString(i,""));
                                    builder.append("/");
                                }
                                builder=new StringBuilder(builder.substring(0,Math.max(0,builder.length()-1)));
                                sb.append(builder);
                                sb.append("<br>");
                            }
                            jsonArray=type2.optJSONArray("ing");
                            if(jsonArray!=null){
                                sb.append("&nbsp;&nbsp;进行时：");
                                StringBuilder builder=new StringBuilder();
                                for(int i=0;i<jsonArray.length();i++){
                                    builder.append(jsonArray.optString(i,""));
                                    builder.append("/");
                                }
                                builder=new StringBuilder(builder.substring(0,Math.max(0,builder.length()-1)));
                                sb.append(builder);
                                sb.append("<br>");
                            }
                            jsonArray=type2.optJSONArray("past");
                            if(jsonArray!=null){
                                sb.append("&nbsp;&nbsp;过去时：");
                                StringBuilder builder=new StringBuilder();
                                for(int i=0;i<jsonArray.length();i++){
                                    builder.append(jsonArray.optString(i,""));
                                    builder.append("/");
                                }
                                builder=new StringBuilder(builder.substring(0,Math.max(0,builder.length()-1)));
                                sb.append(builder);
                                sb.append("<br>");
                            }
                            jsonArray=type2.optJSONArray("done");
                            if(jsonArray!=null){
                                sb.append("&nbsp;&nbsp;完成时：");
                                StringBuilder builder=new StringBuilder();
                                for(int i=0;i<jsonArray.length();i++){
                                    builder.append(jsonArray.optString(i,""));
                                    builder.append("/");
                                }
                                builder=new StringBuilder(builder.substring(0,Math.max(0,builder.length()-1)));
                                sb.append(builder);
                                sb.append("<br>");
                            }
                            jsonArray=type2.optJSONArray("er");
                            if(jsonArray!=null){
                                sb.append("&nbsp;&nbsp;比较级：");
                                StringBuilder builder=new StringBuilder();
                                for(int i=0;i<jsonArray.length();i++){
                                    builder.append(jsonArray.optString(i,""));
                                    builder.append("/");
                                }
                                builder=new StringBuilder(builder.substring(0,Math.max(0,builder.length()-1)));
                                sb.append(builder);
                                sb.append("<br>");
                            }
                            jsonArray=type2.optJSONArray("est");
                            if(jsonArray!=null){
                                sb.append("&nbsp;&nbsp;最高级：");
                                StringBuilder builder=new StringBuilder();
                                for(int i=0;i<jsonArray.length();i++){
                                    builder.append(jsonArray.optString(i,""));
                                    builder.append("/");
                                }
                                builder=new StringBuilder(builder.substring(0,Math.max(0,builder.length()-1)));
                                sb.append(builder);
                                sb.append("<br>");
                            }

                            json = new TextLineCollector("【词形变化】",true);
                            json.kind=1;
                            MainApp.cachedSettings.session.items.add(json);
                            json.addLine(sb.toString());
                        }
                        // Element 4 lists synonyms, each followed by "/", in a kind-2 card that is
                        // rendered without HTML.
                        if(type3!=null&&type3.length()>0){
                            sb=new StringBuilder();
                            for(int i=0;i<type3.length();i++){
                                sb.append(type3.optString(i,""));
                                sb.append("/");
                            }

                            json = new TextLineCollector("【近义词】",false);
                            json.kind=2;
                            MainApp.cachedSettings.session.items.add(json);
                            json.addLine(sb.toString());
                        }
                    }
                    else{//未找到
                        MainApp.cachedSettings.session.message =currentWord+"  抱歉，没有查到这个单词。";
                    }
                }
                else{
                    MainApp.cachedSettings.session.message =currentWord+"  抱歉，没有查到这个单词。";
                }
                showWord(MainApp.cachedSettings.session);
            }
        }
    }

}
