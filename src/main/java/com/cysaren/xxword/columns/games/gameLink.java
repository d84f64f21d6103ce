/*
 * Runs a word-matching game screen in which cards arrive in pairs from a server request and are
 * laid out as a shuffled grid of tappable cells. restartGame clears the grid, shows a waiting
 * popup and sends request 123. onServerResponse turns each returned pair into two cards, builds
 * rows of columns cells, and dismisses the popup. updateItemView redraws one cell from its card's
 * state code, updateStats refreshes the rate and time labels, and showResultDialog ends a round by
 * reporting the score and opening the result dialog. When TextViewUtils.invalidSize is -100, stats
 * and results come from TextViewUtils counters instead of this fragment's own counters.
 */
package com.cysaren.xxword.columns.games;

import app.click.ClickDispatcher;
import app.click.TypeDispatcher;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.video.TaskRunnable;
import com.cysaren.xxword.utilitis.AnimationRunner;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ResourceTables;

import app.game.ui.ClueItem;
import app.game.ui.TipDialog;
import app.ui.textcompat.TextViewUtils;

import pelvatro.DeviceHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;

import app.util.DispatchTask;
import app.util.MiscHelper;


public class gameLink extends BaseFragment {

    /**
     * Background container, which restartGame repaints with a random image from
     * ResourceTables.GAME_BACKGROUNDS.
     */
    public LinearLayout gameLinkLayout;
    /**
     * Holds one horizontal row layout per columns cards, and is emptied on each restart.
     */
    public LinearLayout linkItemLayout;
    /**
     * Cells per row; onServerResponse starts a new row whenever the card position is a multiple of
     * this value.
     */
    public int columns;
    /**
     * Width and height in pixels of each card's TextView.
     */
    public int itemSize;
    public TextView timesText;
    public TextView rateText;
    /**
     * Cleared on every restart so that no card from the previous grid stays selected.
     */
    public ClueItem selectedCard;
    /**
     * Holds both cards of every pair, shuffled, in the same order as the grid cells.
     */
    public ArrayList cards;
    public CountDownTimer countDownTimer;
    /**
     * Round time in milliseconds; 0 makes updateStats show dashes and makes the submitted duration
     * "0".
     */
    public long elapsedMillis;
    public int totalCount;
    public int correctCount;
    /**
     * Counts pairs received, one per server entry, not pairs cleared by the player.
     */
    public int matchedPairs;
    /**
     * The six bomb drawables, played in order when a card enters state 3.
     */
    public ArrayList bombFrames;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageName = "GameLink";
        return inflater.inflate(R.layout.fragment_gamelink, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Releases the popup and timer together with the view, so neither outlives the layout it
        // refers to.
        if (this.loadingPopup != null) {
            this.loadingPopup.dismiss();
            this.loadingPopup = null;
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        System.gc();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.activity.setTitleTexts("单词游戏", "单词连连看");

        // Back arrow, handled by ClickDispatcher with action code 27 on this fragment.
        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new ClickDispatcher(27, this));
        this.linkItemLayout = (LinearLayout) this.rootView.findViewById(R.id.llLinkItem);
        this.timesText = (TextView) this.rootView.findViewById(R.id.tvTimes);
        this.rateText = (TextView) this.rootView.findViewById(R.id.tvRate);
        this.gameLinkLayout = (LinearLayout) this.rootView.findViewById(R.id.llGameLink);

        bombFrames = new ArrayList<>();
        bombFrames.add(this.activity.getDrawable(R.drawable.animate_bomb_1));
        bombFrames.add(this.activity.getDrawable(R.drawable.animate_bomb_2));
        bombFrames.add(this.activity.getDrawable(R.drawable.animate_bomb_3));
        bombFrames.add(this.activity.getDrawable(R.drawable.animate_bomb_4));
        bombFrames.add(this.activity.getDrawable(R.drawable.animate_bomb_5));
        bombFrames.add(this.activity.getDrawable(R.drawable.animate_bomb_6));

        // post defers the TaskRunnable until the layout has been attached, while restartGame below
        // runs at once and sends the request.
        this.gameLinkLayout.post(new TaskRunnable(15, this));

        this.restartGame();
    }

    /**
     * Rate example: 3 correct of 4 attempts gives 3*1.0/4 = 0.75, formatted by "0.00%" as
     * "75.00%"; a zero divisor leaves "--" in place of dividing.
     */
    public final void updateStats() {
        String rateValue = "正确率  --";
        if (TextViewUtils.invalidSize == -100) {
            if (TextViewUtils.pollInterval != 0) {
                DecimalFormat df = new DecimalFormat("0.00%");
                rateValue = "正确率  " + df.format((double) TextViewUtils.savedIndex * 1.0 / (double) TextViewUtils.pollInterval);
            }
        } else if (this.totalCount != 0) {
            DecimalFormat df2 = new DecimalFormat("0.00%");
            rateValue = "正确率  " + df2.format(correctCount * 1.0 / totalCount);
        }
        this.rateText.setText(rateValue);

        String label = "用时";
        if (TextViewUtils.invalidSize == -100) {
            // In this mode the label shows the level number, which is targetSize plus one.
            label = "第" + (TextViewUtils.targetSize + 1) + "关  剩下";
        }
        if (this.elapsedMillis == 0) {
            label = MiscHelper.concatPair(label, "  --");
        } else {
            // Example: 75500 ms gives m = 1 and s = 15500, and 15500/1000 formatted by "00.000"
            // gives "1:15.500".
            long m = this.elapsedMillis / 60000;
            long s = this.elapsedMillis % 60000;
            DecimalFormat df3 = new DecimalFormat("00.000");
            label = label + "  " + m + ":" + df3.format((double) s * 1.0 / 1000);
        }
        this.timesText.setText(label);
    }

    /**
     * Expects a container built in onServerResponse, whose tag is its ClueItem and whose first
     * child is the TextView. A filled card shows hint and an unfilled one shows clue, and the
     * index then picks the background: 0 default, 1 pressed, 2 selected, 3 bomb animation, 4
     * wrong, 5 gone.
     */
    public final void updateItemView(View parent) {
        ClueItem card = (ClueItem) parent.getTag();
        LinearLayout gv = (LinearLayout) parent;
        TextView text = (TextView) gv.getChildAt(0);
        if (card.filled) {
            text.setText(card.hint);
        } else {
            text.setText(card.clue);
        }
        if (card.index == 0) {
            text.setBackgroundResource(R.drawable.shape_gameitem_default);
        } else if (card.index == 1) {
            text.setBackgroundResource(R.drawable.shape_gameitem_press);
        } else if (card.index == 2) {
            text.setBackgroundResource(R.drawable.shape_gameitem_select);
        } else if (card.index == 3) {
            text.setText("");
            // Keeping the animation on the card keeps a later redraw from starting the bomb twice.
            if (card.listener == null) {
                AnimationRunner listener = new AnimationRunner(new TipDialog(this, card, gv));
                for (Object bomb : bombFrames) {
                    Drawable drawable = (Drawable) bomb;
                    listener.addFrame(drawable, 80);
                }
                // With six frames of 80 ms each, delay is 480 ms; the summing branch runs only
                // when bombFrames is empty.
                int totalDuration = bombFrames.size() * 80;
                if (totalDuration > 0) {
                    listener.delay = totalDuration;
                } else {
                    // Fall back to summing the individual frame durations
                    listener.delay = 0;
                    for (int i = 0; i < listener.getNumberOfFrames(); i++) {
                        listener.delay = listener.getDuration(i) + listener.delay;
                    }
                }
                card.listener = listener;
                text.setBackground(card.listener);
                listener.start();
            }
        } else if (card.index == 4) {
            text.setBackgroundResource(R.drawable.shape_gameitem_wrong);
            // The selected flag makes sure that only one delayed task is queued per wrong card,
            // even if the cell is redrawn again within the 500 ms.
            if (!card.selected) {
                card.selected = true;
                new Handler().postDelayed(new DispatchTask(this, card, gv, 7), 500L);
            }
        } else if (card.index == 5) {
            text.setText("");
            text.setBackground(null);
            text.setBackgroundResource(R.drawable.shape_gameitem_disapear);
            // Clearing the tag and the card's container unlinks the cell, so later lookups through
            // this view find no card.
            parent.setTag(null);
            card.container = null;
        }
    }

    /**
     * Cancels any pending popup and timer before building a fresh one, so that repeated restarts
     * leave only one popup showing.
     */
    public final void restartGame() {
        if (this.loadingPopup != null) {
            this.loadingPopup.dismiss();
            this.loadingPopup = null;
        }

        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }

        System.gc();

        this.linkItemLayout.removeAllViews();

        this.loadingPopup = new PopupWindow();
        // -2 is WRAP_CONTENT for both sizes, and gravity 17 below centres the popup over the
        // window's decor view.
        this.loadingPopup.setHeight(-2);
        this.loadingPopup.setWidth(-2);
        this.loadingPopup.setFocusable(true);
        View contentView = View.inflate(this.getActivity(), R.layout.popwindow_waiting, null);
        this.loadingPopup.setContentView(contentView);
        this.loadingPopup.showAtLocation(this.requireActivity().getWindow().getDecorView(), 17, 0, 0);

        this.countDownTimer = null;
        this.selectedCard = null;
        this.cards = new ArrayList<>();
        NetworkTask mthd = new NetworkTask(this.activity);
        // Function id 123 must match the reqId that onServerResponse checks, otherwise the reply
        // is ignored and the popup stays open.
        String funcId = String.valueOf(123);
        String unitId = TextViewUtils.defaultCode;
        int paperId = TextViewUtils.targetSize;
        HashMap params = MiscHelper.singletonMap("funcid", funcId);
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        params.put("unitid", unitId);
        params.put("index", String.valueOf(paperId));
        mthd.buildRequest(params);
        mthd.taskType = 1;
        mthd.url = "https://app.example/v3/game/gamelink";
        mthd.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);

        Random random = new Random();
        int index = random.nextInt(ResourceTables.GAME_BACKGROUNDS.length);
        this.gameLinkLayout.setBackgroundResource(ResourceTables.GAME_BACKGROUNDS[index]);

        this.elapsedMillis = 0;
        this.totalCount = 0;
        this.correctCount = 0;
        this.matchedPairs = 0;

        // With elapsedMillis and totalCount reset to 0, both labels show "--" until the round
        // produces values.
        this.updateStats();
    }

    @Override
    public final void onServerResponse(int reqId, String reqId2, JSONArray responseArray, String summary) {
        // Replies with any other id are ignored.
        if (reqId == 123) {
            if (responseArray != null) {
                for (int i = 0; i < responseArray.length(); i++) {
                    // Each entry is a two-element array; missing elements default to empty
                    // strings. Both cards get the same hint and clue, and only filled tells them
                    // apart, so each pair shows its two halves on two different cells.
                    JSONArray pair = responseArray.optJSONArray(i);
                    String part1 = pair.optString(0, "");
                    String part2 = pair.optString(1, "");
                    ClueItem card1 = new ClueItem();
                    card1.hint = part1;
                    card1.clue = part2;
                    card1.index = 0;
                    card1.filled = true;
                    this.cards.add(card1);
                    ClueItem card2 = new ClueItem();
                    card2.hint = part1;
                    card2.clue = part2;
                    card2.index = 0;
                    card2.filled = false;
                    this.cards.add(card2);
                    ++this.matchedPairs;
                }
            }

            // Shuffling before layout mixes the two halves of each pair across the grid.
            Collections.shuffle(this.cards);
            GameTouchListener listener = new GameTouchListener(16, this);
            int padding = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
            LinearLayout parent = null;

            for (int i = 0; i < this.cards.size(); ++i) {
                ClueItem item = (ClueItem) this.cards.get(i);
                // Example with columns 4 and 10 cards: rows start at positions 0, 4 and 8, and the
                // last row gets 2 cells.
                if (i % this.columns == 0) {
                    parent = new LinearLayout(this.activity);
                    parent.setOrientation(0);
                    parent.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    this.linkItemLayout.addView(parent);
                }

                LinearLayout container = new LinearLayout(this.activity);
                container.setOrientation(0);
                // Width 0 with weight 1.0 shares the row width equally among cells; orientation 0
                // is horizontal and gravity 17 centres.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
                params.setMargins(padding, padding, padding, padding);
                params.gravity = 17;
                container.setGravity(17);
                container.setPadding(padding, padding, padding, padding);
                container.setLayoutParams(params);

                TextView text = new TextView(this.activity);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(this.itemSize, this.itemSize);
                textParams.gravity = 17;
                text.setGravity(17);
                text.setBackgroundResource(R.drawable.shape_gameitem_default);
                // -1 is opaque white, and style 1 is bold.
                text.setTextColor(-1);
                text.setTypeface(Typeface.defaultFromStyle(1));
                text.setLayoutParams(textParams);
                container.addView(text);
                parent.addView(container);
                // The tag links the view to its card, and item.container links back, so
                // updateItemView and the shared touch listener can move between them.
                container.setTag(item);
                item.container = container;
                container.setOnTouchListener(listener);
                this.updateItemView(container);
            }

            // Fill the last row with empty spaces so its cells keep the same width
            if (parent != null) {
                // In the 10-card example the last row holds 2 cells, so 2 weighted spaces are
                // added to keep those cells at a quarter width.
                int needed = this.columns - parent.getChildCount();
                for (int i = 0; i < needed; i++) {
                    Space space = new Space(this.activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    params.setMargins(padding, padding, padding, padding);
                    space.setLayoutParams(params);
                    parent.addView(space);
                }
            }

            // Dismissed even when the response array was null, so an empty reply still clears the
            // waiting popup.
            if (this.loadingPopup != null) {
                this.loadingPopup.dismiss();
                this.loadingPopup = null;
            }
        }
    }

    /**
     * Static helper that ends the round for ctx. It plays the fail sound when failPlayer exists
     * and the vibrate setting is on, otherwise the success sound, cancels the timer, submits the
     * result with function id 124, and opens the dialog.
     */
    public static void showResultDialog(gameLink ctx, boolean fail) {
        if (fail) {
            MediaPlayer sound = ctx.activity.failPlayer;
            if (sound != null && MainApp.settings.vibrate) {
                sound.seekTo(0);
                ctx.activity.failPlayer.start();
            }
        } else {
            ctx.activity.playSuccessSound();
        }

        if (ctx.countDownTimer != null) {
            ctx.countDownTimer.cancel();
            ctx.countDownTimer = null;
        }

        String remaining;
        String duration;
        if (TextViewUtils.invalidSize == -100) {
            remaining = "0";
            if (TextViewUtils.pollInterval != 0) {
                // Rate is sent as a whole number of hundredths of a percent: savedIndex 3 of
                // pollInterval 4 gives round(7500.0) = "7500".
                remaining = String.valueOf(Math.round((double) TextViewUtils.savedIndex * 10000.0 / (double) TextViewUtils.pollInterval));
            }
            duration = String.valueOf(TextViewUtils.targetSize + 1);
        } else {
            remaining = "0";
            if (ctx.totalCount != 0) {
                remaining = String.valueOf(Math.round((double) ctx.correctCount * 10000.0 / (double) ctx.totalCount));
            }
            duration = "0";
            if (ctx.elapsedMillis != 0) {
                // Seconds, rounded: 75500 ms gives round(75.5) = "76".
                duration = String.valueOf(Math.round((double) ctx.elapsedMillis / 1000.0));
            }
        }

        NetworkTask mthd = new NetworkTask(ctx.activity);
        mthd.finishGameLink(String.valueOf(124), TextViewUtils.defaultCode, duration, remaining, String.valueOf(MainApp.cachedSettings.gameMode));

        int dlgType = 0;
        String message;
        // In the -100 mode the dialog type follows fail: -1 for a failure, 1 otherwise.
        if (TextViewUtils.invalidSize == -100) {
            if (fail) {
                dlgType = -1;
            } else {
                dlgType = 1;
            }
            message = "您一共连过了" + (TextViewUtils.targetSize + 1) + "关!";
        } else {
            // In the other mode the type is 1 only when invalidSize is below the last index of
            // historyList, and stays 0 on the last entry.
            if (TextViewUtils.invalidSize < TextViewUtils.historyList.size() - 1) {
                dlgType = 1;
            }
            message = ctx.timesText.getText().toString();
        }

        // The dialog shows the current text of both stat labels, so updateStats should have run
        // before this call.
        new TypeDispatcher(ctx.activity, message, ctx.rateText.getText().toString(), dlgType, new DeviceHelper(16, ctx)).show();
    }
}
