/*
 * Routes seek bar callbacks from several playback screens through one listener class: the
 * constructor stores a screen object and an integer kind, and each of the three callbacks switches
 * on kind, casts the target and works on that screen's fields. Kinds 0 to 3, 6 and the default
 * share one order of calls. onStartTrackingTouch sets a per-screen flag once the player is usable,
 * onProgressChanged refreshes a time display, and onStopTrackingTouch acts only if that flag is
 * set, clears it, seeks, and moves the slide or list selection to match the new position. Kind 4
 * stops playback when the thumb is pressed and restarts it from an offset on release, while kinds
 * 5 and 7 seek by percentage and hold back a delayed runnable during the drag.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.net.Uri;
import android.widget.SeekBar;

import com.cysaren.xxword.R;
import app.model.SearchRecord;

import com.cysaren.xxword.columns.pattern.PatternItemInfo;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.RevealInfo;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.video.FilmPlayOnActivity;
import com.cysaren.xxword.columns.video.LocationItem;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;
import dorlafen.AudioItem;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.Locale;

/**
 * Shared seek bar listener; {@code kind} selects which screen {@code target} is
 * and how the seek is applied to it.
 */
public final class SeekBarDispatcher implements SeekBar.OnSeekBarChangeListener {
  /**
   * Each callback casts this to the class matching kind, so a mismatched pair fails with
   * ClassCastException at the first event the seek bar reports.
   */
  public final Object target;
  /**
   * Values 0 to 7 select a specific screen; any other value is handled as rhymeMain by the default
   * branches.
   */
  public final int kind;
  
  /**
   * Both values are stored as given and nothing is checked here, so a wrong pairing only shows up
   * when a callback runs.
   */
  public SeekBarDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }
  
  /**
   * Runs for user drags and programmatic progress updates alike; only kinds 5 and 7 look at
   * fromUser, and the other kinds only refresh their time text.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    switch (kind) {
      case 0: {
        FullScreenClass activity = (FullScreenClass)target;
        // For lessonType 0 the player check is skipped, so the display updates even without a live
        // videoView player; other lesson types need an unreleased player.
        if (activity.lessonType != 0) {
          if ((activity.videoView.mediaPlayer == null) || (activity.videoView.released)) return;
        }
        FullScreenClass.updateProgressDisplay(activity, activity.lastSeekTime, progress);
        break;
      }
      case 1:
      {
        classMain activity = (classMain)target;
        if (activity.lessonType != 0) {
          if ((activity.videoView.mediaPlayer == null) || (activity.videoView.released)) return;
        }
        activity.updateTimeDisplay(activity.duration, progress);
      }
      break;

      case 2: {
        patternFollow activity = (patternFollow)target;
        // Progress is ignored while recordingState is nonzero or while the player is missing or
        // released.
        if ((activity.videoView.mediaPlayer == null) || (activity.recordingState != 0) || (activity.videoView.released)) return;
        activity.updateProgress(activity.videoView.duration, progress);
      }
      break;

      case 3: {
        songMain activity = (songMain)target;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.setTimeRange(activity.videoView.duration, progress);
      }
      break;

      case 4: {
        // Progress is in milliseconds, so 75123 gives 75 seconds, then 1 minute, 15 seconds and
        // 123 ms, and is shown as 1:15.123.
        int totalSeconds = progress / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds - (minutes * 60);
        int milliseconds = progress % 1000;

        String timeText = String.format(Locale.CHINESE,
                "%d:%02d.%03d",
                minutes,
                seconds,
                milliseconds
        );

        ((TextbookMain)target).progressText.setText(timeText);
      }
      break;

      case 5: {
        FilmPlayOnActivity activity = (FilmPlayOnActivity)target;
        // Here progress is a percentage of the duration, so progress 50 on a 200000 ms video seeks
        // to 100000 ms; programmatic updates are skipped so that moving the bar during playback
        // does not seek back.
        if (fromUser) {
          int duration = activity.videoView.getDuration();
          int newPosition = (progress * duration) / 100;
          activity.videoView.seekTo(newPosition);
        }

      }
      break;

      case 6: {
        videoMain activity = (videoMain)target;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.updateTimeDisplay(activity.videoView.duration, progress);
      }
      break;

      case 7: {
        // Same percentage seek as kind 5, applied to this screen's videoView.
        FilmPlayPortrait activity = (FilmPlayPortrait)target;
        if (fromUser) {
          int duration = activity.videoView.getDuration();
          int newPosition = (progress * duration) / 100;
          activity.videoView.seekTo(newPosition);
        }

      }
      break;

      default: {
        rhymeMain activity = (rhymeMain)target;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.updateProgressText(activity.videoView.duration, progress);
      }
    }
  }
  
  /**
   * The flag set in each guarded branch is what onStopTrackingTouch checks before acting, so a
   * drag that began while the player was missing or released is ignored on release.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    switch (kind) {
      case 0: {
        FullScreenClass activity = (FullScreenClass)target;
        if (activity.lessonType != 0) {
          if ((activity.videoView.mediaPlayer == null) || (activity.videoView.released)) return;
        }
        // For lessonType 0 the flag is set without any player check; for other types it is set
        // only after the guard passes.
        activity.isLoaded = true;
      }
      break;

      case 1: {
        classMain activity = (classMain)target;
        if (activity.lessonType != 0) {
          if ((activity.videoView.mediaPlayer == null) || (activity.videoView.released)) return;
        }
        activity.isSeeking = true;
      }
      break;

      case 2: {
        patternFollow activity = (patternFollow)target;
        if ((activity.videoView.mediaPlayer == null) || (activity.recordingState != 0) || (activity.videoView.released)) return;
        activity.isStarted = true;
      }
      break;

      case 3: {
        songMain activity = (songMain)target;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.isVideoReady = true;
      }
      break;

      // Playback stays stopped for the whole drag and is restarted in onStopTrackingTouch.
      case 4: {
        ((TextbookMain)target).stopPlayback();
      }
      break;

      case 5: {
        FilmPlayOnActivity activity = (FilmPlayOnActivity)target;
        // Removes the pending runnable so it cannot run while the thumb is held;
        // onStopTrackingTouch posts it again.
        activity.mHandler.removeCallbacks(activity.mHideRunnable);
      }
      break;

      case 6: {
        videoMain activity = (videoMain)target;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.isReady = true;
      }
      break;

      case 7: {
        FilmPlayPortrait activity = (FilmPlayPortrait)target;
        activity.handler.removeCallbacks(activity.hideControlsTask);
        break;
      }

      default: {
        rhymeMain activity = (rhymeMain)target;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.videoReady = true;
      }
    }
  }
  
  /**
   * Applies the drag's final position; each guarded kind checks and clears its start flag first,
   * so one release performs at most one seek.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    switch (kind) {
      case 0: {
        FullScreenClass activity = (FullScreenClass)target;
        // Returns unless onStartTrackingTouch set isLoaded for this drag.
        if (!activity.isLoaded) return;
        int newPosition = seekBar.getProgress();
        // lessonType 0 drives the separate mediaPlayer, seeking and restarting it and syncing the
        // slide image; other types seek videoView, and if that player is gone isLoaded stays set.
        if (activity.lessonType == 0) {
          activity.isLoaded = false;
          activity.playButton.setImageResource(R.drawable.ic_pause_accent);
          // The pause icon is paired with tag 0 in every seek branch of kinds 0 to 3, 6 and the
          // default.
          activity.playButton.setTag(0);
          activity.mediaPlayer.seekTo(newPosition);
          activity.mediaPlayer.start();
          if (activity.slideList != null) {
            // last slide that starts at or before the new position
            SearchRecord nextSlideRecord = null;
            // With slide ids 0, 5000 and 12000 and newPosition 7000, the loop keeps the 5000 slide
            // to show and stops at index 2, recording 12000 as the next slide time; if no id
            // exceeds the position, index and time keep their old values and the last slide is
            // shown.
            for (int i = 0; i < activity.slideList.size(); i++) {
              SearchRecord currentRecord = (SearchRecord) activity.slideList.get(i);
              if (currentRecord.id > newPosition) {
                activity.currentSlideIndex = i;
                activity.currentSlideTime = currentRecord.id;
                break;
              }
              nextSlideRecord = currentRecord;
            }

            // The image reloads only when the computed path differs from the current one; a null
            // record means the position lies before the first slide, and nothing changes.
            if (nextSlideRecord != null && (activity.slidePath == null || !activity.slidePath.equals(activity.basePath + nextSlideRecord.keyword))) {
              activity.slidePath = activity.basePath + nextSlideRecord.keyword;
              File slideFile = new File(activity.slidePath);
              if (slideFile.exists()) {
                activity.slideImage.setImageURI(Uri.fromFile(slideFile));
              } else {
                // A missing slide file is downloaded from the record's result to the same path.
                // The callback then sets the slide image.
                new FileDownloadTask(new SlideLoadCallback(activity))
                        .executeOnExecutor(NetworkTask.cachedExecutor, nextSlideRecord.result, activity.slidePath);
              }
            }
          }

          // Gets the last exercise index and the new position; this audio branch passes
          // newPosition directly.
          activity.findExerciseIndex(activity.exerciseList.size() - 1, newPosition);
        } else if (activity.videoView.mediaPlayer != null && !activity.videoView.released) {
          activity.isLoaded = false;
          activity.playButton.setImageResource(R.drawable.ic_pause_accent);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
          // The video branch reads the position back from videoView after seeking rather than
          // reusing newPosition.
          activity.findExerciseIndex(activity.exerciseList.size() - 1,
                  activity.videoView.getCurrentPosition());
        }
      }
      break;

      case 1: {
        classMain activity = (classMain)target;
        if (!activity.isSeeking) return;
        int newPosition = seekBar.getProgress();
        // Mirrors kind 0 using classMain's audioPlayer, slide image view and field names.
        if (activity.lessonType == 0) {
          activity.isSeeking = false;
          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.audioPlayer.seekTo(newPosition);
          activity.audioPlayer.start();
          if (activity.slideList != null) {
            // last slide that starts at or before the new position
            SearchRecord nextSlideRecord = null;
            for (int i = 0; i < activity.slideList.size(); i++) {
              SearchRecord currentRecord = (SearchRecord) activity.slideList.get(i);
              if (currentRecord.id > newPosition) {
                activity.currentIndex = i;
                activity.currentStartTime = currentRecord.id;
                break;
              }
              nextSlideRecord = currentRecord;
            }

            if (nextSlideRecord != null && (activity.slideImagePath == null || !activity.slideImagePath.equals(activity.basePath + nextSlideRecord.keyword))) {
              activity.slideImagePath = activity.basePath + nextSlideRecord.keyword;
              File slideFile = new File(activity.slideImagePath);
              if (slideFile.exists()) {
                activity.slideImageView.setImageURI(Uri.fromFile(slideFile));
              } else {
                // Same download path as kind 0, with the result handed to an OptionClickListener
                // built on this screen.
                new FileDownloadTask(new OptionClickListener(activity))
                        .executeOnExecutor(NetworkTask.cachedExecutor, nextSlideRecord.result, activity.slideImagePath);
              }
            }
          }

          // Passes the full exercise index range, 0 to the last index, together with the new
          // position.
          activity.updateExerciseIndex(0, activity.exerciseList.size() - 1, newPosition);
        } else if (activity.videoView.mediaPlayer != null && !activity.videoView.released) {
          activity.isSeeking = false;
          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
          activity.updateExerciseIndex(0, activity.exerciseList.size() - 1,
                  activity.videoView.getCurrentPosition());
        }
      }
      break;

      case 2: {
        patternFollow activity = (patternFollow)target;
        if (!activity.isStarted) return;
        // The player state is checked again because recording may have started or the player may
        // have been released during the drag.
        if ((activity.videoView.mediaPlayer == null) || (activity.recordingState != 0) || (activity.videoView.released)) return;
        activity.isStarted = false;

        int newPosition = seekBar.getProgress();
        PatternItemInfo selectedItem = null;
        int selectedIndex = -1;

        if (activity.itemCount > 0) {
          double endTimeInSeconds;

          // Picks the first item, in list order, whose end time lies past the new position.
          for (int i = 0; i < activity.itemCount; i++) {
            PatternItemInfo currentItem = (PatternItemInfo) activity.items.get(i);
            endTimeInSeconds = currentItem.endTime;
            // an item without an end time runs to the end of the video
            if (endTimeInSeconds < 0.001) {
              endTimeInSeconds = activity.videoView.duration;
            } else {
              // Nonzero end times are in seconds and become whole milliseconds, so 2.5 becomes
              // 2500; a position of 2400 selects that item and 2500 does not.
              endTimeInSeconds = (int) (endTimeInSeconds * 1000);
            }

            if (newPosition < endTimeInSeconds) {
              selectedItem = currentItem;
              selectedIndex = i;
              break;
            }
          }

          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          // The seek happens whether or not an item was found; if no item ends past the position,
          // the selection stays as it was.
          activity.videoView.seekTo(newPosition);
          // Selection work is skipped when the drag lands inside the item that is already current.
          if (selectedItem != null && selectedIndex != activity.currentIndex) {
            activity.isPlayingTarget = true;
            // The old item's played mark is cleared only when currentIndex is a valid index.
            if (activity.currentIndex >= 0 && activity.currentIndex < activity.itemCount) {
              PatternItemInfo oldItem = (PatternItemInfo) activity.items.get(activity.currentIndex);
              if (oldItem != null && oldItem.played) {
                oldItem.played = false;
              }
            }

            activity.currentIndex = selectedIndex;
            selectedItem.played = true;
            activity.listView.setSelectionFromTop(activity.currentIndex,0);
            activity.listAdapter.selectedPosition = activity.currentIndex;
            // The list scrolls the new item to the top, and the adapter is invalidated so rows
            // redraw with the new selectedPosition.
            activity.listAdapter.notifyDataSetInvalidated();
            // In recordMode the selected item's result is also shown.
            if (activity.recordMode) {
              activity.showItemResult(selectedItem);
            }
          }
        } else {
          // With no items there is nothing to select, so only the icon change and the seek apply.
          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
        }
      }
      break;

      case 3: {
        songMain activity = (songMain)target;
        // Same selection logic as kind 2, over songItems, with playbackEnd as the end time and the
        // playing flag marking the current entry.
        if (!activity.isVideoReady) return;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.isVideoReady = false;

        int newPosition = seekBar.getProgress();
        RevealInfo selectedEntry = null;
        int selectedIndex = -1;

        if (activity.songCount > 0) {
          double endTimeInSeconds;

          for (int i = 0; i < activity.songCount; i++) {
            RevealInfo currentEntry = (RevealInfo) activity.songItems.get(i);
            endTimeInSeconds = currentEntry.playbackEnd;
            // an entry without an end time runs to the end of the video
            if (endTimeInSeconds < 0.001) {
              endTimeInSeconds = activity.videoView.duration;
            } else {
              endTimeInSeconds = (int) (endTimeInSeconds * 1000);
            }

            if (newPosition < endTimeInSeconds) {
              selectedEntry = currentEntry;
              selectedIndex = i;
              break;
            }
          }

          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
          // With the panel open, showSongInfo runs only when the selected entry changes.
          if (selectedEntry != null && selectedIndex != activity.playingIndex) {
            activity.isPlaying = true;
            if (activity.playingIndex >= 0 && activity.playingIndex < activity.songCount) {
              RevealInfo oldEntry = (RevealInfo) activity.songItems.get(activity.playingIndex);
              if (oldEntry != null && oldEntry.playing) {
                oldEntry.playing = false;
              }
            }

            activity.playingIndex = selectedIndex;
            selectedEntry.playing = true;
            activity.trackList.setSelectionFromTop(activity.playingIndex, 0);
            activity.songAdapter.selectedPosition = activity.playingIndex;
            activity.songAdapter.notifyDataSetInvalidated();
            if (activity.pronunEnabled) {
              activity.showSongInfo(selectedEntry);
            }
          }
        } else {
          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
        }
      }
      break;

      case 4: {
        // Progress is an offset from currentPositionMs: with currentPositionMs 30000 and progress
        // 4000 the player seeks to 34000, and startPlayback receives durationMs minus 4000.
        int newPosition = seekBar.getProgress();
        TextbookMain activity = (TextbookMain)target;
        activity.mediaPlayer.seekTo(activity.currentPositionMs + newPosition);
        activity.startPlayback(activity.durationMs - newPosition);
      }
      break;

      case 5: {
        FilmPlayOnActivity activity = (FilmPlayOnActivity) target;
        // Posts the runnable again 5000 ms after release, replacing the one removed when the drag
        // began.
        activity.mHandler.postDelayed(activity.mHideRunnable, 5000);
        break;
      }

      case 6: {
        videoMain activity = (videoMain)target;
        // Same selection logic again, over lineList, where longitude is read as the line's end
        // time in seconds and enabled marks the current line.
        if (!activity.isReady) return;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.isReady = false;

        int newPosition = seekBar.getProgress();
        LocationItem selectedItem = null;
        int selectedIndex = -1;

        if (activity.lineCount > 0) {
          double endTimeInSeconds;

          for (int i = 0; i < activity.lineCount; i++) {
            LocationItem currentItem = activity.lineList.get(i);
            endTimeInSeconds = currentItem.longitude;
            // a line without an end time runs to the end of the video
            if (endTimeInSeconds < 0.001) {
              endTimeInSeconds = activity.videoView.duration;
            } else {
              endTimeInSeconds = (int) (endTimeInSeconds * 1000);
            }

            if (newPosition < endTimeInSeconds) {
              selectedItem = currentItem;
              selectedIndex = i;
              break;
            }
          }

          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
          if (selectedItem != null && selectedIndex != activity.currentLine) {
            activity.playing = true;
            // currentLine may be out of range before the first selection.
            if (activity.currentLine >= 0 && activity.currentLine < activity.lineCount) {
              LocationItem oldItem = activity.lineList.get(activity.currentLine);
              if (oldItem != null && oldItem.enabled) {
                oldItem.enabled = false;
              }
            }

            activity.currentLine = selectedIndex;
            selectedItem.enabled = true;
            activity.trackList.setSelectionFromTop(activity.currentLine, 0);
            activity.lineAdapter.selectedPosition = activity.currentLine;
            activity.lineAdapter.notifyDataSetInvalidated();
            // In scoreMode the selected line's info is also shown.
            if (activity.scoreMode) {
              activity.showItemInfo(selectedItem);
            }
          }
        } else {
          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
        }
      }
      break;

      case 7: {
        FilmPlayPortrait activity = (FilmPlayPortrait) target;
        // Same 5000 ms repost as kind 5, using this screen's handler and task.
        activity.handler.postDelayed(activity.hideControlsTask, 5000);
        break;
      }

      default: {
        // Any kind not listed above lands here; AudioItem.duration is read as the item's end time
        // in seconds and selected marks the current row.
        rhymeMain activity = (rhymeMain)target;
        if (!activity.videoReady) return;
        if ((activity.videoView.mediaPlayer == null) || (activity.playState != 0) || (activity.videoView.released)) return;
        activity.videoReady = false;

        int newPosition = seekBar.getProgress();
        AudioItem selectedItem = null;
        int selectedIndex = -1;

        if (activity.itemCount > 0) {
          double endTimeInSeconds;

          for (int i = 0; i < activity.itemCount; i++) {
            AudioItem currentItem = (AudioItem) activity.rhymeItems.get(i);
            endTimeInSeconds = currentItem.duration;
            // an item without an end time runs to the end of the video
            if (endTimeInSeconds < 0.001) {
              endTimeInSeconds = activity.videoView.duration;
            } else {
              endTimeInSeconds = (int) (endTimeInSeconds * 1000);
            }

            if (newPosition < endTimeInSeconds) {
              selectedItem = currentItem;
              selectedIndex = i;
              break;
            }
          }

          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
          if (selectedItem != null && selectedIndex != activity.selectedIndex) {
            activity.playing = true;
            // selectedIndex may be -1 before any item is chosen, so the old item is cleared
            // only when the index is valid.
            if (activity.selectedIndex >= 0 && activity.selectedIndex < activity.itemCount) {
              AudioItem oldItem = (AudioItem) activity.rhymeItems.get(activity.selectedIndex);
              if (oldItem != null && oldItem.selected) {
                oldItem.selected = false;
              }
            }

            activity.selectedIndex = selectedIndex;
            selectedItem.selected = true;
            activity.trackList.setSelectionFromTop(activity.selectedIndex, 0);
            activity.rhymeAdapter.selectedPosition = activity.selectedIndex;
            activity.rhymeAdapter.notifyDataSetInvalidated();
            // showDetails decides whether the chosen item's info is also displayed.
            if (activity.showDetails) {
              activity.showItemInfo(selectedItem);
            }
          }
        } else {
          activity.playButton.setImageResource(R.drawable.ic_pause);
          activity.playButton.setTag(0);
          activity.videoView.seekTo(newPosition);
        }
      }
      break;
    }
  }
}
