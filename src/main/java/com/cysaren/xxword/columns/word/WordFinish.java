/*
 * Shows the end-of-unit result screen for the unit held as the last unit in MainApp's cached
 * settings: its title, right rate, wrong count, a pass or fail animation, and four rows of five
 * stars for the read, write, use and total scores. onCreateView inflates the layout, and
 * onViewCreated binds the views, attaches FinishClickListener instances with integer codes and
 * starts a DispatchTimer that is given this fragment. onDestroyView cancels that timer. The public
 * static tier methods each light one star column at a fixed threshold, and they rely on the star
 * fields that onViewCreated fills in, so they must run after it.
 */
package com.cysaren.xxword.columns.word;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.GifView;

import java.util.ArrayList;

public class WordFinish extends BaseFragment {
    /**
     * Captured once when the fragment is constructed, so this fragment keeps using that unit
     * instance even if the cached settings point elsewhere later.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    /**
     * Only the list's size is used here, to bound StudyingIndex.
     */
    public final ArrayList wordList = unitInfo.m_wordlist;
    /**
     * Kept so onDestroyView can cancel it; that method assigns it to a CountDownTimer variable, so
     * DispatchTimer is a CountDownTimer subclass.
     */
    public DispatchTimer countDownTimer;
    public Button prevButton, nextButton;
    /**
     * Index 1 to 5 is the star tier within each row; setImageLevel(1) is the only change the tier
     * methods make to these views.
     */
    public ImageView readStar1, writeStar1, useStar1, totalStar1, readStar2, writeStar2, useStar2, totalStar2,
            readStar3, writeStar3, useStar3, totalStar3, readStar4, writeStar4, useStar4, totalStar4,
            readStar5, writeStar5, useStar5, totalStar5;

    /**
     * Set to zero each time the view is created, just before a new timer starts.
     */
    public int elapsedTicks = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "WordFinish";
        return inflater.inflate(R.layout.fragment_wordfinish, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The timer exists only once onViewCreated has run, so the null check covers a view torn
        // down before that point; cancelling stops further ticks after the view is gone.
        CountDownTimer timer = countDownTimer;
        if (timer != null)
            timer.cancel();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.setTitleTexts(unitInfo.unitname, "单词学习结束");

        // An index at or past the end wraps to the first word. For example, with 20 words an index
        // of 20 becomes 0, and with an empty list any index is reset to 0.
        if (unitInfo.StudyingIndex >= wordList.size())
            unitInfo.StudyingIndex = 0;

        TextView tvTitle, tvWorden, tvRightRate, tvWrongCount;
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvWorden = rootView.findViewById(R.id.tvWorden);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        tvRightRate = rootView.findViewById(R.id.tvRightrate);
        tvWrongCount = rootView.findViewById(R.id.tvWrongCount);
        readStar1 = rootView.findViewById(R.id.ivRead1);
        readStar2 = rootView.findViewById(R.id.ivRead2);
        readStar3 = rootView.findViewById(R.id.ivRead3);
        readStar4 = rootView.findViewById(R.id.ivRead4);
        readStar5 = rootView.findViewById(R.id.ivRead5);
        writeStar1 = rootView.findViewById(R.id.ivWrite1);
        writeStar2 = rootView.findViewById(R.id.ivWrite2);
        writeStar3 = rootView.findViewById(R.id.ivWrite3);
        writeStar4 = rootView.findViewById(R.id.ivWrite4);
        writeStar5 = rootView.findViewById(R.id.ivWrite5);
        useStar1 = rootView.findViewById(R.id.ivUse1);
        useStar2 = rootView.findViewById(R.id.ivUse2);
        useStar3 = rootView.findViewById(R.id.ivUse3);
        useStar4 = rootView.findViewById(R.id.ivUse4);
        useStar5 = rootView.findViewById(R.id.ivUse5);
        totalStar1 = rootView.findViewById(R.id.ivTotal1);
        totalStar2 = rootView.findViewById(R.id.ivTotal2);
        totalStar3 = rootView.findViewById(R.id.ivTotal3);
        totalStar4 = rootView.findViewById(R.id.ivTotal4);
        totalStar5 = rootView.findViewById(R.id.ivTotal5);
        GifView ivPass = rootView.findViewById(R.id.ivPass);

        // The test is a strict sum greater than 180, so 60+60+60 shows the fail animation while
        // 61+60+60 passes; this is the same bound as the third total star.
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 180)
            ivPass.setMovieResource(R.drawable.animate_pass);
        else
            ivPass.setMovieResource(R.drawable.animate_fail);

        // Back uses code 0 and menu uses code 2, while both bottom buttons share code 1;
        // FinishClickListener decides what each code does.
        rootView.findViewById(R.id.ivBack).setOnClickListener(new FinishClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new FinishClickListener(this, 2));

        tvTitle.setText(unitInfo.fullName);
        tvWorden.setText("恭喜完成本单元！");
        tvRightRate.setText(unitInfo.wordrightrate);
        // The count is turned into a String because TextView.setText(int) would read the int as a
        // resource id.
        tvWrongCount.setText(String.valueOf(unitInfo.wordwrongcount));

        // The next-unit label appears only when pages exists and lastIndex is before its last
        // entry. For example, with 5 pages an index of 3 offers the next unit, and an index of 4
        // gets the home label.
        if (MainApp.cachedSettings.pages != null && MainApp.cachedSettings.lastIndex < MainApp.cachedSettings.pages.size() - 1) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText("下一单元");
        } else
            nextButton.setText("返回首页");

        prevButton.setVisibility(View.VISIBLE);
        prevButton.setText("选择单元");

        FinishClickListener clickSettingListener = new FinishClickListener(this, 1);
        prevButton.setOnClickListener(clickSettingListener);
        nextButton.setOnClickListener(clickSettingListener);

        // The counter is zeroed before the new timer is built around this fragment and started.
        elapsedTicks = 0;
        (countDownTimer = new DispatchTimer(this)).start();
    }

    /**
     * Lights the fourth star for each skill above 80 and the total star above 240, which is three
     * times 80. The sound depends on any single skill, not on the total: for read 85, write 70 and
     * use 70, the read star lights, the total of 225 does not, and the sound still plays. The
     * bound is strict, so a score of exactly 80 earns nothing.
     */
    public static void applyStarTier80(WordFinish finish, boolean playSound) {
        BookInfo.UnitInfo unitInfo = finish.unitInfo;
        if (unitInfo.readscore > 80) {
            finish.readStar4.setImageLevel(1);
        }
        if (unitInfo.writescore > 80) {
            finish.writeStar4.setImageLevel(1);
        }
        if (unitInfo.usescore > 80) {
            finish.useStar4.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 240) {
            finish.totalStar4.setImageLevel(1);
        }
        if (finish.unitInfo.readscore > 80 || finish.unitInfo.writescore > 80 || finish.unitInfo.usescore > 80) {
            if (playSound) {
                finish.activity.playSuccessSound();
            }
        }
    }

    /**
     * Third tier: each skill must be above 60 and the total above 180, the same bound that picks
     * the pass animation.
     */
    public static void applyStarTier60(WordFinish finish, boolean playSound) {
        BookInfo.UnitInfo unitInfo = finish.unitInfo;
        if (unitInfo.readscore > 60) {
            finish.readStar3.setImageLevel(1);
        }
        if (unitInfo.writescore > 60) {
            finish.writeStar3.setImageLevel(1);
        }
        if (unitInfo.usescore > 60) {
            finish.useStar3.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 180) {
            finish.totalStar3.setImageLevel(1);
        }
        if (finish.unitInfo.readscore > 60 || finish.unitInfo.writescore > 60 || finish.unitInfo.usescore > 60) {
            if (playSound) {
                finish.activity.playSuccessSound();
            }
        }
    }

    /**
     * Fifth tier: each skill must be above 90 and the total above 270; a total star here needs an
     * average above 90.
     */
    public static void applyStarTier90(WordFinish finish, boolean playSound) {
        BookInfo.UnitInfo unitInfo = finish.unitInfo;
        if (unitInfo.readscore > 90) {
            finish.readStar5.setImageLevel(1);
        }
        if (unitInfo.writescore > 90) {
            finish.writeStar5.setImageLevel(1);
        }
        if (unitInfo.usescore > 90) {
            finish.useStar5.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 270) {
            finish.totalStar5.setImageLevel(1);
        }
        if (finish.unitInfo.readscore > 90 || finish.unitInfo.writescore > 90 || finish.unitInfo.usescore > 90) {
            if (playSound) {
                finish.activity.playSuccessSound();
            }
        }
    }

    /**
     * Second tier: each skill must be above 50 and the total above 150. It follows the same
     * pattern, with at most one sound per call.
     */
    public static void applyStarTier50(WordFinish finish, boolean playSound) {
        BookInfo.UnitInfo unitInfo = finish.unitInfo;
        if (unitInfo.readscore > 50) {
            finish.readStar2.setImageLevel(1);
        }
        if (unitInfo.writescore > 50) {
            finish.writeStar2.setImageLevel(1);
        }
        if (unitInfo.usescore > 50) {
            finish.useStar2.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 150) {
            finish.totalStar2.setImageLevel(1);
        }
        if (finish.unitInfo.readscore > 50 || finish.unitInfo.writescore > 50 || finish.unitInfo.usescore > 50) {
            if (playSound) {
                finish.activity.playSuccessSound();
            }
        }
    }

    /**
     * First tier: each skill must be above 30 and the total above 90. For example, 31 each gives a
     * total of 93, which lights all four first stars.
     */
    public static void applyStarTier30(WordFinish finish, boolean playSound) {
        BookInfo.UnitInfo unitInfo = finish.unitInfo;
        if (unitInfo.readscore > 30) {
            finish.readStar1.setImageLevel(1);
        }
        if (unitInfo.writescore > 30) {
            finish.writeStar1.setImageLevel(1);
        }
        if (unitInfo.usescore > 30) {
            finish.useStar1.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 90) {
            finish.totalStar1.setImageLevel(1);
        }
        if (finish.unitInfo.readscore > 30 || finish.unitInfo.writescore > 30 || finish.unitInfo.usescore > 30) {
            if (playSound) {
                finish.activity.playSuccessSound();
            }
        }
    }
}
