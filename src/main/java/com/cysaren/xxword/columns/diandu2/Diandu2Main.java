package com.cysaren.xxword.columns.diandu2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.focus.AppHelper;
import app.util.MiscHelper;
import app.model.TestRecord;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchErrorListener;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.userdata.SectionData;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Diandu2Main extends BaseFragment {

    /**
     * Read once when the fragment is constructed; if there is no last unit, both this and section
     * are null and onViewCreated returns before doing anything.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public final SectionData section = unitInfo != null ? unitInfo.m_cursection : null;
    /**
     * Each of these three lists starts as the file names already in its folder; onServerResponse
     * adds a name as soon as its download is queued, so a name repeated in one response is fetched
     * only once.
     */
    public ArrayList analysisKeys;
    public ArrayList requestedAudioKeys;
    public ArrayList roleImageKeys;

    public String audioDir;
    public String analysisDir;
    public String roleDir;

    /**
     * Data source currently prepared in mediaPlayer; playItem skips reset and prepare when the new
     * path equals it.
     */
    public String lastPlayedPath;
    /**
     * Item whose highlight and speaking animation are on; its iconRes is used as its list
     * position.
     */
    public DialogItemData currentItem;

    public ListView dialogListView;
    public Button playButton;
    public Button recordButton;
    public ImageView sectionFaceView;
    public ProgressBar loadingBar;
    public ChatItemAdapter dialogAdapter;
    public MediaPlayer mediaPlayer;
    //播放模式
    public int playMode;
    //所选择的角色
    public String roleFilter;

    /**
     * Loaded from "Diandu2ShowCN", default 0.
     */
    public int showChineseMode;
    //是否播放原声
    public boolean originalSound;
    //语速，默认10
    public int playbackSpeed;
    //定时器
    public DispatchTimer progressTimer;

    /**
     * Clicking it hands the section info layout to a ClickDispatcher.
     */
    public ImageView hiddenImageView;

    /**
     * Filled by onServerResponse with "角色：" followed by the role names.
     */
    public TextView roleTextView;

    /**
     * Both are zeroed at the start of each response; downloadFile increments totalCount, and the
     * loading popup is closed only when loadedCount has reached totalCount.
     */
    public int totalCount;
    public int loadedCount;

    //角色列表
    public ArrayList roleKeys;

    //对话数据列表
    public ArrayList dialogItems;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflating.
        pageName = "Diandu2Main";
        return inflater.inflate(R.layout.fragment_diandu2main, container, false);
    }

//    初始化
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 合法性检查
        if (unitInfo == null || section == null) return;

        //        设置当前学习信息
        activity.setTitleTexts(unitInfo.unitname, section.sectionname);

//        设置当前学习内容
        SharedPreferences.Editor editor = MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
        // Stores a readable summary of the unit and section under "ItemStudied0".
        editor.putString("ItemStudied0", "您点读了" + unitInfo.unitname + "的" + section.sectionname);
        editor.apply();

        //        音频文件列表
        audioDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/mp3/");
        // The audio, analysis, role and section folders share the same per-book base and differ
        // only in their last segment.
        requestedAudioKeys = AppHelper.listFileNames(audioDir);
        //        分析文件列表
        analysisDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/analysis/");
        analysisKeys = AppHelper.listFileNames(analysisDir);

        //        角色文件列表
        roleDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/role/");
        roleImageKeys = AppHelper.listFileNames(roleDir);

        //      节封面目录
        String sectionFacePath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/section/");
        File pathFile = new File(sectionFacePath);
        // If the cover folder is missing and cannot be created, setup stops here: no request is
        // sent, no listeners are set and no player is created.
        if (!pathFile.exists()) {
            boolean created = pathFile.mkdirs();
            if (!created) return;
        }

        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        //    播放速度
        playbackSpeed = preferences.getInt("Diandu2Speed", 10);
        originalSound = preferences.getBoolean("Diandu2OriginalSound", false);
        //    英文、中文显示
        showChineseMode = preferences.getInt("Diandu2ShowCN", 0);

        // The popup holds the progress bar whose maximum becomes the number of queued downloads;
        // being focusable, it takes input until dismissed.
        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setFocusable(true);
        View loadingLayout = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        loadingBar = loadingLayout.findViewById(R.id.pbLoading);
        loadingBar.setProgress(0);

        loadingPopup.setContentView(loadingLayout);
        // 设置在布局中的显示位置
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // 获取对话数据
        NetworkTask httpJob = new NetworkTask(activity);
        // 请求参数
        HashMap<String, String> postData = new HashMap<>();
        // The same code 113 is the result value onServerResponse waits for.
        postData.put("funcid", String.valueOf(113));
        String sectionid = String.valueOf(section._id);
        postData.put("sectionid", sectionid);
        httpJob.buildRequest(postData);

        httpJob.taskType = 1;
        httpJob.url = "https://app.service.example/v3/diandu2/getdialog";
        // The request runs on the shared executor; its reply reaches onServerResponse.
        httpJob.executeOnExecutor(NetworkTask.cachedExecutor);

        dialogListView = rootView.findViewById(R.id.lvContent);

        RadioGroup radioGroup = rootView.findViewById(R.id.rgOnComplete);
        sectionFaceView = rootView.findViewById(R.id.ivSectionface);
        hiddenImageView = rootView.findViewById(R.id.ivHidden);

        LinearLayout infoLayout = rootView.findViewById(R.id.llSectioninfo);
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        TextView tvSectionCN = rootView.findViewById(R.id.tvSectionCn);
        roleTextView = rootView.findViewById(R.id.tvSectionRole);
        playButton = rootView.findViewById(R.id.btPalyAudio);

        Button btnSetting = rootView.findViewById(R.id.btSetting);
        Button btnAnalysis = rootView.findViewById(R.id.btAnalysis);
        Space spAnalysis = rootView.findViewById(R.id.spAnalysis);

        RadioButton rbStopAll = rootView.findViewById(R.id.rbStopAll);
        //录音
        recordButton = rootView.findViewById(R.id.btRecord);

        tvTitle.setText(section.sectionname);

        String pageIndex = "";
        if (section.page_start > 0 && section.page_end > 0) {
            // Example: pages 12 and 14 give "（第12-14页）", equal pages give a single page, and a
            // reversed pair is swapped so the smaller number comes first; a zero or negative page
            // leaves the label empty.
            pageIndex = section.page_start == section.page_end ? MiscHelper.appendIntAndString(new StringBuilder("（第"), section.page_start, "页）") : section.page_start < section.page_end ? MiscHelper.appendIntAndString(new StringBuilder("（第").append(section.page_start).append("-"), section.page_end, "页）") : MiscHelper.appendIntAndString(new StringBuilder("（第").append(section.page_end).append("-"), section.page_start, "页）");
        }

        tvSectionCN.setText(section.sectioncn + pageIndex);

        // The default icon is used when the cover name or URL is empty, or when the name would
        // resolve outside the cover folder.
        if (TextUtils.isEmpty(section.photo) || TextUtils.isEmpty(section.photourl) || !isInsideDir(sectionFacePath, section.photo)) {
            sectionFaceView.setImageResource(R.drawable.ic_launcher_playstore);
        } else {
            String photoFilePath = new StringBuilder(sectionFacePath).append(section.photo).toString();

            File file = new File(photoFilePath);
//            文件存在并且非空
            if (file.exists() && file.isFile() && file.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath);
                sectionFaceView.setImageBitmap(bitmap);
            } else {
                // 异步下载封面图片
                new FileDownloadTask(new RecordCallback(this)).executeOnExecutor(NetworkTask.cachedExecutor, section.photourl, photoFilePath);
            }
        }

        roleFilter = "";
        // The radio group listener is attached only later, so this setChecked does not reach it
        // and playMode is set by hand to match.
        rbStopAll.setChecked(true);
        playMode = 1;

        hiddenImageView.setOnClickListener(new ClickDispatcher(this, infoLayout, 2));

        // The player is created before the buttons that use it; completion and error events go to
        // CompletionHandler and SwitchErrorListener.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new CompletionHandler(5,this));
        mediaPlayer.setOnErrorListener(new SwitchErrorListener(2, this));
//            radio group选择模式
        radioGroup.setOnCheckedChangeListener(new ModeCheckListener(0, this));
        // One listener class serves play, record and settings, told apart by the index 0, 1 or 2.
        playButton.setOnClickListener(new PlayerClickListener(this, 0));
        recordButton.setOnClickListener(new PlayerClickListener(this, 1));

        btnSetting.setOnClickListener(new PlayerClickListener(this, 2));
        // The analysis button is hidden together with its spacer.
        btnAnalysis.setVisibility(View.GONE);
        spAnalysis.setVisibility(View.GONE);
        currentItem = null;

        // 对话列表及点击事件监听
        if (section.dialogdatalist == null) section.dialogdatalist = new ArrayList<>();
        dialogAdapter = new ChatItemAdapter(this, activity, section.dialogdatalist);
        dialogListView.setAdapter(dialogAdapter);
        dialogListView.setOnItemClickListener(new UnitItemClickListener(this, 3));

    }


    //    子页面销毁
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Order matters: the popup is closed, the timer cancelled so it cannot fire on a released
        // player, then the player is stopped and released; nulling the player makes later
        // resetPlayButton calls return early.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //       单项播放
    public final void playItem(int position, boolean autoPlay) {
        // Nothing happens until a response has filled dialogItems.
        if (dialogItems == null || dialogItems.size() <= 0) return;
        // Only one timer runs at a time; the previous clip's timer is cancelled first.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        DialogItemData item;
        // Records become DialogItemData lazily: a position past the end of section.dialogdatalist
        // builds a new item and appends it, with iconRes holding the position for list and adapter
        // lookups.
        if (position > section.dialogdatalist.size() - 1) {
            if (position > dialogItems.size() - 1) return;
            TestRecord test = (TestRecord) dialogItems.get(position);
            item = new DialogItemData();
            item.level = test.questionCount;
            item.iconRes = position;
            item.code = test.testName;
            // Items built here always have count 1, and the row-mark flag isFree comes from
            // correctCount being above zero.
            item.count = 1;
            item.subtitleText = test.startTime;
            item.description = test.grade;
            item.titleText = test.status;

            //        开始/结束
            item.weight = Double.parseDouble(test.testId);
            item.rating = Double.parseDouble(test.remark);
            item.imageUrl = test.endTime;
            item.isFree = test.correctCount > 0;
            // sortOrder is 1 when the filter is "All" or "ALL" or equals the line's role key, else
            // 0.
            if ("All".equals(roleFilter) || "ALL".equals(roleFilter) || item.imageUrl.equals(roleFilter)){
                item.sortOrder = 1;
            }else{
                item.sortOrder = 0;
            }
            section.dialogdatalist.add(item);
            // The adapter is told at once so the new row appears.
            dialogAdapter.notifyDataSetChanged();
        } else {
            item = section.dialogdatalist.get(position);
        }

        boolean playEnable = false;
        String playPath = "";
        if (mediaPlayer != null) {
            // 如果用户录音文件不存在，则播放原声
            if (!originalSound && item.count == 0) {
                // 播放录音
                playPath = MiscHelper.appendIntAndString(new StringBuilder().append(audioDir).append(MainApp.settings.userId).append("_"), item.level, ".wav");
                File audioFile = new File(playPath);
                if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
                    // A recording holds just that line, so start and end are 0: play from the
                    // beginning and time the whole file.
                    item.width = 0;
                    item.height = 0;
                } else {
//                    播放原声文件
                    item.width = item.weight;
                    item.height = item.rating;
                    playPath = audioDir + item.description;
                }
            } else {
//                播放原声文件
                item.width = item.weight;
                item.height = item.rating;
                playPath = audioDir + item.description;
            }

            boolean playingTheSame = false;
//                切换音频文件
            if (!playPath.equals(lastPlayedPath)) {

                if (MiscHelper.fileExists(playPath)) {
                    mediaPlayer.reset();
                    lastPlayedPath = null;
                    try {
                        mediaPlayer.setDataSource(playPath);
                        mediaPlayer.prepare();
                        lastPlayedPath = playPath;
                        playEnable = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Set whenever the path changed, whether or not prepare succeeded.
                playingTheSame = true;
            } else {
                playEnable = true;
            }

            // The old item's visuals are cleared before currentItem is replaced, since both
            // helpers act on currentItem.
            if (currentItem != null) {
                setSpeakingAnimation(false);
                setRoleHighlight(false);
            }

            currentItem = item;
            setSpeakingAnimation(true);
            setRoleHighlight(true);
            if (playEnable) {
                //            设置播放速度
                if (Build.VERSION.SDK_INT >= 23) {
                    // Playback parameters need API 23; the speed is changed only if it differs by
                    // more than 0.01, e.g. playbackSpeed 8 sets 0.8.
                    if (Math.abs(mediaPlayer.getPlaybackParams().getSpeed() - (float) playbackSpeed / 10) > 0.01) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed((float) playbackSpeed / 10));
                    }
                }

                // With && binding tighter than ||, playback starts when autoPlay is set, in mode 2
                // always, and in modes 1 and 3 only at position 0 or after the file changed.
                if ((playMode == 1 && (position == 0 || playingTheSame)) || playMode == 2 || playMode == 3 && (position == 0 || playingTheSame) || autoPlay) {
                    // Seconds to milliseconds: a start of 12.5 seeks to 12500.
                    mediaPlayer.seekTo((int) (item.width * 1000));
                    mediaPlayer.start();
                }
            }
        }

        //修改播放按钮 、滚动到指定页面对话框，
        int curDuration = item.height > 0.001 ? (int) ((item.height - item.width) * 1000) : mediaPlayer.getDuration() - (int) (item.width * 1000);
//          播放速度改变，对应时间进行调整
        long timerDuration = (long) ((long) curDuration * 10 / playbackSpeed);

        progressTimer = new DispatchTimer(this, timerDuration, 1);
        progressTimer.start();

        //             定位item view
        if (currentItem.iconRes < dialogListView.getFirstVisiblePosition() || currentItem.iconRes > dialogListView.getLastVisiblePosition()) {
            dialogListView.requestFocusFromTouch();
            dialogListView.setSelection(currentItem.iconRes);
        }

        // While a clip runs the button shows the 32dp pause icon and "暂停".
        Drawable drawable = getResources().getDrawable(R.drawable.ic_pausedd);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp32), getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
        playButton.setCompoundDrawables(null, drawable, null, null);
        playButton.setText("暂停");
    }

    //    重置播放按钮状态
    public static void resetPlayButton(Diandu2Main fragment) {

        // This can be called after the view is gone. It does nothing once the activity is
        // finishing, the fragment view is destroyed, or onDestroyView has released the player.
        if (fragment.activity.isFinishing() || fragment.destroyed) return;
        if (fragment.mediaPlayer == null) return;

        // The timer is cancelled so it does not fire after the pause.
        if (fragment.progressTimer != null) {
            fragment.progressTimer.cancel();
            fragment.progressTimer = null;
        }

        // Only the animation stops; the row highlight and currentItem stay.
        if (fragment.currentItem != null) fragment.setSpeakingAnimation(false);

        // Pausing rather than stopping keeps the player prepared, so replaying the same path skips
        // reset and prepare.
        if (fragment.mediaPlayer.isPlaying()) {
//              暂停
            fragment.mediaPlayer.pause();
        }

        // Restores the 32dp play icon and "播放".
        Drawable drawable = fragment.getResources().getDrawable(R.drawable.ic_playdd);
        drawable.setBounds(0, 0, fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp32), fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
        fragment.playButton.setCompoundDrawables(null, drawable, null, null);
        fragment.playButton.setText("播放");
    }


    //    更新item之播报指示
    public final void setRoleHighlight(boolean playing) {

        // Does nothing before setup has found the list or when no item is current.
        if (currentItem == null || dialogListView == null) return;
        //            锁定父容器，查找子控件
        View container = dialogAdapter.getViewForPosition(currentItem.iconRes);
        if (container != null) {
            CardView contentLayout;
            // Lines with count 0 use the user card, all others the system card.
            if (currentItem.count == 0) {
                contentLayout = container.findViewById(R.id.cvUser);
            } else {
                contentLayout = container.findViewById(R.id.cvSystem);
            }
//              正在播放,设置背景色
            if (contentLayout != null) {
                if (playing) {
                    // The accent background marks the playing line; white restores it.
                    contentLayout.setCardBackgroundColor(getResources().getColor(R.color.colorAccentBK));
                } else {
                    contentLayout.setCardBackgroundColor(Color.WHITE);
                }
            }
        }
    }


    //    更新item之播报动画
    public final void setSpeakingAnimation(boolean playing) {

        if (currentItem == null || dialogListView == null) return;

        // The flag is stored on the item before the row lookup, so it changes even when no row
        // view is returned.
        currentItem.isSelected = playing;

        //            锁定父容器，查找子控件
        View container = dialogAdapter.getViewForPosition(currentItem.iconRes);
        if (container != null) {
            ImageView ivSpeaking;
            // Count 0 lines use the right-hand speaking icon, others the left-hand one; the icon's
            // drawable is cast to AnimationDrawable.
            if (currentItem.count == 0) {
                ivSpeaking = container.findViewById(R.id.ivSpeakRight);
            } else {
                ivSpeaking = container.findViewById(R.id.ivSpeakLeft);
            }
//              正在播放,设置动画
            if (ivSpeaking != null) {
                AnimationDrawable drawable = (AnimationDrawable) ivSpeaking.getDrawable();
                if (drawable != null) {
                    if (playing) {
                        drawable.start();
                    } else {
                        // Stopping first selects frame 0 so the icon rests on its first frame, not
                        // wherever the animation stopped.
                        drawable.selectDrawable(0);
                        drawable.stop();
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links, so "a.mp3" passes while "../a.mp3" resolves outside
     * and fails; the target must start with the folder plus a separator, and any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void downloadFile(String url, String path) {

        //        下载文件
        totalCount++;

        // The download runs on the shared executor and reports back through a RecordCallback.
        AsyncWorker fileDownloadHandler = new AsyncWorker(0, new RecordCallback(this));
        fileDownloadHandler.executeOnExecutor(NetworkTask.cachedExecutor, url, path);
    }


    //    加载对话数据
    @Override
    public final void onServerResponse(int result, String status, JSONArray data, String message) {

        // Only result 113, the dialogue request, is handled.
        if (result == 113) {


            // Counters and bar restart for each response; with null data no downloads are queued,
            // so the completion check below passes at once.
            totalCount = 0;
            loadedCount = 0;
            loadingBar.setProgress(0);

            if (data != null) {
                dialogItems = new ArrayList();
                roleKeys = new ArrayList();
                for (int i = 0; i < data.length(); i++) {
                    // Each row is an array read by position; positions 2 and 8 to 13 are read and
                    // discarded.
                    JSONArray array = data.optJSONArray(i);
//                       序号，0
                    int index = array.optInt(0, 0);
                    String testName = array.optString(1, "");
                    array.optString(2, "");
                    String startTime = array.optString(3, "");
//                          文件名 4
                    String fileName = array.optString(4, "");
//                          音频文件地址，5
                    String audioFileUrl = array.optString(5, "");
//                         开始 6
                    String start = array.optString(6, "");
//                          结束 7
                    String end = array.optString(7, "");
                    array.optInt(8, 0);
                    array.optInt(9, 0);
                    array.optInt(10, 0);
                    array.optString(11, "");
                    array.optString(12, "");
                    array.optString(13, "");
//                        分析文件名 14
                    String choice2 = array.optString(14, "");
//                        分析文件地址 15
                    String videoUrl = array.optString(15, "");
//                        分析文件名 16
                    String fileName2 = array.optString(16, "");
//                        分析文件地址 17
                    String videoUrl2 = array.optString(17, "");
                    int correctCount = array.optInt(18, 0);
//                        角色key 19
                    String roleKey = array.optString(19, "");
//                        角色 20
                    String role = array.optString(20, "");
//                        角色文件名 21
                    String agreement = array.optString(21, "");
//                        角色图片地址 22
                    String roleImageUrl = array.optString(22, "");


                    // TestRecord fields are reused under other names: grade holds the audio file
                    // name, testId and remark the start and end strings, endTime the role key,
                    // status the role image name; playItem reads them back under these names.
                    TestRecord item = new TestRecord();
                    item.questionCount = index;
                    item.testName = testName;
                    item.startTime = startTime;
                    item.grade = fileName;
                    item.testId = start;
                    item.remark = end;
                    item.correctCount = correctCount;
                    item.endTime = roleKey;
                    item.status = agreement;
                    //填充数据
                    dialogItems.add(item);

                    // Roles are kept once each as "key/role".
                    if (!roleKeys.contains(roleKey + "/" + role)) {
                        roleKeys.add(roleKey + "/" + role);
                    }

                    //              下载音频文件
                    if (audioFileUrl.length() > 2 && !requestedAudioKeys.contains(fileName) && isInsideDir(audioDir, fileName)) {
                        downloadFile(audioFileUrl, audioDir + fileName);

                        requestedAudioKeys.add(fileName);
                    }
                    //              下载分析文件
                    if (videoUrl.length() > 2 && !analysisKeys.contains(choice2) && isInsideDir(analysisDir, choice2)) {
                        downloadFile(videoUrl, analysisDir + choice2);
                        analysisKeys.add(choice2);
                    }
                    //              下载分析文件
                    if (videoUrl2.length() > 2 && !analysisKeys.contains(fileName2) && isInsideDir(analysisDir, fileName2)) {
                        downloadFile(videoUrl2, analysisDir + fileName2);
                        analysisKeys.add(fileName2);
                    }
                    // Role images are keyed by their file name from position 21.
                    if (roleImageUrl.length() > 2 && !roleImageKeys.contains(agreement) && isInsideDir(roleDir, agreement)) {
                        downloadFile(roleImageUrl, roleDir + agreement);
                        roleImageKeys.add(agreement);
                    }
                }
                StringBuilder roleString = new StringBuilder("角色：");
                for (int i = 0; i < roleKeys.size(); i++) {
                    String key = (String) roleKeys.get(i);
                    // Narration and student entries in the listed capitalisations are left out;
                    // the rest contribute the part before "/", e.g. "tom/汤姆" adds "tom; ".
                    if (!key.equals("narration/旁白") && !key.equals("Narration/旁白") && !key.equals("student/学生") && !key.equals("Student/学生")) {
                        int prefix = key.indexOf("/");
                        roleString.append(key.substring(0, prefix)).append("; ");
                    }
                }
                roleTextView.setText(roleString.toString());
            }

            // Set after the loop so the maximum equals every download queued by this response.
            loadingBar.setMax(totalCount);
            //       全部加载完成，开始播放
            if (loadedCount >= totalCount && loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;

                if (dialogItems != null && dialogItems.size() > 0) {
                    //                触发播放
                    playItem(0, true);
                }
            }

        }

    }
}
