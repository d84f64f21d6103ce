/*
 * A single touch listener serves many screens: the integer kind picks the branch, and target is
 * cast to the screen object that branch expects. Option taps in the exercise screens get a pressed
 * look on DOWN and are judged on UP or CANCEL: the pick is scored, a sound plays, a right or wrong
 * icon is drawn and the key option is revealed. The two video players turn swipes into seeking,
 * brightness or volume changes, and turn a tap into a control toggle. The matching and crossword
 * games run their card selection and drag-and-drop here and start the game countdown on the first
 * valid touch. All lasting state lives in the target's public fields and in static TextViewUtils
 * fields, which this listener both reads and writes.
 */
package com.cysaren.xxword.columns.diandu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.exercise.exerType1;
import com.cysaren.xxword.columns.exercise.exerType2;
import com.cysaren.xxword.columns.exercise.exerType4;
import com.cysaren.xxword.columns.games.gameCross;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.columns.video.FilmPlayOnActivity;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.columns.word.WordExercise1;
import com.cysaren.xxword.columns.word.WordExercise2;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.DrawableHelper;

import app.focus.AppHelper;
import app.game.ui.CellTag;
import app.game.ui.ClueItem;
import app.ui.textcompat.TextViewUtils;
import display.BrightnessHelper;
import translate.ui.RecordPermissionHandler;

import java.io.File;

/**
 * Kinds map to target types as follows: 0 trackFragment, 1 exerType1, 2 exerType2, 3 exerType4, 4
 * patternFollow, 5 songMain, 6 TextbookMain, 7 FilmPlayOnActivity, 8 videoMain, 9 WordExercise1,
 * 10 WordExercise2, 11 FilmPlayPortrait, 12 CustomVideoView, 13 rhymeMain, 14 TranslateFragment
 * and 15 gameCross. Any other value, negative ones included, falls to the gameLink branch.
 */
public final class GameTouchListener implements View.OnTouchListener {
    /**
     * Fixed at construction and read on every event. A kind of 16 or more, or below 0, is handled
     * as a gameLink card and expects a ClueItem tag on the touched view.
     */
    public final int kind;
    /**
     * No type check is done when it is stored. A target that does not match the kind only fails,
     * with a ClassCastException, when the first touch reaches the cast in that branch.
     */
    public final Object target;

    /**
     * Both values are stored as given, so the same class can be attached to unrelated views by
     * pairing each kind with its own screen object.
     */
    public GameTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** The placeholder for an option picture of the second word exercise that is missing. */
    private static Bitmap missingImage(WordExercise2 exercise) {
        // The placeholder is sized to one option cell, 120dp by 88dp. Kind 10 uses it both when a
        // file fails to decode and when a file does not exist, so those two cases look the same.
        // Kind 2 builds the same bitmap inline for missing files only.
        return AppHelper.createIconBitmap(exercise.activity, R.drawable.img_load_failure,
                exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp120),
                exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false);
    }

    /**
     * Returning true consumes the event, so the view's own onTouchEvent does not run for it. Kinds
     * 4, 5, 6, 8 and 13 return a flag from the target, which lets touches pass through to the view
     * only while its state is 0. Kinds 12 and 14 always return false, so the view's own handling
     * runs as well.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        switch (kind) {
            case 0:
                ((trackFragment) target).gestureDetector.onTouchEvent(e);
                return true;

            case 1:
                // DOWN only swaps in the pressed background. CANCEL is judged exactly like UP, so
                // a touch that a scrolling parent takes over still records a pick.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Each UP or CANCEL is a new pick. Nothing here stops a second pick on the
                    // same question, and every pick is scored and counted again.
                    final exerType1 _e1 = (exerType1) target;

                    // tapCount is counted before judging, so the first tap already makes it 1.
                    _e1.tapCount++;

                    TextView choiceView = (TextView) v;
                    // The option view's tag must be an Integer holding its position in
                    // itemsLayout. A missing tag throws at intValue before any view changes.
                    Integer choiceIdx = (Integer) v.getTag();
                    _e1.selectedIndex = choiceIdx.intValue();
                    // The correct answer is the option index written as a decimal string, for
                    // example "2". It is compared with String.valueOf of each index, so text like
                    // "02" matches no option.
                    String correctStr = _e1.exerItem.meaning;

                    // Every option except the picked one is restyled to white text on a blue
                    // background. The one whose index equals the key gets ic_key_answer and the
                    // rest get an empty shape, so a wrong pick reveals the right answer. For
                    // example, with key "2" and pick 0, child 2 shows the key icon, child 1 shows
                    // nothing, and child 0 is styled below.
                    for (int i = 0; i < _e1.itemsLayout.getChildCount(); i++) {
                        if (i != _e1.selectedIndex) {
                            TextView tv = (TextView) _e1.itemsLayout.getChildAt(i);
                            tv.setTextColor(_e1.getResources().getColor(R.color.colorWhite));
                            tv.setBackgroundResource(R.drawable.gradual_blue);
                            Drawable drawable;
                            // An empty or null meaning gives no option the key icon and makes
                            // every pick wrong.
                            if (!TextUtils.isEmpty(correctStr) && correctStr.equals(String.valueOf(i)))
                                drawable = DrawableHelper.DrawableLoader.load(_e1.activity, R.drawable.ic_key_answer);
                            else
                                drawable = DrawableHelper.DrawableLoader.load(_e1.activity, R.drawable.shape_none);
                            if (drawable != null) {
                                // setCompoundDrawables draws with the bounds as set, so without
                                // these 24dp square bounds the drawable would have no size and
                                // would not show.
                                drawable.setBounds(0, 0, _e1.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), _e1.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                            }
                            // Padding is reset to 0 because an option judged on an earlier pick
                            // may still carry the 8dp padding given to the chosen option below.
                            tv.setCompoundDrawables(drawable, null, null, null);
                            tv.setCompoundDrawablePadding(0);
                        }
                    }

                    Drawable drawable;
                    // tapCount rises on every pick and tipState only on wrong ones, so tapCount
                    // minus tipState is the number of right picks made on this question.
                    if (!TextUtils.isEmpty(correctStr) && correctStr.equals(String.valueOf(_e1.selectedIndex))) {
                        _e1.ivIfdo.setImageLevel(1);
                        _e1.activity.playRightSound();
                        drawable = DrawableHelper.DrawableLoader.load(_e1.activity, R.drawable.ic_right);
                    } else {
                        _e1.ivIfdo.setImageLevel(0);
                        _e1.activity.playWrongSound();
                        drawable = DrawableHelper.DrawableLoader.load(_e1.activity, R.drawable.ic_wrong);
                        // tipState counts wrong picks. It is raised after the sound starts but
                        // before the icon bounds are set, so the order does not affect what is
                        // drawn.
                        _e1.tipState++;
                    }
                    if (drawable != null) {
                        // The icon is 16dp square and shifted 4dp right inside its slot, since
                        // left is 4dp, right is 16dp+4dp=20dp and bottom is 16dp. At a density of
                        // 2 the bounds are (8,0,40,32).
                        int left = _e1.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        int offset = _e1.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        int right = _e1.getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + offset;
                        int bottom = _e1.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                        drawable.setBounds(left, 0, right, bottom);
                    }

                    // The picked option alone gets the verdict icon, 8dp of padding, dark text and
                    // the light-blue background, which marks it apart from the reset options.
                    choiceView.setCompoundDrawables(drawable, null, null, null);
                    choiceView.setCompoundDrawablePadding(_e1.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    choiceView.setTextColor(_e1.getResources().getColor(R.color.colorBlack));
                    choiceView.setBackgroundResource(R.drawable.gradual_lblue);
                }
                return true;

            case 2:
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_bluefull_d);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    // This branch is the picture version of the choice exercise: options are
                    // images laid out two to a row in questionContainer, and the key holds the
                    // right index before a caret.
                    final exerType2 typeTwo = (exerType2) target;

                    // clickCount counts every pick and answeredCount counts wrong picks only. Both
                    // are kept on the target for whatever reads them later.
                    typeTwo.clickCount++;

                    Integer qPosition = (Integer) v.getTag();
                    typeTwo.answerIndex = qPosition.intValue();
                    v.setBackgroundResource(R.drawable.gradual_bluefull);
                    Bitmap result;
                    Bitmap ret;
                    ImageView imageView = (ImageView) v;
                    Integer position1 = (Integer) imageView.getTag();
                    // A tag outside imageNames leaves result null. The whole verdict below is then
                    // skipped: no sound, no count of a wrong pick and no icon. Only clickCount,
                    // answerIndex and the background change.
                    if (position1 >= 0 && position1 < typeTwo.imageNames.length) {
                        // The path is imageDir and the file name joined by plain concatenation, so
                        // imageDir has to end with a separator.
                        result = BitmapFactory.decodeFile(typeTwo.imageDir + typeTwo.imageNames[position1]);
                    } else {
                        result = null;
                    }

                    // A file that fails to decode also skips every step below, the same as an
                    // out-of-range tag.
                    if (result != null) {
                        int w = result.getWidth();
                        int h = result.getHeight();

                        int tW = typeTwo.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                        int tH = typeTwo.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                        // reW works out to about w/6, and reH to h·tW/(6·tH), so the icon keeps
                        // the cell's aspect ratio and not the image's. For example, a 600x440
                        // image with tW=240 and tH=176 gives reW=100 and reH=440/176·40=100.
                        int reW = (int) (w * 1.0 / tW * (tW / 6.0));
                        int reH = (int) (h * 1.0 / tH * (tW / 6.0));

                        // the answer key looks like "<index>^..."
                        String poss = "-1";
                        if (typeTwo.currentItem.meaning != null) {
                            poss = typeTwo.currentItem.meaning.substring(0, typeTwo.currentItem.meaning.indexOf("^"));
                        }

                        // Because answerIndex comes from the same in-range tag, it is at least 0.
                        // A null meaning, parsed as -1, therefore makes every pick wrong.
                        if (Integer.parseInt(poss) == typeTwo.answerIndex) {
                            typeTwo.resultIcon.setImageLevel(1);
                            typeTwo.activity.playRightSound();

                            ret = AppHelper.createIconBitmap(typeTwo.activity, R.drawable.ic_right, reW, reH, false);
                        } else {
                            typeTwo.resultIcon.setImageLevel(0);
                            typeTwo.activity.playWrongSound();

                            ret = AppHelper.createIconBitmap(typeTwo.activity, R.drawable.ic_wrong, reW, reH, false);
                            // Only wrong picks reach this count, so clickCount minus answeredCount
                            // is the number of right picks.
                            typeTwo.answeredCount++;
                        }

                        if (ret != null) {
                            // BitmapFactory can return an immutable bitmap, and a Canvas needs a
                            // mutable one, so an ARGB_8888 copy is made before drawing on it.
                            if (!result.isMutable()) {
                                result = result.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            // The verdict icon is drawn 4 pixels in from the top-left corner,
                            // counted in the bitmap's own pixels rather than dp, so its visual
                            // offset depends on how much the image is scaled in the view.
                            Canvas canvas1 = new Canvas(result);
                            canvas1.save();
                            canvas1.drawBitmap(ret, 4, 4, new Paint());
                        }

                        // The picked cell now shows a fresh decode with the overlay. Any overlay
                        // from an earlier pick is gone because the file was read again.
                        imageView.setImageBitmap(result);

                        // Each child of questionContainer is a row LinearLayout whose children are
                        // option ImageViews. Every cell except the picked one is rebuilt from its
                        // file.
                        int size1 = typeTwo.questionContainer.getChildCount();
                        for (int i = 0; i < size1; i++) {
                            LinearLayout itemLayout = (LinearLayout) typeTwo.questionContainer.getChildAt(i);
                            int size2 = itemLayout.getChildCount();
                            for (int k = 0; k < size2; k++) {
                                // The position assumes two cells per row, so it is row times 2
                                // plus column. For example, row 1, column 0 is option 2. A row
                                // with more cells would produce overlapping positions.
                                int rightPosition = i * 2 + k;
                                // The picked cell already got its verdict above, so it is skipped
                                // to keep that overlay.
                                if (rightPosition == typeTwo.answerIndex) continue;
                                imageView = (ImageView) itemLayout.getChildAt(k);
                                // When the pick is wrong, this is the cell holding the right
                                // answer. It gets the key icon at the top-left corner. When the
                                // pick is right, this position equals answerIndex and has already
                                // been skipped.
                                if (rightPosition == Integer.parseInt(poss)) {
                                    Integer position = (Integer) imageView.getTag();
                                    if (position >= 0 && position < typeTwo.imageNames.length) {
                                        result = BitmapFactory.decodeFile(typeTwo.imageDir + typeTwo.imageNames[position]);
                                    } else {
                                        result = null;
                                    }
                                    if (result != null) {
                                        w = result.getWidth();
                                        h = result.getHeight();

                                        tW = typeTwo.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                                        tH = typeTwo.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                                        // The key icon is a quarter-scale overlay where the
                                        // verdict icon was a sixth. For example, a 600-pixel-wide
                                        // image gets a 150-pixel-wide key icon.
                                        reW = (int) (w * 1.0 / tW * (tW / 4.0));
                                        reH = (int) (h * 1.0 / tH * (tW / 4.0));

                                        ret = AppHelper.createIconBitmap(typeTwo.activity, R.drawable.ic_key_answer, reW, reH, false);
                                        if (ret != null) {
                                            if (!result.isMutable()) {
                                                result = result.copy(Bitmap.Config.ARGB_8888, true);
                                            }

                                            Canvas canvas2 = new Canvas(result);
                                            canvas2.save();
                                            canvas2.drawBitmap(ret, 0, 0, new Paint());
                                        }

                                        imageView.setImageBitmap(result);
                                    }
                                } else {
                                    // Other cells are reloaded straight from the file, which
                                    // clears any key icon left by an earlier wrong pick. A missing
                                    // file shows the 120dp by 88dp failure image.
                                    File file = new File(typeTwo.imageDir + typeTwo.imageNames[rightPosition]);
                                    if (file.exists()) {
                                        imageView.setImageURI(Uri.fromFile(file));
                                    } else {
                                        imageView.setImageBitmap(AppHelper.createIconBitmap(typeTwo.activity, R.drawable.img_load_failure,
                                                typeTwo.getResources().getDimensionPixelSize(R.dimen.App_size_dp120),
                                                typeTwo.getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false));
                                    }
                                }
                            }
                        }
                    }
                }
                return true;

            case 3:
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    // This branch works the same way as kind 1, using exerType4's fields:
                    // clickCount for picks, answerIndex for the pick and hintState for wrong
                    // picks. After judging it also shows the pronunciation.
                    final exerType4 _e4 = (exerType4) target;

                    // clickCount rises before judging, so after the first pick it is already 1.
                    _e4.clickCount++;

                    TextView textView = (TextView) v;
                    Integer answerPosition = (Integer) v.getTag();
                    _e4.answerIndex = answerPosition.intValue();
                    String answerStr = _e4.currentExercise.meaning;

                    for (int i = 0; i < _e4.itemsLayout.getChildCount(); i++) {
                        if (i != _e4.answerIndex) {
                            TextView dramaItemView = (TextView) _e4.itemsLayout.getChildAt(i);
                            dramaItemView.setTextColor(_e4.getResources().getColor(R.color.colorWhite));
                            dramaItemView.setBackgroundResource(R.drawable.gradual_blue);
                            Drawable drawable;
                            if (!TextUtils.isEmpty(answerStr) && answerStr.equals(String.valueOf(i))) {
                                drawable = DrawableHelper.DrawableLoader.load(_e4.activity, R.drawable.ic_key_answer);
                            } else {
                                drawable = DrawableHelper.DrawableLoader.load(_e4.activity, R.drawable.shape_none);
                            }

                            if (drawable != null) {
                                drawable.setBounds(0, 0, _e4.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), _e4.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                            }

                            dramaItemView.setCompoundDrawables(drawable, null, null, null);
                            dramaItemView.setCompoundDrawablePadding(0);
                        }
                    }
                    Drawable drawable;
                    // An empty meaning makes every pick wrong and gives no option the key icon, as
                    // in kind 1.
                    if (!TextUtils.isEmpty(answerStr) && answerStr.equals(String.valueOf(_e4.answerIndex))) {
                        _e4.statusImage.setImageLevel(1);
                        _e4.activity.playRightSound();
                        drawable = DrawableHelper.DrawableLoader.load(_e4.activity, R.drawable.ic_right);
                    } else {
                        _e4.statusImage.setImageLevel(0);
                        _e4.activity.playWrongSound();
                        drawable = DrawableHelper.DrawableLoader.load(_e4.activity, R.drawable.ic_wrong);
                        // hintState rises only on wrong picks, so clickCount minus hintState
                        // counts the right ones.
                        _e4.hintState++;
                    }
                    if (drawable != null) {
                        int left = _e4.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        int offset = _e4.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        int right = _e4.getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + offset;
                        int bottom = _e4.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                        drawable.setBounds(left, 0, right, bottom);
                    }

                    textView.setCompoundDrawables(drawable, null, null, null);
                    textView.setCompoundDrawablePadding(_e4.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    textView.setTextColor(_e4.getResources().getColor(R.color.colorBlack));
                    textView.setBackgroundResource(R.drawable.gradual_lblue);

                    // The pronunciation is shown after any pick, right or wrong. An empty value
                    // leaves tipsView's earlier text in place.
                    String tipsStr = _e4.currentExercise.pronunciation;
                    if (!TextUtils.isEmpty(tipsStr)) {
                        _e4.tipsView.setText(tipsStr);
                    }
                }
                return true;

            case 4:
                // While recordingState is nonzero every touch is consumed, so the view's own click
                // handling is blocked. At 0 the touch passes through.
                return ((patternFollow) target).recordingState != 0;

            case 5:
                // Touches are consumed only while playState is nonzero, which blocks the view's
                // own handling during that state.
                return ((songMain) target).playState != 0;

            case 6:
                // Touches are swallowed only while the record state (extraValue) is exactly 1.
                return ((TextbookMain) target).extraValue == 1;

            // Swipe gestures on the landscape player. The fields are used as they stand: eventX
            // and deltaRatio hold the last handled x and y, while lastVol and mCheckCount hold
            // the DOWN point as ints.
            case 7: {
                // x and y are relative to the touched view. They are compared with screenWidth and
                // screenHeight, so the gesture assumes the view fills the screen.
                FilmPlayOnActivity activity2 = (FilmPlayOnActivity) target;
                float x = e.getX();
                float y = e.getY();
                int i = e.getAction();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        // DOWN seeds both the moving reference point and the fixed start point.
                        // The start point is used on UP to tell a tap from a swipe.
                        activity2.eventX = x;
                        activity2.deltaRatio = y;
                        activity2.lastVol = (int) x;
                        activity2.mCheckCount = (int) y;
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        // The deltas are measured from the last handled point, not from DOWN, so
                        // each handled MOVE applies only the movement since the previous one.
                        float deltaX = x - activity2.eventX;
                        float deltaY = y - activity2.deltaRatio;
                        float absDeltaX = Math.abs(deltaX);
                        float absDeltaY = Math.abs(deltaY);

                        // a mostly vertical swipe changes brightness (left half) or volume (right half),
                        // a mostly horizontal swipe seeks
                        boolean handledMove;
                        // titlePadding works as a dead zone. When both axes pass it, the larger
                        // one wins. When only one passes, that axis decides. For example, with
                        // titlePadding 10, dx=12 and dy=5 give a seek, while dx=12 and dy=15 give
                        // a vertical change.
                        if (absDeltaX > activity2.titlePadding && absDeltaY > activity2.titlePadding) {
                            handledMove = absDeltaX < absDeltaY;
                        } else if (absDeltaX < activity2.titlePadding && absDeltaY > activity2.titlePadding) {
                            handledMove = true;
                        } else if (absDeltaX > activity2.titlePadding && absDeltaY < activity2.titlePadding) {
                            handledMove = false;
                        } else {
                            // When neither axis passes the dead zone, including a delta exactly
                            // equal to it, the reference point is not updated. Small moves
                            // therefore add up until one axis passes titlePadding.
                            return true;
                        }

                        if (!handledMove) {
                            if (deltaX > 0.0F) {
                                int max = activity2.videoView.getDuration();
                                // The seek distance is the swiped fraction of the screen width
                                // times the duration. For example, 108 pixels on a 1080-pixel
                                // screen of a 600000 ms video moves the position 60000 ms.
                                int targetPosition = activity2.videoView.getCurrentPosition() + (int) (absDeltaX / activity2.screenWidth * max);
                                activity2.videoView.seekTo(targetPosition);
                                // The seek bar runs from 0 to 100. For example, a position of
                                // 300000 in a 600000 ms video gives 50.
                                activity2.mSeekBar.setProgress(targetPosition * 100 / activity2.videoView.getDuration());
                                activity2.mPlayTimeTxt.setText(FilmPlayOnActivity.formatTime(targetPosition));
                            } else if (deltaX < 0.0F) {
                                int max = activity2.videoView.getDuration();
                                int targetPosition = activity2.videoView.getCurrentPosition() - (int) (absDeltaX / activity2.screenWidth * max);
                                activity2.videoView.seekTo(targetPosition);
                                activity2.mSeekBar.setProgress(targetPosition * 100 / activity2.videoView.getDuration());
                                activity2.mPlayTimeTxt.setText(FilmPlayOnActivity.formatTime(targetPosition));
                            }
                        } else {
                            // The half of the screen is chosen from the current x, not the DOWN
                            // point, so a swipe that crosses the middle switches from brightness
                            // to volume partway through.
                            if (x < activity2.screenWidth / 2.0F) {
                                if (deltaY > 0.0F) {
                                    // The scale is 255 times 3 over the screen height, so a
                                    // vertical swipe of a third of the screen covers the full
                                    // 0–255 range. For example, 64 pixels on a 1920-pixel screen
                                    // gives 64/1920·765=25. Moving down lowers the value and
                                    // moving up raises it.
                                    int brightness = (int) (absDeltaY / activity2.screenHeight * 255.0F * 3.0F);
                                    // The current level is read back from the system setting on
                                    // every move and the change is applied to it. If the setting
                                    // does not exist, -1 is the starting value.
                                    int currentBrightness = Settings.System.getInt(activity2.getContentResolver(), "screen_brightness", -1) - brightness;
                                    BrightnessHelper.setBrightness(activity2, currentBrightness);

                                } else if (deltaY < 0.0F) {
                                    int brightness = (int) (absDeltaY / activity2.screenHeight * 255.0F * 3.0F);
                                    int currentBrightness = Settings.System.getInt(activity2.getContentResolver(), "screen_brightness", -1) + brightness;
                                    BrightnessHelper.setBrightness(activity2, currentBrightness);
                                }
                            } else {
                                if (deltaY > 0.0F) {
                                    // The volume change is the swiped fraction of the height times
                                    // 3 times the maximum, kept within 0 to max. For example, with
                                    // max 15 on a 1920-pixel screen, a 128-pixel move down lowers
                                    // the volume by 3 steps.
                                    int max = activity2.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    // The change is cast to int before it is subtracted, so a move
                                    // worth less than one step changes nothing. The reference
                                    // point is still updated afterwards, so that fraction of a
                                    // step is lost.
                                    int current = Math.max(activity2.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - (int) (absDeltaY / activity2.screenHeight * max * 3.0F), 0);
                                    activity2.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

                                    // Flag 0 shows no system volume UI. The player's own indicator
                                    // gets the level as a percent, for example 9 of 15 gives 60.
                                    int withoutCurrent = current * 100 / max;
                                    activity2.dispatcher.showVolume(withoutCurrent);

                                } else if (deltaY < 0.0F) {
                                    int max = activity2.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    int current = Math.min(activity2.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (int) (absDeltaY / activity2.screenHeight * max * 3.0F), max);
                                    activity2.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

                                    int withoutCurrent = current * 100 / max;
                                    activity2.dispatcher.showVolume(withoutCurrent);
                                }
                            }
                        }

                        // The reference point moves only after a handled move, which keeps the
                        // dead-zone adding-up described above.
                        activity2.eventX = x;
                        activity2.deltaRatio = y;
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                        // A finger that ended more than titlePadding from the DOWN point on either
                        // axis was a swipe, so the tap action is suppressed for this gesture.
                        if (Math.abs(x - activity2.lastVol) > activity2.titlePadding || Math.abs(y - activity2.mCheckCount) > activity2.titlePadding) {
                            activity2.isReady = false;
                        }

                        // mCheckCount is not reset here. It is overwritten by the next DOWN before
                        // anything reads it.
                        activity2.eventX = 0.0F;
                        activity2.deltaRatio = 0.0F;
                        activity2.lastVol = 0;
                        if (activity2.isReady) {
                            FilmPlayOnActivity.toggleControls(activity2);
                        }
                        // isReady is set back to true so the next gesture counts as a tap unless
                        // it turns out to be a swipe.
                        activity2.isReady = true;
                        break;
                }
                // Every event is consumed, including CANCEL, which this switch does not handle.
                // After a CANCEL the reference points keep their last values until the next DOWN.
                return true;
            }

            case 8:
                // Touches are consumed while playState is nonzero, which keeps them from the
                // view's own handling during playback.
                return ((videoMain) target).playState != 0;

            case 9:
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    // This branch judges a text choice in the first word exercise and also
                    // computes a score that can raise the stored best result for the current word.
                    final WordExercise1 wordExercise1 = (WordExercise1) target;
                    int selectedPosition;

                    // firstStarCount counts answers, writeLevel counts wrong ones, and selectedOption
                    // holds the picked index.
                    wordExercise1.awardCount++;
                    final TextView answerTextView = (TextView) v;
                    Integer selectedIndex = (Integer) v.getTag();
                    wordExercise1.selectedOption = selectedIndex.intValue();
                    String correctAnswer = wordExercise1.question.meaning;
                    // A null key becomes "", which equals no index, so every pick is wrong and no
                    // option gets the key icon.
                    if (correctAnswer == null) {
                        correctAnswer = "";
                    }

                    // Unlike kinds 1 and 3, the reset options keep their text colour. Only the
                    // background and the icon are reset.
                    for (int i = 0; i < wordExercise1.itemsLayout.getChildCount(); i++) {
                        if (i != wordExercise1.selectedOption) {
                            TextView itemView = (TextView) wordExercise1.itemsLayout.getChildAt(i);
                            itemView.setBackgroundResource(R.drawable.gradual_blue);

                            Drawable drawable;
                            if (correctAnswer.equals(String.valueOf(i))) {
                                drawable = DrawableHelper.DrawableLoader.load(wordExercise1.activity, R.drawable.ic_key_answer);
                            } else {
                                drawable = DrawableHelper.DrawableLoader.load(wordExercise1.activity, R.drawable.shape_none);
                            }

                            if (drawable != null) {
                                drawable.setBounds(0, 0, wordExercise1.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), wordExercise1.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                            }
                            itemView.setCompoundDrawablePadding(0);
                            itemView.setCompoundDrawables(drawable, null, null, null);
                        }
                    }

                    Drawable drawable;
                    if (correctAnswer.equals(String.valueOf(wordExercise1.selectedOption))) {
                        // selectedPosition is the base score for this pick: 60 when it is right
                        // and 0 when it is wrong.
                        selectedPosition = 60;
                        wordExercise1.activity.playRightSound();
                        drawable = DrawableHelper.DrawableLoader.load(wordExercise1.activity, R.drawable.ic_right);
                    } else {
                        selectedPosition = 0;
                        wordExercise1.activity.playWrongSound();
                        drawable = DrawableHelper.DrawableLoader.load(wordExercise1.activity, R.drawable.ic_wrong);
                        // awardIndex counts wrong picks and awardCount counts all picks, both for
                        // the current question.
                        wordExercise1.awardIndex++;
                    }

                    if (drawable != null) {
                        int left = wordExercise1.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        int offset = wordExercise1.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        int right = wordExercise1.getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + offset;
                        int bottom = wordExercise1.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                        drawable.setBounds(left, 0, right, bottom);
                    }

                    answerTextView.setCompoundDrawablePadding(wordExercise1.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    answerTextView.setCompoundDrawables(drawable, null, null, null);
                    answerTextView.setBackgroundResource(R.drawable.gradual_lblue);

                    // awardCount is at least 1 here because it was raised at the start of this
                    // pick, so the division below never divides by zero.
                    int correctCount = wordExercise1.awardCount - wordExercise1.awardIndex;
                    // The score is the base plus 40 times the share of right picks. A first right
                    // pick gives 100 and a first wrong pick gives 0. A right pick after two wrong
                    // ones gives 60 + 40·1/3 ≈ 73.33.
                    double scorePercentage = selectedPosition + 40.0 * correctCount / wordExercise1.awardCount;

                    // The percentage is turned into a rating level, and that level, not the raw
                    // percentage, decides whether the stored result improves.
                    int finalScore = AppHelper.getRatingLevel(scorePercentage);

                    // sortOrder chooses which pair of fields holds the best result: startPos and
                    // endPos for 0, lastPos and unitIndex for 1. Any other value stores nothing. A
                    // result is written, reported and refreshed only when the new level is
                    // strictly higher. The percentage is stored times ten and rounded, so 73.33 is
                    // stored as 733.
                    if (wordExercise1.currentWord.sortOrder == 0) {
                        if (finalScore > wordExercise1.currentWord.startPos) {
                            wordExercise1.currentWord.startPos = finalScore;
                            wordExercise1.currentWord.endPos = (int) Math.round(scorePercentage * 10.0);
                            wordExercise1.reportStats();
                            wordExercise1.updateScores();
                        }
                    } else if (wordExercise1.currentWord.sortOrder == 1) {
                        if (finalScore > wordExercise1.currentWord.lastPos) {
                            wordExercise1.currentWord.lastPos = finalScore;
                            wordExercise1.currentWord.unitIndex = (int) Math.round(scorePercentage * 10.0);
                            wordExercise1.reportStats();
                            wordExercise1.updateScores();
                        }
                    }

                }
                return true;

            case 10:
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_bluefull_d);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    // This branch is the picture version of the second word exercise. It is built
                    // like kind 2 but scores the pick as kind 9 does.
                    final WordExercise2 wordExercise2 = (WordExercise2) target;

                    // writeProgress counts every pick and readProgress counts wrong ones. Both
                    // feed the score below.
                    wordExercise2.writeProgress++;
                    Integer positionId = (Integer) v.getTag();
                    wordExercise2.answerState = positionId.intValue();
                    v.setBackgroundResource(R.drawable.gradual_bluefull);

                    Bitmap iconBitmap;
                    final ImageView resultIcon = (ImageView) v;
                    // answerState indexes optionImages with no range check, so a tag outside the
                    // array throws here.
                    Bitmap decoded = BitmapFactory.decodeFile(wordExercise2.imageBasePath + wordExercise2.optionImages[wordExercise2.answerState]);
                    // A missing image gets the same placeholder as its option row.
                    final Bitmap questionBitmap = decoded != null ? decoded : missingImage(wordExercise2);

                    // The sizes come from the placeholder when decoding fails, so a missing
                    // picture still gets a verdict icon and a score.
                    int w = questionBitmap.getWidth();
                    int h = questionBitmap.getHeight();
                    int tW = wordExercise2.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                    int tH = wordExercise2.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                    // The icon is about a sixth of the image width, with its height scaled by the
                    // cell's 120:88 ratio, as in kind 2. For example, a 600x440 image in 240x176
                    // cells gives a 100x100 icon.
                    int scaledWidth = (int) (w * 1.0 / tW * (tW / 6.0));
                    int scaledHeight = (int) (h * 1.0 / tH * (tW / 6.0));

                    String correctAnswerKey = wordExercise2.question.meaning;
                    if (correctAnswerKey == null) {
                        correctAnswerKey = "";
                    }

                    // the answer key looks like "<index>^..."
                    String correctIndexStr = correctAnswerKey.substring(0, correctAnswerKey.indexOf("^"));

                    int finalScore;
                    // The key is the text before the first caret, for example "3^…" gives 3. A
                    // null key has already become "", which has no caret.
                    if (Integer.parseInt(correctIndexStr) == wordExercise2.answerState) {
                        finalScore = 60;
                        wordExercise2.activity.playRightSound();
                        iconBitmap = AppHelper.createIconBitmap(wordExercise2.activity, R.drawable.ic_right, scaledWidth, scaledHeight, false);
                    } else {
                        finalScore = 0;
                        wordExercise2.activity.playWrongSound();
                        iconBitmap = AppHelper.createIconBitmap(wordExercise2.activity, R.drawable.ic_wrong, scaledWidth, scaledHeight, false);
                        // readProgress rises only on wrong picks, so writeProgress minus
                        // readProgress counts the right ones.
                        wordExercise2.readProgress++;
                    }

                    // writeProgress is at least 1 after this pick, so the division below never
                    // divides by zero.
                    double adjustedScore = (wordExercise2.writeProgress - wordExercise2.readProgress) * 40.0;
                    // The total has the same form as kind 9: 60 or 0 plus 40 times the share of
                    // right picks. For example, 2 picks with 1 wrong, the second one right, give
                    // 20 + 60 = 80.
                    double totalScore = adjustedScore / wordExercise2.writeProgress + finalScore;

                    int percentScore = AppHelper.getRatingLevel(totalScore);
                    // The best result is stored only when the rating level strictly improves.
                    // Which pair of fields is used depends on sortOrder being 0 or 1, and the
                    // total is kept times ten, so 80 is stored as 800.
                    if (wordExercise2.currentProgress.sortOrder == 0) {
                        if (percentScore > wordExercise2.currentProgress.startPos) {
                            wordExercise2.currentProgress.startPos = percentScore;
                            wordExercise2.currentProgress.endPos = (int) Math.round(totalScore * 10.0);
                            wordExercise2.reportStudy();
                            wordExercise2.updateScores();
                        }
                    } else if (wordExercise2.currentProgress.sortOrder == 1) {
                        if (percentScore > wordExercise2.currentProgress.lastPos) {
                            wordExercise2.currentProgress.lastPos = percentScore;
                            wordExercise2.currentProgress.unitIndex = (int) Math.round(totalScore * 10.0);
                            wordExercise2.reportStudy();
                            wordExercise2.updateScores();
                        }
                    }

                    Bitmap coloredIcon;
                    if (iconBitmap != null) {
                        // A decoded bitmap may be immutable, so it is copied before the Canvas
                        // draws on it. The placeholder is used as it is when it is already
                        // mutable.
                        if (!questionBitmap.isMutable()) {
                            coloredIcon = questionBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        } else {
                            coloredIcon = questionBitmap;
                        }

                        Canvas canvas = new Canvas(coloredIcon);
                        canvas.drawBitmap(iconBitmap, 4.0F, 4.0F, new Paint());
                    } else {
                        coloredIcon = questionBitmap;
                    }

                    // If the icon could not be built, the plain image is shown with no verdict
                    // overlay.
                    resultIcon.setImageBitmap(coloredIcon);

                    int rowCount = wordExercise2.questionsLayout.getChildCount();
                    for (int row = 0; row < rowCount; row++) {
                        LinearLayout rowLayout = (LinearLayout) wordExercise2.questionsLayout.getChildAt(row);
                        int colCount = rowLayout.getChildCount();
                        for (int col = 0; col < colCount; col++) {
                            // Positions assume two cells per row, as in kind 2. For example, row
                            // 2, column 1 is option 5.
                            int position = row * 2 + col;
                            if (position != wordExercise2.answerState) {
                                ImageView cell = (ImageView) rowLayout.getChildAt(col);
                                // When the pick is wrong, the correct cell gets the key icon. A
                                // failed decode gets the placeholder under the icon.
                                if (position == Integer.parseInt(correctIndexStr)) {
                                    Bitmap bmp = BitmapFactory.decodeFile(wordExercise2.imageBasePath + wordExercise2.optionImages[position]);
                                    if (bmp == null) {
                                        bmp = missingImage(wordExercise2);
                                    }

                                    int iw = bmp.getWidth();
                                    int ih = bmp.getHeight();
                                    int cellWidth = wordExercise2.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                                    int cellHeight = wordExercise2.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                                    // The key icon is a quarter of the image width, with its
                                    // height scaled by the 120:88 cell ratio. For example, a
                                    // 480-pixel-wide image gives 120.
                                    int keyIconWidth = (int) (iw * 1.0 / cellWidth * (cellWidth / 4.0));
                                    int keyIconHeight = (int) (ih * 1.0 / cellHeight * (cellWidth / 4.0));

                                    Bitmap key = AppHelper.createIconBitmap(wordExercise2.activity, R.drawable.ic_key_answer, keyIconWidth, keyIconHeight, false);
                                    Bitmap mut;
                                    if (key != null) {
                                        if (!bmp.isMutable()) {
                                            mut = bmp.copy(Bitmap.Config.ARGB_8888, true);
                                        } else {
                                            mut = bmp;
                                        }

                                        Canvas canvas2 = new Canvas(mut);
                                        canvas2.drawBitmap(key, 0.0F, 0.0F, new Paint());
                                    } else {
                                        mut = bmp;
                                    }

                                    cell.setImageBitmap(mut);
                                } else {
                                    // The remaining cells are reloaded from the file, which clears
                                    // any key icon left by an earlier pick.
                                    File optionFile = new File(wordExercise2.imageBasePath + wordExercise2.optionImages[position]);
                                    if (optionFile.exists()) {
                                        cell.setImageURI(Uri.fromFile(optionFile));
                                    } else {
                                        Bitmap placeholder = missingImage(wordExercise2);
                                        cell.setImageBitmap(placeholder);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;

            case 11:
                // The portrait player's gestures live in their own method, which keeps this switch
                // from holding two copies of the swipe logic.
                return onFilmTouch(v, e);

            case 12: {
                // On this view the target is the video view itself.
                CustomVideoView videoView2 = (CustomVideoView) target;
                if (videoView2.isPlaying()) {
                    videoView2.pause();
                } else {
                    videoView2.start();
                }
                // The toggle runs on every event this listener receives. Because false is
                // returned, how many events of one gesture arrive depends on whether the view's
                // own onTouchEvent consumes the DOWN.
                return false;
            }

            case 13:
                // Touches are consumed while playState is nonzero, which keeps them from the
                // view's own handling.
                return ((rhymeMain) target).playState != 0;

            case 14: {
                int action1 = e.getActionMasked();
                // getActionMasked keeps a secondary pointer from being read as part of the main
                // press.
                TranslateFragment fragment = (TranslateFragment) target;
                switch (action1) {
                    // A press asks for the microphone permission with request code 9. The handler
                    // gets the fragment, so the next step runs in the handler's code once the
                    // request is answered.
                    case MotionEvent.ACTION_DOWN:
                        fragment.activity.requestPermissions(9, new RecordPermissionHandler(fragment),
                                "android.permission.RECORD_AUDIO");
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release with no recorder does nothing, which covers a press where
                        // recording never started.
                        if (fragment.recorder != null) {
                            try {
                                fragment.recorder.stop();
                            } catch (IllegalStateException ex) {
                                Log.e("TranslateFragment", "IllegalStateException", ex);
                            }
                            fragment.recorder = null;
                            // A failed stop is only logged. The recorder reference is still
                            // cleared and the follow-up call with 5 still runs, so the next press
                            // starts clean.
                            MainApp.instance.maybeShowAd(fragment.activity, 5);
                        }
                        break;
                }
                // false lets the view's own handling see the events too.
                return false;
            }

            case 15:
                return onCrossTouch(v, e);

            default: {
                // Each card view is a LinearLayout with a ClueItem tag and a TextView as its first
                // child. The tag's index is the card's state: 0 idle, 1 pressed, 2 chosen as the
                // first of a pair, 3 matched and 4 mismatched.
                final ClueItem currentItemTag = (ClueItem) v.getTag();
                LinearLayout item = (LinearLayout) v;
                TextView iText = (TextView) item.getChildAt(0);
                gameLink _e12 = (gameLink) target;
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only idle or chosen cards react to a press. Matched cards have no listener,
                    // and mismatched ones fall through and are ignored here.
                    if (currentItemTag.index == 0 || currentItemTag.index == 2) {
                        // The first accepted press of the game starts its countdown. A timer
                        // already in countDownTimer is left running.
                        if (_e12.countDownTimer == null) {
                            // When invalidSize is -100 the game uses a countdown built from the
                            // settings. Otherwise a DispatchTimer with 23 is used.
                            if (TextViewUtils.invalidSize == -100) {
                                double limit = MainApp.cachedSettings.linkTimeLimit * 1000;
                                // The time limit is scaled down by the bonus raised to targetSize.
                                // For example, a 60 s limit with bonus 90 and targetSize 2 gives
                                // 0.81·60000 = 48600 ms.
                                int countDown = (int) (Math.pow(MainApp.cachedSettings.linkBonus / 100.0, TextViewUtils.targetSize) * limit);
                                _e12.countDownTimer = new MultiModeCountDownTimer(this, countDown, countDown, 13);
                            } else {
                                _e12.countDownTimer = new DispatchTimer(this, 23);
                            }
                            _e12.countDownTimer.start();
                        }
                        // A press on the chosen card also moves it to 1. The UP branch below needs
                        // 1 to accept the release and deselect it.
                        currentItemTag.selected = false;
                        currentItemTag.index = 1;
                        iText.setBackgroundResource(R.drawable.shape_gameitem_press);
                    }
                } else {
                    // This parses as (not UP and not CANCEL) or index not 1. MOVE events, and
                    // releases of a card that was never pressed, return false without any change.
                    if (e.getAction() != MotionEvent.ACTION_UP && e.getAction() != MotionEvent.ACTION_CANCEL || currentItemTag.index != 1) {
                        return false;
                    }

                    // A card is already chosen, so this release either deselects it, completes a
                    // pair or makes a mismatch.
                    if (_e12.selectedCard != null) {
                        // Releasing the chosen card again puts it back to idle and clears the
                        // choice.
                        if (_e12.selectedCard == currentItemTag) {
                            currentItemTag.index = 0;
                            _e12.selectedCard = null;
                            _e12.updateItemView(v);
                        } else if (_e12.selectedCard.hint.equals(currentItemTag.hint) && _e12.selectedCard.clue.equals(currentItemTag.clue)) {
                            // A pair matches only when both hint and clue are equal. totalCount
                            // counts attempts and correctCount counts matches. In countdown mode
                            // the two static counters move as well.
                            _e12.totalCount++;
                            _e12.correctCount++;
                            if (TextViewUtils.invalidSize == -100) {
                                TextViewUtils.pollInterval++;
                                TextViewUtils.savedIndex++;
                            }
                            // Both matched cards lose their listener, so further touches on them
                            // are ignored.
                            _e12.selectedCard.index = 3;
                            _e12.updateItemView(_e12.selectedCard.container);
                            _e12.selectedCard.container.setOnTouchListener(null);
                            currentItemTag.index = 3;
                            _e12.updateItemView(v);
                            v.setOnTouchListener(null);
                            _e12.selectedCard = null;
                            _e12.updateStats();
                            // The last pair opens the result dialog instead of playing the right
                            // sound. The game ends when correctCount reaches matchedPairs.
                            if (_e12.correctCount >= _e12.matchedPairs) {
                                gameLink.showResultDialog(_e12, false);
                            } else {
                                _e12.activity.playRightSound();
                            }
                        } else {
                            _e12.totalCount++;
                            if (TextViewUtils.invalidSize == -100) {
                                TextViewUtils.pollInterval++;
                            }
                            // Both cards are marked 4 and the choice is cleared, so the next
                            // release on an idle card starts a new pair.
                            _e12.selectedCard.index = 4;
                            _e12.updateItemView(_e12.selectedCard.container);
                            currentItemTag.index = 4;
                            _e12.updateItemView(v);
                            _e12.selectedCard = null;
                            _e12.updateStats();
                            _e12.activity.playWrongSound();
                        }
                    } else {
                        // With no card chosen, this card becomes the first of a pair.
                        currentItemTag.index = 2;
                        _e12.selectedCard = currentItemTag;
                        _e12.updateItemView(v);
                    }
                }
                // Every accepted DOWN and completed release is consumed. Only the early return
                // above gives false.
                return true;
            }
        }
    }

    /**
     * This method is the portrait player's copy of kind 7, with its own fields. lastTouchY holds
     * the last x and lastTouchX the last y. savedVolume and pendingState keep the DOWN point as
     * ints, marginPx is the dead zone and isActive2 is the tap flag.
     */
    private final boolean onFilmTouch(View v, MotionEvent e) {
        final FilmPlayPortrait playPortrait = (FilmPlayPortrait) target;
        float x = e.getX();
        float y = e.getY();
        int i = e.getAction();
        switch (i) {
            case MotionEvent.ACTION_DOWN:
                // The crossed names hold the reference point in this order: x goes to lastTouchY
                // and y goes to lastTouchX, and the deltas below read them back the same way.
                playPortrait.lastTouchY = x;
                playPortrait.lastTouchX = y;
                playPortrait.savedVolume = (int) x;
                playPortrait.pendingState = (int) y;
                break;

            case MotionEvent.ACTION_MOVE: {
                // The deltas are measured from the last handled point, so each handled move
                // applies only the movement since the previous one.
                float deltaX = x - playPortrait.lastTouchY;
                float deltaY = y - playPortrait.lastTouchX;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);

                // a mostly vertical swipe changes brightness (left half) or volume (right half),
                // a mostly horizontal swipe seeks
                boolean handledMove;
                // When both axes pass marginPx the larger wins. When only one passes, that axis
                // decides. For example, with marginPx 10, dx=4 and dy=20 give a vertical change.
                if (absDeltaX > playPortrait.marginPx && absDeltaY > playPortrait.marginPx) {
                    handledMove = absDeltaX < absDeltaY;
                } else if (absDeltaX < playPortrait.marginPx && absDeltaY > playPortrait.marginPx) {
                    handledMove = true;
                } else if (absDeltaX > playPortrait.marginPx && absDeltaY < playPortrait.marginPx) {
                    handledMove = false;
                } else {
                    // Movement inside the dead zone leaves the reference point alone, so small
                    // moves add up until one axis passes marginPx.
                    return true;
                }

                if (!handledMove) {
                    if (deltaX > 0.0F) {
                        int max = playPortrait.videoView.getDuration();
                        // The seek distance is the swiped fraction of the width times the
                        // duration. For example, 270 pixels of a 1080-pixel width over a 400000 ms
                        // video gives 100000 ms.
                        int targetPosition = playPortrait.videoView.getCurrentPosition() + (int) (absDeltaX / playPortrait.screenWidth * max);
                        playPortrait.videoView.seekTo(targetPosition);
                        playPortrait.seekBar.setProgress(targetPosition * 100 / playPortrait.videoView.getDuration());
                        playPortrait.playTimeView.setText(FilmPlayPortrait.formatTime(targetPosition));
                    } else if (deltaX < 0.0F) {
                        int max = playPortrait.videoView.getDuration();
                        int targetPosition = playPortrait.videoView.getCurrentPosition() - (int) (absDeltaX / playPortrait.screenWidth * max);
                        playPortrait.videoView.seekTo(targetPosition);
                        playPortrait.seekBar.setProgress(targetPosition * 100 / playPortrait.videoView.getDuration());
                        playPortrait.playTimeView.setText(FilmPlayPortrait.formatTime(targetPosition));
                    }
                } else {
                    if (x < playPortrait.screenWidth / 2.0F) {
                        if (deltaY > 0.0F) {
                            // A third of the screen height covers the full 0–255 brightness range.
                            // Moving down lowers the value, and the base is read from the system
                            // setting each time, or -1 if it is absent.
                            int brightness = (int) (absDeltaY / playPortrait.screenHeight * 255.0F * 3.0F);
                            int currentBrightness = Settings.System.getInt(playPortrait.getContentResolver(), "screen_brightness", -1) - brightness;
                            BrightnessHelper.setBrightness(playPortrait, currentBrightness);

                        } else if (deltaY < 0.0F) {
                            int brightness = (int) (absDeltaY / playPortrait.screenHeight * 255.0F * 3.0F);
                            int currentBrightness = Settings.System.getInt(playPortrait.getContentResolver(), "screen_brightness", -1) + brightness;
                            BrightnessHelper.setBrightness(playPortrait, currentBrightness);
                        }
                    } else {
                        if (deltaY > 0.0F) {
                            int max = playPortrait.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // The volume change is the height fraction times 3 times the maximum,
                            // kept within 0 to max. The indicator shows the result as a percent,
                            // for example 5 of 15 gives 33.
                            int current = Math.max(playPortrait.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - (int) (absDeltaY / playPortrait.screenHeight * max * 3.0F), 0);
                            playPortrait.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

                            int withoutCurrent = current * 100 / max;
                            playPortrait.typeDispatcher.showVolume(withoutCurrent);

                        } else if (deltaY < 0.0F) {
                            int max = playPortrait.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            int current = Math.min(playPortrait.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (int) (absDeltaY / playPortrait.screenHeight * max * 3.0F), max);
                            playPortrait.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

                            int withoutCurrent = current * 100 / max;
                            playPortrait.typeDispatcher.showVolume(withoutCurrent);
                        }
                    }
                }

                // The reference point is updated only after a handled move.
                playPortrait.lastTouchY = x;
                playPortrait.lastTouchX = y;
                break;
            }

            case MotionEvent.ACTION_UP:
                // A finger that ended beyond marginPx from the DOWN point on either axis was a
                // swipe, so controls are not toggled. A release near the start point toggles them.
                if (Math.abs(x - (float) playPortrait.savedVolume) > playPortrait.marginPx || Math.abs(y - (float) playPortrait.pendingState) > playPortrait.marginPx) {
                    playPortrait.isActive2 = false;
                }

                playPortrait.lastTouchY = 0.0F;
                playPortrait.lastTouchX = 0.0F;
                playPortrait.savedVolume = 0;
                // isActive2 is set back to true afterwards so each gesture starts out counting as
                // a tap.
                if (playPortrait.isActive2) {
                    FilmPlayPortrait.toggleControls(playPortrait);
                }
                playPortrait.isActive2 = true;
                break;
        }

        return true;
    }

    /**
     * Answer tiles are dragged between the answer area and the crossword cells. A floating
     * TextView follows the finger, and game.infoView holds it from DOWN until UP or CANCEL. Tags
     * link the views in a loop: a cell's tag points to the floating view, the floating view's tag
     * points to its answer tile, and the tile's tag points to the floating view.
     */
    private final boolean onCrossTouch(View v, MotionEvent e) {
        gameCross game = (gameCross) target;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw coordinates are screen-based, the same as getLocationOnScreen, so hit tests
                // work whatever the nesting of the views.
                float xx = e.getRawX();
                float yy = e.getRawY();

                // One buffer is reused for every location lookup during this DOWN.
                int[] kbLocation = new int[2];
                TextView gameItemLayout = null;
                int size1 = game.answerViews.size();

                for (int k = 0; k < size1; k++) {
                    TextView childView = (TextView) game.answerViews.get(k);
                    childView.getLocationOnScreen(kbLocation);
                    float childX = (float) kbLocation[0];
                    float childY = (float) kbLocation[1];

                    float left = childX;
                    float top = childY;
                    float right = childX + (float) childView.getWidth();
                    float bottom = childY + (float) childView.getHeight();
                    // The edges are strict, so a touch exactly on a view's border is not a hit.
                    // The first view in list order that contains the point wins.
                    if (xx <= left || xx >= right || yy <= top || yy >= bottom) {
                        continue;
                    }

                    gameItemLayout = childView;
                    break;
                }

                // A hit in the answer area blocks any search of the cells, even when that tile is
                // hidden or untagged. In that case the DOWN is consumed and nothing is picked up.
                if (gameItemLayout != null) {
                    // pick up an answer from the answer area
                    if (gameItemLayout.getVisibility() != View.INVISIBLE && gameItemLayout.getTag() instanceof CellTag) {

                        // The first pick-up starts the countdown, as in the matching game, but
                        // with the crossword's limit and bonus settings and 12 or 22.
                        if (game.timer == null) {
                            if (TextViewUtils.invalidSize == -100) {
                                double limit = MainApp.cachedSettings.crossTimeLimit * 1000;
                                // For example, a 90 s limit with bonus 80 and targetSize 1 gives
                                // 0.8·90000 = 72000 ms.
                                int countDown = (int) (Math.pow(MainApp.cachedSettings.crossBonus / 100.0, TextViewUtils.targetSize) * limit);
                                game.timer = new MultiModeCountDownTimer(this, countDown, countDown, 12);
                            } else {
                                game.timer = new DispatchTimer(this, 22);
                            }
                            game.timer.start();
                        }

                        // The tile's tag points to the floating view that will follow the finger.
                        CellTag itemTag = (CellTag) gameItemLayout.getTag();
                        TextView textView = itemTag.view;
                        // The tile is hidden while its floating copy is dragged. It becomes
                        // visible again only if the drop misses every cell.
                        gameItemLayout.setVisibility(View.INVISIBLE);

                        // The floating view is placed over the tile by adding up the X and Y of
                        // the tile, its parent, its grandparent and answerLayout. This assumes
                        // answerLayout is the grandparent's parent, and that the floating view
                        // sits in answerLayout's parent's coordinates.
                        ViewGroup cardLayout = (ViewGroup) gameItemLayout.getParent();
                        ViewGroup containerLayout = (ViewGroup) cardLayout.getParent();
                        float cardX = game.answerLayout.getX();
                        float containerX = containerLayout.getX();
                        float itemX = cardLayout.getX();
                        textView.setX(gameItemLayout.getX() + (itemX + (containerX + cardX)));

                        cardX = game.answerLayout.getY();
                        containerX = containerLayout.getY();
                        itemX = cardLayout.getY();
                        textView.setY(gameItemLayout.getY() + (itemX + (containerX + cardX)));

                        textView.setVisibility(View.VISIBLE);
                        // From here on MOVE and UP act on this view, and the raw point is the
                        // start of the drag.
                        game.infoView = textView;

                        // dragStartX and spacing hold the last raw x and y, and MOVE moves the
                        // view by the change since then.
                        game.dragStartX = e.getRawX();
                        game.spacing = e.getRawY();
                    }
                } else {
                    // pick up an answer already placed in a cell
                    int size2 = game.cellViews.size();

                    // Only cells with state above 0 take part. A placed answer has state 2 to 4,
                    // and 1 marks an emptied cell.
                    for (int k = 0; k < size2; k++) {
                        TextView childView = (TextView) game.cellViews.get(k);
                        if (childView.getTag() instanceof CellTag) {
                            CellTag itemTag = (CellTag) childView.getTag();
                            // A state-0 cell is skipped even when the finger is on it, so such
                            // cells can neither be picked from nor dropped on.
                            if (itemTag != null && itemTag.state > 0) {
                                childView.getLocationOnScreen(kbLocation);
                                float childX = (float) kbLocation[0];
                                float childY = (float) kbLocation[1];

                                float left = childX;
                                float top = childY;
                                float right = childX + (float) childView.getWidth();
                                float bottom = childY + (float) childView.getHeight();
                                if (xx <= left || xx >= right || yy <= top || yy >= bottom) {
                                    continue;
                                }

                                gameItemLayout = childView;
                                break;
                            }
                        }
                    }

                    // A hidden cell is not picked from. Each null check guards one link of the tag
                    // loop.
                    if (gameItemLayout != null && gameItemLayout.getVisibility() != View.INVISIBLE) {
                        CellTag itemTag = (CellTag) gameItemLayout.getTag();
                        if (itemTag != null) {
                            TextView textView = itemTag.view;
                            if (textView != null) {
                                // The floating view's tag leads back to the tile in the answer
                                // area that this answer came from.
                                CellTag sourceTag = (CellTag) textView.getTag();
                                if (sourceTag != null) {
                                    View sourceView = sourceTag.view;
                                    if (sourceView != null) {
                                        // The cell is emptied to state 1 and unlinked, so a drop
                                        // back onto it later is treated as a new placement. Any
                                        // right or wrong mark is cleared with it.
                                        itemTag.state = 1;
                                        itemTag.view = null;
                                        gameItemLayout.setText("");
                                        gameItemLayout.setBackgroundResource(R.drawable.shape_gameitem_select);

                                        // The floating view is placed over the cell using the same
                                        // sum of offsets as above, but based on crossLayout.
                                        ViewGroup cardLayout = (ViewGroup) gameItemLayout.getParent();
                                        ViewGroup containerLayout = (ViewGroup) cardLayout.getParent();
                                        float rawX = game.crossLayout.getX();
                                        float containerX = containerLayout.getX();
                                        float itemX = cardLayout.getX();
                                        textView.setX(gameItemLayout.getX() + (itemX + (containerX + rawX)));
                                        rawX = game.crossLayout.getY();
                                        containerX = containerLayout.getY();
                                        itemX = cardLayout.getY();
                                        textView.setY(gameItemLayout.getY() + (itemX + (containerX + rawX)));
                                        textView.setVisibility(View.VISIBLE);
                                        // The source tile stays hidden during this drag. It
                                        // returns only if the answer is dropped outside every
                                        // cell.
                                        sourceView.setVisibility(View.INVISIBLE);
                                        game.infoView = textView;

                                        game.dragStartX = e.getRawX();
                                        game.spacing = e.getRawY();
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // An UP with nothing being dragged is not consumed.
                if (game.infoView == null) {
                    return false;
                }
                // Drop targets are found with the same strict, screen-based hit test, limited to
                // cells with state above 0.
                float xx = e.getRawX();
                float yy = e.getRawY();
                int[] cellLocation = new int[2];
                TextView cellView = null;

                int size1 = game.cellViews.size();
                for (int k = 0; k < size1; k++) {
                    TextView textView = (TextView) game.cellViews.get(k);
                    if (textView.getTag() instanceof CellTag) {
                        CellTag itemTag = (CellTag) textView.getTag();
                        if (itemTag != null && itemTag.state > 0) {
                            textView.getLocationOnScreen(cellLocation);
                            float childX = (float) cellLocation[0];
                            float childY = (float) cellLocation[1];
                            float left = childX;
                            float top = childY;
                            float right = childX + (float) textView.getWidth();
                            float bottom = childY + (float) textView.getHeight();
                            if (xx <= left || xx >= right || yy <= top || yy >= bottom) {
                                continue;
                            }
                            cellView = textView;
                            break;
                        }
                    }
                }

                // A drop on a cell places the answer there. A drop anywhere else falls to the code
                // below that sends it back.
                if (cellView != null) {
                    CellTag cellTag = (CellTag) cellView.getTag();
                    if (cellTag == null) return true;

                    // a cell that already holds an answer gives it back to the answer area
                    View backupView = cellTag.view;
                    // When the cell already held an answer, that answer's tile is shown again in
                    // the answer area and its floating view is hidden, so the tile goes back
                    // instead of being lost.
                    if (backupView != null) {
                        CellTag backupTag = (CellTag) backupView.getTag();
                        backupTag.view.setVisibility(View.VISIBLE);
                        backupView.setVisibility(View.INVISIBLE);
                    }

                    // State 2 is only held briefly: the check below turns it into 3 or 4.
                    cellTag.view = game.infoView;
                    cellTag.state = 2;

                    // The cell shows the text of the dragged answer, and the check below compares
                    // that text with the cell's expected text.
                    cellView.setText(game.infoView.getText());
                    cellView.setBackgroundResource(R.drawable.shape_gameitem_select);

                    // The floating view and its source tile are both hidden, because the answer
                    // now lives as text in the cell.
                    CellTag infoTag = (CellTag) game.infoView.getTag();
                    infoTag.view.setVisibility(View.INVISIBLE);
                    game.infoView.setVisibility(View.INVISIBLE);
                    game.infoView = null;

                    cellTag = (CellTag) cellView.getTag();
                    if (cellTag == null) return true;

                    // unitId counts every drop on a cell, including re-placements.
                    game.unitId++;
                    if (TextViewUtils.invalidSize == -100) {
                        TextViewUtils.pollInterval++;
                    }

                    // check answer
                    if (cellView.getText().toString().equals(cellTag.text)) {
                        // A right answer marks the cell 3 and a wrong one marks it 4.
                        game.activity.playRightSound();
                        cellTag.state = 3;
                        cellView.setBackgroundResource(R.drawable.shape_gameitem_right);
                    } else {
                        game.activity.playWrongSound();
                        cellTag.state = 4;
                        cellView.setBackgroundResource(R.drawable.shape_gameitem_wrong);
                    }

                    // correctCount is rebuilt from every cell, so moving an answer between cells
                    // does not count it twice.
                    game.correctCount = 0;

                    int totalCount = 0;
                    // check finish
                    int size2 = game.cellViews.size();
                    // Cells in state 2 or above count as filled, and those in state 3 also count
                    // as correct.
                    for (int j = 0; j < size2; j++) {
                        cellTag = (CellTag) ((TextView) game.cellViews.get(j)).getTag();
                        if (cellTag == null) continue;
                        // Empty cells in states 0 and 1 are left out of both counts.
                        if (cellTag.state < 2) continue;

                        totalCount++;
                        if (cellTag.state == 3) {
                            game.correctCount++;
                        }
                    }

                    // In countdown mode savedIndex becomes levelCount plus the right cells now on
                    // the board.
                    if (TextViewUtils.invalidSize == -100) {
                        TextViewUtils.savedIndex = game.levelCount + game.correctCount;
                    }

                    game.updateStatus();
                    // The game ends once the filled cells reach placedCount. The flag is true when
                    // any of them is wrong. For example, placedCount 5 with 4 right gives
                    // finishGame(true).
                    if (totalCount >= game.placedCount) {
                        game.finishGame(game.correctCount < game.placedCount);
                    }

                    return true;
                }

                // A drop outside every cell shows the source tile again and hides the floating
                // view.
                View draggedView = game.infoView;
                if (draggedView == null) {
                    return true;
                }

                // The drag was started from a tile or a cell, and both ways set this link, so it
                // points back to the tile.
                CellTag draggedTag = (CellTag) draggedView.getTag();
                draggedTag.view.setVisibility(View.VISIBLE);
                game.infoView.setVisibility(View.INVISIBLE);

                game.infoView = null;

                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                if (game.infoView == null) {
                    return false;
                }
                // The view moves by the same amount as the finger since the last event, not to the
                // finger's position.
                float deltaX = game.dragStartX - e.getRawX();
                float deltaY = game.spacing - e.getRawY();
                // Positions are kept inside areaWidth and areaHeight so the floating view stays in
                // the game area. For example, y=10 with the finger moving up 30 gives -20, which
                // becomes 0.
                float newY = game.infoView.getY() - deltaY;
                float newX = game.infoView.getX() - deltaX;
                // keep the dragged view inside the game area
                if (newY < 0.0F) {
                    newY = 0.0F;
                } else if (newY > game.areaHeight - game.infoView.getHeight()) {
                    newY = game.areaHeight - game.infoView.getHeight();
                }
                if (newX < 0.0F) {
                    newX = 0.0F;
                } else if (newX > game.areaWidth - game.infoView.getWidth()) {
                    newX = game.areaWidth - game.infoView.getWidth();
                }
                game.infoView.setX(newX);
                game.infoView.setY(newY);
                // The last point is updated even when the view was held at an edge, so the finger
                // and the view drift apart there.
                game.dragStartX = e.getRawX();
                game.spacing = e.getRawY();
                return true;
            }

            // A cancelled drag ends like a drop outside any cell, with the tile shown again in the
            // answer area.
            case MotionEvent.ACTION_CANCEL: {
                View draggedView = game.infoView;
                if (draggedView != null) {
                    CellTag draggedTag = (CellTag) draggedView.getTag();
                    draggedTag.view.setVisibility(View.VISIBLE);
                    game.infoView.setVisibility(View.INVISIBLE);
                    game.infoView = null;
                    return true;
                }
                return false;
            }
        }
        // Other actions, such as a second pointer going down or up, are not consumed.
        return false;
    }
}
