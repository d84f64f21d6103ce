/*
 * Handles clicks for the countdown word-review screen, choosing a branch by the action code fixed
 * at construction so one class can serve several buttons of an AbdcMain host. Actions open the
 * unit screen, spin the word image, show the read, spell or settings dialogs, change a word's
 * level, or play audio. A level change moves the per-unit counters in MainApp.cachedSettings,
 * sends the new level through a NetworkTask and advances the host to the next word. Audio clicks
 * either play the view's tagged URL on the host's player or join letter clips from host.letterData
 * into a temp file while a MultiModeCountDownTimer runs.
 */
package com.cysaren.xxword.columns.countdown;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.callback.CallbackHolder;
import app.util.DispatchTask;
import app.util.MiscHelper;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.GifView;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ResourceTables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * One instance is made per button role; action picks the branch in onClick, and host supplies all
 * the state read and changed there.
 */
public final class AbdcClickListener implements View.OnClickListener {
    public final AbdcMain host;
    public final int action;
    public AbdcClickListener(AbdcMain frag, int act) {
        super();
        action = act;
        host = frag;
    }

    @Override
    public final void onClick(View view) {
        AbdcMain context = host;
        switch (action) {
            // Action 0 plays the click sound and navigates to the unit screen.
            case 0: {
                context.activity.playClickSound();
                context.activity.navController.navigate(R.id.id_abdcunit);
                break;
            }
            case 1: {
                AbdcMain.spinWordImage(context);
                break;
            }
            // Action 2 is shared by the read, spell and level buttons, so the clicked view decides
            // the branch; a view matching none of them reaches the final break and does nothing.
            case 2: {
                if (view == context.readButton) {
                    WordReadDialog readDialog = new WordReadDialog(context.activity, context.currentWord);
                    Dialog dialog = readDialog.dialog;
                    // The dialog shows only when it and its window exist; width is
                    // MainApp.counter, -2 is WRAP_CONTENT, and setCancelable(false) stops back
                    // presses and outside taps from closing it.
                    if (dialog != null && dialog.getWindow() != null) {
                        dialog.getWindow().setContentView(readDialog.contentView);
                        dialog.getWindow().setLayout(MainApp.counter, -2);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    break;
                }
                if (view == context.spellButton) {
                    SpellDialog spellDialog = new SpellDialog(context.activity, context.currentWord);
                    Dialog dialog = spellDialog.dialog;
                    if (dialog != null && dialog.getWindow() != null) {
                        dialog.getWindow().setContentView(spellDialog.dialogView);
                        dialog.getWindow().setLayout(MainApp.counter, -2);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    break;
                }
                if (view == context.level1Button || view == context.level2Button || view == context.level3Button) {
                    context.activity.playClickSound();
                    // Level buttons carry their target level as an Integer tag; the codes used are
                    // 1, 3 and 5, matching the three counters below.
                    int target = (int) view.getTag();

                    BookInfo.UnitInfo unit;
                    // Find the unit owning the current word and move one count from the old
                    // level's counter to the new one, e.g. a word at 3 marked 5 gives level2word-1
                    // and level3word+1. A code outside 1, 3, 5 changes no counter, and with no
                    // matching unit none change, though the word's level and the request below
                    // still do.
                    for (int i = 0; i < MainApp.cachedSettings.pages.size(); i++) {
                        unit = (BookInfo.UnitInfo) MainApp.cachedSettings.pages.get(i);
                        if (context.currentWord.lessonIndex == unit._id) {

                            int originalLevel = context.currentWord.wordCount;
                            if (originalLevel == 1) {
                                --unit.level1word;
                            } else if (originalLevel == 3) {
                                --unit.level2word;
                            } else if (originalLevel == 5) {
                                --unit.level3word;
                            }


                            if (target == 1) {
                                ++unit.level1word;
                            } else if (target == 3) {
                                ++unit.level2word;
                            } else if (target == 5) {
                                ++unit.level3word;
                            }
                            break;
                        }
                    }

                    // The level is stored locally before the request runs on the shared cached
                    // executor, so the navigation below does not wait on the request.
                    context.currentWord.wordCount = target;
                    NetworkTask task = new NetworkTask(context.activity);
                    String str = String.valueOf(116);
                    String str2 = String.valueOf(context.currentWord.lessonIndex);
                    String str3 = String.valueOf(context.currentWord.version);
                    String str4 = String.valueOf(context.currentWord.wordCount);
                    HashMap<String, String> map = MiscHelper.mapOfPairs("funcid", str, "unitid", str2);
                    map.put("wordid",str3);
                    map.put("wordlevel",str4);
                    task.buildRequest(map);
                    task.taskType = 1;
                    task.url = "https://api.wordapp.example/v3/abdc/setwordlevel";
                    String[] reserved = new String[0];
                    task.executeOnExecutor(NetworkTask.cachedExecutor, reserved);

                    // Level 5 drops the word from the review list; stepping wordIndex back makes
                    // the wordIndex+1 below land on the word that slid into the freed slot. E.g.
                    // removing index 2 of 5 leaves 4 words and index 1, so showWord(2) shows the
                    // former fourth word.
                    if (target == 5) {
                        context.wordList.remove(context.wordIndex);
                        --context.wordIndex;
                    }

                    // With the list empty, go to the unit screen and show a square popup with the
                    // pass animation; its side is 70% of the smaller of MainApp.counter and
                    // MainApp.reserved, e.g. 1080 and 1920 give 756.
                    if (context.wordList.size() == 0) {
                        context.activity.navController.navigate(R.id.id_abdcunit);
                        PopupWindow window = new PopupWindow();
                        int min = Math.min(MainApp.counter, MainApp.reserved);
                        int length = (int) (min * 0.7);
                        window.setHeight(length);
                        window.setWidth(length);
                        int color = context.getResources().getColor(R.color.colorWhite);
                        window.setBackgroundDrawable(new ColorDrawable(color));
                        window.setFocusable(true);
                        Context ctx = context.activity;
                        View contentView = View.inflate(ctx, R.layout.popwindow_gifimg, null);
                        GifView gifImg = contentView.findViewById(R.id.ivGifimg);
                        gifImg.setMovieResource(R.drawable.animate_pass);
                        TextView textView = contentView.findViewById(R.id.tvText);
                        textView.setText("恭喜背完所有单词！");
                        window.setContentView(contentView);
                        Window win = context.activity.getWindow();
                        View decor = win.getDecorView();
                        // Gravity 17 is CENTER, and anchoring to the decor view puts the popup in
                        // the middle of the activity window.
                        window.showAtLocation(decor, 17, 0, 0);
                        break;
                    }

                    // Advance to the next word, or wrap to index 0 when the current one was last;
                    // wordIndex -1 after removing the first word also ends at showWord(0).
                    if (context.wordIndex < context.wordList.size() - 1) {
                        context.showWord(context.wordIndex + 1);
                        break;
                    }

                    context.showWord(0);
                }

                break;
            }
            // Action 3 plays word audio; it is ignored with no player or while wordShown is false,
            // which the letter path below sets, so while it stays false later taps stop here.
            case 3: {
                if (context.player == null || !context.wordShown)
                    break;
                // Stop the playing clip and reset the image level of the audio view that started
                // it, whose id sessionCount holds from the previous click.
                if (context.player.isPlaying()) {
                    context.player.stop();
                    View view1 = context.rootView.findViewById(context.sessionCount);
                    if (view1 instanceof ImageView) {
                        ImageView imgView = (ImageView) view1;
                        imgView.setImageLevel(1);
                    }
                }

                context.sessionCount = view.getId();
                String audioUrl = (String) view.getTag();
                // The tag holds the audio URL; null or under 3 characters means nothing plays,
                // though sessionCount has already moved to this view.
                if (audioUrl == null || audioUrl.length() < 3)
                    break;
                int viewId = view.getId();
                // Only the two audio icons play; ivAudio1 gives viewType 0 at 1100 ms per letter,
                // ivAudio0 gives viewType 1 at 700 ms.
                if (viewId == R.id.ivAudio1 || viewId == R.id.ivAudio0) {
                    AbdcMain.spinWordImage(context);
                    // Letter-by-letter playback needs the setting on, loaded letter data and a
                    // word of at least two characters; otherwise the URL plays directly.
                    if (context.letterSoundEnabled && context.letterData != null && context.wordView.getText().toString().length() > 1) {
                        int id2 = view.getId();
                        int viewType = (id2 != R.id.ivAudio1) ? 1 : 0;
                        context.wordShown = false;
                        String text = context.wordView.getText().toString();
                        CallbackHolder holder = new CallbackHolder(this, audioUrl, 12, false);
                        int intervalMs;
                        if (viewType == 0) {
                            intervalMs = 1100;
                        } else {
                            intervalMs = 700;
                        }
                        // The timer spans every character of the shown text plus 100 ms, e.g.
                        // "cat" on ivAudio1 runs 3*1100+100 = 3400 ms ticking every 1100 ms; the
                        // length counts characters the cleaning below drops.
                        MultiModeCountDownTimer timer = new MultiModeCountDownTimer(context, text.length() * intervalMs + 100, intervalMs);
                        context.countdownTimer = timer;
                        context.recordWord = holder;
                        // Only A to Z survive, so letter-65 stays within 0..25 for the table
                        // lookup.
                        String cleaned = text.replaceAll("[^a-zA-Z]", "").toUpperCase();
                        // All joined clips must fit in these 320000 bytes, or arraycopy throws.
                        byte[] buffer = new byte[320000];
                        char[] letters = cleaned.toCharArray();
                        MultiModeCountDownTimer localTimer = context.countdownTimer;
                        localTimer.start();
                        int totalBytes = 0;
                        // Stitch the per-letter clips together; the last letter uses the closing sample set
                        for (int idx = 0; idx < letters.length; idx++) {
                            char letter = letters[idx];
                            // SAMPLE_OFFSETS is read as sets 0 to 3 of 26 letters, viewType 0
                            // using sets 0 and 1 and viewType 1 using 2 and 3; each clip runs from
                            // its offset to the next. E.g. a final 'C' with viewType 1 is set 3,
                            // index 80, bytes SAMPLE_OFFSETS[80] to [81].
                            int sampleSetIndex = viewType * 2;
                            if (idx == letters.length - 1) {
                                sampleSetIndex += 1;
                            }
                            int offsetIndex = sampleSetIndex * 26 + letter - 65;
                            int startOffset = ResourceTables.SAMPLE_OFFSETS[offsetIndex];
                            int endOffset = ResourceTables.SAMPLE_OFFSETS[offsetIndex + 1];
                            System.arraycopy(context.letterData, startOffset, buffer, totalBytes, endOffset - startOffset);
                            totalBytes += endOffset - startOffset;
                        }

                        try {
                            // The joined bytes go to one TempLetter file, truncated on each write,
                            // and are handed with the holder to a DispatchTask; if writing fails,
                            // holder.playAudio() runs instead.
                            String path = MainApp.filesPath + "/TempLetter";
                            File tempFile = new File(path);
                            tempFile.deleteOnExit();
                            FileOutputStream fos = new FileOutputStream(tempFile);
                            fos.write(buffer, 0, totalBytes);
                            fos.close();
                            // new Handler() binds to the current thread's looper, so the posted
                            // task runs after this click handler returns.
                            Handler handler = new Handler();
                            handler.post(new DispatchTask(context, tempFile, holder, 1));
                        } catch (IOException e) {
                            e.printStackTrace();
                            holder.playAudio();
                        }
                    } else {
                        // Direct playback clears the pending letter holder and marks the word
                        // shown; reset returns the player to idle so setDataSource is allowed, and
                        // prepare blocks until the source is ready.
                        context.recordWord = null;
                        context.wordShown = true;
                        if (context.player != null) {
                            try {
                                context.player.reset();
                                context.player.setDataSource(audioUrl);
                                context.player.prepare();
                                context.player.start();
                            } catch (IOException ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }
                }

                break;
            }
            // Any other action code opens the settings dialog with the current letter-sound and
            // animation flags, 88% of MainApp.counter wide and not cancelable.
            default: {
                context.activity.playClickSound();
                SettingsDialog dialogFragment = new SettingsDialog(context.activity, context.letterSoundEnabled, context.wordAnimate);
                Dialog dialog = dialogFragment.dialog;
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setContentView(dialogFragment.dialogView);
                    dialog.getWindow().setLayout((int) (MainApp.counter * 0.88), -2);
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;
            }
        }

    }
}
