/*
 * Routes clicks on the word-dictation page to one action, chosen by the mode fixed at
 * construction. Mode 0 returns to the review page, 1 bookmarks the current word over the network,
 * 2 handles the previous and next buttons, 3 plays the audio path stored in the clicked view's
 * tag, 4 reveals the answer, and any other value opens the study settings dialog. Every action
 * reads and writes state on the owning WordWrite page, such as its current word, unit progress,
 * audio player and timer. Page changes all go through the activity's navController.
 */
package com.cysaren.xxword.columns.word;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import com.cysaren.xxword.R;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.NetworkTask;
import app.model.ReadProgress;

import java.io.IOException;

/**
 * WordWrite 点击事件处理器
 */
public final class ClickHandler implements View.OnClickListener {
    //============================== 成员 ========================================

    public final int mode; //执行任务类型

    /**
     * The page whose fields every click reads and updates; the handler keeps no state of its own
     * besides mode and owner.
     */
    public final WordWrite owner; //所有者

    //============================== 构造函数 ============================================

    /**构造函数*/
    public ClickHandler(WordWrite owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    //============================== 介入方法(*) ============================================

    /**点击事件介入*/
    @Override
    public final void onClick(View v) {
        WordWrite p = owner;
        switch (mode) {
            case 0: //返回按钮
                p.activity.playClickSound(); //停止播放
                p.activity.navController.navigate(R.id.id_wordread); //返回复习页面
                break;
            case 1: //收藏按钮
                // A bookmark is only sent when pageIndex is positive; the object addWord returns
                // is kept in requestTag.
                if (p.currentWord.pageIndex > 0)
                    p.requestTag = new NetworkTask(p.activity)
                            .addWord(String.valueOf(72), "0", String.valueOf(p.currentWord.pageIndex),
                                    String.valueOf(p.unitInfo._id), String.valueOf(com.cysaren.xxword.application.MainApp.cachedSettings.bookId)); //异步_收藏单词
                break;
            case 2: //button跳转
                Button localIo = p.prevButton; //上一个按钮
                BookInfo.UnitInfo u = p.unitInfo; //单元信息cache
                // Both buttons share this handler, so the clicked view is compared by identity to
                // tell them apart; a view that is neither does nothing.
                if (v == localIo) { //上一页按钮
                    p.activity.playClickSound(); //停止播放
                    if (u.StudyingIndex > 0) //防止越界
                        u.StudyingIndex--; //进度减一
                    // After stepping back, studyMode 2 reopens this same dictation page with the
                    // new index, and every other mode goes to the main study page.
                    if (com.cysaren.xxword.application.MainApp.settings.studyMode == 2) { //默写模式
                        p.activity.navController.navigate(R.id.id_wordwrite);
                    } else
                        p.activity.navController.navigate(R.id.id_wordmain); //跳转到mainpage
                } else if (v == p.nextButton) { //跳转到下一个
                    p.activity.playClickSound(); //停止播放
                    String label = p.nextButton.getText().toString();
                    // The next button's label decides the step, and each of the three branches
                    // grades the answer first; any other label does nothing.
                    switch (label) {
                        case "继续": //进入练习
                            WordWrite.gradeAnswer(p);
                            // With no exercise entries the click only grades and stays; otherwise
                            // the first entry's bookId picks the page, so 1 opens Ex1, 2 opens Ex2
                            // and any other value navigates nowhere.
                            if (p.currentWord.entries.size() > 0) {
                                p.currentWord.sortOrder = 0;
                                int id = ((ReadProgress) p.currentWord.entries.get(0)).bookId; //首个练习类型
                                if (id == 1) { //词练习ex1
                                    p.activity.navController.navigate(R.id.id_wordexercise1); //跳转到测验Ex1
                                } else if (id == 2) { //词练习ex2
                                    p.activity.navController.navigate(R.id.id_wordexercise2); //跳转到测验Ex2
                                }
                            }
                            break;
                        case "结束": //结束跳到完成页面或返回书籍主页
                            WordWrite.gradeAnswer(p);
                            if (u._id == -100) //判断单元id是否=默认id
                                p.activity.navController.navigate(R.id.id_wordbook); //返回到书籍主页
                            else
                                p.activity.navController.navigate(R.id.id_wordfinish); //跳转到完成页面
                            break;
                        case "下一个":
                            WordWrite.gradeAnswer(p);
                            // Progress moves forward before navigating so the reopened page loads
                            // the following word.
                            u.StudyingIndex++; //进度加一
                            if (com.cysaren.xxword.application.MainApp.settings.studyMode == 2) { //默写模式
                                p.activity.navController.navigate(R.id.id_wordwrite);
                            } else
                                p.activity.navController.navigate(R.id.id_wordmain); //跳转到mainpage
                            break;
                    }
                }
                break;
            case 3: //播放音频
                MediaPlayer audioPlayer = p.audioPlayer; //播放器
                // Clicks are ignored while a clip is playing, so a second tap cannot restart it
                // mid-way.
                if (audioPlayer == null || audioPlayer.isPlaying())
                    return;
                String path = (String) v.getTag(); //播放文件uri
                if (path == null) return; //非法的路径地址
                p.audioPlayer.reset(); //重置audioplayer
                // If setting the source or preparing fails, the method returns before start, so
                // pageIndex keeps the previous source id.
                try {
                    p.audioPlayer.setDataSource(path); //注入文件路径
                    p.audioPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace(); //发生错误
                    return;
                }
                p.audioPlayer.start(); //开始播放
                // The clicked view's id is recorded as the current audio source.
                p.pageIndex = v.getId(); //记录当前播放源id
                break;
            case 4: //偷看答案
                // Only the first tap counts: once the label shows the word, this check fails and
                // further taps do nothing until the label returns to the prompt.
                if (p.spyText.getText().equals("点此偷看")) {
                    p.letterCount++; //记录偷看次数
                    p.spyText.setText(p.currentWord.bookName);
                    // Cancelling before starting makes each peek restart the timer from the
                    // beginning instead of leaving an earlier run going.
                    p.timer.cancel(); //取消定时任务
                    p.timer.start(); //重新开始定时任务
                }
                break;
            default: //打开背词设置
                // The settings dialog opens only after the word list has been loaded.
                if (p.wordList != null) {
                    p.activity.playClickSound();
                    WordSettingsDialog d = new WordSettingsDialog(p.activity);
                    d.show();
                }
                break;
        }
    }
}
