/*
 * Shows one practice question for the word at the unit's StudyingIndex, taken from that word's
 * entries at its sortOrder: an optional picture, a stem with its blank highlighted, and lettered
 * option rows. onViewCreated builds the screen and then calls updateScores, which recomputes
 * unit-wide totals on the shared unitInfo and sets three star icons for the current word. Clicks
 * go to WordExercise1ClickListener with codes 0 to 3, option touches to GameTouchListener with
 * code 9, and a DispatchTimer is built with code 17; each receives this fragment, so they can read
 * its public fields. reportStats sends the current word's counters through NetworkTask, and
 * onServerResponse toasts the result of request 72.
 */
package com.cysaren.xxword.columns.word;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.focus.AppHelper;
import app.model.ReadProgress;
import app.model.ReadingState;
import com.cysaren.xxword.utilitis.DrawableHelper;
import app.util.MiscHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordExercise1 extends BaseFragment {

    /**
     * Read once, when the fragment instance is built, so a later change to
     * MainApp.cachedSettings.lastUnit does not reach this screen; wordList is that unit's own
     * m_wordlist, and its raw elements are cast to ReadingState.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public final ArrayList wordList = unitInfo.m_wordlist;
    public ReadingState currentWord;
    public ReadProgress question;
    /**
     * All three are reset in onViewCreated, with selectedOption starting at -1 before any option
     * is picked.
     */
    public int awardCount, awardIndex;
    public int selectedOption;
    public Button prevButton, nextButton;
    public LinearLayout itemsLayout;
    public TextView tipsView;
    /**
     * Stays null when onViewCreated returns early, which is why onDestroyView checks it before
     * cancelling.
     */
    public DispatchTimer countdown;
    public ImageView star1, star2, star3;

    public String requestTag;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "WordExercise1";
        return inflater.inflate(R.layout.fragment_wordexercise1, container, false);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        if (countdown != null) countdown.cancel();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This book-level title stays only on the early-return path; a valid word replaces it a
        // few lines below.
        activity.setTitleTexts(MainApp.cachedSettings.bookName, MainApp.cachedSettings.path);

        boolean knowpass = false;
        // A StudyingIndex past the list, or a word with no entries, sends the user back to
        // the word menu. The early return keeps the rest of the setup away from a null
        // currentWord.
        if (unitInfo.StudyingIndex < wordList.size()) {
            currentWord = (ReadingState) wordList.get(unitInfo.StudyingIndex);
            if (currentWord != null && currentWord.entries != null && currentWord.entries.size() > 0) {
                knowpass = true;
            }
        }
        if (!knowpass) {
            activity.navController.navigate(R.id.id_wordmain);
            return;
        }

        activity.setTitleTexts(unitInfo.unitname, currentWord.bookName);

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        star1 = rootView.findViewById(R.id.ivStar1);
        star2 = rootView.findViewById(R.id.ivStar2);
        star3 = rootView.findViewById(R.id.ivStar3);
        awardIndex = 0;
        awardCount = 0;
        selectedOption = -1;

        ImageView back = rootView.findViewById(R.id.ivBack);
        back.setOnClickListener(new WordExercise1ClickListener(this, 0));

        ImageView menu = rootView.findViewById(R.id.ivMenu);
        menu.setVisibility(View.INVISIBLE);

        int totalCount = wordList.size();
        // The index is zero-based and shown one-based, e.g. StudyingIndex 2 in a 10-word unit
        // shows "3/10".
        tvTitle.setText(String.format(Locale.CHINESE, "运用练习 %d/%d", unitInfo.StudyingIndex + 1, totalCount));
        if (unitInfo.StudyingIndex == 0) prevButton.setVisibility(View.INVISIBLE);
        else prevButton.setVisibility(View.VISIBLE);
        // sortOrder indexes the word's entries: with 3 entries, orders 0 and 1 show "继续", and
        // order 2 shows "结束" on the unit's last word or "下一个" otherwise.
        if (currentWord.sortOrder < currentWord.entries.size() - 1) {
            nextButton.setText("继续");
        } else {
            if (unitInfo.StudyingIndex == totalCount - 1) {
                nextButton.setText("结束");
            } else {
                nextButton.setText("下一个");
            }
        }

        question = (ReadProgress)currentWord.entries.get(currentWord.sortOrder);
        String phonetic = question.phonetic;
        if (phonetic == null) phonetic = "";
        ImageView iv = rootView.findViewById(R.id.ivExercise);
        TextView tvInfo = rootView.findViewById(R.id.tvExerciseInfo);
        // The phonetic field holds an image file name here; a value longer than 2 characters means
        // the question has a picture.
        if (phonetic.length() > 2) {
            tvInfo.setText("请根据题干和图片，选出正确的选项。");

            // The picture takes MainApp.counter minus 152 dp, rounded to pixels, at a 4:3 ratio,
            // e.g. density 2 and counter 1080 give leftW 304, picw 776 and pich 582.
            int leftW = (int)(MainApp.density * 152.0f + 0.5f);
            int picw = MainApp.counter - leftW;
            int pich = (int)(picw * 0.75);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
            lp.height = pich;
            iv.setLayoutParams(lp);
            // Images are looked up under filesPath/book<version>/img/; a missing file shows a
            // failure bitmap of the same size, so the layout height set above still holds.
            File txtPic = new File(MainApp.filesPath + "/book" + MainApp.cachedSettings.version + "/img/" + phonetic);
            if (txtPic.exists()) {
                Uri imageUri = Uri.fromFile(txtPic);
                iv.setImageURI(imageUri);
            } else {
                Bitmap failbd = AppHelper.createIconBitmap(activity, R.drawable.img_load_failure, picw, pich, false);
                iv.setImageBitmap(failbd);
            }
        } else {
            tvInfo.setText("请根据题干，选出正确的选项。");
            iv.setVisibility(View.GONE);
        }

        // This local TextView shadows the question field, so the field is reached as this.question
        // below.
        TextView question = rootView.findViewById(R.id.tvQuestion);
        String bitem = this.question.unitName;
        if (!TextUtils.isEmpty(bitem)) {
            // Only the text before the first "^" is shown when the stem contains one.
            int caretPos = bitem.indexOf("^");
            if (caretPos >= 0) bitem = bitem.substring(0, caretPos);
            // Every run of three underscores becomes a five-underscore span with a highlight
            // colour, which Html.fromHtml then renders.
            bitem = bitem.replace("___", "<span style=\"background-color: #BDFD60;\">_____</span>");
            question.setText(Html.fromHtml(bitem));
        } else {
            question.setText("");
        }

        Button addWord = rootView.findViewById(R.id.btAddword);
        addWord.setText("加入单词本");
        // setCompoundDrawables uses the drawable's current bounds, so setBounds must come first or
        // the icon would not get its 24 dp size.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_add_word);
        int iconwidth = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        int iconheight = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        drawable.setBounds(0, 0, iconwidth, iconheight);
        addWord.setCompoundDrawables(null, drawable, null, null);
        addWord.setOnClickListener(new WordExercise1ClickListener(this, 1));

        // One listener serves every option row and tells them apart by the tag set on each row.
        GameTouchListener gestureListener = new GameTouchListener(9, this);
        itemsLayout = rootView.findViewById(R.id.llItems);
        String sot = this.question.title;
        if (sot == null) sot = "";
        // Options are separated by CRLF; a null or empty title still yields one row, "A. " with no
        // text.
        String[] items = sot.split("\r\n");
        for (int i = 0; i < items.length; i++) {
            // options are labelled A., B., C., ...
            char letter = (char) (i + 65);
            sot = letter + ". " + items[i];

            TextView item = new TextView(activity);
            item.setGravity(Gravity.START);
            item.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START;
            layoutParams.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
            item.setLayoutParams(layoutParams);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // This replaces the padding set a few lines above, leaving 4 dp at top and bottom and
            // none at the sides.
            item.setPadding(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
            item.setText(sot);
            item.setTextColor(getResources().getColor(R.color.colorAndroidText));
            item.setBackgroundResource(R.drawable.gradual_blue);

            // The drawable variable is reused for each row's left icon; when the loader returns
            // null the row gets no left icon.
            drawable = DrawableHelper.DrawableLoader.load(activity, R.drawable.shape_none);
            if (drawable != null) {
                iconwidth = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                iconheight = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                drawable.setBounds(0, 0, iconwidth, iconheight);
            }
            item.setCompoundDrawablePadding(0);
            item.setCompoundDrawables(drawable, null, null, null);

            item.setOnTouchListener(gestureListener);
            // The tag is the option's zero-based index boxed as an Integer, matching the letter
            // order.
            item.setTag((i));

            itemsLayout.addView(item);
        }

        // Sets the stars from the current word's stored counters before any answer is given.
        updateScores();

        // Both buttons share one listener instance, which has to tell the two views apart.
        WordExercise1ClickListener listener = new WordExercise1ClickListener(this, 2);
        prevButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);

        tipsView = rootView.findViewById(R.id.tvTips);
        tipsView.setOnClickListener(new WordExercise1ClickListener(this, 3));

        countdown = new DispatchTimer(17, this);
    }

    /**
     * Returns at once for a unit whose _id is negative, leaving totals and stars untouched.
     * Otherwise every word of the unit feeds the sums and counts below, which are written back
     * onto unitInfo, and the stars are then set from currentWord alone.
     */
    public final void updateScores()
    {
        if (unitInfo._id < 0) return;

        double readscores = 0;
        double writescores = 0;
        double usescores = 0;
        int rightcount = 0;
        int wordcount = 0;
        int wrongcount = 0;
        for (int i = 0; i < unitInfo.m_wordlist.size(); i++) {
            ReadingState word = (ReadingState) unitInfo.m_wordlist.get(i);
            // A word counts as done when lineIndex and wordCount are above 2, and endPos and
            // unitIndex are each -1 or above 2.
            if (word.lineIndex > 2 && word.wordCount > 2) {
                if (word.endPos == -1 || word.endPos > 2) {
                    if (word.unitIndex == -1 || word.unitIndex > 2) {
                        rightcount++;
                    }
                }
            }
            // Negative counters such as -1 add nothing, so an unseen part does not pull the sum
            // down.
            readscores += word.lineIndex > 0? word.lineIndex : 0;
            writescores += word.wordCount > 0?  word.wordCount : 0;

            // 只计算已学习过的题得分情况
            if (word.endPos > 0) {
                usescores += word.endPos;
            }
            if (word.unitIndex > 0) {
                usescores += word.unitIndex;
            }

            // Each of the four counters above 2 adds one, so a word adds 0 to 4 to this local
            // count.
            if (word.charIndex > 2) {
                wordcount++;
            }
            if (word.selectedCount > 2) {
                wordcount++;
            }
            if (word.startPos > 2) {
                wordcount++;
            }
            if (word.lastPos > 2) {
                wordcount++;
            }

            // 只计算已学习过的题得分情况
            if (word.lineIndex >= 0) {
                if (word.charIndex < 3) {
                    wrongcount++;
                }
            }
            if (word.wordCount >= 0) {
                if (word.selectedCount < 3) {
                    wrongcount++;
                }
            }
            if (word.endPos >= 0) {
                if (word.startPos < 3) {
                    wrongcount++;
                }
            }
            if (word.unitIndex >= 0) {
                if (word.lastPos < 3) {
                    wrongcount++;
                }
            }
        }
        unitInfo.donecount = rightcount;

        if (unitInfo.wordcount > 0) {
            // The divisor is unitInfo.wordcount, not the local wordcount; e.g. readscores 250 over
            // 5 words gives 250 / 5 / 10 = 5.
            unitInfo.readscore = (int)(readscores / unitInfo.wordcount / 10.0);
            unitInfo.writescore = (int)(writescores / unitInfo.wordcount / 10.0);
        } else {
            unitInfo.readscore = 0;
            unitInfo.writescore = 0;
        }
        // Two questions per word are taken out of the question count, e.g. 20 questions and 5
        // words leave 10, so usescores 300 gives 3.
        if (unitInfo.m_questionCount - unitInfo.wordcount * 2 > 0) {
            unitInfo.usescore = (int)(usescores / (unitInfo.m_questionCount - unitInfo.wordcount * 2) / 10.0);
        } else {
            unitInfo.usescore = 0;
        }
        unitInfo.wordwrongcount = wrongcount;
        // The local count is a percentage of all questions, e.g. 7 of 20 gives 35.0 and the string
        // "35.0%".
        double progress = wordcount * 100.0 / unitInfo.m_questionCount;
        DecimalFormat df=new DecimalFormat("0.0");
        String fs=df.format(progress);
        unitInfo.wordrightrate = fs + "%";

        // Stars 1 and 2 light at 3 or more on charIndex and selectedCount.
        if (currentWord.charIndex >= 3) {
            star1.setImageResource(R.drawable.ic_star_on);
        } else {
            star1.setImageResource(R.drawable.ic_star_off);
        }
        if (currentWord.selectedCount >= 3) {
            star2.setImageResource(R.drawable.ic_star_on);
        } else {
            star2.setImageResource(R.drawable.ic_star_off);
        }

        // When both startPos and lastPos are -1, star 3 needs stars 1 and 2 both lit; otherwise
        // each of the two must be negative or at least 3.
        if (currentWord.startPos == -1 && currentWord.lastPos == -1) {
            if (currentWord.charIndex >= 3 && currentWord.selectedCount >= 3) {
                star3.setImageResource(R.drawable.ic_star_on);
            } else {
                star3.setImageResource(R.drawable.ic_star_off);
            }
        } else {
            if ((currentWord.startPos < 0 || currentWord.startPos >= 3) &&
                    (currentWord.lastPos < 0 || currentWord.lastPos >= 3)) {
                star3.setImageResource(R.drawable.ic_star_on);
            } else {
                star3.setImageResource(R.drawable.ic_star_off);
            }
        }
    }

    /**
     * Returns early for a negative unit _id, like updateScores. The book id is fixed at 111, and
     * each local string carries a different field than its name: charIndex holds lineIndex,
     * selectedCount holds wordCount, startPos holds endPos and lastPos holds unitIndex.
     */
    public final void reportStats() {
        if (unitInfo._id < 0) return;

        final int bookid = 111;
        String totalCount = String.valueOf(unitInfo.m_questionCount);
        String pageIndex = String.valueOf(currentWord.pageIndex);
        // Sends the entry count plus 2, e.g. 3 entries give "5".
        String lineIndex = String.valueOf(currentWord.entries.size() + 2);
        String charIndex = String.valueOf(currentWord.lineIndex);
        String selectedCount = String.valueOf(currentWord.wordCount);
        String startPos = String.valueOf(currentWord.endPos);
        String lastPos = String.valueOf(currentWord.unitIndex);
        NetworkTask remote = new NetworkTask(activity);
        remote.submitWord(String.valueOf(bookid), totalCount, pageIndex, lineIndex, charIndex, selectedCount, startPos, lastPos);
    }

    @Override
    public final void onServerResponse(int request, String url, JSONArray jsaReturn, String stringReturn) {
        // Only request 72 whose url equals requestTag is handled; any other response is ignored
        // here.
        if (request == 72 && url.equals(requestTag)) {
            String message;
            String bookname = currentWord.bookName;
            // Only the exact reply "OK" marks cachedSettings as loaded and shows the success
            // message; any other reply shows the retry message.
            if (stringReturn.equals("OK")) {
                MainApp.cachedSettings.loaded = true;
                message = MiscHelper.concatThree("添加单词“", bookname, "”成功。");
            } else {
                message = MiscHelper.concatThree("未能正确添加单词“", bookname, "，请稍后再试。");
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
