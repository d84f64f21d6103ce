/*
 * Handles clicks on the main word study page, with the action picked by the mode fixed at
 * construction. Mode 0 requests similar words, 1 bookmarks the current word, 2 leaves the page, 3
 * toggles between the word picture and its video, 4 handles the previous and next buttons, 5 plays
 * word audio, and any other value opens the settings dialog. Shared WordMain fields tie this class
 * to MediaCompletionListener: mode records the active audio button, resource holds the callback
 * run after a clip ends, and videoReady gates new audio. Several button labels double as state.
 */
package com.cysaren.xxword.columns.word;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ResourceTables;
import app.callback.CallbackHolder;
import app.util.DispatchTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 背单词主页点击监听入口
 */
public final class WordMainClickListener implements View.OnClickListener {
    //============================== 成员 ========================================

    public final int mode; //执行任务类型

    /**
     * The page whose fields each click reads and writes.
     */
    public final WordMain main; //所有者

    //============================== 构造函数 ============================================

    /**构造函数*/
    public WordMainClickListener(WordMain main, int mode) {
        this.mode = mode;
        this.main = main;
    }

    //============================== 介入方法(*) ============================================

    /**点击事件介入*/
    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: //【背词结果】-相似词
                // The request carries a key-value map of a function id and the current word's
                // bookId, is sent as taskType 1, and runs on the shared cachedExecutor rather than
                // the click thread.
                NetworkTask task = new NetworkTask(this.main.activity);
                String funcId = String.valueOf(73); //请求方法ID
                String similarId = String.valueOf(main.currentWord.bookId);
                HashMap<String, String> params = new HashMap<>(); //请求数据包
                params.put("funcid", funcId);
                params.put("similarid", similarId);
                task.buildRequest(params);
                task.taskType = 1;
                task.url = "https://api.wordapp.example/v3/bookdata/wordsimilar";
                task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
                break;
            case 1: //【背词结果】-收藏单词
                // Same bookmark request as on the dictation page, but the unit id comes from the
                // cached settings' lastUnit instead of this page's unitInfo; nothing is sent
                // unless pageIndex is positive.
                if (main.currentWord.pageIndex > 0)
                    main.pendingRequest = new NetworkTask(main.activity)
                            .addWord(String.valueOf(72), "0", String.valueOf(main.currentWord.pageIndex),
                                    String.valueOf(com.cysaren.xxword.application.MainApp.cachedSettings.lastUnit._id),
                                    String.valueOf(com.cysaren.xxword.application.MainApp.cachedSettings.bookId)); //异步_收藏单词
                break;
            case 2: //【背词进度】-返回
                this.main.activity.playClickSound(); //停止播放
                // Unit id -100 leads back to the book page; every other unit returns to its word
                // list.
                if (main.unitInfo._id == -100) //判断单元id是否=默认id
                    main.activity.navController.navigate(R.id.id_wordbook); //返回到书籍主页
                else
                    main.activity.navController.navigate(R.id.id_wordlist); //返回到单词列表
                break;
            case 3: //【背词过程】-播放视图点击
                TextView textView = main.playVideoText;
                String vText = textView.getText().toString();
                // The label text is the toggle state. "播放视频" means the picture is showing, so this
                // branch loads and starts the video; any other text swaps back and pauses it.
                // MediaCompletionListener resets the label to "播放视频" when a video ends.
                if (vText.equals("播放视频")) {
                    main.videoView.prepareVideo(main.loadingBar, 0); //初始化加载视频
                    Drawable drawable = main.getResources().getDrawable(R.drawable.ic_play_picture); //设置按钮图标
                    drawable.setBounds(0, 0, main.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                            main.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                    main.playVideoText.setCompoundDrawables(drawable, null, null, null);
                    main.playVideoText.setText("回到图片");
                    main.wordImage.setVisibility(android.view.View.GONE); //隐藏图片框
                    main.videoView.setVisibility(android.view.View.VISIBLE); //显示视频
                    main.videoView.start(); //开始播放
                } else {
                    Drawable drawable = main.getResources().getDrawable(R.drawable.ic_play_video); //设置按钮图标
                    drawable.setBounds(0, 0, main.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                            main.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                    main.playVideoText.setCompoundDrawables(drawable, null, null, null);
                    main.playVideoText.setText("播放视频");
                    main.wordImage.setVisibility(android.view.View.VISIBLE); //显示图片框
                    main.videoView.setVisibility(android.view.View.GONE); //隐藏视频
                    main.videoView.pause(); //暂停视频
                }
                break;
            case 4: //【背词过程】-左右按钮
                TextView pT = main.prevButton; //控件-上一个|暂停的按钮
                TextView nT = main.nextButton; //控件-下一个|结束的按钮
                BookInfo.UnitInfo info = main.unitInfo; //单元信息
                if (v == pT) { //指向上一个按钮
                    // In study mode 3 the previous button is a three-state control read from its
                    // label: 暂停 and 继续 flip audioIndex between 1 and 0 and swap the label, and
                    // only 上一个 steps back.
                    if (com.cysaren.xxword.application.MainApp.settings.studyMode == 3) {
                        if ("暂停".contentEquals(pT.getText())) { //修改状态为暂停
                            main.audioIndex = 1;
                            main.prevButton.setText("继续");
                        } else if ("继续".contentEquals(main.prevButton.getText())) { //修改状态为继续
                            main.audioIndex = 0;
                            main.prevButton.setText("暂停");
                        } else if ("上一个".contentEquals(main.prevButton.getText())) {
                            if (info.StudyingIndex > 0) { //判断单词索引号
                                main.activity.playClickSound();
                                info.StudyingIndex--; //索引减一
                                main.activity.navController.navigate(R.id.id_wordmain); //跳转到当前页面
                            }
                        }
                    } else if (info.StudyingIndex > 0) {
                        main.activity.playClickSound();
                        info.StudyingIndex--; //索引减一
                        main.activity.navController.navigate(R.id.id_wordmain); //跳转到当前页面
                    }
                } else if (v == nT) { //指向下一个按钮
                    if (com.cysaren.xxword.application.MainApp.settings.studyMode == 3) {
                        // In study mode 3, 结束 leaves the unit and 下一个 steps forward only below the
                        // last index: with 10 words, index 8 moves to 9 while index 9 stays.
                        if ("结束".contentEquals(nT.getText())) { //完成学习
                            if (info._id == -100) //判断单元id是否=默认id
                                main.activity.navController.navigate(R.id.id_wordbook); //返回到书籍主页
                            else
                                main.activity.navController.navigate(R.id.id_wordlist); //返回到单词列表
                        } else if ("下一个".contentEquals(main.nextButton.getText()))
                            if (info.StudyingIndex < main.words.size() - 1) { //判断单词索引号
                                main.activity.playClickSound();
                                info.StudyingIndex++; //索引加一
                                main.activity.navController.navigate(R.id.id_wordmain); //跳转到当前页面
                            }
                    } else {
                        // Outside study mode 3 the next button opens the review page without
                        // changing the index.
                        main.activity.playClickSound();
                        main.activity.navController.navigate(R.id.id_wordread); //跳转到复习页面
                    }
                }
                break;
            case 5: //【背词过程】-音频播放按钮
                MediaPlayer mediaPlayer = main.mediaPlayer; //播放器
                // videoReady works as a lock: it is cleared while spelled-letter audio is being
                // built, and taps are ignored until it is set true again.
                if (mediaPlayer != null && main.videoReady) { //非空及状态判断
                    // Stopping first and relighting the previous button's icon keeps only one
                    // audio button looking active.
                    if (mediaPlayer.isPlaying()) { //正在播放则先停止
                        this.main.mediaPlayer.stop();
                        android.view.View button = main.rootView.findViewById(main.mode);
                        if (button instanceof android.widget.ImageView) { //切换图标
                            android.widget.ImageView u = (android.widget.ImageView) button;
                            main.LightImageView(u);
                        }
                    }
                    // Recorded so MediaCompletionListener can find this button and reset its icon
                    // when playback ends.
                    main.mode = v.getId(); //设置当前按钮
                    String path = (String) v.getTag();
                    // Paths shorter than three characters count as invalid and nothing plays,
                    // though the button id is already recorded.
                    if (path != null && path.length() >= 3) { //防止非法路径
                        if (v.getId() == R.id.ivAudio1 || v.getId() == R.id.ivAudio0) { //判断播放类型
                            // Spelling needs audio enabled, the letter data and a word of at least
                            // two characters. Otherwise the tag path is played directly.
                            if (com.cysaren.xxword.application.MainApp.settings.autoPlay && this.main.letterData != null && this.main.wordText.getText().toString().length() > 1) {
                                // ivAudio1 selects letter set 0 and ivAudio0 selects set 1.
                                int type = v.getId() == R.id.ivAudio1 ? 0 : 1;
                                this.main.videoReady = false; //锁定播放器
                                String text = main.wordText.getText().toString();
                                // Stored in main.resource so MediaCompletionListener runs it when
                                // a clip finishes; the IOException path below runs it directly
                                // instead.
                                final CallbackHolder callback = new CallbackHolder(this, path, 18, false); //callback 监听
                                main.resource = callback; //绑定外部监听
                                // Only ASCII letters survive, so every char is 'A' to 'Z' (65 to
                                // 90) and each lookup below stays inside one 26-entry region.
                                text = text.replaceAll("[^a-zA-Z]", "").toUpperCase(); //转为大写字母
                                // Room for 320000 bytes; letter samples are appended back to back
                                // and pos counts the bytes written so far.
                                byte[] data = new byte[1600 * 200]; //音频数据缓冲区
                                char[] array = text.toCharArray(); //单词字符序列
                                int pos = 0; //音频数据指针
                                for (int i = 0; i < array.length; i++) { //写入各个字母音频
                                    int[] vatn = ResourceTables.SAMPLE_OFFSETS;
                                    char sample = array[i]; //当前字母
                                    // Four regions of 26 entries: set 0 inner letters, set 0 last
                                    // letter, set 1 inner letters, set 1 last letter. The word's
                                    // final letter uses the last-letter region of its set.
                                    int region = (type * 2 + (i == array.length - 1 ? 1 : 0)) * 26; //音源片段区域
                                    int code = region + sample;
                                    // Example: set 1, final letter 'B' gives region (2+1)*26 = 78
                                    // and code 78+66 = 144, so the sample spans SAMPLE_OFFSETS[79]
                                    // to SAMPLE_OFFSETS[80]; an inner 'A' in set 0 uses entries 0
                                    // and 1. Each letter therefore ends where the next table entry
                                    // starts.
                                    int index = vatn[code - 65]; //音频数据的开始指针
                                    int index2 = vatn[code - 64]; //音频数据的结束指针
                                    byte[] source = main.letterData; //音频总数据
                                    final int length = index2 - index + 0; //当前字母长度
                                    System.arraycopy(source, index, data, pos, length); //采样拷贝
                                    pos += length; //更新指针
                                }
                                try {
                                    File file = new File(com.cysaren.xxword.application.MainApp.filesPath + "/TempLetter"); //temp文件
                                    file.deleteOnExit();
                                    FileOutputStream out = new FileOutputStream(file); //文件流
                                    try {
                                        // Only the first pos bytes are written, so the unused tail
                                        // of the buffer never reaches the file.
                                        out.write(data, 0, pos);
                                    } finally {
                                        // Closing in finally releases the stream even when the
                                        // write throws.
                                        out.close();
                                    }
                                    android.os.Handler h = new android.os.Handler();
                                    // The file and callback go to a DispatchTask posted on this
                                    // thread's message queue, so it runs after the click handler
                                    // returns.
                                    h.post(new DispatchTask(main, file, callback, 2));
                                } catch (IOException e) {
                                    e.printStackTrace(); //发生错误
                                    // If writing fails, the callback runs at once so the flow
                                    // continues without the spelled audio.
                                    callback.playAudio();
                                }
                            } else {
                                // Direct playback clears the callback, so completion triggers no
                                // follow-up, and releases the videoReady lock.
                                main.resource = null; //解除外部回调
                                main.videoReady = true;
                                MediaPlayer localIo = main.mediaPlayer; //本地音频播放器
                                if (localIo != null) {
                                    try {
                                        localIo.reset(); //重置audioplayer
                                        localIo.setDataSource(path); //注入文件路径
                                        localIo.prepare();
                                        localIo.start(); //播放器开始播音
                                    } catch (IOException e) {
                                        e.printStackTrace(); //发生错误
                                    }
                                }
                            }
                        } else { //其他播放按钮
                            // Other audio buttons play through the same player and also clear any
                            // pending callback.
                            main.resource = null; //解除外部回调
                            try {
                                mediaPlayer.reset(); //重置audioplayer
                                mediaPlayer.setDataSource(path); //注入文件路径
                                mediaPlayer.prepare();
                                mediaPlayer.start(); //播放器开始播音
                            } catch (IOException e) {
                                e.printStackTrace(); //发生错误
                            }
                        }
                    }
                }
                break;
            default: //跳转到背词设置
                // The settings dialog opens only after the word list has been loaded.
                if (this.main.words != null) { //单词列表非空
                    main.activity.playClickSound();
                    WordSettingsDialog dialog = new WordSettingsDialog(main.activity);
                    dialog.show();
                }
        }
    }
}
