/*
 * Drives automatic pronunciation playback for the current word by re-posting itself every 100 ms
 * on WordMain's handler. Each tick checks whether WordMain's mediaPlayer has stopped and, once the
 * idle time reaches the configured wait, plays the next clip, alternating between the two audio
 * paths. When enough plays have been made, or there is no player, it stops itself by clearing
 * WordMain.autoPlayTask and moves to the next word. It shares handler, autoPlayTask, mediaPlayer,
 * playIndex and audioIndex with WordMain, so clearing autoPlayTask anywhere ends the loop at the
 * next tick.
 */
package com.cysaren.xxword.columns.word;

import android.text.TextUtils;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;

import java.io.IOException;

public final class AudioLoopTask implements Runnable {
    public final WordMain main;

    /**
     * True while idle time after a finished clip is being counted; reset to false on any tick
     * where the player is playing, so the count restarts after every clip.
     */
    public boolean started;
    /**
     * True only until the end of the first tick that has a player, so the first clip plays at once
     * without waiting.
     */
    public boolean firstLoop;
    /**
     * Idle milliseconds since the player stopped, growing by 100 per tick, one tick per
     * postDelayed period.
     */
    public int timeCount;
    public AudioLoopTask(WordMain wordMain) { main = wordMain; started = false; firstLoop = true; }
    @Override
    public void run()
    {
        if (main.getActivity() == null)
        {
            //页面未附加时停止计时。
            if (main.handler != null && main.autoPlayTask != null) {
                main.handler.removeCallbacks(main.autoPlayTask);
                main.autoPlayTask = null;
            }
            return;
        }
        if (main.handler == null || main.autoPlayTask == null)
            return;

        // While audioIndex is non-zero, playback is left alone and the task only polls again in
        // 100 ms.
        if(main.audioIndex != 0)
        {
            main.handler.postDelayed(this, 100);
            return;
        }
        // Copied before firstLoop is cleared at the end of the tick, so both checks below see the
        // same first-tick value.
        boolean firstLoopTemp = firstLoop;
        if(main.mediaPlayer != null)
        {
            if (!main.mediaPlayer.isPlaying())  //当前音频已结束
            {
                String path;
                if(started)
                    timeCount += 100;
                else
                {
                    started = true;
                    timeCount = 0;
                }
                // Stop once playIndex has reached dailyGoal and the idle wait has passed, e.g.
                // fontSize 3 means 3000 ms, which is 30 ticks. The first tick is excluded, so at
                // least one clip is attempted.
                if(!firstLoopTemp && (main.playIndex >= MainApp.settings.dailyGoal && timeCount >= MainApp.settings.fontSize * 1000))
                {
                    //关闭计时。
                    main.handler.removeCallbacks(main.autoPlayTask);
                    main.autoPlayTask = null;
                    //下一个单词。
                    if(main.unitInfo.StudyingIndex < main.words.size() - 1) {
                        main.unitInfo.StudyingIndex++;
                        main.activity.navController.navigate(R.id.id_wordmain);
                    }
                    return;
                }
                if(firstLoopTemp || timeCount >= MainApp.settings.fontSize * 1000)
                {
                    // Even playIndex values prefer audioFilePath and odd ones prefer audioPath,
                    // each falling back to the other when empty, so successive plays alternate
                    // between the two sources.
                    if(main.playIndex % 2 == 0)
                    {
                        if(!TextUtils.isEmpty(main.audioFilePath))
                            path = main.audioFilePath;
                        else
                            path = main.audioPath;
                    }
                    else
                    {
                        if(!TextUtils.isEmpty(main.audioPath))
                            path = main.audioPath;
                        else
                            path = main.audioFilePath;
                    }
                    if(!TextUtils.isEmpty(path)) {
                        try {
                            main.mediaPlayer.reset();
                            main.mediaPlayer.setDataSource(path);
                            main.mediaPlayer.prepare();
                            main.mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Counted even when no path exists or prepare fails, so the stop condition is
                    // still reached.
                    main.playIndex++;
                }
            }
            else
            {
                started = false;
            }
            firstLoop = false;
            main.handler.postDelayed(this, 100);
        }
        else
        {
            //没有音频了。
            main.handler.removeCallbacks(main.autoPlayTask);
            main.autoPlayTask = null;
            //下一个单词。
            if(main.unitInfo.StudyingIndex < main.words.size() - 1) {
                main.unitInfo.StudyingIndex++;
                main.activity.navController.navigate(R.id.id_wordmain);
            }
        }
    }
}
