/*
 * Plays one lesson of the current unit, either as audio over timed slide images (lessonType 0) or
 * as video, with a seek bar, time labels, a list of the unit's lessons and tabs. onViewCreated
 * binds views and listeners, then loadLesson resets per-lesson state, starts playback or a starter
 * clip, and sends two asynchronous requests. Their results reach onServerResponse, which builds
 * slide and exercise lists with start times in milliseconds and queues fetches of missing files
 * under basePath. onActivityResult uses those lists to find the slide and exercise for a returned
 * position. The full-screen button appears only once playback has started and both lists have
 * arrived, in whichever order those three events happen.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.deferred.DeferredAction;
import app.util.MiscHelper;
import app.focus.AppHelper;
import app.model.ReadProgress;
import app.model.SearchRecord;

import com.google.android.material.tabs.TabLayout;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.SwitchErrorListener;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.AsyncWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class classMain extends BaseFragment
{
    /**
     * Read once from MainApp.cachedSettings.lastUnit when the fragment is built; m_classlist feeds
     * the list adapter and StudyingIndex picks the lesson loadLesson plays.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public ListView lessonList;

    public TextView lessonInfo;
    public String lessonDescription, teacherDescription;
    public ProgressBar loadingBar;

    public String basePath;
    /**
     * Starts as AppHelper.listFileNames(basePath) in loadLesson and gains each name whose fetch
     * onServerResponse queues, so its contains() checks stop a name from being queued twice.
     */
    public ArrayList downloadedNames;

    /**
     * Source chosen by startPlayback for both lesson types: the cached file when it exists and is
     * non-empty, otherwise a proxy URL.
     */
    public String currentVideoPath;

    /**
     * Full path of the slide image on screen; onActivityResult compares against it so the same
     * image is not set again.
     */
    public String slideImagePath;
    /**
     * Index and start (ms) of the first slide starting after the last looked-up position; both are
     * 0 after loadLesson.
     */
    public int currentIndex, currentStartTime;

    public boolean usingStarterVideo;

    /**
     * slideLoaded and exerciseLoaded turn true when the matching response is parsed;
     * playbackStarted turns true in startPlayback, or in loadLesson for audio lessons.
     */
    public boolean playbackStarted, slideLoaded, exerciseLoaded, playbackFinished;

    /**
     * Index and start (ms) of the first exercise starting after the looked-up position; -1 after
     * loadLesson and exerciseList.size() once none is left.
     */
    public int exerciseIndex, exerciseStartTime;

    /**
     * lessonType 0 selects audio with slides, any other value video. playPosition is -1 after
     * loadLesson, otherwise milliseconds; duration is the seek bar maximum.
     */
    public int lessonType, playPosition, duration;
    public MediaPlayer audioPlayer;//音频播放
    public boolean isSeeking;
    public TextView fullScreenButton;//全屏播放按钮

    public CustomVideoView videoView;//视频播放


    public SeekBar seekBar;
    public TextView endTimeView, startTimeView, progressTimeView;
    public ImageButton playButton;
    public ImageView slideImageView;

    public ArrayList slideList, exerciseList;
    /**
     * Created on the main looper by loadLesson; progressRunnable is non-null only while it is
     * posted on this handler.
     */
    public Handler handler;
    public DeferredAction progressRunnable;
    public AudioFragment pendingTask;
    public String fileName, fileUrl;

    public classMain() {}

    @Override
    public void onActivityResult(int requestCode, int position, Intent data)
    {
        // For request code 11 the second argument is used as the playback position in
        // milliseconds, not as a result code.
        if(requestCode==11)
        {
            //返回路由
            playPosition =position;
            updateTimeDisplay(duration, position);
            int index;
            if(lessonType ==0)
            {
                // Tag 0 goes with the pause icon, tag 1 with the play icon, and -1 is set by
                // loadLesson before playback.
                playButton.setImageResource(R.drawable.ic_pause);
                playButton.setTag(0);
                audioPlayer.seekTo(position);
                audioPlayer.start();
                if(slideList!=null)
                {
                    SearchRecord current=null;
                    //找到当前位置所在的幻灯片（开始时间不晚于当前位置的最后一项）
                    for(index=0; index <slideList.size(); index++)
                    {
                        SearchRecord e= (SearchRecord) slideList.get(index);
                        // Example: slides at 0, 5000 and 12000 with position 7000 leave current at
                        // the 5000 slide and set currentIndex 2 and currentStartTime 12000. Past
                        // the last slide the loop ends without break, so both fields keep their
                        // old values.
                        if (e.id>position)
                        {
                            currentIndex=index;
                            currentStartTime=e.id;
                            break;
                        }
                        current=e;
                    }
                    // The image is shown or fetched only when its path resolves inside basePath.
                    if (current!=null && inLessonDir(basePath+current.keyword))
                    {
                        if (slideImagePath==null || slideImagePath.equals(basePath+current.keyword)==false)
                        {
                            slideImagePath=basePath+current.keyword;
                            File audioFile = new File(slideImagePath);
                            // A cached image is shown at once; otherwise a FileDownloadTask with
                            // an OptionClickListener on this fragment fetches current.result to
                            // the image path.
                            if (audioFile.exists()) {
                                // 加载并显示图片
                                slideImageView.setImageURI(Uri.fromFile(audioFile));
                            } else {
                                FileDownloadTask getFileTask = new FileDownloadTask(new OptionClickListener(this));
                                getFileTask.executeOnExecutor(NetworkTask.cachedExecutor, current.result, slideImagePath);
                            }
                        }
                    }
                }
                // The exercise lookup scans the whole list, from index 0 to the last one.
                updateExerciseIndex(0, exerciseList.size()-1, position);
            }
            else
            {
                // Video lessons only seek here; slides do not apply because loadLesson marks them
                // loaded without fetching any.
                playButton.setImageResource(R.drawable.ic_pause);
                playButton.setTag(0);
                videoView.seekTo(position);
                // The index is taken from the requested position, since the seek completes later.
                updateExerciseIndex(0, exerciseList.size()-1, position);
            }
        }
    }

    /**
     * True only when fn, after "." and ".." are resolved, lies under basePath. Appending the
     * separator first keeps a sibling such as ".../lessonX/a" from matching ".../lesson". Any
     * IOException while resolving gives false.
     */
    private boolean inLessonDir(String fn) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(fn).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //---
    public void updateExerciseIndex(int i1, int i2, int left) {
        // Scans indexes i1 to i2 inclusive for the first exercise whose start (category, ms) is
        // strictly after left. Example: starts 3000 and 9000 with left 9000 match nothing, so
        // exerciseIndex becomes 2 and exerciseStartTime keeps its old value. A null or empty list
        // changes nothing.
        int index, n;
        ReadProgress e;
        if (exerciseList != null && exerciseList.isEmpty() == false) {
            for (index = i1; index <= i2; index++) {
                e = (ReadProgress) exerciseList.get(index);
                n = e.category;
                if (n > left) {
                    exerciseIndex = index;
                    exerciseStartTime = n;
                    return;
                }
            }
            //到了尽头，索引指向末项的下一项
            exerciseIndex = exerciseList.size();
        }
    }

    //
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
                                Bundle paramBundle)
    {
        this.pageName="ClassMain";
        // Inflated without attaching to the parent; onViewCreated then finds its views through
        // rootView.
        return paramLayoutInflater.inflate(R.layout.fragment_classmain, paramViewGroup, false);
    }

    @Override
    public void onDestroyView() 
    {
        super.onDestroyView();

        // Removing and nulling the callback lets a later startPlayback post a fresh one.
        if(handler!=null && progressRunnable!=null)
        {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }

        // The audio player is stopped if playing, released and dropped; loadLesson creates a new
        // one for each audio lesson.
        if (audioPlayer!=null)
        {
            if(audioPlayer.isPlaying())
                audioPlayer.stop();
            audioPlayer.release();
            audioPlayer=null;
        }
    }

    //---
    @Override
    public void onPause()
    {
        super.onPause();
        // Only video lessons pause here; the saved position is what onResume seeks back to.
        if(lessonType>0)
        {
            this.playPosition =videoView.getCurrentPosition();
            playButton.setImageResource(R.drawable.ic_bottom_play);
            playButton.setTag(1);
            videoView.pause();
        }
    }

    //---
    @Override
    public void onResume()
    {
        super.onResume();
        // Resumes only when a positive position was saved, so the -1 set by loadLesson or a pause
        // at 0 starts nothing.
        if(lessonType>0 && playPosition >0)
        {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(playPosition);
            videoView.start();
        }
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle)
    {
        super.onViewCreated(paramView, paramBundle);
        lessonList=(ListView) rootView.findViewById(R.id.lvLessonlist);
        playButton =(ImageButton) rootView.findViewById(R.id.ibtPalyAudio);

        progressTimeView=(TextView) rootView.findViewById(R.id.tvProgress);
        endTimeView=(TextView) rootView.findViewById(R.id.tvEnd);
        seekBar=(SeekBar) rootView.findViewById(R.id.sbVideo);
        startTimeView=(TextView) rootView.findViewById(R.id.tvStart);
        ImageButton prevbutton=(ImageButton) rootView.findViewById(R.id.ibtPrevious);
        ImageButton nextbutton=(ImageButton) rootView.findViewById(R.id.ibtNext);


        videoView=(CustomVideoView) rootView.findViewById(R.id.vvVideo);
        slideImageView=(ImageView) rootView.findViewById(R.id.ivSlide);
        loadingBar=(ProgressBar) rootView.findViewById(R.id.pbLoading);//永动
        fullScreenButton=(TextView) rootView.findViewById(R.id.tvFullScreen);
        TabLayout tabLayout=(TabLayout) rootView.findViewById(R.id.tlTitle);
        lessonInfo=(TextView) rootView.findViewById(R.id.tvInfo);

        // Lesson files live under a per-book directory built from MainApp.filesPath, "/book", the
        // book id and "/lesson/"; inLessonDir checks paths against it.
        basePath=MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/lesson/");

        //设置视频view高宽比例
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // Height is 0.67 times MainApp.counter, truncated; the same params go to the slide image
        // so slides and video fill the same box.
        params.height = (int)(MainApp.counter * 0.67);
        videoView.setLayoutParams(params);
        videoView.videoWidth = params.width;
        videoView.videoHeight = params.height;
        slideImageView.setLayoutParams(params);

        // Completion and prepare listeners take an integer code, and the audio player in
        // loadLesson gets the same classes with code 1 and 0.
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this, 0));
        videoView.setOnErrorListener(new SwitchErrorListener(4, this));
        videoView.setMyPreparedListener(new PreparedListener(this, 1));

        // All four buttons share one listener class with their own code: 3 play, 0 previous, 1
        // next, 2 full screen.
        playButton.setOnClickListener(new PlayerControlClickListener(this, 3));
        seekBar.setOnSeekBarChangeListener(new SeekBarDispatcher(1, this));

        prevbutton.setOnClickListener(new  PlayerControlClickListener(this, 0));
        nextbutton.setOnClickListener(new  PlayerControlClickListener(this, 1));

        //设置列表adapter
        UnitListAdapter adapter = new UnitListAdapter(this, activity, unitInfo.m_classlist);
        // Rows come from unitInfo.m_classlist, the same list loadLesson reads the current lesson
        // from.
        lessonList.setAdapter(adapter);
        //设置列表上df点击事件
        lessonList.setOnItemClickListener(new UnitItemClickListener(this,8));

        //单独处理信息
        lessonInfo.setMovementMethod(ScrollingMovementMethod.getInstance());

        tabLayout.addOnTabSelectedListener(new LessonTabListener(this));

        fullScreenButton.setOnClickListener(new PlayerControlClickListener(this,2));

        // Runs last because loadLesson uses the views, basePath and listeners set above.
        loadLesson();
    }


    /**
     * Starts the current lesson from position 0 and the progress callback; for audio it expects
     * loadLesson to have created a fresh audioPlayer.
     */
    public void startPlayback()
    {

        playbackStarted=true;

        // Shows full screen only if both lists already arrived; otherwise the later response shows
        // it.
        if(exerciseLoaded && slideLoaded) fullScreenButton.setVisibility(View.VISIBLE);

        playbackFinished=false;

        if(lessonType==0)
        {
            videoView.setVisibility(View.GONE);
            slideImageView.setVisibility(View.VISIBLE);
            try {
                // Cache name is the book id, "_" and the lesson file name inside
                // MainApp.videoCacheDir.
                currentVideoPath=MainApp.videoCacheDir+MainApp.cachedSettings.bookId+"_"+this.fileName;
                File vf=new File(currentVideoPath);
                // A missing or zero-length cache file makes playback go through the proxy URL for
                // fileUrl with the file name appended.
                if(!vf.exists() || vf.length()<=0) {
                    currentVideoPath = MainApp.getProxyServer().getProxyUrl(fileUrl + "&filename=" + this.fileName);
                }
                audioPlayer.setDataSource(currentVideoPath);
                // prepare() is synchronous, so start() follows directly; an IOException is only
                // printed and leaves the player unstarted.
                audioPlayer.prepare();
                audioPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {

            // The loading bar is handed to the video view as visible while the video loads.
            videoView.setLoadingBar(loadingBar, View.VISIBLE);

            currentVideoPath=MainApp.videoCacheDir+MainApp.cachedSettings.bookId+"_"+this.fileName;
            File vf=new File(currentVideoPath);
            if(!vf.exists() || vf.length()<=0) {
                currentVideoPath = MainApp.getProxyServer().getProxyUrl(fileUrl + "&filename=" + this.fileName);
            }
            videoView.setVideoPath(currentVideoPath);
            videoView.requestFocus();
            videoView.start();
        }

        // The icon and time labels are reset to 0 at once, with duration as the current maximum.
        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);
        updateTimeDisplay(duration, 0);
        // Posting only when no callback exists stops repeated calls from running two callbacks;
        // the zero delay runs it on the next main-loop pass.
        if(progressRunnable ==null)
        {
            progressRunnable =new DeferredAction(20,this);
            handler.postDelayed(progressRunnable, 0);
        }
    }

    //------
    public void updateTimeDisplay(int nMaxTime, int nCurrent) {
        // Both times are formatted as minutes, two-digit seconds and tenths. Example: 125300 ms
        // gives x 125, m 2, s 5 and tenths 1253 % 10 = 3, so "2:05.3". The start label is always
        // "0:00.0".
        startTimeView.setText("0:00.0");
        seekBar.setMax(nMaxTime);
        int m, s, x;
        {
            x = nMaxTime / 1000;
            m = x / 60;
            s = x - m * 60;
            x = nMaxTime / 100 % 10;
        }
        endTimeView.setText(String.format(Locale.CHINESE, "%d:%02d.%01d", m, s, x));
        seekBar.setProgress(nCurrent);
        {
            x = nCurrent / 1000;
            m = x / 60;
            s = x - m * 60;
            x = nCurrent / 100 % 10;
        }
        progressTimeView.setText(String.format(Locale.CHINESE, "%d:%02d.%01d", m, s, x));
    }

    //
    public void loadLesson() 
    {
        // Tears down the previous lesson first, so calling this again never leaves an old callback
        // or player running.
        if (handler!=null)
            if (progressRunnable!=null)
            {
                handler.removeCallbacks(progressRunnable);
                progressRunnable=null;
            }
        if (audioPlayer!=null)
        {
            if(audioPlayer.isPlaying())
                audioPlayer.stop();
            audioPlayer.release();
            audioPlayer=null;
        }
        lessonList.setVisibility(View.VISIBLE);
        lessonInfo.setVisibility(View.GONE);
        videoView.setLoadingBar(loadingBar, View.GONE);
        // The lesson map must hold FileName, LessonType (Integer), LessonName, FileURL, LessonID
        // (Integer), LessonInfo and TeacherInfo; a missing Integer key fails on unboxing.
        HashMap<String, Object> lesson = (HashMap<String, Object>) unitInfo.m_classlist.get(unitInfo.StudyingIndex);
        this.downloadedNames= AppHelper.listFileNames(this.basePath);
        this.fileName=(String) lesson.get("FileName");
        this.lessonType =(Integer) lesson.get("LessonType");
        String str = (String)lesson.get("LessonName");
        this.fileUrl = (String)lesson.get("FileURL");
        // The title pair is a fixed column title plus the lesson name.
        this.activity.setTitleTexts("干货课堂", str);
        // Slide, exercise and position state go back to their start values so lookups from the
        // previous lesson do not carry over.
        this.currentIndex = 0;
        this.currentStartTime = 0;
        this.exerciseIndex = -1;
        this.exerciseStartTime = -1;
        this.pendingTask = null;
        this.playPosition =-1;
        this.playButton.setTag(-1);
        this.slideImageView.setVisibility(View.GONE);
        this.videoView.setVisibility(View.VISIBLE);
        this.playbackStarted=false;

        // The full-screen button stays hidden until playback has started and both lists have been
        // parsed again.
        slideLoaded=false;
        exerciseLoaded=false;
        fullScreenButton.setVisibility(View.GONE);

        int lessonId = (Integer) lesson.get("LessonID");
        if(this.lessonType ==0)
        {
            // Audio lessons count as started here, before startPlayback runs.
            this.playbackStarted=true;
            audioPlayer=new MediaPlayer();
            audioPlayer.setOnCompletionListener(new PlaybackCompletionListener(this,1));
            audioPlayer.setOnErrorListener(new MediaErrorListener(1));
            audioPlayer.setOnPreparedListener(new PreparedListener(this,0));
            //-----取slidelist
            NetworkTask mtask = new NetworkTask(this.activity);

            // Slide list request; its response arrives in onServerResponse with taskID 147, the
            // same number sent as funcid.
            String ss = String.valueOf(147);
            String lid=String.valueOf(lessonId);
            HashMap<String, String> slideParams = new HashMap<>();
            slideParams.put("funcid", ss);
            slideParams.put("lessonid", lid);
            mtask.buildRequest(slideParams);
            mtask.taskType = 1;
            mtask.url = "https://app.xlb999.cn/v3/Lesson/slide";
            mtask.executeOnExecutor(NetworkTask.cachedExecutor);
        }
        else
        {
            // Video lessons have no slides, so only the exercise list is awaited.
            this.slideLoaded =true;
        }
        //取exercise list
        NetworkTask mtask = new NetworkTask(this.activity);

        // Exercise list request for every lesson type, with a fixed typelist; it is handled under
        // taskID 148.
        String ss = String.valueOf(148);
        HashMap<String, String> params = MiscHelper.mapOfPairs("funcid", ss, "lessonid", String.valueOf(lessonId));
        params.put("typelist", "(1,2,3,4,5,6)");
        mtask.buildRequest(params);
        mtask.taskType = 1;
        mtask.url = "https://app.xlb999.cn/v3/Lesson/slideexer";
        mtask.executeOnExecutor(NetworkTask.cachedExecutor);

        this.handler = new Handler(Looper.getMainLooper());
        // Only the first lesson of a video unit may open with the local starter clip; in that case
        // startPlayback is not called here.
        if (this.lessonType > 0 && this.unitInfo.StudyingIndex==0)
        {
            File starter = new File(MiscHelper.appendTwo(new StringBuilder(), MainApp.filesPath, "/starter.mp4"));
            if(starter.exists())
            {
                usingStarterVideo= true;
                this.videoView.setVideoPath(MainApp.filesPath + "/starter.mp4");
                this.videoView.requestFocus();
                this.videoView.start();
            }
            else
            {
                startPlayback();
            }
        }
        else
        {
            startPlayback();
        }

        // Records the lesson name under ItemStudied0 in the SZWSFiles preferences; apply() writes
        // it in the background.
        SharedPreferences.Editor leEdit= MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
        leEdit.putString("ItemStudied0", "您学习了课程 " + str);
        leEdit.apply();
        // These two texts are read last and kept for other parts of the fragment to show.
        this.lessonDescription = (String)lesson.get("LessonInfo");
        this.teacherDescription = (String)lesson.get("TeacherInfo");
    }


    @Override
    public void onServerResponse(int taskID, String subtaskID, JSONArray jsonArray, String resultMsg) 
    {
        int i;
        // Slide rows: index 1 start in seconds, 2 file name relative to basePath, 3 fetch source.
        if(taskID ==147)//获取slide数据
        {
        	// Each response replaces the whole slide list rather than adding to it.
        	if(this.slideList!=null)
        	{
        		this.slideList.clear();
        		this.slideList.trimToSize();
        		this.slideList=null;
        	}
        	this.slideList=new ArrayList();
            
            if(jsonArray!=null)
            {
                double val;
                for(i=0; i <jsonArray.length(); i++)
                {
                    JSONArray jk=jsonArray.optJSONArray(i);
                    SearchRecord e=new SearchRecord();
                    e.id=0;
                    e.keyword="";e.result="";
                    
                    val=Double.parseDouble(jk.optString(1, ""));
                    // A start of "12.7" seconds becomes 12700 ms; slide lookups in
                    // onActivityResult compare these values with the playback position in ms.
                    e.id=(int)(val * 1000);
                    e.keyword=jk.optString(2, "");
                    e.result=jk.optString(3, "");
                    // The row stays in the list even when no fetch follows below.
                    this.slideList.add(e);
                    //下载文件
                    
                    if(e.keyword.length()<=3 || e.result.length()<=3 )
                        continue;
                    // A fetch is queued only for rows whose name and source are longer than 3
                    // characters, whose path stays under basePath and whose file is missing.
                    String fn=this.basePath+e.keyword;
                    if(inLessonDir(fn) && MiscHelper.fileExists(fn)==false)
                    {
                        FileDownloadTask getFileTask = new FileDownloadTask(new download.AudioDownloadCallback(7));
                        getFileTask.executeOnExecutor(NetworkTask.cachedExecutor, e.result, fn);
                    }
                }
            }
            // Whichever of the three events comes last shows the full-screen button.
            this.slideLoaded=true;
            if(playbackStarted && exerciseLoaded)
                fullScreenButton.setVisibility(View.VISIBLE);
            
        }
        else if(taskID ==148)//
        {
            // Each response replaces the whole exercise list.
            if(exerciseList!=null)
        	{
        		exerciseList.clear();
        		exerciseList.trimToSize();
        		exerciseList=null;
        	}
            exerciseList=new ArrayList();
        	
            if(jsonArray!=null)
            {
                double val;
                for(i=0; i <jsonArray.length(); i++)
                {
                    // Exercise rows: index 1 start in seconds, 2 type, 3 to 8 and 10 text fields;
                    // index 9 is not read.
                    JSONArray arr=jsonArray.optJSONArray(i);
                    ReadProgress lesson=new ReadProgress();
                    val=Double.parseDouble(arr.optString(1, ""));
                    // "12.7" gives 12700 ms. This value is the exercise's start time that
                    // updateExerciseIndex compares against.
                    lesson.category=(int)(val * 1000);
                    // bookId holds the exercise type that the switch below uses to choose which
                    // files to fetch.
                    lesson.bookId=arr.optInt(2, 0);
                    lesson.unitName=arr.optString(3, "");
                    lesson.title=arr.optString(4, "");
                    // line and wordbook are fetch sources; title and phonetic hold the matching
                    // target file names.
                    String line=arr.optString(5, "");
                    lesson.meaning=arr.optString(6, "");
                    lesson.phonetic=arr.optString(7, "");
                    String wordbook=arr.optString(8, "");
                    lesson.pronunciation=arr.optString(10, "");

                    exerciseList.add(lesson);

                    String fn2;
                    String[] st1;
                    String[] st2;
                    int n;
                    // Types 1, 15, 3, 4, 7, 8 and 11 fetch one file, 2 fetches a paired list plus
                    // one file, 6 only the paired list; other types fetch nothing.
                    switch (lesson.bookId)
                    {
                        case 1:
                        case 15:
                            // The single file: source wordbook, name phonetic, queued only when
                            // the source is longer than 2 characters, the name is not yet in
                            // downloadedNames and the path stays under basePath.
                            if(wordbook.length()>2 && downloadedNames.contains(lesson.phonetic)==false
                                    && inLessonDir(this.basePath+lesson.phonetic))
                            {
                                fn2=this.basePath+lesson.phonetic;
                                AsyncWorker worker = new AsyncWorker(0, null);
                                worker.executeOnExecutor(NetworkTask.cachedExecutor, wordbook, fn2);
                                this.downloadedNames.add(lesson.phonetic);
                            }
                            break;
                        case 2:
                            if(lesson.title!=null && lesson.title.trim().length()>0 &&
                                line!=null && line.trim().length()>0)
                            {
                                // Names and sources are paired by position after splitting on
                                // CRLF. Example: two names and three sources queue at most two
                                // fetches, since n = 2 has no name.
                                st1 = lesson.title.split("\r\n");
                                st2=line.split("\r\n");
                                for(n=0; n <st2.length; n++)
                                {
                                    if(n<st1.length && st2[n].length()>2 &&
                                            downloadedNames.contains(st1[n])==false &&
                                            inLessonDir(this.basePath+st1[n]))
                                    {
                                        fn2=this.basePath+st1[n];
                                        AsyncWorker worker = new AsyncWorker(0, null);
                                        worker.executeOnExecutor(NetworkTask.cachedExecutor, st2[n], fn2);
                                        this.downloadedNames.add(st1[n]);
                                    }
                                }
                            }
                            // Same single-file rule as types 1 and 15.
                            if(wordbook.length()>2 && downloadedNames.contains(lesson.phonetic )==false
                                    && inLessonDir(this.basePath+lesson.phonetic))
                            {
                                fn2=this.basePath+lesson.phonetic;
                                AsyncWorker worker = new AsyncWorker(0, null);
                                worker.executeOnExecutor(NetworkTask.cachedExecutor, wordbook, fn2);
                                downloadedNames.add(lesson.phonetic);
                            }
                            break;
                        case 3:
                        case 4:
                        case 7:
                        case 8:
                        case 11:
                            if(wordbook.length()>2 && downloadedNames.contains(lesson.phonetic)==false
                                    && inLessonDir(this.basePath+lesson.phonetic))
                            {
                                fn2=this.basePath+lesson.phonetic;
                                AsyncWorker worker = new AsyncWorker(0, null);
                                worker.executeOnExecutor(NetworkTask.cachedExecutor, wordbook, fn2);
                                downloadedNames.add(lesson.phonetic);
                            }
                            break;
                        case 6:
                            if(lesson.title!=null && lesson.title.trim().length()>0 &&
                                line!=null && line.trim().length()>0)
                            {
                                // Same positional pairing as type 2, without the single phonetic
                                // file.
                                st1 = lesson.title.split("\r\n");
                                st2=line.split("\r\n");
                                for(n=0; n <st2.length; n++)
                                {
                                    if(n<st1.length && st2[n].length()>2 &&
                                            downloadedNames.contains(st1[n])==false &&
                                            inLessonDir(this.basePath+st1[n]))
                                    {
                                        fn2=this.basePath+st1[n];
                                        AsyncWorker worker = new AsyncWorker(0, null);
                                        worker.executeOnExecutor(NetworkTask.cachedExecutor, st2[n], fn2);
                                        this.downloadedNames.add(st1[n]);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
            // Whichever of the three events comes last shows the full-screen button.
            this.exerciseLoaded=true;
            if(playbackStarted && slideLoaded)
                fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

}
