/*
 * Shows the result screen after a unit of exercises: one coloured cell per exercise in rows of
 * five, the total score, the right rate and a praise or encouragement animation. onViewCreated
 * reads the cached unit's exercise list, builds the grid and adds up the score in one pass. It
 * also sends each exercise result that has not been sent yet, and then sends the unit score when
 * the unit's data has changed. Clicks on cells, the header icons and the two bottom buttons go to
 * ExerFinishClickListener in different modes. openExerType is static and navigates to the screen
 * that matches an exercise's bookId.
 */
package com.cysaren.xxword.columns.exercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.GifView;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ResourceTables;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import app.model.ReadProgress;
import app.util.MiscHelper;

public class exerFinish extends BaseFragment {
    public Button preButton;
    public Button nextButton;
    /**
     * Read once, when the fragment is created. The code below writes into this same object:
     * completed flags, exerlastscore, exerrightrate, dataupdated and m_Exerstate.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;

    /**
     * Picks the exercise screen from the bookId of the entry at typeindex. Ids 11 and 13 share one
     * screen. Any other value, such as 10 or 12, navigates nowhere.
     */
    public static void openExerType(exerFinish fragment, int typeindex) {
        switch (fragment.unitInfo.m_exerlist.get(typeindex).bookId) {
            case 1:
                fragment.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                fragment.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                fragment.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                fragment.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                fragment.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                fragment.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                fragment.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                fragment.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                fragment.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                fragment.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                fragment.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                fragment.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                fragment.activity.navController.navigate(R.id.id_exertype16);
                break;
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // pageName is set before the view is inflated.
        pageName = "ExerFinish";
        return inflater.inflate(R.layout.fragment_exerfinish, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (unitInfo._id == -400) {
            activity.setTitleTexts("错题本", "测验结果");
        } else {
            activity.setTitleTexts("同步练习", "测验结果");
        }
        // With no exercises the screen leaves at once. Because of this return, itemcount below is
        // at least 1, so the divisions by itemcount are defined.
        if (unitInfo.m_exerlist == null || unitInfo.m_exerlist.size() <= 0) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_home);
            } else {
                activity.navController.navigate(R.id.id_exerciseunit);
            }
            return;
        }
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        TextView tvWorden = rootView.findViewById(R.id.tvWorden);
        preButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        TextView tvScore = rootView.findViewById(R.id.tvScore);
        TextView tvRightrate = rootView.findViewById(R.id.tvRightrate);
        LinearLayout llResult = rootView.findViewById(R.id.llResult);
        //页面内容初始化
        tvTitle.setText(unitInfo.fullName);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerFinishClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerFinishClickListener(this, 3));
        tvWorden.setText("成绩单");
        //按正确错误情况进行标色
        int itemcount = unitInfo.m_exerlist.size();
        int rightrate = 0;
        int totalscore = 0;
        if (itemcount > 0) {
            LinearLayout currentLayout = null;
            TextView tvContent;
            TextView tvHeader = null;
            int start_exercode = 0;
            View ruler;
            LinearLayout.LayoutParams layoutParams;
            LinearLayout.LayoutParams linear_Params;
            // One listener serves every cell; each cell's tag tells it which exercise was clicked.
            ExerFinishClickListener cellOnClickListener = new ExerFinishClickListener(this, 2);
            ReadProgress item;

            for (int iIndex = 0; iIndex < itemcount; iIndex++) {
                // Every fifth exercise starts a new row, made of a horizontal layout, a thin gray
                // divider line and a header label.
                if (iIndex % 5 == 0) {
                    currentLayout = new LinearLayout(activity);
                    linear_Params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linear_Params.gravity = Gravity.CENTER;
                    currentLayout.setLayoutParams(linear_Params);
                    currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    currentLayout.setGravity(Gravity.CENTER);
                    currentLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    currentLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentBKLT));
                    llResult.addView(currentLayout);

                    ruler = new View(activity);
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                    layoutParams.setMargins(
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            0,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            0);
                    ruler.setLayoutParams(layoutParams);
                    ruler.setBackgroundColor(getResources().getColor(R.color.colorLTGray));
                    llResult.addView(ruler);

                    // Gives the row number. Adding 100 and dropping the first digit pads the
                    // numbers to two digits. For iIndex 5, start_exercode is 1, so the header
                    // reads "06到10题：".
                    start_exercode = iIndex / 5;
                    String headertext = String.valueOf(101 + start_exercode * 5).substring(1)
                                        +
                                        "到" +
                                        String.valueOf(100 + (start_exercode + 1) * 5).substring(1) +
                                        "题：";
                    tvHeader = new TextView(activity);
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    tvHeader.setLayoutParams(layoutParams);
                    tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tvHeader.setText(headertext);
                    tvHeader.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    currentLayout.addView(tvHeader);
                }
                //添加每一个测验单元，设置大小属性
                tvContent = new TextView(activity);
                layoutParams = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp32),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                layoutParams.setMargins(
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                tvContent.setLayoutParams(layoutParams);
                tvContent.setTextColor(getResources().getColor(R.color.colorAndroidText));
                item = unitInfo.m_exerlist.get(iIndex);
                // A negative lastIndex adds nothing to the total. It counts as unanswered and gets
                // the gray cell.
                totalscore = totalscore + Math.max(item.lastIndex, 0);
                if (item.lastIndex < 0) {
                    tvContent.setBackgroundResource(R.drawable.shape_oval_gray);
                } else if (item.lastIndex >= 3) {
                    rightrate++;
                    tvContent.setBackgroundResource(R.drawable.shape_oval_right);
                } else {
                    tvContent.setBackgroundResource(R.drawable.shape_oval_wrong);
                }
                // The tag holds the list position of this exercise.
                tvContent.setTag(iIndex);
                tvContent.setOnClickListener(cellOnClickListener);
                currentLayout.addView(tvContent);
                //尚未提交的测验单元结果提交到服务器
                if (unitInfo._id > 0 && unitInfo.m_Exerstate != 1 && !item.completed) {
                    NetworkTask nettask = new NetworkTask(activity);
                    nettask.submitExercise(String.valueOf(130),
                            String.valueOf(iIndex),
                            String.valueOf(item.pageIndex),
                            String.valueOf(item.lastIndex),
                            String.valueOf(item.position),
                            item.timestamp);
                    item.completed = true;
                }
            }
            //成绩单的最后一行设置
            int lasttextnum = 101 + start_exercode * 5;
            tvHeader.setText(String.valueOf(lasttextnum).substring(1) +
                    "到" +
                    String.valueOf(lasttextnum + (itemcount - 1) % 5).substring(1) +
                    "题：");
        }
        // Each exercise can give at most 5 points, so the total is capped at five times the count.
        if (totalscore > itemcount * 5) {
            totalscore = itemcount * 5;
        }
        // Scales the total to 100. With lastIndex values 5, 3, -1 and 2, the total is 10 out of a
        // possible 20, which gives 50.0. Two of the four are right, so the right rate shows 50.0%.
        double calcscore = (double) totalscore * 20.0 / itemcount;
        String scoretext = new DecimalFormat("0.0").format(calcscore);
        tvScore.setText(scoretext);
        String rightratetext = new DecimalFormat("0.0%").format((double) rightrate * 1.0 / itemcount);
        tvRightrate.setText(rightratetext);
        GifView ivPass = rootView.findViewById(R.id.ivPass);
        //评语
        if (Math.round(calcscore * 10) > 800) {
            Random rand = new Random();
            ivPass.setMovieResource(ResourceTables.POSITIVE_ANIMATIONS[rand.nextInt(ResourceTables.POSITIVE_ANIMATIONS.length)]);
        } else {
            Random rand = new Random();
            ivPass.setMovieResource(ResourceTables.NEGATIVE_ANIMATIONS[rand.nextInt(ResourceTables.NEGATIVE_ANIMATIONS.length)]);
        }
        //数据有更新时向服务器提交结果
        if (unitInfo._id > 0 && unitInfo.dataupdated) {
            // Time in whole seconds since the exercise start time stored on the unit.
            int usetime = (int) ((new Date().getTime() - unitInfo.m_ExerStarttime.getTime()) / 1000);
            // The score is sent in tenths as an integer: 50.0 becomes 500.
            int finalscore = (int) Math.round(calcscore * 10);
            NetworkTask nettask = new NetworkTask(activity);
            HashMap<String, String> mapParams = MiscHelper.singletonMap(
                    "funcid", String.valueOf(131));
            mapParams.put("unitid", String.valueOf(unitInfo._id));
            mapParams.put("score", String.valueOf(finalscore));
            mapParams.put("rightrate", rightratetext);
            mapParams.put("usetimes", String.valueOf(usetime));
            nettask.buildRequest(mapParams);
            // The request is run on the shared cached executor of NetworkTask.
            nettask.taskType = 1;
            nettask.url = "https://server.example/v3/exerdata/submitexerunit";
            nettask.executeOnExecutor(NetworkTask.cachedExecutor);
            unitInfo.exerlastscore = finalscore;
            unitInfo.exerrightrate = rightratetext;
            unitInfo.dataupdated = false;
        }
        // Marks the unit as finished. Later visits to this screen skip the per-exercise
        // submissions in the loop above.
        unitInfo.m_Exerstate = 1;
        nextButton.setText("重来");
        preButton.setText("返回");
        // Both buttons share one mode 1 listener, which tells them apart by the view that was
        // clicked.
        ExerFinishClickListener optionOnClickListener = new ExerFinishClickListener(this, 1);
        preButton.setOnClickListener(optionOnClickListener);
        nextButton.setOnClickListener(optionOnClickListener);
    }
}
