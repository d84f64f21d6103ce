/*
 * Handles touches for several kinds of controls in an AudioFragment, with the constructor's mode
 * choosing the behaviour. Modes 0 and 1 act as buttons that swap a pressed background and, on
 * release or cancel, play a click and mark answers. Mode 2 drags answer words: a down lifts a word
 * from the answer list or out of a filled blank into a floating copy, moves track it inside
 * bounds, and an up drops it into the most-overlapped blank or sends it back. Mode 3 grades an
 * image choice and any other mode grades a text choice against question.meaning.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;

import com.cysaren.xxword.utilitis.DrawableHelper.DrawableLoader;
import app.focus.AppHelper;
import app.util.MiscHelper;
import app.deferred.DeferredAction;

import java.io.File;

public final class ColumnTouchListener implements View.OnTouchListener {
  /**
   * Selects the branch of onTouch: 0 to 3 each have their own branch, and every other value takes
   * the text-choice branch.
   */
  public final int mode;
  /**
   * Fragment whose views, question data and sound helpers every branch reads and changes; the drag
   * branch keeps its state in this object's answersHeader, scaleFactor and questionTextSize
   * fields.
   */
  public final AudioFragment owner;

  public ColumnTouchListener(AudioFragment owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  /**
   * Action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel. Modes 0 and 1 return false,
   * mode 2 returns whether it consumed the event, and mode 3 and above always return true.
   */
  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (mode) {
      case 0:
        // Down only shows the pressed gradient; the work happens on up or cancel, so a cancelled
        // press also marks the answers.
        if (event.getAction() == 0) {
          v.setBackgroundResource(R.drawable.gradual_yellow_d);
        } else if (event.getAction() == 1 || event.getAction() == 3) {
          v.setBackgroundResource(R.drawable.gradual_yellow);

          AudioFragment owner = this.owner;
          owner.activity.playClickSound();
          AudioFragment.markAnswers(owner);
          // Posts a DeferredAction built from code 19 and this listener to dragArea's message
          // queue, so it runs after this touch event has been handled and after markAnswers has
          // returned.
          owner.dragArea.post(new DeferredAction(19, this));
        }
        return false;
      // Same as mode 0 without the deferred follow-up action.
      case 1:
        if (event.getAction() == 0) {
          v.setBackgroundResource(R.drawable.gradual_yellow_d);
        } else if (event.getAction() == 1 || event.getAction() == 3) {
          v.setBackgroundResource(R.drawable.gradual_yellow);

          AudioFragment owner = this.owner;
          owner.activity.playClickSound();
          AudioFragment.markAnswers(owner);
        }
        return false;
      case 2:
        {
          // Dragging answer words into the blanks and back.
          int action_ = event.getActionMasked();
          // Stays true unless a move, up or cancel arrives with no drag in progress, or the action
          // is none of the four handled ones.
          boolean b = true;
          AudioFragment owner = this.owner;
          switch (action_) {
            case 0:
              // Raw coordinates are screen-based, matching getLocationOnScreen below, so the hit
              // test works whichever container each word sits in.
              float x = event.getRawX();
              float y = event.getRawY();
              int[] locations = new int[2];
              int i = 0;

              int count = owner.answerWords.getChildCount();
              TextView view = null;
              // Hit test over the answer list; when nothing matches, the loop ends with view still
              // holding the last child, hence the reset below.
              for (; i < count; i++) {
                view = (TextView) owner.answerWords.getChildAt(i);
                view.getLocationOnScreen(locations);
                float x1 = locations[0];
                float y1 = locations[1];
                float x2 = x1 + view.getWidth();
                float y2 = y1 + view.getHeight();
                if (x > x1 && x < x2 && y > y1 && y < y2) {
                  break;
                }
              }
              // No answer word under the touch point.
              if (i >= count) {
                view = null;
              }

              if (view != null) {
                // An answer word's tag is its floating copy; an invisible word has already been
                // placed, so it cannot be picked again from the list.
                if (view.getTag() instanceof TextView
                    && view.getVisibility() != TextView.INVISIBLE) {
                  TextView tv = (TextView) view.getTag();
                  view.setVisibility(TextView.INVISIBLE);

                  // Places the floating copy over the word by adding answerWords' offset to the
                  // word's position inside it.
                  float tempX = owner.answerWords.getX();
                  float x1 = view.getX();
                  tv.setX(x1 + tempX);

                  float tempY = owner.answerWords.getY();
                  float y1 = view.getY();
                  tv.setY(y1 + tempY);

                  tv.setVisibility(TextView.VISIBLE);
                  // Starts the drag: answersHeader is the view being moved, and scaleFactor and
                  // questionTextSize hold the last raw X and Y of the pointer.
                  owner.answersHeader = tv;
                  owner.scaleFactor = event.getRawX();
                  owner.questionTextSize = event.getRawY();
                }
              } else {
                // Nothing in the answer list was hit, so look for a filled blank: for bookId 3 the
                // blanks are the children of questionWords, otherwise the views in owner.blanks.
                int count_ =
                    owner.question.bookId == 3
                        ? owner.questionWords.getChildCount()
                        : owner.blanks.size();
                for (int j = 0; j < count_; j++) {
                  TextView view_;
                  if (owner.question.bookId == 3) {
                    view_ = (TextView) owner.questionWords.getChildAt(j);
                  } else {
                    view_ = (TextView) owner.blanks.get(j);
                  }
                  view_.getLocationOnScreen(locations);
                  float x1 = locations[0];
                  float y1 = locations[1];
                  float x2 = x1 + view_.getWidth();
                  float y2 = y1 + view_.getHeight();
                  if (x > x1 && x < x2 && y > y1 && y < y2) {
                    view = view_;
                    break;
                  }
                }

                if (view != null) {
                  // An empty blank has no TextView tag; this break leaves the action switch, so
                  // the down is still consumed but no drag starts.
                  if (!(view.getTag() instanceof TextView)
                      || view.getVisibility() == TextView.INVISIBLE) {
                    break;
                  }
                  // A filled blank's tag is the floating copy it holds, and that copy's tag is the
                  // answer word it came from.
                  TextView dsp_ = (TextView) view.getTag();
                  TextView tv = (TextView) dsp_.getTag();

                  String s = "_____";

                  // For bookId 3 the emptied blank keeps any trailing sentence mark; for example
                  // "cat." becomes "_____.".
                  if (owner.question.bookId == 3) {
                    String content = view.getText().toString();
                    String lastChar = content.substring(content.length() - 1);
                    if (lastChar.equals(".")
                        || lastChar.equals("?")
                        || lastChar.equals("!")
                        || lastChar.equals(",")
                        || lastChar.equals("。")
                        || lastChar.equals("？")
                        || lastChar.equals("！")
                        || lastChar.equals("，")) {
                      s = "_____" + lastChar;
                    }

                    float tempX = owner.questionWords.getX();
                    float x1 = view.getX();
                    dsp_.setX(x1 + tempX);

                    float tempY = owner.questionWords.getY();
                    float y1 = view.getY();
                    dsp_.setY(y1 + tempY);
                  } else {
                    // The floating copy is laid over the blank by summing offsets: the direct
                    // parent for bookId 5, the parent and grandparent for the other books.
                    if (owner.question.bookId == 5) {
                      ViewGroup pv = (ViewGroup) view.getParent();

                      float tempX = pv.getX();
                      float x1 = view.getX();
                      dsp_.setX(x1 + tempX);

                      float tempY = pv.getY();
                      float y1 = view.getY();
                      dsp_.setY(y1 + tempY);
                    } else {
                      ViewGroup pv = (ViewGroup) view.getParent();
                      ViewGroup tempGroup = (ViewGroup) pv.getParent();

                      float tempX = tempGroup.getX();
                      float tempX_ = pv.getX();
                      float x1 = view.getX();
                      dsp_.setX(x1 + (tempX_ + tempX));

                      float tempY = tempGroup.getY();
                      float tempY_ = pv.getY();
                      float y1 = view.getY();
                      dsp_.setY(y1 + (tempY_ + tempY));
                    }
                  }

                  // Empties the blank and clears its tag, then shows the floating copy in its
                  // place so the word can be dragged elsewhere.
                  view.setText(s);

                  if (owner.question.bookId == 6) {
                    owner.shrinkTextToFit(view);
                  }

                  view.setTag(null);
                  dsp_.setVisibility(TextView.VISIBLE);
                  tv.setVisibility(TextView.INVISIBLE);
                  owner.answersHeader = dsp_;
                  owner.scaleFactor = event.getRawX();
                  owner.questionTextSize = event.getRawY();
                }
              }
              break;
            case 2:
              if (owner.answersHeader == null) {
                b = false;
                break;
              }
              // Deltas are last minus current, so subtracting them moves the view with the finger:
              // if raw X goes from 300 to 310, changeX is -10 and the view moves 10 pixels right.
              float changeX = owner.scaleFactor - event.getRawX();
              float changeY = owner.questionTextSize - event.getRawY();

              float titleY = owner.answersHeader.getY();
              titleY = titleY - changeY;
              float titleX = owner.answersHeader.getX();
              titleX = titleX - changeX;

              // Keeps the view inside an area itemIndex high and selectedIndex wide; a view 40
              // high with itemIndex 500 stops at y 460.
              if (titleY < 0.0f) {
                titleY = 0.0f;
              } else if (titleY > owner.itemIndex - owner.answersHeader.getHeight()) {
                titleY = owner.itemIndex - owner.answersHeader.getHeight();
              }

              if (titleX < 0.0f) {
                titleX = 0.0f;
              } else if (titleX > owner.selectedIndex - owner.answersHeader.getWidth()) {
                titleX = owner.selectedIndex - owner.answersHeader.getWidth();
              }

              owner.answersHeader.setX(titleX);
              owner.answersHeader.setY(titleY);
              // Stores this event's raw position so the next move applies only the new distance.
              owner.scaleFactor = event.getRawX();
              owner.questionTextSize = event.getRawY();
              break;
            case 1:
              if (owner.answersHeader == null) {
                b = false;
                break;
              }
              // The drop test compares global visible rectangles, so the dragged view and each
              // blank are measured in the same screen frame.
              Rect frame = new Rect();
              owner.answersHeader.getGlobalVisibleRect(frame);
              double s = frame.width() * frame.height();
              double area = 0;
              double seatArea = 0;

              int count_ =
                  owner.question.bookId == 3
                      ? owner.questionWords.getChildCount()
                      : owner.blanks.size();
              int j = 0;
              int index = 0;
              // Picks the blank with the largest overlap; ties keep the earlier blank, and with no
              // overlap index stays 0 while area stays 0.
              for (; j < count_; j++) {
                TextView tv_;
                if (owner.question.bookId == 3) {
                  tv_ = (TextView) owner.questionWords.getChildAt(j);
                } else {
                  tv_ = (TextView) owner.blanks.get(j);
                }
                Rect seat = new Rect();
                tv_.getGlobalVisibleRect(seat);
                double temp_area = AppHelper.intersectionArea(frame, seat);
                if (temp_area > area) {
                  seatArea = seat.width() * seat.height();
                  area = temp_area;
                  index = j;
                }
              }

              TextView dsp = null;
              // A drop counts when the overlap exceeds one pixel and more than half of either the
              // dragged view or the chosen blank; a 100x40 word (4000) over a 120x40 blank (4800)
              // with 2100 overlapping passes, since 2100 > 2000.
              if (area > 1 && (area > s * 0.5 || area > seatArea * 0.5)) {
                dsp =
                    owner.question.bookId == 3
                        ? (TextView) owner.questionWords.getChildAt(index)
                        : (TextView) owner.blanks.get(index);
              }

              if (dsp != null) {
                // Dropping on a filled blank returns its previous word to the answer list and
                // hides that word's floating copy.
                if (dsp.getTag() != null) {
                  TextView tv_ = (TextView) dsp.getTag();
                  TextView temp = (TextView) tv_.getTag();
                  temp.setVisibility(TextView.VISIBLE);
                  tv_.setVisibility(TextView.INVISIBLE);
                }

                // Links the blank to the dropped floating copy, which is how the down branch finds
                // it again later.
                dsp.setTag(owner.answersHeader);

                String s_ = owner.answersHeader.getText().toString();

                // For bookId 3 the blank's trailing sentence mark is combined with the dropped
                // word through MiscHelper.concatPair, so the punctuation is kept.
                if (owner.question.bookId == 3) {
                  String s3 = dsp.getText().toString();
                  String s4 = s3.substring(s3.length() - 1);
                  if (s4.equals(".")
                      || s4.equals("?")
                      || s4.equals("!")
                      || s4.equals(",")
                      || s4.equals("。")
                      || s4.equals("？")
                      || s4.equals("！")
                      || s4.equals("，")) {
                    s_ = MiscHelper.concatPair(s_, s4);
                  }
                }

                dsp.setText(s_);

                // As when a blank is emptied, bookId 6 blanks are passed to shrinkTextToFit after
                // their text changes.
                if (owner.question.bookId == 6) {
                  owner.shrinkTextToFit(dsp);
                }

                // The answer word stays hidden and the floating copy is hidden because the blank
                // now shows the text; the drag ends and questionsLayout is invalidated so it
                // redraws.
                TextView tv2 = (TextView) owner.answersHeader.getTag();
                tv2.setVisibility(TextView.INVISIBLE);
                owner.answersHeader.setVisibility(TextView.INVISIBLE);
                owner.answersHeader = null;
                owner.questionsLayout.postInvalidate();
              } else {
                // No blank accepted the drop, so the answer word reappears in the list and the
                // floating copy is hidden.
                TextView tv2 = (TextView) owner.answersHeader.getTag();
                tv2.setVisibility(TextView.VISIBLE);
                owner.answersHeader.setVisibility(TextView.INVISIBLE);
                owner.answersHeader = null;
              }
              break;
            case 3:
              // Cancel ends a drag like a rejected drop, returning the word to the list.
              if (owner.answersHeader == null) {
                b = false;
                break;
              }
              TextView tv3 = (TextView) owner.answersHeader.getTag();
              tv3.setVisibility(TextView.VISIBLE);
              owner.answersHeader.setVisibility(TextView.INVISIBLE);
              owner.answersHeader = null;
              break;
            default:
              b = false;
          }
          return b;
        }
      case 3:
        if (event.getAction() == 0) {
          v.setBackgroundResource(R.drawable.gradual_bluefull_d);
        } else if (event.getAction() == 1 || event.getAction() == 3) {

          // The image's tag must be an Integer: it becomes questionIndex and is also the index
          // into imageNames of the picture to load.
          int action = (int) v.getTag();
          AudioFragment owner = this.owner;
          owner.questionIndex = action;
          v.setBackgroundResource(R.drawable.gradual_bluefull);
          ImageView imageView = (ImageView) v;

          Bitmap answerBitmap = null;
          int dspAnswerId = (int) imageView.getTag();
          if (dspAnswerId >= 0 && dspAnswerId < owner.imageNames.length) {
            answerBitmap = BitmapFactory.decodeFile(owner.bookPath + owner.imageNames[dspAnswerId]);
          }

          if (answerBitmap != null) {
            int width = answerBitmap.getWidth();
            int height = answerBitmap.getHeight();
            int temp1 = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp120);
            int temp2 = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp88);
            // The mark's size is the bitmap size scaled so one dp120 width maps to a sixth of
            // dp120; with dp120 at 240px, a 600px-wide bitmap gives cw = (600/240)*40 = 100.
            double iw = temp1 / 6.0;
            int cw = (int) ((width * 1.0 / temp1) * iw);
            int ch = (int) ((height * 1.0 / temp2) * iw);
            Bitmap tag = null;
            String meaning = owner.question.meaning;
            // meaning holds the correct index before a "^"; when meaning is null the text "-1" is
            // parsed instead.
            String meaning_ = "-1";
            if (meaning != null) {
              meaning_ = meaning.substring(0, meaning.indexOf("^"));
            }

            if (Integer.parseInt(meaning_) == owner.questionIndex) {
              owner.activity.playRightSound();
              tag =
                  AppHelper.createIconBitmap(
                      owner.context, R.drawable.ic_right, cw, ch, false);
            } else {
              owner.activity.playWrongSound();
              tag =
                  AppHelper.createIconBitmap(owner.context, R.drawable.ic_wrong, cw, ch, false);
            }

            if (tag != null) {
              // A Canvas needs a mutable bitmap, so an immutable decoded one is copied first; the
              // mark is drawn 4px from the top-left corner.
              if (!answerBitmap.isMutable()) {
                answerBitmap = answerBitmap.copy(Bitmap.Config.ARGB_8888, true);
              }
              Canvas canvas = new Canvas(answerBitmap);
              canvas.save();
              Paint paint = new Paint();
              canvas.drawBitmap(tag, 4.0f, 4.0f, paint);
            }

            imageView.setImageBitmap(answerBitmap);

            // Redraws every other image: index counts two images per row, the correct one gets the
            // key icon in its corner, and the rest are reloaded from bookPath or shown as a
            // load-failure icon.
            int count = owner.itemContainer.getChildCount();
            for (int i = 0; i < count; ++i) {
              LinearLayout group = (LinearLayout) owner.itemContainer.getChildAt(i);

              for (int j = 0; j < group.getChildCount(); ++j) {
                int index = i * 2 + j;

                if (index != owner.questionIndex) {
                  ImageView iv = (ImageView) group.getChildAt(j);

                  if (index == Integer.parseInt(meaning_)) {
                    Bitmap ab = null;
                    int a_ = (int) iv.getTag();
                    if (a_ >= 0 && a_ < owner.imageNames.length) {
                      ab = BitmapFactory.decodeFile(owner.bookPath + owner.imageNames[a_]);
                    }

                    if (ab != null) {
                      int w = ab.getWidth();
                      int h = ab.getHeight();
                      int keyWidth = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp120);
                      int keyHeight = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp88);
                      // The key icon scales to a quarter of dp120 per dp120 of bitmap width, so it
                      // is larger than the one-sixth right or wrong mark.
                      double keyScale = keyWidth / 4.0;
                      Bitmap keyIcon =
                          AppHelper.createIconBitmap(
                              owner.context,
                              R.drawable.ic_key_answer,
                              (int) ((w * 1.0 / keyWidth) * keyScale),
                              (int) ((h * 1.0 / keyHeight) * keyScale),
                              false);

                      if (keyIcon != null) {
                        if (!ab.isMutable()) {
                          ab = ab.copy(Bitmap.Config.ARGB_8888, true);
                        }
                        Canvas canvas = new Canvas(ab);
                        canvas.save();
                        Paint paint = new Paint();
                        canvas.drawBitmap(keyIcon, 0.0f, 0.0f, paint);
                      }

                      iv.setImageBitmap(ab);
                    }
                  } else {
                    // Here imageNames is indexed by grid position, not by the view's tag as above.
                    File file = new File(owner.bookPath + owner.imageNames[index]);
                    if (file.exists()) {
                      Uri uri = Uri.fromFile(file);
                      iv.setImageURI(uri);
                    } else {
                      iv.setImageBitmap(
                          AppHelper.createIconBitmap(
                              owner.context,
                              R.drawable.img_load_failure,
                              owner.resources.getDimensionPixelSize(R.dimen.App_size_dp120),
                              owner.resources.getDimensionPixelSize(R.dimen.App_size_dp88),
                              false));
                    }
                  }
                }
              }
            }
          }
        }
        break;
      default:
        if (event.getAction() == 0) {
          v.setBackgroundResource(R.drawable.gradual_blue_d);
        } else if (event.getAction() == 1 || event.getAction() == 3) {
          TextView view = (TextView) v;
          int action = (int) v.getTag();
          AudioFragment owner = this.owner;
          owner.questionIndex = action;

          // Unlike mode 3, meaning is compared whole to the index as a string, so "2" marks the
          // third item.
          String meaning = owner.question.meaning;

          // Resets every unselected item and gives only the correct one the key icon; the others
          // get shape_none, each at dp24 square with no padding.
          for (int i = 0; i < owner.itemContainer.getChildCount(); i++) {
            if (i != owner.questionIndex) {
              TextView tv = (TextView) owner.itemContainer.getChildAt(i);
              tv.setBackgroundResource(R.drawable.gradual_blue);
              Drawable dws = null;
              if (TextUtils.isEmpty(meaning) || !meaning.equals(String.valueOf(i))) {
                dws = DrawableLoader.load(owner.context, R.drawable.shape_none);
              } else {
                dws = DrawableLoader.load(owner.context, R.drawable.ic_key_answer);
              }
              int iconSize = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp24);
              if (dws != null) {
                dws.setBounds(0, 0, iconSize, iconSize);
              }
              tv.setCompoundDrawables(dws, null, null, null);
              tv.setCompoundDrawablePadding(0);
            }
          }

          Drawable dws = null;
          // An empty meaning counts as wrong for any choice.
          if (!TextUtils.isEmpty(meaning) && meaning.equals(String.valueOf(owner.questionIndex))) {
            owner.activity.playRightSound();
            dws = DrawableLoader.load(owner.context, R.drawable.ic_right);
          } else {
            owner.activity.playWrongSound();
            dws = DrawableLoader.load(owner.context, R.drawable.ic_wrong);
          }

          int temp1 = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp4);
          int temp2 = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp4);
          int temp3 = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp16);
          int temp4 = owner.resources.getDimensionPixelSize(R.dimen.App_size_dp16);
          if (dws != null) {
            // Bounds run from dp4 to dp20 horizontally and 0 to dp16 vertically, inset from the
            // left edge.
            dws.setBounds(temp1, 0, temp2 + temp3, temp4);
          }
          view.setCompoundDrawables(dws, null, null, null);
          view.setCompoundDrawablePadding(owner.resources.getDimensionPixelSize(R.dimen.App_size_dp8));
          view.setBackgroundResource(R.drawable.gradual_lblue);

          // For bookId 4, once a choice is made, the pronunciation is shown in tipsView if it is
          // not empty.
          if (owner.question.bookId == 4) {
            String pronunciation = owner.question.pronunciation;
            if (!TextUtils.isEmpty(pronunciation)) {
              owner.tipsView.setText(pronunciation);
            }
          }
        }
        break;
    }
    return true;
  }
}
