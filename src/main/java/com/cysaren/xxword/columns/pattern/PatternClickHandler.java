/*
 * Handles taps on the pattern study screen, and mode picks the job: mode 0 moves between patterns,
 * mode 1 plays an audio file, and any other mode asks for microphone permission before recording.
 * Every mode acts on the shared patternMain fields, views and player. Mode 1 and the permission
 * path start only when main.playCount is 0 and set it nonzero at once, so later taps are ignored
 * while it stays nonzero.
 */
package com.cysaren.xxword.columns.pattern;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.IOException;
import java.util.Locale;

public final class PatternClickHandler implements View.OnClickListener {

    public  final   int mode;
    public final patternMain main;

    public PatternClickHandler(patternMain father, int method){
        mode =method;
        main=father;
    }
    @Override
    public final void onClick(final View view){
        switch (mode){
            case 0 ->{
                // At index 0 the previous button does nothing; otherwise the index drops by one
                // and the main pattern destination is navigated to again for the new index.
                if (view.getId() == R.id.btPre && main.unitInfo.StudyingIndex > 0) {
                    main.activity.playClickSound();
                    main.unitInfo.StudyingIndex--;
                    main.activity.navController.navigate(R.id.id_patternmain);
                }
                if (view.getId() == R.id.btNxt) {
                    main.activity.playClickSound();
                    // A pattern missing either a publisher or a cover URL advances to the next
                    // pattern, or goes back to the list after the last one (index size-1); a
                    // pattern with both goes to the follow screen.
                    if (TextUtils.isEmpty(main.currentPattern.publisher) || TextUtils.isEmpty(main.currentPattern.coverUrl)) {
                        if (main.unitInfo.StudyingIndex == main.unitInfo.m_patternlist.size() - 1) {
                            main.activity.navController.navigate(R.id.id_patternlist);
                        } else {
                            main.unitInfo.StudyingIndex++;
                            main.activity.navController.navigate(R.id.id_patternmain);
                        }
                    }
                    else {
                        main.activity.navController.navigate(R.id.id_patternfollow);
                    }
                }
            }
            case 1 ->{
                if (main.player==null){
                    return;
                }
                if (main.playCount==0) {
                    // The tapped view carries the audio file path in its tag, and a view without a
                    // tag is ignored.
                    String audioPath=(String)view.getTag();
                    if(audioPath!=null) {
                        main.playCount=3;
                        // A sound that is still playing is stopped, and its icon is put back
                        // according to which view started it, as kept in playState.
                        if (main.player.isPlaying()) {
                            main.player.stop();
                            int state = main.playState;
                            if (state == R.id.ivAudio0) {
                                main.audioIcon.setImageResource(R.drawable.ic_playdd);
                            } else if (state == R.id.ivPlayrecord || state == R.id.rlPlayRecord || state == R.id.tvPlayrecordText) {
                                main.LightImageView(main.playRecordIcon);
                            }
                        }
                        // reset puts the player back in its idle state so a new source can be set
                        // after an earlier file; prepare loads synchronously and throws
                        // IOException if the file cannot be read.
                        try {
                            main.player.reset();
                            main.player.setDataSource(audioPath);
                            main.player.prepare();
                        } catch (IOException e) {
                            main.recordIcon.setImageResource(R.drawable.ic_record);
                            int state = main.playState;
                            if (state == R.id.ivAudio0) {
                                main.audioIcon.setImageResource(R.drawable.ic_playdd);
                            } else if (state == R.id.ivPlayrecord || state == R.id.rlPlayRecord || state == R.id.tvPlayrecordText) {
                                main.LightImageView(main.playRecordIcon);
                            }
                            main.isPlaying =true;
                            // Clearing playCount here lets the next tap try again.
                            main.playCount=0;
                            String t = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", main.recordSeconds);
                            main.recordTextView.setText(t);

                            return;// 音频无法加载，不播放，返回
                        }
                        // playState is only updated after a successful prepare, so a failed load
                        // leaves the earlier value in place.
                        main.playState=view.getId();
                        int id = main.playState;
                        if (id == R.id.ivAudio0) {           //播dd音，旋转词条图片
                            // A large camera distance keeps the Y-axis flip of the word image from
                            // looking distorted while it turns a full 360 degrees over two
                            // seconds.
                            main.wordImage.setCameraDistance(60000);
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(main.wordImage, "rotationY", 0, 360);
                            objectAnimator.setDuration(2000);  //设置动画时间
                            objectAnimator.start(); // 开始执行动画
                            main.audioIcon.setImageResource(R.drawable.ic_pausedd);
                            main.LightImageView(main.playRecordIcon);
                        } else if (id == R.id.ivPlayrecord || id == R.id.rlPlayRecord || id == R.id.tvPlayrecordText) {
                            main.playRecordIcon.setImageLevel(0);
                            main.audioIcon.setImageResource(R.drawable.ic_playdd);
                        }
                        main.player.start();
                    }
                }
            }
            default -> {
                if (main.playCount==0) {
                    main.playCount=1;  // 先申请录音权限，授权后在回调中继续
                    main.activity.requestPermissions(9,new MultiCallback(4,this), Manifest.permission.RECORD_AUDIO);
                }
            }
        }

    }
}
