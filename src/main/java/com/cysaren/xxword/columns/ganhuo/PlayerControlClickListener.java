/*
 * Handles taps on four player controls, chosen by mode: back, forward, full screen and play/pause.
 * Each mode reads and changes playback state held on the shared classMain instance. The lessonType
 * field decides whether the audio player or the video view is driven. In audio mode the slide
 * list, currentIndex and currentStartTime together track which slide is shown and where its audio
 * starts. Seeking in either direction also passes the new position to updateExerciseIndex.
 * Play/pause state lives in the play button's tag: 0 while playing and 1 while paused.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.model.SearchRecord;

import java.io.File;

/**
 * Click listener for the player controls of {@link classMain}.
 *
 * Modes:
 *   0 = previous button (seek back)
 *   1 = next button (seek forward)
 *   2 = fullscreen button
 *   any other = play/pause toggle button
 */
public final class PlayerControlClickListener implements View.OnClickListener {
    /**
     * Picks the control this listener serves: 0 is back, 1 is forward, 2 is full screen, and any
     * other value is play/pause.
     */
    public final int mode;
    public final classMain main;

    public PlayerControlClickListener(classMain main, int mode) {
        this.mode = mode;
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: { // seekBackward - previous segment
                // While the starter video plays, back does nothing; only forward can skip it.
                if (main.usingStarterVideo) return;
                if (main.lessonType == 0) {
                    // Audio mode: seek to 2nd-previous slide timestamp
                    // currentIndex points one past the slide on screen, because the forward button
                    // advances it after showing a slide. The previous slide is therefore two back,
                    // except on the last slide, where currentIndex stays on the slide shown once
                    // its start has been reached. Its id is used as the seek position, so on the
                    // first slide nothing happens.
                    int back = (main.slideList != null && main.currentIndex == main.slideList.size() - 1
                            && main.audioPlayer.getCurrentPosition() >= main.currentStartTime) ? 1 : 2;
                    // Worked example with 5 slides and currentIndex 3 (slide 2 on screen): back is
                    // 2, so the player seeks to slide 1's id and currentIndex becomes 2.
                    if (main.slideList != null && main.currentIndex - back >= 0) {
                        SearchRecord record = (SearchRecord) main.slideList.get(main.currentIndex - back);
                        // Seeking also resumes playback, so the button shows the pause icon and
                        // its tag is set to 0 to keep the toggle in step.
                        main.playButton.setImageResource(R.drawable.ic_pause);
                        main.playButton.setTag(0);
                        main.audioPlayer.seekTo(record.id);
                        main.audioPlayer.start();
                        // The image is reloaded only when the slide's path differs from the one
                        // already shown, which avoids reading the same file again.
                        if (main.slideImagePath == null || !main.slideImagePath.equals(main.basePath + record.keyword)) {
                            main.slideImagePath = main.basePath + record.keyword;
                            File imgFile = new File(main.slideImagePath);
                            if (imgFile.exists()) {
                                main.slideImageView.setImageURI(Uri.fromFile(imgFile));
                            } else {
                                // The image is not on disk yet, so it is fetched on the shared
                                // cached executor with record.result as the source and the local
                                // slide path as the target.
                                FileDownloadTask imgTask = new FileDownloadTask(new OptionClickListener(main));
                                imgTask.executeOnExecutor(NetworkTask.cachedExecutor, record.result, main.slideImagePath);
                            }
                        }
                        // Leaves currentIndex one past the slide now shown. In the last-slide case
                        // back is 1, so the index stays where it is.
                        main.currentIndex -= back - 1;
                        // Keeps currentStartTime equal to the start of the slide at currentIndex,
                        // which the forward button seeks to next.
                        main.currentStartTime = ((SearchRecord) main.slideList.get(main.currentIndex)).id;
                        main.updateExerciseIndex(0, main.exerciseIndex, record.id);
                    }
                } else {
                    // Video mode: seek back by 1/10 of video duration
                    int currentPosition = main.videoView.getCurrentPosition();
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    // Worked example: with a 60000 ms duration at position 20000, this seeks to
                    // 14000.
                    main.videoView.seekTo(currentPosition - main.duration / 10);
                    int timeInSecs = main.videoView.getCurrentPosition();
                    int startTime = 0;
                    int endTime = main.exerciseIndex;
                    // The position moved backward, so the update is bounded between 0 and the
                    // current exerciseIndex.
                    main.updateExerciseIndex(startTime, endTime, timeInSecs);
                }
                break;
            }

            case 1: { // seekForward - next segment
                if (main.usingStarterVideo) {
                    // Skip starter/intro video
                    main.videoView.pause();
                    main.usingStarterVideo = false;
                    // Playback switches from the intro to the lesson itself once usingStarterVideo
                    // is cleared.
                    main.startPlayback();
                } else {
                    if (main.lessonType == 0) {
                        // Audio mode
                        if (main.slideList == null || main.currentIndex >= main.slideList.size()) return;
                        int currentPosition = main.currentStartTime;
                        main.playButton.setImageResource(R.drawable.ic_pause);
                        main.playButton.setTag(0);
                        // Forward jumps to the start of the slide at currentIndex, which is one
                        // past the slide previously on screen.
                        main.audioPlayer.seekTo(currentPosition);
                        main.audioPlayer.start();
                        SearchRecord currentSlide = (SearchRecord) main.slideList.get(main.currentIndex);
                        if (currentSlide != null && (main.slideImagePath == null || !main.slideImagePath.equals(main.basePath + currentSlide.keyword))) {
                            main.slideImagePath = main.basePath + currentSlide.keyword;
                            File imgFile = new File(main.slideImagePath);
                            if (imgFile.exists()) {
                                main.slideImageView.setImageURI(Uri.fromFile(imgFile));
                            } else {
                                FileDownloadTask imgTask = new FileDownloadTask(new OptionClickListener(main));
                                imgTask.executeOnExecutor(NetworkTask.cachedExecutor, currentSlide.result, main.slideImagePath);
                            }
                        }
                        // On the last slide currentIndex is not advanced. The back button's
                        // one-step rule relies on this.
                        if (main.currentIndex + 1 < main.slideList.size()) {
                            main.currentIndex++;
                            main.currentStartTime = ((SearchRecord) main.slideList.get(main.currentIndex)).id;
                        }
                        int startTime = main.exerciseIndex;
                        // The position moved forward, so the search runs from the current exercise
                        // to the last one.
                        int endTime = main.exerciseList.size() - 1;
                        main.updateExerciseIndex(startTime, endTime, currentPosition);
                    } else {
                        // Video mode: seek forward by 1/10 of video duration
                        int currentPosition = main.videoView.getCurrentPosition();
                        main.playButton.setImageResource(R.drawable.ic_pause);
                        main.playButton.setTag(0);
                        // Worked example: with a 60000 ms duration at position 20000, this seeks
                        // to 26000.
                        main.videoView.seekTo(currentPosition + main.duration / 10);
                        int timeInSecs = main.videoView.getCurrentPosition();
                        int startTime = main.exerciseIndex;
                        int endTime = main.exerciseList.size() - 1;
                        main.updateExerciseIndex(startTime, endTime, timeInSecs);
                    }
                }
                break;
            }

            case 2: { // fullScreen
                Intent intent = new Intent(main.activity, FullScreenClass.class);
                Bundle bundle = new Bundle();
                int currentPosition;
                // Playback is paused before it goes to full screen, and its position is passed
                // along so it can continue from there.
                if (main.lessonType == 0) {
                    main.audioPlayer.pause();
                    currentPosition = main.audioPlayer.getCurrentPosition();
                    // The slide list is sent only in audio mode; the exercise list, media path and
                    // position are sent in both modes.
                    bundle.putSerializable("slidlist", main.slideList);
                } else {
                    main.videoView.pause();
                    currentPosition = main.videoView.getCurrentPosition();
                }
                bundle.putSerializable("exerlist", main.exerciseList);
                bundle.putString("url", main.currentVideoPath);
                bundle.putInt("currenttime", currentPosition);
                intent.putExtras(bundle);
                // The full-screen activity is started with request code 11.
                main.startActivityForResult(intent, 11);
                break;
            }

            default: { // playOrPaused
                // The tag read here is the clicked view's own tag, which the other modes set to 0
                // or 1 on the play button.
                int tag = (Integer) v.getTag();
                if (tag == 0) {
                    // Pause
                    main.playButton.setImageResource(R.drawable.ic_bottom_play);
                    main.playButton.setTag(1);
                    if (main.lessonType == 0) {
                        main.audioPlayer.pause();
                    } else {
                        main.videoView.pause();
                    }
                } else if (tag == 1) {
                    // Resume
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    if (main.lessonType == 0) {
                        main.audioPlayer.start();
                    } else {
                        main.videoView.start();
                    }
                }
                break;
            }
        }
    }
}
