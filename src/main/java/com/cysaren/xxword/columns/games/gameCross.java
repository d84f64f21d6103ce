/*
 * Builds and runs a word-crossing puzzle screen. reset shows a waiting popup and requests a puzzle
 * from the server, and onServerResponse places the returned words into the fixed grid of cells
 * inside crossLayout. buildGrid then keeps a random share of those letters visible and turns the
 * rest into blanks, each with a matching letter tile in answerLayout and an invisible twin in
 * dragLayout. The tile and its twin reference each other through CellTag objects, and reset uses
 * that link to remove the twins. updateStatus and finishGame share elapsedMillis, unitId and
 * correctCount, and both choose a scoring mode by whether TextViewUtils.invalidSize equals -100.
 */
package com.cysaren.xxword.columns.games;

import app.click.TypeDispatcher;
import app.game.ui.CellTag;
import app.game.ui.CrossClickListener;
import app.game.ui.CrossLayoutTask;
import app.ui.textcompat.TextViewUtils;
import app.util.MiscHelper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ResourceTables;

import pelvatro.DeviceHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;


/**
 * Fragment for the crossing game; its public fields are shared with the listener and layout-task
 * objects that receive this instance in onViewCreated.
 */
public class gameCross extends BaseFragment {
    public LinearLayout gameLayout;
    public TextView timeView;
    public TextView rateView;
    public TextView labelView;
    public RelativeLayout dragLayout;
    public LinearLayout answerLayout;
    public LinearLayout crossLayout;
    public TextView infoView;

    /**
     * Number of tiles per row in the answer area; buildGrid starts a new row whenever placedCount
     * is a multiple of it, so it must be positive before a puzzle response is handled.
     * onServerResponse has a local variable of the same name that hides this field.
     */
    public int columnCount;
    public float spacing;
    public float dragStartX;

    public int areaHeight;
    /**
     * Side length in pixels used for both grid cells (fillCell) and answer tiles (buildGrid);
     * while it is zero, those views are sized to nothing.
     */
    public int cellSize;

    /**
     * Grid TextViews that hold a letter for the current puzzle, one per filled cell; fillCell
     * appends to it and buildGrid shuffles it, so tile order in the answer area follows the
     * shuffled order.
     */
    public ArrayList cellViews;
    /**
     * Visible answer tiles created by buildGrid; reset walks it to find each tile's hidden twin in
     * dragLayout before clearing it.
     */
    public ArrayList answerViews;

    public CountDownTimer timer;
    /**
     * Milliseconds shown by updateStatus and reported by finishGame; zero makes both show or send
     * a placeholder instead of a time.
     */
    public long elapsedMillis;
    public int areaWidth;
    public int levelCount;
    /**
     * Denominator of the accuracy ratio outside the -100 mode; reset sets it to zero, which makes
     * the rate show as "--" and be sent as "0".
     */
    public int unitId;
    public int hintCount;
    public int answerCount;
    /**
     * Numerator of the accuracy ratio outside the -100 mode, paired with unitId.
     */
    public int correctCount;
    /**
     * Count of tiles placed by the current buildGrid pass; it drives the row split in the answer
     * area.
     */
    public int placedCount;

    public String answerWord;
    public String bookTitle;
    public String partWord;
    public String tipText;
    public String extraWord;
    public String hintText;
    public String questionWord;
    public String tipWord;
    public String secondWord;
    public String wordC;
    public String wordD;
    public String bottomText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflating so the base fragment has a page name for this screen.
        pageName = "GameCross";
        return inflater.inflate(R.layout.fragment_gamecross, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Dismissing here stops the waiting popup from staying attached to the window after the
        // fragment's views are gone.
        if (loadingPopup != null)
        {
            loadingPopup.dismiss();
            loadingPopup = null;
        }

        // Cancelling stops any running countdown from ticking into views that no longer exist.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the two title texts on the host activity.
        activity.setTitleTexts("单词游戏", "单词纵横");

        gameLayout = rootView.findViewById(R.id.llGameCross);

        timeView = rootView.findViewById(R.id.tvTimes);
        rateView = rootView.findViewById(R.id.tvRate);
        dragLayout = rootView.findViewById(R.id.rlDrag);
        answerLayout = rootView.findViewById(R.id.llAnswer);
        crossLayout = rootView.findViewById(R.id.llCrossItem);
        Button retryBtn = rootView.findViewById(R.id.btRetry);
        Button tipsBtn = rootView.findViewById(R.id.btTips);

        // All three controls share one listener class, told apart by an int code: 2 for the tips
        // button, 1 for retry and 0 for the back image.
        tipsBtn.setOnClickListener(new CrossClickListener(this, 2));
        retryBtn.setOnClickListener(new CrossClickListener(this, 1));
        rootView.findViewById(R.id.ivBack).setOnClickListener(new CrossClickListener(this,0));

        // Touches on the drag area go to a GameTouchListener built with code 15 and this fragment.
        dragLayout.setOnTouchListener(new GameTouchListener(15, this));

        // post queues each task on the UI thread, so the three layout tasks run after this method
        // returns and the views have been attached and measured, rather than now while their sizes
        // are still unknown.
        dragLayout.post(new CrossLayoutTask(this, 0));
        gameLayout.post(new CrossLayoutTask(this, 1));
        crossLayout.post(new CrossLayoutTask(this, 2));

        // reset runs synchronously here, so the puzzle request is sent before the posted layout
        // tasks run.
        reset();
    }

    /**
     * Starts a new puzzle. It tears down the old one, requests a fresh one from the server and
     * resets the counters. Calling it again is allowed: the popup and timer are dismissed first,
     * and the grid cells are reused, only cleared.
     */
    public final void reset()
    {
        // Closes a waiting popup left over from an earlier call before creating a new one, so two
        // popups are never shown at once.
        if (loadingPopup != null)
        {
            loadingPopup.dismiss();
            loadingPopup = null;
        }

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        // Word fields go back to empty until onServerResponse fills them from the new reply.
        answerWord = "";
        bookTitle = "";
        partWord = "";
        tipText = "";
        extraWord = "";
        hintText = "";
        questionWord = "";
        tipWord = "";
        secondWord = "";
        wordC = "";
        wordD = "";
        bottomText = "";
        timer = null;

        // On the first call cellViews is still null and this is skipped. Later, the grid cells
        // belong to crossLayout and stay in place, so only their background and text are cleared.
        // The list is replaced in onServerResponse, not here.
        if (cellViews != null)
        {
            for (int i = 0; i < cellViews.size(); i++)
            {
                TextView cellView = (TextView)cellViews.get(i);

                if (cellView != null)
                {
                    cellView.setBackground(null);
                    cellView.setText("");
                }
            }
        }

        if (answerViews != null)
        {
            // Each visible tile's tag points to its hidden twin in dragLayout, which is removed too.
            for (int i = 0; i < answerViews.size(); i++)
            {
                TextView answerView = (TextView)answerViews.get(i);
                CellTag answerTag = answerView == null ? null : (CellTag)answerView.getTag();

                if (answerTag != null && answerTag.view != null)
                {
                    dragLayout.removeView((View)answerTag.view);
                }
            }

            // Emptied after the twins are removed, because the twins can only be reached through
            // these tiles' tags.
            answerViews.clear();
        }

        // Removes the row layouts that buildGrid added, and with them every visible tile.
        answerLayout.removeAllViews();

        // Waiting popup shown until onServerResponse dismisses it after the grid is built.
        loadingPopup = new PopupWindow();

        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input while the puzzle is loading.
        loadingPopup.setFocusable(true);

        View popupView = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        loadingPopup.setContentView(popupView);
        // Centred on the activity's decor view, so it can be shown before this fragment's own
        // views are laid out.
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        NetworkTask crossTask = new NetworkTask(activity);
        // Request parameters are all strings: funcid 125, the cached book id,
        // TextViewUtils.defaultCode as unitid, TextViewUtils.targetSize as index, and a fixed type
        // of "-1". onServerResponse acts only on function id 125, the same value sent here.
        HashMap params = MiscHelper.singletonMap("funcid", String.valueOf(125));
        params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
        params.put("unitid", TextViewUtils.defaultCode);
        params.put("index", String.valueOf(TextViewUtils.targetSize));
        params.put("type", "-1");
        crossTask.buildRequest(params);
        crossTask.taskType = 1;
        crossTask.url = "https://api.service.example/v3/game/gamecross";
        // The task runs asynchronously on the shared cached executor, so reset returns before any
        // puzzle data arrives.
        crossTask.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);

        // nextInt(length) returns an index from 0 to length minus 1, so any entry of the
        // background table may be picked.
        int background1 = new Random().nextInt(ResourceTables.GAME_BACKGROUNDS.length);
        gameLayout.setBackgroundResource(ResourceTables.GAME_BACKGROUNDS[background1]);

        // Clearing these makes updateStatus show "--" for both time and rate in the non -100 mode
        // until they change.
        elapsedMillis = 0;
        this.unitId = 0;
        correctCount = 0;
        // Starts the level counter from the saved index kept in TextViewUtils.
        levelCount = TextViewUtils.savedIndex;

        // Refreshes the labels immediately so stale numbers from the previous round are not shown.
        updateStatus();
    }

    /**
     * Rewrites the rate and time labels from the shared counters. In the -100 mode the rate is
     * savedIndex over pollInterval and the time label carries the level number; otherwise the rate
     * is correctCount over unitId and the label is the plain time-used text.
     */
    public final void updateStatus()
    {
        String rateText;

        // Each mode guards its own divisor, so a zero denominator gives "--" instead of a division
        // by zero.
        if (TextViewUtils.invalidSize == -100)
        {
            if (TextViewUtils.pollInterval == 0)
            {
                rateText = "正确率  --";
            }
            else
            {
                // Example: savedIndex 3 and pollInterval 4 give 0.75, which the "0.00%" pattern
                // formats as 75.00%.
                double rate = (double)TextViewUtils.savedIndex
                        / (double)TextViewUtils.pollInterval;

                DecimalFormat formatter = new DecimalFormat("0.00%");
                rateText = "正确率  " + formatter.format(rate);
            }
        }
        else
        {
            if (this.unitId == 0)
            {
                rateText = "正确率  --";
            }
            else
            {
                // Example: correctCount 7 and unitId 8 give 0.875, which the pattern formats as
                // 87.50%.
                double rate = (double)this.correctCount
                        / (double)this.unitId;

                DecimalFormat formatter = new DecimalFormat("0.00%");
                rateText = "正确率  " + formatter.format(rate);
            }
        }

        rateView.setText(rateText);

        String usedTimeKey = "用时";

        if (TextViewUtils.invalidSize == -100)
        {
            // In the -100 mode targetSize is zero-based, so targetSize 0 is labelled as level 1.
            usedTimeKey = "第" + (TextViewUtils.targetSize + 1) + "关  剩下";
        }

        String timeText;

        // Zero is treated as no time yet and shown as "--".
        if (elapsedMillis == 0)
        {
            timeText = MiscHelper.concatPair(usedTimeKey, "  --");
        }
        else
        {
            // Example: 75500 ms gives minutes 75500 / 60000 = 1 and a remainder of 15500 ms. That
            // is 15.5 s, which the "00.000" pattern formats as 15.500, so the label ends in
            // 1:15.500.
            long minutes = elapsedMillis / 60000;
            long seconds = elapsedMillis % 60000;

            DecimalFormat formatter = new DecimalFormat("00.000");
            String secondsText = formatter.format((double)seconds / 1000.0);
            timeText = usedTimeKey + "  " + minutes + ":" + secondsText;
        }

        timeView.setText(timeText);
    }

    /**
     * Ends a round. It plays a fail or success sound, stops the timer, reports time and rate to
     * the server under function id 124, and then shows a result dialog built from the current
     * label texts. The fail flag changes only the sound, and the dialog status in the -100 mode.
     */
    public final void finishGame(boolean fail)
    {
        if (fail)
        {
            // The fail sound plays only when the player exists and the vibrate setting is on;
            // seekTo(0) restarts it from the beginning if it has played before.
            if (activity.failPlayer != null &&
                MainApp.settings.vibrate)
            {
                activity.failPlayer.seekTo(0);
                activity.failPlayer.start();
            }
        }
        else
        {
            activity.playSuccessSound();
        }

        // The timer is cancelled before the labels are read below, so the time text cannot change
        // between the report and the dialog.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        String rate;
        String time;

        // The server gets the rate as an integer scaled by 10000, not as the formatted percentage
        // shown on screen.
        if (TextViewUtils.invalidSize == -100)
        {
            if (TextViewUtils.pollInterval == 0)
            {
                rate = "0";
            }
            else
            {
                // Example: savedIndex 3 and pollInterval 4 give 3 × 10000 / 4 = 7500, sent as
                // "7500".
                double scaledRate = TextViewUtils.savedIndex * 10000.0
                        / TextViewUtils.pollInterval;

                rate = String.valueOf(Math.round(scaledRate));
            }

            // In the -100 mode the time field carries the one-based level number, not a duration.
            time = String.valueOf(TextViewUtils.targetSize + 1);
        }
        else
        {
            if (this.unitId == 0)
            {
                rate = "0";
            }
            else
            {
                // Example: correctCount 2 and unitId 3 give 6666.67, which Math.round turns into
                // "6667".
                double scaledRate = this.correctCount * 10000.0
                        / this.unitId;

                rate = String.valueOf(Math.round(scaledRate));
            }

            if (elapsedMillis == 0)
            {
                time = "0";
            }
            else
            {
                // Whole seconds, rounded to nearest: 75500 ms becomes 75.5 and is sent as "76".
                time = String.valueOf(Math.round((double)elapsedMillis / 1000.0));
            }
        }

        NetworkTask finishTask = new NetworkTask(activity);
        // The game mode is taken from the cached settings, and TextViewUtils.defaultCode is the
        // same code sent as unitid in reset.
        finishTask.finishGameLink(
                String.valueOf(124),
                TextViewUtils.defaultCode,
                time,
                rate,
                String.valueOf(MainApp.cachedSettings.gameMode));

        DeviceHelper buttonAction = new DeviceHelper(15, this);
        String message;
        int status;

        // In the -100 mode the status is -1 after a fail and 1 otherwise. In the other mode it
        // ignores the fail flag: it is 1 while invalidSize is below the last index of historyList,
        // and 0 once it reaches it.
        if (TextViewUtils.invalidSize == -100)
        {
            if (fail)
            {
                status = -1;
            }
            else
            {
                status = 1;
            }

            // Example: targetSize 4 produces a message that counts 5 levels passed.
            message = "您一共连过了" + (TextViewUtils.targetSize + 1) + "关!";
        }
        else
        {
            if (TextViewUtils.invalidSize < (TextViewUtils.historyList.size() - 1))
            {
                status = 1;
            }
            else
            {
                status = 0;
            }

            // Outside the -100 mode the dialog reuses the time label text that updateStatus last
            // wrote.
            message = timeView.getText().toString();
        }

        // The dialog receives the message, the current rate label text, the status and the
        // DeviceHelper built above.
        TypeDispatcher dialog = new TypeDispatcher(activity,
                message, rateView.getText().toString(), status, buttonAction);
        dialog.show();
    }

    /**
     * Registers one grid cell for the current puzzle. It takes the cell's first child as its
     * TextView, stores the letter in a new CellTag without displaying it, adds the view to
     * cellViews, and sizes it to cellSize. buildGrid later decides whether the letter is shown.
     */
    public final void fillCell(LinearLayout cell, String text)
    {
        // A null cell comes from getChildAt with a column index past the end of a row; it is
        // skipped, so the letter is lost and no view is registered.
        if (cell == null)
        {
            return;
        }

        TextView cellView = (TextView)cell.getChildAt(0);

        // A fresh tag replaces any tag left from the previous puzzle, so state starts unset until
        // buildGrid assigns it.
        CellTag cellTag = new CellTag();
        cellTag.text = text;
        cellView.setTag(cellTag);

        // One call per filled cell, since each grid position gets at most one letter per pass in
        // onServerResponse; the list therefore has no duplicates.
        cellViews.add(cellView);

        cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cellView.setTextColor(0xFFFFFFFF);
        cellView.setTypeface(Typeface.MONOSPACE);

        // The cell's params are replaced every time, so a change to cellSize between puzzles takes
        // effect on the next response.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(this.cellSize, this.cellSize);
        itemParams.gravity = Gravity.CENTER;
        cellView.setGravity(Gravity.CENTER);
        cellView.setLayoutParams(itemParams);
    }

    @Override
    public final void onServerResponse(int functionId, String errorMessage, JSONArray jsonArray, String s) {
        if (functionId == 125) {
            // optInt and optString return the given fallback for a missing slot or a value of the
            // wrong type: -1 for the arrangement type (which falls to the default branch), 0 for
            // positions and an empty string for words.
            int arrangementType = jsonArray.optInt(2, -1);
            this.answerWord = jsonArray.optString(3, "");
            this.bookTitle = jsonArray.optString(4, "");
            int part_start = jsonArray.optInt(5, 0);
            int part_start_b = jsonArray.optInt(6, 0);
            int c_extra_start = jsonArray.optInt(7, 0);
            this.partWord = jsonArray.optString(8, "");
            this.tipText = jsonArray.optString(9, "");
            int d_word_start = jsonArray.optInt(10, 0);
            int d_word_start_e = jsonArray.optInt(11, 0);
            this.extraWord = jsonArray.optString(13, "");
            this.hintText = jsonArray.optString(14, "");
            int e_extra_start = jsonArray.optInt(15, 0);
            this.questionWord = jsonArray.optString(18, "");
            this.tipWord = jsonArray.optString(19, "");
            int i_word_start = jsonArray.optInt(20, 0);
            int i_word_start_i = jsonArray.optInt(21, 0);
            int c_extra_start_d = jsonArray.optInt(22, 0);
            this.secondWord = jsonArray.optString(23, "");
            this.wordC = jsonArray.optString(24, "");
            int extra_start = jsonArray.optInt(25, 0);
            int extra_start_e = jsonArray.optInt(26, 0);
            this.wordD = jsonArray.optString(28, "");
            this.bottomText = jsonArray.optString(29, "");
            int e_extra_start_d = jsonArray.optInt(30, 0);

            // This local counts the row children of crossLayout, so it is the grid's height in
            // rows; firstRow's child count gives its width in cells, assuming all rows are equally
            // wide.
            int columnCount = crossLayout.getChildCount();
            LinearLayout firstRow = (LinearLayout) crossLayout.getChildAt(0);
            int cellCount = firstRow.getChildCount();

            // New lists for this puzzle; the previous ones were already emptied of their views by
            // reset.
            this.cellViews = new ArrayList();
            this.answerViews = new ArrayList();

            // The arrangement type decides where the words cross; the grid is centered in the cross layout
            switch (arrangementType) {
                // Case 0 has one horizontal and one vertical word. answerWord fills the whole of
                // row i_word_start (one-based) and questionWord fills column part_start
                // (one-based) over the full height.
                case 0:
                    int answerLength = this.answerWord.length();
                    int rowLength = this.questionWord.length();
                    int numCells;

                    // Example: 9 grid rows and a 5-letter questionWord give offsetRow (9 - 5) / 2
                    // = 2; 9 cells per row and a 4-letter answerWord give offsetColumn 2. Integer
                    // division puts an odd leftover on the bottom or right.
                    int offsetRow = (columnCount - rowLength) / 2;
                    int offsetColumn = (cellCount - answerLength) / 2;

                    for (int rows = 0; rows < rowLength; rows++) {
                        for (int columns = 0; columns < answerLength; columns++) {
                            String text = "";

                            // The horizontal word is tested first, so at the crossing cell
                            // answerWord's letter is used and questionWord's letter at that row is
                            // never read.
                            if ((rows + 1) == i_word_start) {
                                text = this.answerWord.substring(columns, 1 + columns);
                            } else if ((columns + 1) == part_start) {
                                text = this.questionWord.substring(rows, rows + 1);
                            }

                            if (!text.equals("")) {
                                // Grid coordinates are the local puzzle coordinates plus the
                                // centring offsets.
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 1 has one horizontal answerWord and two vertical words, questionWord in
                // column part_start and secondWord in column part_start_b. Each vertical word is
                // shifted down so that its crossing letter (i_word_start or extra_start) lands on
                // the answer row maxA.
                case 1:
                    answerLength = this.answerWord.length();
                    rowLength = this.questionWord.length();
                    numCells = this.secondWord.length();

                    int maxA = Math.max(i_word_start, extra_start);
                    // Example: i_word_start 2, extra_start 4, questionWord length 5 and secondWord
                    // length 6 give maxA 4, so the answer sits in row index 3. totalRows is 4 +
                    // max(5 - 2, 6 - 4) = 7.
                    int totalRows = maxA + Math.max(rowLength - i_word_start, numCells - extra_start);

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - answerLength) / 2;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < answerLength; columns++) {
                            String text = "";

                            if ((rows + 1) == maxA) {
                                text = this.answerWord.substring(columns, 1 + columns);
                            } else if ((columns + 1) == part_start &&
                                    rows >= (maxA - i_word_start) &&
                                    rows < ((maxA - i_word_start) + rowLength)) {
                                // Converts the grid row to an index into questionWord. In the
                                // example, questionWord starts at row 4 - 2 = 2, so row 3 reads
                                // index 1, its second letter, matching i_word_start 2.
                                int offset = rows - maxA + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == part_start_b &&
                                    rows >= (maxA - extra_start) &&
                                    rows < ((maxA - extra_start) + numCells)) {
                                int offset = rows - maxA + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 2 has two horizontal words and one vertical word. answerWord lies on row
                // i_word_start and partWord on row i_word_start_i, each shifted right so that its
                // crossing letter (part_start or d_word_start) falls in column maxA. questionWord
                // fills that column over the full height.
                case 2:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();

                    maxA = Math.max(part_start, d_word_start);
                    totalRows = maxA + Math.max(answerLength - part_start, rowLength - d_word_start);

                    // Here totalRows holds the puzzle's width in cells and numCells its height, so
                    // the row offset centres numCells and the column offset centres totalRows.
                    offsetRow = (columnCount - numCells) / 2;
                    offsetColumn = (cellCount - totalRows) / 2;

                    for (int rows = 0; rows < numCells; rows++) {
                        for (int columns = 0; columns < totalRows; columns++) {
                            String text = "";

                            // Example: part_start 3 and d_word_start 1 give maxA 3. answerWord
                            // then starts at column 0 and partWord at column 2, so both have their
                            // crossing letter in column index 2.
                            if ((rows + 1) == i_word_start &&
                                    columns >= (maxA - part_start) &&
                                    columns < ((maxA - part_start) + answerLength)) {
                                int offset = columns - maxA + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == i_word_start_i &&
                                    columns >= (maxA - d_word_start) &&
                                    columns < ((maxA - d_word_start) + rowLength)) {
                                int offset = columns - maxA + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if (columns + 1 == maxA) {
                                text = this.questionWord.substring(rows, rows + 1);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 3 forms a closed box. answerWord and partWord are horizontal, questionWord
                // and secondWord vertical. answerWord crosses questionWord at its part_start
                // letter and secondWord at its part_start_b letter. questionWord crosses
                // answerWord at its i_word_start letter and partWord at its i_word_start_i letter.
                case 3:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    int additionalLength = this.secondWord.length();

                    maxA = Math.max(part_start, d_word_start);
                    int maxB = Math.max(i_word_start, extra_start);
                    int maxC = Math.max(answerLength - part_start_b, rowLength - d_word_start_e);
                    int maxD = Math.max(numCells - i_word_start_i, additionalLength - extra_start_e);

                    // The height is the rows above the answer row (maxB), plus the gap between the
                    // two horizontal rows (i_word_start_i - i_word_start), plus the longest tail
                    // below partWord (maxD). The width is built the same way from maxA, the column
                    // gap and maxC.
                    totalRows = maxB + (i_word_start_i - i_word_start) + maxD;
                    int totalColumns = maxA + (part_start_b - part_start) + maxC;

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - totalColumns) / 2;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < totalColumns; columns++) {
                            String text = "";

                            // Example: maxA 2, part_start 2 and a 5-letter answerWord put it in
                            // columns 0 to 4. With part_start_b 5, secondWord's column is (5 - 2)
                            // + 2 = 5 in one-based terms, which is column index 4, the answer's
                            // last letter.
                            if ((rows + 1) == maxB &&
                                    columns >= (maxA - part_start) &&
                                    columns < ((maxA - part_start) + answerLength)) {
                                int offset = columns - maxA + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == (i_word_start_i - i_word_start) + maxB &&
                                    columns >= (maxA - d_word_start) &&
                                    columns < ((maxA - d_word_start) + rowLength)) {
                                int offset = columns - maxA + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA &&
                                    rows >= (maxB - i_word_start) &&
                                    rows < ((maxB - i_word_start) + numCells)) {
                                int offset = rows - maxB + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == (part_start_b - part_start) + maxA &&
                                    rows >= (maxB - extra_start) &&
                                    rows < ((maxB - extra_start) + additionalLength)) {
                                int offset = rows - maxB + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 4 centres the layout on partWord's row maxB, which questionWord crosses in
                // column maxA and secondWord crosses in column maxA + diffA. answerWord sits diffB
                // rows above partWord, crossing only questionWord's column.
                case 4:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();

                    maxA = Math.max(part_start, d_word_start);
                    maxB = Math.max(i_word_start_i, extra_start);

                    // diffA is the distance along partWord between its two crossing letters, and
                    // diffB the distance along questionWord between answerWord's crossing and
                    // partWord's.
                    int diffA = d_word_start_e - d_word_start;
                    int diffB = i_word_start_i - i_word_start;

                    // The width stops at partWord's end, so answerWord and both vertical positions
                    // are expected to fit within partWord's span to its right.
                    int totalArrowRows = maxB + Math.max(numCells - i_word_start_i, additionalLength - extra_start);
                    int totalArrowColumns = maxA + (rowLength - d_word_start);

                    offsetRow = (columnCount - totalArrowRows) / 2;
                    offsetColumn = (cellCount - totalArrowColumns) / 2;

                    for (int rows = 0; rows < totalArrowRows; rows++) {
                        for (int columns = 0; columns < totalArrowColumns; columns++) {
                            String text = "";

                            if ((rows + 1) == maxB - diffB &&
                                    columns >= (maxA - part_start) &&
                                    columns < ((maxA - part_start) + answerLength)) {
                                int offset = columns - maxA + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == maxB &&
                                    columns >= (maxA - d_word_start) &&
                                    columns < ((maxA - d_word_start) + rowLength)) {
                                int offset = columns - maxA + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA &&
                                    rows >= (maxB - i_word_start_i) &&
                                    rows < ((maxB - i_word_start_i) + numCells)) {
                                int offset = rows - maxB + i_word_start_i;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == diffA + maxA &&
                                    rows >= (maxB - extra_start) &&
                                    rows < ((maxB - extra_start) + additionalLength)) {
                                int offset = rows - maxB + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 5 runs partWord from column 0 along row maxA. questionWord stands in column
                // d_word_start and secondWord in column d_word_start_e. answerWord sits diffA rows
                // above partWord and is shifted so its part_start letter falls in secondWord's
                // column.
                case 5:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();

                    maxA = Math.max(i_word_start, extra_start_e);
                    diffA = extra_start_e - extra_start;

                    maxB = Math.max(answerLength - part_start, rowLength - d_word_start_e);

                    // Example: i_word_start 2, extra_start_e 3 and extra_start 1 give maxA 3 and
                    // diffA 2. partWord is then on row index 2 and answerWord on row index 0,
                    // which meets secondWord at its first letter.
                    int totalArrowA = maxA + Math.max(numCells - i_word_start, additionalLength - extra_start_e);
                    totalArrowColumns = maxB + d_word_start_e;

                    offsetRow = (columnCount - totalArrowA) / 2;
                    offsetColumn = (cellCount - totalArrowColumns) / 2;

                    for (int rows = 0; rows < totalArrowA; rows++) {
                        for (int columns = 0; columns < totalArrowColumns; columns++) {
                            String text = "";

                            // answerWord starts at column d_word_start_e - part_start, so with
                            // d_word_start_e 4 and part_start 2 it begins at column 2, and its
                            // second letter lands in column index 3, secondWord's column.
                            if ((rows + 1) == maxA - diffA &&
                                    columns >= (d_word_start_e - part_start) &&
                                    columns < ((d_word_start_e - part_start) + answerLength)) {
                                int offset = columns - d_word_start_e + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == maxA && columns < rowLength) {
                                text = this.partWord.substring(columns, 1 + columns);
                            } else if ((columns + 1) == d_word_start &&
                                    rows >= (maxA - i_word_start) &&
                                    rows < ((maxA - i_word_start) + numCells)) {
                                int offset = rows - maxA + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == d_word_start_e &&
                                    rows >= (maxA - extra_start_e) &&
                                    rows < ((maxA - extra_start_e) + additionalLength)) {
                                int offset = rows - maxA + extra_start_e;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 6 uses the same box placement as case 3, but the width ends where
                // answerWord ends (maxA + answerLength - part_start). The height takes the longer
                // of the two vertical tails below the answer row.
                case 6:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();

                    maxA = Math.max(part_start, d_word_start);
                    maxB = Math.max(i_word_start, extra_start);
                    diffA = part_start_b - part_start;
                    diffB = i_word_start_i - i_word_start;

                    totalRows = maxB + Math.max(numCells - i_word_start, additionalLength - extra_start);
                    // Example: maxA 3, answerLength 6 and part_start 2 give a width of 3 + 6 - 2 =
                    // 7 columns.
                    totalColumns = maxA + answerLength - part_start;

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - totalColumns) / 2;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < totalColumns; columns++) {
                            String text = "";

                            if ((rows + 1) == maxB &&
                                    columns >= (maxA - part_start) &&
                                    columns < ((maxA - part_start) + answerLength)) {
                                int offset = columns - maxA + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == maxB + diffB &&
                                    columns >= (maxA - d_word_start) &&
                                    columns < ((maxA - d_word_start) + rowLength)) {
                                int offset = columns - maxA + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA &&
                                    rows >= (maxB - i_word_start) &&
                                    rows < ((maxB - i_word_start) + numCells)) {
                                int offset = rows - maxB + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == diffA + maxA &&
                                    rows >= (maxB - extra_start) &&
                                    rows < ((maxB - extra_start) + additionalLength)) {
                                int offset = rows - maxB + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 7 starts answerWord at column 0 on row maxA. questionWord crosses it at
                // column part_start and secondWord at column part_start_b. partWord sits diffA
                // rows below, shifted so its d_word_start letter falls in secondWord's column.
                case 7:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();

                    maxA = Math.max(i_word_start, extra_start);
                    diffA = extra_start_e - extra_start;

                    maxB = Math.max(answerLength - part_start_b, rowLength - d_word_start);

                    totalRows = maxA + Math.max(numCells - i_word_start, additionalLength - extra_start);
                    // The width runs from column 0 to the farther right end of answerWord or
                    // partWord, measured from secondWord's column part_start_b.
                    totalColumns = maxB + part_start_b;

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - totalColumns) / 2;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < totalColumns; columns++) {
                            String text = "";

                            if ((rows + 1) == maxA && columns < answerLength) {
                                text = this.answerWord.substring(columns, 1 + columns);
                            } else if ((rows + 1) == maxA + diffA &&
                                    columns >= (part_start_b - d_word_start) &&
                                    columns < ((part_start_b - d_word_start) + rowLength)) {
                                int offset = columns - part_start_b + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == part_start &&
                                    rows >= (maxA - i_word_start) &&
                                    rows < ((maxA - i_word_start) + numCells)) {
                                int offset = rows - maxA + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == part_start_b &&
                                    rows >= (maxA - extra_start) &&
                                    rows < ((maxA - extra_start) + additionalLength)) {
                                int offset = rows - maxA + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 8 puts secondWord's column at maxA and questionWord's column diffA to its
                // left. answerWord on row maxB is aligned on its part_start_b letter, and
                // partWord, diffB rows lower, is aligned on its d_word_start letter.
                case 8:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();

                    maxA = Math.max(part_start_b, d_word_start);
                    maxB = Math.max(i_word_start, extra_start);
                    diffA = part_start_b - part_start;

                    maxC = Math.max(answerLength - part_start_b, rowLength - d_word_start);

                    // The height ends where secondWord ends, so questionWord's tail is expected to
                    // be no longer.
                    totalRows = maxB + (additionalLength - extra_start);
                    totalColumns = maxC + maxA;

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - totalColumns) / 2;

                    // diffB is computed after the offsets but before the loop, which is the only
                    // place it is read.
                    diffB = extra_start_e - extra_start;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < totalColumns; columns++) {
                            String text = "";

                            if ((rows + 1) == maxB &&
                                    columns >= (maxA - part_start_b) &&
                                    columns < ((maxA - part_start_b) + answerLength)) {
                                int offset = columns - maxA + part_start_b;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == maxB + diffB &&
                                    columns >= (maxA - d_word_start) &&
                                    columns < ((maxA - d_word_start) + rowLength)) {
                                int offset = columns - maxA + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == (maxA - diffA) &&
                                    rows >= (maxB - i_word_start) &&
                                    rows < ((maxB - i_word_start) + numCells)) {
                                int offset = rows - maxB + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA &&
                                    rows >= (maxB - extra_start) &&
                                    rows < ((maxB - extra_start) + additionalLength)) {
                                int offset = rows - maxB + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }
                    break;

                // Case 9 uses fixed one-based rows: answerWord on row extra_start and partWord on
                // row extra_start_e. secondWord runs down column maxA from row 0, and questionWord
                // stands diffA columns to its left, shifted so its i_word_start letter lands on
                // partWord's row.
                case 9:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();

                    maxA = Math.max(part_start, d_word_start_e);
                    diffA = (d_word_start_e - d_word_start);

                    maxB = Math.max(answerLength - part_start, rowLength - d_word_start_e);

                    // Example: extra_start_e 3, questionWord length 5, i_word_start 2 and
                    // secondWord length 4 give a height of 3 + max(3, 1) = 6 rows.
                    totalRows = extra_start_e + Math.max(numCells - i_word_start, additionalLength - extra_start_e);
                    totalColumns = maxB + maxA;

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - totalColumns) / 2;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < totalColumns; columns++) {
                            String text = "";

                            if ((rows + 1) == extra_start &&
                                    columns >= (maxA - part_start) &&
                                    columns < ((maxA - part_start) + answerLength)) {
                                int offset = columns - maxA + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == extra_start_e &&
                                    columns >= (maxA - d_word_start_e) &&
                                    columns < ((maxA - d_word_start_e) + rowLength)) {
                                int offset = columns - maxA + d_word_start_e;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA - diffA &&
                                    rows >= (extra_start_e - i_word_start) &&
                                    rows < ((extra_start_e - i_word_start) + numCells)) {
                                int offset = rows - extra_start_e + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA && rows < additionalLength) {
                                text = this.secondWord.substring(rows, 1 + rows);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }

                    break;
                // Case 10 is the box of case 3 again, with answerWord on row maxB and partWord
                // diffD rows below it. questionWord is in column maxA and secondWord diffC columns
                // to its right. The height ends where questionWord ends.
                case 10:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();

                    maxA = Math.max(part_start, d_word_start);
                    maxB = Math.max(i_word_start, extra_start);

                    int diffC = part_start_b - part_start;
                    int diffD = i_word_start_i - i_word_start;

                    maxC = Math.max(answerLength - part_start, rowLength - d_word_start);

                    totalRows = maxB + (numCells - i_word_start);
                    totalColumns = maxA + maxC;

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - totalColumns) / 2;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < totalColumns; columns++) {
                            String text = "";

                            if ((rows + 1) == maxB &&
                                    columns >= (maxA - part_start) &&
                                    columns < ((maxA - part_start) + answerLength)) {
                                int offset = columns - maxA + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == diffD + maxB &&
                                    columns >= (maxA - d_word_start) &&
                                    columns < ((maxA - d_word_start) + rowLength)) {
                                int offset = columns - maxA + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA &&
                                    rows >= (maxB - i_word_start) &&
                                    rows < ((maxB - i_word_start) + numCells)) {
                                int offset = rows - maxB + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == diffC + maxA &&
                                    rows >= (maxB - extra_start) &&
                                    rows < ((maxB - extra_start) + additionalLength)) {
                                int offset = rows - maxB + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }
                    break;
                // Case 11 runs questionWord down column maxA from row 0. answerWord sits on row
                // i_word_start and partWord on row i_word_start_i, both aligned on maxA.
                // secondWord stands diffA columns to the right, shifted so its extra_start letter
                // lands on partWord's row.
                case 11:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();

                    maxA = Math.max(part_start, d_word_start);
                    diffA = d_word_start_e - d_word_start;

                    maxB = Math.max(answerLength - part_start, rowLength - d_word_start);

                    // The rows above partWord's row equal i_word_start_i because questionWord
                    // starts at row 0; the longer tail of questionWord or secondWord below that
                    // row gives the rest.
                    totalRows = i_word_start_i + Math.max(numCells - i_word_start_i, additionalLength - extra_start);
                    totalColumns = maxB + maxA;

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - totalColumns) / 2;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < totalColumns; columns++) {
                            String text = "";

                            if ((rows + 1) == i_word_start &&
                                    columns >= (maxA - part_start) &&
                                    columns < ((maxA - part_start) + answerLength)) {
                                int offset = columns - maxA + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == i_word_start_i &&
                                    columns >= (maxA - d_word_start) &&
                                    columns < ((maxA - d_word_start) + rowLength)) {
                                int offset = columns - maxA + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA && rows < numCells) {
                                text = this.questionWord.substring(rows, 1 + rows);
                            } else if ((columns + 1) == diffA + maxA &&
                                    rows >= (i_word_start_i - extra_start) &&
                                    rows < ((i_word_start_i - extra_start) + additionalLength)) {
                                int offset = rows - i_word_start_i + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }
                    break;
                // Case 12 lays answerWord across the full puzzle width on row maxA. Three vertical
                // words cross it: questionWord at column part_start, secondWord at part_start_b
                // and wordD at c_extra_start. Each is shifted so its crossing letter lands on row
                // maxA.
                case 12:
                    answerLength = this.answerWord.length();
                    numCells = this.questionWord.length();
                    additionalLength = this.secondWord.length();
                    int additionalLength2 = this.wordD.length();

                    // maxA is the deepest crossing position among the three vertical words, so the
                    // one that reaches highest sets the top edge. maxB is the longest tail below,
                    // so totalRows covers every word.
                    maxA = Math.max(Math.max(i_word_start, extra_start), e_extra_start_d);
                    maxB = Math.max(Math.max(numCells - i_word_start, additionalLength - extra_start), additionalLength2 - e_extra_start_d);

                    totalRows = maxA + maxB;

                    offsetRow = (columnCount - totalRows) / 2;
                    offsetColumn = (cellCount - answerLength) / 2;

                    for (int rows = 0; rows < totalRows; rows++) {
                        for (int columns = 0; columns < answerLength; columns++) {
                            String text = "";

                            // The columns < answerLength test always holds inside this loop, whose
                            // bound is answerLength.
                            if ((rows + 1) == maxA && columns < answerLength) {
                                text = this.answerWord.substring(columns, 1 + columns);
                            } else if ((columns + 1) == part_start &&
                                    rows >= (maxA - i_word_start) &&
                                    rows < ((maxA - i_word_start) + numCells)) {
                                int offset = rows - maxA + i_word_start;

                                text = this.questionWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == part_start_b &&
                                    rows >= (maxA - extra_start) &&
                                    rows < ((maxA - extra_start) + additionalLength)) {
                                int offset = rows - maxA + extra_start;

                                text = this.secondWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == c_extra_start &&
                                    rows >= (maxA - e_extra_start_d) &&
                                    rows < ((maxA - e_extra_start_d) + additionalLength2)) {
                                int offset = rows - maxA + e_extra_start_d;

                                text = this.wordD.substring(offset, 1 + offset);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }
                    break;
                // Case 13 mirrors case 12. questionWord runs down column maxA over the full
                // height. answerWord, partWord and extraWord lie on rows i_word_start,
                // i_word_start_i and c_extra_start_d, each aligned on maxA through its crossing
                // letter.
                case 13:
                    answerLength = this.answerWord.length();
                    rowLength = this.partWord.length();
                    additionalLength = this.extraWord.length();
                    numCells = this.questionWord.length();

                    maxA = Math.max(Math.max(part_start, d_word_start), e_extra_start);
                    maxB = Math.max(Math.max(answerLength - part_start, rowLength - d_word_start), additionalLength - e_extra_start);

                    totalColumns = maxA + maxB;

                    offsetRow = (columnCount - numCells) / 2;
                    offsetColumn = (cellCount - totalColumns) / 2;

                    for (int rows = 0; rows < numCells; rows++) {
                        for (int columns = 0; columns < totalColumns; columns++) {
                            String text = "";

                            if ((rows + 1) == i_word_start &&
                                    columns >= (maxA - part_start) &&
                                    columns < ((maxA - part_start) + answerLength)) {
                                int offset = columns - maxA + part_start;

                                text = this.answerWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == i_word_start_i &&
                                    columns >= (maxA - d_word_start) &&
                                    columns < ((maxA - d_word_start) + rowLength)) {
                                int offset = columns - maxA + d_word_start;

                                text = this.partWord.substring(offset, 1 + offset);
                            } else if ((rows + 1) == c_extra_start_d &&
                                    columns >= (maxA - e_extra_start) &&
                                    columns < ((maxA - e_extra_start) + additionalLength)) {
                                int offset = columns - maxA + e_extra_start;

                                text = this.extraWord.substring(offset, 1 + offset);
                            } else if ((columns + 1) == maxA && rows < numCells) {
                                text = this.questionWord.substring(rows, 1 + rows);
                            }

                            if (!text.equals("")) {
                                LinearLayout rowLayout = (LinearLayout) crossLayout.getChildAt(rows + offsetRow);
                                LinearLayout columnLayout = (LinearLayout) rowLayout.getChildAt(columns + offsetColumn);

                                this.fillCell(columnLayout, text);
                            }
                        }
                    }
                    break;
                // An unknown arrangement type fills nothing; buildGrid then runs on an empty list
                // and adds no tiles.
                default:
                    break;
            }

            // Runs only after every cell of this puzzle has been registered, because buildGrid
            // splits the whole list into kept letters and blanks.
            this.buildGrid();

            // The popup created in reset is dismissed only here, after the grid is built, so it
            // also covers the building step.
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    /**
     * Turns the registered cells into a puzzle. It shuffles cellViews, picks numCells distinct
     * random indices whose letters stay visible, and blanks every other cell. For each blank it
     * adds a letter tile to answerLayout, numbered row by row in columnCount slots, plus an
     * invisible twin in dragLayout.
     */
    public final void buildGrid()
    {
        // Shuffling fixes the order in which blanks are visited, and that order is the order of
        // the tiles in the answer rows.
        Collections.shuffle(this.cellViews);

        int numViews = this.cellViews.size();
        int numCells;

        if (TextViewUtils.invalidSize == -100)
        {
            // Example in the -100 mode: crossPassScore 60, 10 cells, crossBonus 90 and targetSize
            // 2 give 60 × 10 × 0.9² / 100 = 4.86. The int cast keeps 4 letters, so later levels
            // show fewer letters whenever crossBonus is below 100.
            double percentage = MainApp.cachedSettings.crossPassScore * numViews;
            percentage = Math.pow(
                    MainApp.cachedSettings.crossBonus / 100.0, (double)TextViewUtils.targetSize) * percentage / 100.0;
            numCells = (int)percentage;
        }
        else
        {
            // Example: crossPassScore 60 with 10 cells gives 600 / 100 = 6 kept letters; integer
            // division drops any fraction.
            numCells = MainApp.cachedSettings.crossPassScore * numViews / 100;
        }

        // Caps the kept letters so at least one cell is blank whenever there are any cells. With
        // 10 cells and a computed 12, the cast of 0.7 × 10 keeps 7. With no cells, 0 >= 0 still
        // holds and the result stays 0.
        if (numCells >= numViews)
        {
            numCells = (int)(0.7 * (double)numViews);
        }

        // Picked cells keep their letter; all others become blanks filled from the answer area
        int[] cellArray = new int[numCells];
        int current = 0;

        // Rejection sampling: a random index already taken is drawn again. This ends because
        // numCells is below numViews whenever cells exist, but it slows as numCells nears
        // numViews.
        while (current < numCells) {
            Random random = new Random();
            int rand = random.nextInt(numViews);
            boolean duplicate = false;

            for (int i = 0; i < current; i++)
            {
                if (cellArray[i] == rand)
                {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate)
            {
                cellArray[current] = rand;
                current++;
            }
        }

        // Reset per pass, so row splitting in the answer area starts again from the first slot.
        this.placedCount = 0;
        LinearLayout rowLayout = null;

        for (int i =0; i < this.cellViews.size(); i++)
        {
            TextView cellView = (TextView)cellViews.get(i);

            if (cellView != null)
            {
                CellTag cellTag = (CellTag)cellView.getTag();

                if (cellTag != null)
                {
                    boolean question = false;

                    for (int j = 0; j < cellArray.length; j++)
                    {
                        if (cellArray[j] == i)
                        {
                            question = true;
                            break;
                        }
                    }

                    // A kept cell gets state -1, the default background and its letter shown.
                    // Every other cell gets state 1, the selected background and empty text, and
                    // also gets a tile below.
                    if (question)
                    {
                        cellTag.state = -1;
                        cellView.setBackgroundResource(R.drawable.shape_gameitem_default);
                        cellView.setText(cellTag.text);
                    }
                    else
                    {
                        cellTag.state = 1;
                        cellView.setText("");
                        cellView.setBackgroundResource(R.drawable.shape_gameitem_select);

                        // Every columnCount-th blank opens a new horizontal row. With columnCount
                        // 5, blanks 0, 5 and 10 each start a row.
                        if (this.placedCount % this.columnCount == 0)
                        {
                            rowLayout = new LinearLayout(activity);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            rowLayout.setLayoutParams(rowParams);

                            answerLayout.addView(rowLayout);
                        }

                        // rowLayout is always non-null by this point, because the first blank
                        // (placedCount 0) always opens a row.
                        if (rowLayout != null)
                        {
                            this.placedCount++;

                            int textSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);

                            LinearLayout columnLayout = new LinearLayout(activity);
                            columnLayout.setOrientation(LinearLayout.VERTICAL);

                            // Zero width with weight 1 gives every tile in a row an equal share of
                            // the row width.
                            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                            columnParams.setMargins(textSize, textSize, textSize, textSize);
                            columnParams.gravity = Gravity.CENTER;

                            columnLayout.setGravity(Gravity.CENTER);
                            columnLayout.setPadding(textSize, textSize, textSize, textSize);
                            columnLayout.setLayoutParams(columnParams);

                            rowLayout.addView(columnLayout);

                            // The visible tile shows the blank's letter, so every missing letter
                            // appears exactly once among the tiles.
                            TextView visibleView = new TextView(activity);

                            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                                    this.cellSize, this.cellSize);
                            cellParams.gravity = Gravity.CENTER;

                            visibleView.setGravity(Gravity.CENTER);
                            visibleView.setLayoutParams(cellParams);
                            visibleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            visibleView.setTextColor(0xFFFFFFFF);
                            visibleView.setTypeface(Typeface.MONOSPACE);
                            visibleView.setText(cellTag.text);
                            visibleView.setBackgroundResource(R.drawable.shape_gameitem_default);

                            columnLayout.addView(visibleView);

                            // The twin uses the same params object and the pressed background, and
                            // starts invisible in dragLayout; dragLayout is a RelativeLayout,
                            // which converts the params when the view is added.
                            TextView shadowView = new TextView(activity);

                            cellParams.gravity = Gravity.CENTER;

                            shadowView.setGravity(Gravity.CENTER);
                            shadowView.setLayoutParams(cellParams);
                            shadowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            shadowView.setTextColor(0xFFFFFFFF);
                            shadowView.setTypeface(Typeface.MONOSPACE);
                            shadowView.setText(cellTag.text);
                            shadowView.setBackgroundResource(R.drawable.shape_gameitem_press);
                            shadowView.setVisibility(View.INVISIBLE);

                            dragLayout.addView(shadowView);

                            // The two tags point at each other and both carry state 6 and the
                            // letter, so code holding either view can reach its partner. reset
                            // depends on the visible tile's link to remove the twin.
                            CellTag visibleTag = new CellTag();
                            visibleTag.view = shadowView;
                            visibleTag.state = 6;
                            visibleTag.text = cellTag.text;
                            visibleView.setTag(visibleTag);

                            CellTag shadowTag = new CellTag();
                            shadowTag.view = visibleView;
                            shadowTag.state = 6;
                            shadowTag.text = cellTag.text;
                            shadowView.setTag(shadowTag);

                            this.answerViews.add(visibleView);
                        }
                    }
                }
            }
        }

        // Pads the last, possibly partial row with weighted Space views so its tiles keep the
        // width of full rows. Example: columnCount 5 and 7 tiles leave 2 in the last row, so 3
        // spaces are added.
        if (rowLayout != null)
        {
            int columnSize = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1);

            int emptyCells = this.columnCount - rowLayout.getChildCount();

            for (int i = 0; i < emptyCells; i++)
            {
                Space emptyView = new Space(activity);

                LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                emptyParams.setMargins(columnSize, columnSize, columnSize, columnSize);

                emptyView.setPadding(columnSize, columnSize, columnSize, columnSize);
                emptyView.setLayoutParams(emptyParams);

                rowLayout.addView(emptyView);
            }
        }
    }
}
