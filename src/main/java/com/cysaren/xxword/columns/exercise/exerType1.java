/*
 * Shows one multiple-choice exercise from the current unit's exercise list, chosen by
 * unit.StudyingIndex. onViewCreated reads that ReadProgress entry and builds the title, an
 * optional picture, the question with its blank highlighted, and one lettered option view per line
 * of choices. If the entry was already answered, it marks the correct option and the user's
 * choice. Listeners and the tip timer are constructed with this fragment, which exposes its state
 * as public fields. onServerResponse turns matching replies on channel 132 into a toast, and
 * onDestroyView cancels the timer.
 */
package com.cysaren.xxword.columns.exercise;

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

import app.focus.AppHelper;
import com.cysaren.xxword.utilitis.DrawableHelper.DrawableLoader;
import app.util.MiscHelper;
import app.model.ReadProgress;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

/*
 * 功能：    同步测验选择题
 */

public class exerType1 extends BaseFragment {

    public TextView tvTips;
    public LinearLayout itemsLayout;

    public ImageView ivIfdo;
    public String requestTag;

    /**
     * tapCount and tipState are both reset to 0 on every onViewCreated, so they never carry over
     * from an earlier view of this fragment.
     */
    public int tapCount = 0;
    public int tipState = 0;
    public DispatchTimer dispatchTimer;

    /**
     * Stays -1 until an answered entry is shown; it then holds the zero-based index parsed from
     * exerItem.meaning.
     */
    public int correctAnswer; // 正确答案
    public Button btNxt, btPre;
    public ReadProgress exerItem;
    public int selectedIndex = -1;

    /**
     * Captured once when the fragment is instantiated; because the field is final, this instance
     * keeps that unit even if lastUnit is later reassigned.
     */
    public final BookInfo.UnitInfo unit = MainApp.cachedSettings.lastUnit;

    /**
     * Picks a navigation destination from the bookId of the entry at index. Types 11 and 13 share
     * one screen, and a type with no case here, such as 10 or 12, leaves the screen unchanged.
     */
    public static void navigateToExercise(exerType1 fragment, int index) {
        int exerType = fragment.unit.m_exerlist.get(index).bookId;
        switch (exerType) {
            case 1:
                fragment.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 3:
                fragment.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 6:
                fragment.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 11:
            case 13:
                fragment.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 2:
                fragment.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 4:
                fragment.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                fragment.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 14:
                fragment.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                fragment.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 7:
                fragment.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                fragment.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 16:
                fragment.activity.navController.navigate(R.id.id_exertype16);
                break;
            case 9:
                fragment.activity.navController.navigate(R.id.id_exertype9);
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "ExerType1";
        return inflater.inflate(R.layout.fragment_exertype1, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An _id of -400 marks mistake-book mode, which switches the titles, the add/remove button
        // and the fallback destination.
        if (unit._id == -400) {
            activity.setTitleTexts("错题本", "选择题");
        } else {
            activity.setTitleTexts("同步练习", "选择题");
        }

        // An index at or past the list size takes the else branch at the end and navigates back to
        // the start or mistake-book screen.
        if (unit.StudyingIndex < unit.m_exerlist.size()) {
            exerItem = unit.m_exerlist.get(unit.StudyingIndex);
            // A null entry also navigates back, returning before any view is wired.
            if (exerItem == null) {
                if (unit._id == -400) {
                    activity.navController.navigate(R.id.id_exerbook);
                } else {
                    activity.navController.navigate(R.id.id_exerstart);
                }
                return;
            }
            final TextView tvTitle = rootView.findViewById(R.id.tvTitle);
            btPre = rootView.findViewById(R.id.btPre);
            btNxt = rootView.findViewById(R.id.btNxt);

            final View btn = rootView.findViewById(R.id.btGoback);
            ivIfdo = rootView.findViewById(R.id.ivIfdo);

            tapCount = 0;
            tipState = 0;
            correctAnswer = -1;

            //return
            View btBack = rootView.findViewById(R.id.ivBack);
            // The int passed to ExerType1ClickListener selects its action: 0 back, 4 menu, 1 go
            // back, 3 tips, and 2 shared by previous and next.
            btBack.setOnClickListener(new ExerType1ClickListener(this, 0));

            //menu
            rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType1ClickListener(this, 4));

            int StudyingMax = unit.m_exerlist.size();
            // The index is shown one-based: StudyingIndex 0 of 5 entries displays "1/5".
            tvTitle.setText(String.format(Locale.CHINESE, "同步测验（选择题） %d/%d", unit.StudyingIndex + 1, StudyingMax));

            // 上、下一题
            btPre.setText("上一题");
            // The first item hides the previous button, and the last item relabels next as finish
            // ("结束").
            if (unit.StudyingIndex == 0)
                btPre.setVisibility(View.INVISIBLE);
            else
                btPre.setVisibility(View.VISIBLE);
            if (unit.StudyingIndex == StudyingMax - 1) {
                btNxt.setText("结束");
            } else {
                btNxt.setText("继续");
            }

            View btnSpace = rootView.findViewById(R.id.spGoback);
            // When m_Exerstate is 0, both the go-back button and its spacer are removed from
            // layout.
            if (unit.m_Exerstate == 0) {
                btn.setVisibility(View.GONE);
                btnSpace.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
                btnSpace.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new ExerType1ClickListener(this, 1));
            }

            String imgName = exerItem.phonetic;
            ImageView iv = rootView.findViewById(R.id.ivExercise);
            TextView tvExcerciseInfo = rootView.findViewById(R.id.tvExerciseInfo);

            // The phonetic field carries the picture file name here; a name needs more than two
            // characters to count as present.
            if (imgName != null && imgName.length() > 2) {
                tvExcerciseInfo.setText("    请根据题干和图片，选出正确的选项。");

                // 屏幕宽度减去152dp
                int iv_height = MainApp.counter - (int) (MainApp.density * 152.0F + 0.5F);
                int iv_height75 = (int) (iv_height * 0.750);
                LinearLayout.LayoutParams ivParam = (LinearLayout.LayoutParams) iv.getLayoutParams();
                ivParam.height = iv_height75;
                iv.setLayoutParams(ivParam);
                // Files are looked up under filesPath/book<bookId>/img/. A missing file shows a
                // failure icon sized iv_height by iv_height75 instead.
                File filePath = new File(MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/img/" + imgName);
                if (filePath.exists()) {
                    iv.setImageURI(Uri.fromFile(filePath));
                } else {
                    iv.setImageBitmap(AppHelper.createIconBitmap(activity, R.drawable.img_load_failure, iv_height, iv_height75, false));
                }
            } else {
                tvExcerciseInfo.setText("请根据题干，选出正确的选项。");
                iv.setVisibility(View.GONE);
            }

            String question = exerItem.unitName;
            TextView tvQuestion = rootView.findViewById(R.id.tvQuestion);
            boolean bTips = false;
            if (!TextUtils.isEmpty(question)) {
                // A non-empty unitName is expected in the form "question^tips". Without a '^',
                // indexOf returns -1 and substring(0, -1) throws. Each "___" becomes a blank shown
                // on a highlighted background.
                tvQuestion.setText(Html.fromHtml(question.substring(0, question.indexOf("^")).replace("___", "<span style=\"background-color: #BDFD60;\">_____</span>")));
                // Tips count as present only when the text after '^' is non-blank; for example,
                // "Tom ___ a cat.^is" yields the tip "is".
                String s = question.substring(question.indexOf("^") + 1).trim();
                bTips = !TextUtils.isEmpty(s);
            } else {
                tvQuestion.setText("");
            }

            tvTips = rootView.findViewById(R.id.tvTips);
            if (bTips) {
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setOnClickListener(new ExerType1ClickListener(this, 3));
                // The timer exists only when there are tips, which is why onDestroyView checks it
                // for null.
                dispatchTimer = new DispatchTimer(3, this);  //创建计时器
            } else {
                tvTips.setVisibility(View.INVISIBLE);
            }

            //选项  llItems
            //   exerItem.title 以 \r\n 分隔
            GameTouchListener touchListener = new GameTouchListener(1, this);

            itemsLayout = rootView.findViewById(R.id.llItems);
            String query = exerItem.title;
            if (query != null && query.trim().length() > 0) {
                // Choices are separated by CRLF, and each gets a letter from 65 + i, so i = 2 is
                // labelled "C. ".
                String[] items = query.split("\r\n");
                for (int i = 0; i < items.length; i++) {
                    query = (char) (65 + i) + ". " + items[i];

                    TextView tv = new TextView(activity);
                    tv.setGravity(Gravity.START);
                    int pad = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    tv.setPadding(pad, 0, pad, 0);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.START;
                    int dim = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    lp.setMargins(
                            (int) (getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 1),
                            dim,
                            (int) (getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 1),
                            dim);

                    tv.setLayoutParams(lp);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    // This second setPadding replaces the horizontal padding set above, leaving
                    // the option with only top and bottom padding.
                    pad = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    tv.setPadding(0, pad, 0, pad);
                    tv.setText(query);
                    tv.setTextColor(getResources().getColor(R.color.colorWhite));
                    tv.setBackgroundResource(R.drawable.gradual_blue);

                    // A 24dp left drawable takes the slot that the answer marks below replace for
                    // answered items.
                    Drawable image = DrawableLoader.load(activity, R.drawable.shape_none);
                    if (image != null) {
                        image.setBounds(0, 0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    }
                    tv.setCompoundDrawablePadding(0);
                    tv.setCompoundDrawables(image, null, null, null);

                    tv.setOnTouchListener(touchListener);
                    // The tag is the same zero-based index used by correctAnswer and the stored
                    // user answer.
                    tv.setTag(i);
                    itemsLayout.addView(tv);
                }
            }

            //处理答题状态
            if (exerItem.lastIndex >= 0) {
                //如果已答题
                if (exerItem.lastIndex >= 3) {
                    ivIfdo.setImageLevel(1); //如果评分大于2
                } else {
                    ivIfdo.setImageLevel(0);
                }

                //正确答案
                correctAnswer = Integer.parseInt(exerItem.meaning);
                for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                    // The stored user choice is an index string; when timestamp is null, "-1" is
                    // used, which matches no option.
                    String u = (exerItem.timestamp != null) ? (exerItem.timestamp.trim()) : "-1";
                    if (i == correctAnswer) {
                        TextView c = (TextView) itemsLayout.getChildAt(i);
                        Drawable image;
                        // The correct option gets the right mark only if the user chose it. For
                        // example, with correctAnswer 1 and user answer "2", option B gets the
                        // wrong mark and option C gets the key-answer mark.
                        if (u.equals(String.valueOf(correctAnswer))) {
                            image = DrawableLoader.load(activity, R.drawable.ic_right);
                        } else {
                            image = DrawableLoader.load(activity, R.drawable.ic_wrong);
                        }
                        if (image != null) {
                            int paddingTvPd = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                            int paddingTvMg = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                            // The bounds shift the 16dp icon right by 4dp, its width running from
                            // 4dp to 20dp.
                            image.setBounds(paddingTvPd, 0,
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + paddingTvMg,
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        }
                        c.setCompoundDrawables(image, null, null, null);
                        c.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));

                        c.setTextColor(getResources().getColor(R.color.colorBlack));
                        c.setBackgroundResource(R.drawable.gradual_lblue);
                    } else if (String.valueOf(i).equals(u)) {
                        //显示用户答案
                        TextView c = (TextView) itemsLayout.getChildAt(i);
                        // This branch is reached only for the user's choice when it differs from
                        // the correct option.
                        Drawable image = DrawableLoader.load(activity, R.drawable.ic_key_answer);
                        if (image != null) {
                            image.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        c.setCompoundDrawablePadding(0);
                        c.setCompoundDrawables(image, null, null, null);
                    }
                }
            } else {
                //如果未答题
                ivIfdo.setImageLevel(2);
            }

            //处理错题本
            final int queryId = exerItem.pageIndex;
            // The button's ClickListener receives the entry's pageIndex and the constant 1; its
            // label and icon follow the mistake-book mode.
            Button btnAdd = rootView.findViewById(R.id.btAddexercise);
            Drawable image;
            if (unit._id == -400) {
                btnAdd.setText("移出错题本");
                image = getResources().getDrawable(R.drawable.ic_remove_word);
            } else {
                btnAdd.setText("加入错题本");
                image = getResources().getDrawable(R.drawable.ic_add_word);
            }
            // Unlike the DrawableLoader results above, this drawable is used without a null check.
            image.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            // 参数：左、上、右、下
            btnAdd.setCompoundDrawables(null, image, null, null);
            btnAdd.setOnClickListener(new ClickListener(this, queryId, 1));

            // Previous and next share one listener with action code 2.
            ExerType1ClickListener listener = new ExerType1ClickListener(this, 2);
            btPre.setOnClickListener(listener);
            btNxt.setOnClickListener(listener);
        } else {
            if (unit._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // dispatchTimer is null when the item had no tips, since it is created only in that case.
        if (dispatchTimer != null) {
            dispatchTimer.cancel();
        }
    }

    @Override
    public final void onServerResponse(int channel, String url, JSONArray response, String msg) {
        if (channel == 132) {
            // Only responses on channel 132 whose url matches requestTag produce a toast. Any other
            // response is ignored.
            if (url.equals(requestTag)) {
                // The verb follows the mode: in the mistake book, a reply of "OK" gives
                // "移出错题本成功。". Any other msg builds a retry message through MiscHelper.concatThree
                // from the verb and fixed phrases.
                String moving = (unit._id == -400) ? "移出" : "添加";
                if (msg.equals("OK")) {
                    moving += "错题本成功。";
                } else {
                    moving = MiscHelper.concatThree("未能正确", moving, "错题本，请稍后再试。");
                }
                Toast.makeText(activity, moving, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
