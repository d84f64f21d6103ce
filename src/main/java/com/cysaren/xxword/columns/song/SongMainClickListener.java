/*
 * Handles every clickable control on the song screen with a single listener class, where kind
 * picks the control and each instance keeps no state of its own. Kinds 0 and 3 switch between the
 * track-list tab and the intro tab. Kind 5 toggles follow-read mode, 6 starts or stops a
 * recording, and 4 plays or stops the recorded file. Kinds 1 and 2 step back or forward, and any
 * other kind toggles play and pause. All shared state (playState, playingIndex, songCount, button
 * tags) lives on the songMain owner, so every branch reads and writes its fields directly.
 */
package com.cysaren.xxword.columns.song;

import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;

import java.io.File;
import java.io.IOException;

public final class SongMainClickListener implements View.OnClickListener
{
    public final songMain owner;
    /**
     * Selects the branch taken in onClick; 0 to 6 have their own cases and every other value goes
     * to the play/pause default.
     */
    public final int kind;

    public SongMainClickListener(songMain activity_songMain, int i)
    {
        kind=i;
        owner=activity_songMain;
    }

    @Override
    public final void onClick(View view)
    {
        Object song;
        int i;
        // song holds the owner as an Object, which is why every statement below casts it back to
        // songMain.
        song=owner;
        switch(kind)
        {
            // Lyric tab chosen: it is highlighted and the track list shown, while the intro tab is
            // greyed and its text hidden; case 3 is the exact mirror.
            case 0:
                ((songMain) (song)).lyricTab.setTextColor(((songMain) (song)).getResources().getColor(R.color.colorWhite));
                ((songMain) (song)).lyricTab.setBackgroundColor(((songMain) (song)).getResources().getColor(R.color.colorPrimaryDark));
                ((songMain) (song)).trackList.setVisibility(View.VISIBLE);
                ((songMain) (song)).introTab.setTextColor(((songMain) (song)).getResources().getColor(R.color.colorLightBlack));
                ((songMain) (song)).introTab.setBackgroundColor(((songMain) (song)).getResources().getColor(R.color.colorWhite));
                ((songMain) (song)).introduceText.setVisibility(View.GONE);
                return;

            case 3:
                ((songMain) (song)).introTab.setTextColor(((songMain) (song)).getResources().getColor(R.color.colorWhite));
                ((songMain) (song)).introTab.setBackgroundColor(((songMain) (song)).getResources().getColor(R.color.colorPrimaryDark));
                ((songMain) (song)).introduceText.setVisibility(View.VISIBLE);
                ((songMain) (song)).lyricTab.setTextColor(((songMain) (song)).getResources().getColor(R.color.colorLightBlack));
                ((songMain) (song)).lyricTab.setBackgroundColor(((songMain) (song)).getResources().getColor(R.color.colorWhite));
                ((songMain) (song)).trackList.setVisibility(View.GONE);
                return;

            case 5:
                // With no sentences loaded, follow-read mode cannot be toggled and the click does
                // nothing.
                if(((songMain) (song)).songCount>0)
                {
                    ((songMain) (song)).pronunEnabled=(Boolean)view.getTag();
                    ((songMain) (song)).pronunEnabled= !((songMain) (song)).pronunEnabled;
                    // The view tag holds the mode from before this click and is flipped here. The
                    // new value is written back to pronunButton's tag, so the tag and pronunEnabled
                    // stay in step.
                    if(((songMain) (song)).pronunEnabled)
                    {
                        ((songMain) (song)).pendingPath="";
                        ((songMain) (song)).stopPlayback();
                        ((songMain) (song)).pronunLayout.setVisibility(View.VISIBLE);
                        ((songMain) (song)).pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, ((songMain) (song)).getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
                        ((songMain) (song)).pronunButton.setText("关闭");
                        ((songMain) (song)).readTextContinue=false;
                        // Song info is shown only when playingIndex points inside the list, so -1
                        // or a stale index past songCount is skipped.
                        i = ((songMain) (song)).playingIndex;
                        if(i >= 0 && i < ((songMain) (song)).songCount)
                        {
                            ((songMain) (song)).showSongInfo((RevealInfo)((songMain) (song)).songItems.get(i));
                        }
                    } else
                    {
                        ((songMain) (song)).pendingPath="";
                        ((songMain) (song)).stopPlayback();
                        ((songMain) (song)).resetShields();
                        ((songMain) (song)).pronunLayout.setVisibility(View.GONE);
                        ((songMain) (song)).pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, ((songMain) (song)).getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
                        ((songMain) (song)).pronunButton.setText("跟读");
                    }
                    ((songMain) (song)).pronunButton.setTag(((songMain) (song)).pronunEnabled);
                }
                return;

            case 6:
                // playState 1 stops the recording: the auto-stop timer is cancelled and cleared
                // first, then the recorder is stopped.
                if(((songMain) (song)).playState==1)
                {
                    if(((songMain) (song)).autoStopTimer != null)
                    {
                        ((songMain) (song)).autoStopTimer.cancel();
                        ((songMain) (song)).autoStopTimer=null;
                    }
                    if(((songMain) (song)).pronunRecorder != null)
                    {
                        try
                        {
                            ((songMain) (song)).pronunRecorder.stopRecording();
                        }
                        catch(IllegalStateException illegalstateexception)
                        {
                            // A recorder already stopped throws IllegalStateException; it is
                            // printed and the reference is still cleared below.
                            illegalstateexception.printStackTrace();
                        }
                        ((songMain) (song)).pronunRecorder=null;
                    }
                } else
                if(((songMain) (song)).playState==0 && ((songMain) (song)).sentenceDuration>=100)
                {
                    ((songMain) (song)).activity.requestPermissions(9, new MultiCallback(7,this), "android.permission.RECORD_AUDIO");
                }
                return;

            case 4:
                // Playback of the recording is ignored while in state 1 or 2, without a media
                // player, or with no sentences loaded.
                if(((songMain) (song)).playState!=1 && ((songMain) (song)).playState!=2 && ((songMain) (song)).mediaPlayer!=null && ((songMain) (song)).songCount>0)
                {
                    if(((songMain) (song)).playState==0)
                    {
                        i = ((songMain) (song)).playingIndex;
                        if(i >= 0 && i < ((songMain) (song)).songCount)
                        {
                            RevealInfo entry = (RevealInfo)((songMain) (song)).songItems.get(i);
                            // entry.subName is used as the recording's file path; if that file is
                            // missing, the click does nothing.
                            if((new File(entry.subName)).exists())
                            {
                                ((songMain) (song)).playButton.setImageResource(R.drawable.ic_bottom_play);
                                ((songMain) (song)).playButton.setTag(Integer.valueOf(1));
                                ((songMain) (song)).videoView.pause();
                                ((songMain) (song)).stopPlayback();
                                ((songMain) (song)).playState=3;
                                ((songMain) (song)).mediaPlayer.reset();
                                // An IOException here is logged, playback is not started and
                                // the state returns to 0.
                                try
                                {
                                    ((songMain) (song)).mediaPlayer.setDataSource(entry.subName);
                                    ((songMain) (song)).mediaPlayer.prepare();
                                    ((songMain) (song)).mediaPlayer.start();
                                    ((songMain) (song)).playRecordText.setText("点击停止");
                                    ((songMain) (song)).playRecordImage.setImageLevel(0);
                                }
                                catch(IOException ioexception)
                                {
                                    ioexception.printStackTrace();
                                    ((songMain) (song)).playState=0;
                                }
                            }
                        }
                    } else
                    if(((songMain) (song)).playState==3)
                    {
                        ((songMain) (song)).stopPlayback();
                        ((songMain) (song)).playRecordText.setText("播放录音");
                        ((songMain) (song)).playRecordImage.setImageLevel(1);
                    }
                }
                return;

            case 2:
                // Without sentences the video skips forward by a twentieth of its duration, e.g.
                // at 10000 with duration 60000 it seeks to 13000, and the button shows pause with
                // tag 0.
                if(((songMain) (song)).songCount<=0)
                {
                    i = ((songMain) (song)).videoView.getCurrentPosition()+((songMain) (song)).videoView.duration/20;
                    ((songMain) (song)).playButton.setImageResource(R.drawable.ic_pause);
                    ((songMain) (song)).playButton.setTag(Integer.valueOf(0));
                    ((songMain) (song)).videoView.seekTo(i);
                } else
                if(((songMain) (song)).playingIndex+1<((songMain) (song)).trackList.getCount())
                {
                    songMain.playSentence((songMain) (song), ((songMain) (song)).playingIndex+1);
                }
                return;

            case 1:
                if(((songMain) (song)).songCount>0)
                {
                    // At sentence 0 the previous index is -1 and the click is ignored.
                    i = ((songMain) (song)).playingIndex-1;
                    if(i >= 0)
                    {
                        songMain.playSentence((songMain) (song), i);
                    }
                } else
                {
                    // Seeks back by a twentieth of the duration; at 1000 with duration 60000 the
                    // target is -2000, which is passed to seekTo as is.
                    i = ((songMain) (song)).videoView.getCurrentPosition()-((songMain) (song)).videoView.duration/20;
                    ((songMain) (song)).playButton.setImageResource(R.drawable.ic_pause);
                    ((songMain) (song)).playButton.setTag(Integer.valueOf(0));
                    ((songMain) (song)).videoView.seekTo(i);
                }
                return;

            default:
                // The play button's tag encodes its state: -1 not started, 0 playing, 1 paused;
                // any other value leaves everything unchanged.
                i = (Integer)view.getTag();
                Integer integer = 0;
                // First press starts from the beginning: sentence 0 when sentences exist,
                // otherwise the video is sought to 0.
                if(i==-1)
                {
                    ((songMain) (song)).playButton.setImageResource(R.drawable.ic_pause);
                    ((songMain) (song)).playButton.setTag(integer);
                    if(((songMain) (song)).songCount>0)
                    {
                        songMain.playSentence((songMain) (song), 0);
                    } else
                    {
                        ((songMain) (song)).videoView.seekTo(0);
                    }
                } else
                if(i==0)
                {
                    ((songMain) (song)).playButton.setImageResource(R.drawable.ic_bottom_play);
                    ((songMain) (song)).playButton.setTag(Integer.valueOf(1));
                    ((songMain) (song)).videoView.pause();
                } else
                if(i==1)
                {
                    ((songMain) (song)).sentenceEnded=false;
                    ((songMain) (song)).playButton.setImageResource(R.drawable.ic_pause);
                    ((songMain) (song)).playButton.setTag(integer);
                    ((songMain) (song)).videoView.start();
                }
                return;

        }
    }

}
