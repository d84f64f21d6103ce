/*
 * Runnable that reads measured view sizes and stores layout values on a shared gameCross, with the
 * mode choosing which step runs. Mode 0 records the size of the drag area. Mode 1 derives the cell
 * size, column count, an orientation flag and the answer-area width from the game layout. Any
 * other mode applies those results to the layout parameters of crossLayout. Mode 1 must run before
 * the default mode, because the default mode reads hintCount and answerCount. Modes 0 and 1 read
 * getWidth and getHeight, which stay 0 until the views have been laid out.
 */
package app.game.ui;

import android.widget.RelativeLayout;

import app.focus.AppHelper;

import com.cysaren.xxword.columns.games.gameCross;

public final class CrossLayoutTask implements Runnable {
    public final int mode;
    public final gameCross cross;

    public CrossLayoutTask(gameCross crossInstance, int mode) {
        this.mode = mode;
        this.cross = crossInstance;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                gameCross game = this.cross;
                // The drag area size bounds where a dragged tile can move.
                game.areaHeight = game.dragLayout.getHeight();
                game.areaWidth = game.dragLayout.getWidth();
                return;
            case 1:
                gameCross board = this.cross;
                int width = board.gameLayout.getWidth();
                int height = board.gameLayout.getHeight();
                // This is the height left for the grid after subtracting activity.loginState and
                // 88dp.
                int availableHeight = height - board.activity.loginState - AppHelper.dpToPx(board.activity, 88.0f);
                // size cells to fit 12 columns by 14 rows
                int columnsFit = (int)Math.floor(((double)width) / 12.0);
                int rowsFit = (int)Math.floor(((double)availableHeight) / 14.0);
                // Taking the smaller fit keeps the square cell inside both directions, and 1px
                // plus 4dp is then taken off. For example, width 1080 and availableHeight 1400
                // give 90 and 100, so cellFit is 90; where 4dp is 12px, cellSize becomes 77.
                int cellFit = Math.min(columnsFit, rowsFit);
                board.cellSize = cellFit - 1 - AppHelper.dpToPx(board.activity, 4.0f);
                // When the layout is wider than tall, hintCount is 1 and the column count is how
                // many cell-plus-4dp steps fit the width; 1920 wide with a step of 89 gives 21. In
                // this case answerCount takes the available height.
                if(width > height) {
                    board.hintCount = 1;
                    board.columnCount = (int)Math.floor(1.0 * ((double)width) / ((double)(AppHelper.dpToPx(board.activity, 4.0f) + board.cellSize)));
                    board.answerCount = availableHeight;
                    return;
                }
                // Otherwise hintCount is 0, the grid has a fixed 12 columns and answerCount is the
                // full width.
                board.hintCount = 0;
                board.columnCount = 12;
                board.answerCount = width;
                return;
            default:
                gameCross target = this.cross;
                // With hintCount 0, crossLayout gets MATCH_PARENT (-1) width; otherwise its width
                // is answerCount. Both branches wrap the height and add rule 13, which is
                // CENTER_IN_PARENT.
                if(target.hintCount == 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)target.crossLayout.getLayoutParams();
                    params.width = -1;
                    params.height = -2;
                    params.addRule(13);
                    target.crossLayout.setLayoutParams(params);
                    return;
                }
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)target.crossLayout.getLayoutParams();
                params2.width = target.answerCount;
                params2.height = -2;
                params2.addRule(13);
                target.crossLayout.setLayoutParams(params2);
        }
    }
}
