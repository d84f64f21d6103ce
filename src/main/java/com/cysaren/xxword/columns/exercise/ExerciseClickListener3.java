/*
 * Routes clicks from the buttons of an exerType3 exercise page through one listener class, and the
 * mode fixed at construction picks the branch that runs. Each branch reads or changes state on the
 * host fragment: its unitInfo exercise state and StudyingIndex, its attempts counter and its
 * timer. Page changes go through the host activity's navController. Mode 2 compares the clicked
 * view with host.prevButton and host.nextButton, so the same mode serves both buttons. The default
 * branch lists host.unitInfo.m_exerlist in a popup and passes item selection to a
 * PopupMenuItemListener built with code 8.
 */
package com.cysaren.xxword.columns.exercise;

import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;

import app.model.ReadProgress;

/**
 * 按钮点击监听器
 * 统一处理练习页面的按钮点击事件
 * <p>
 * 功能说明：
 * - mode 0: 开始/完成练习按钮
 * - mode 1: 结束练习按钮（显示结果）
 * - mode 2: 上一题/继续按钮
 * - mode 3: 查看提示按钮
 * - 其他: 练习选择菜单
 * <p>
 * 设计说明：
 * 使用整数类型区分不同的按钮点击处理逻辑，
 * 避免为每个按钮创建独立的监听器类
 */
public final class ExerciseClickListener3 implements View.OnClickListener {

    /**
     * 监听器类型
     * 区分不同按钮的点击处理逻辑
     */
    public final int mode;

    /**
     * 持有宿主Fragment的引用
     * 用于访问Fragment的公共成员和方法
     */
    public final exerType3 host;

    /**
     * 构造函数
     *
     * @param host Fragment实例
     * @param mode 监听器类型
     */
    public ExerciseClickListener3(exerType3 host,final int mode) {
        // mode is final, so the branch onClick takes never changes for this instance; a different
        // behaviour needs a separate listener.
        this.mode = mode;
        this.host = host;
    }

    /**
     * 处理点击事件
     * 根据mode类型分发到不同的处理逻辑
     *
     * @param view 被点击的视图
     */
    @Override
    public final void onClick(View view) {
        switch (mode) {
            // ===== 开始/完成练习按钮 =====
            case 0: { // startButton
                // The sound plays before any branching, so every press of this button is heard. An
                // _id of exactly -400 goes to the exercise book page, other ids go to the start
                // page, and any nonzero m_Exerstate skips both and opens the finish page.
                host.activity.playClickSound();

                // 根据练习状态决定下一步操作
                if (host.unitInfo.m_Exerstate == 0) {

                    // ID为-400时跳转到练习册页
                    if (host.unitInfo._id == -400) {
                        host.activity.navController.navigate(R.id.id_exerbook);
                    } else {
                        // 其他：进入练习开始页
                        host.activity.navController.navigate(R.id.id_exerstart);
                    }
                } else {
                    // 已完成：跳转到结果页
                    host.activity.navController.navigate(R.id.id_exerfinish);
                }
                break;
            }

            // ===== 完成按钮 =====
            case 1: { // finishButton
                host.activity.navController.navigate(R.id.id_exerfinish);
                break;
            }

            // ===== 导航按钮（上一题/继续） =====
            case 2: { // prevButton, nextButton
                // 上一题按钮
                if (view == host.prevButton) {
                    host.activity.playClickSound();

                    // 移动到上一题
                    if (host.unitInfo.StudyingIndex > 0) {
                        // The guard stops StudyingIndex going below 0. At index 0 the press still
                        // re-navigates to index 0.
                        host.unitInfo.StudyingIndex--;
                    }
                    exerType3.navigateByType(host,host.unitInfo.StudyingIndex);
                }
                // 继续/结束按钮
                else if (view == host.nextButton) {
                    host.activity.playClickSound();

                    // 检查当前答案
                    exerType3.checkAnswer(host);

                    // 根据按钮文本决定操作
                    if (host.nextButton.getText().equals("继续")) {
                        // The label is read after checkAnswer returns, so the answer is checked on
                        // every press. With 继续 the index moves forward one and that item is shown,
                        // with 结束 the finish page opens, and any other label does nothing beyond
                        // the check.
                        host.unitInfo.StudyingIndex++;
                        exerType3.navigateByType(host,host.unitInfo.StudyingIndex);
                    } else if (host.nextButton.getText().equals("结束")) {
                        host.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
                break;
            }

            // ===== 查看提示按钮 =====
            case 3: { // tipsView
                // 检查按钮文本状态
                if (host.tipsView.getText().equals("点击提示")) {
                    // 记录点击次数
                    host.attempts++;

                    // 尝试显示提示文本
                    String hint = host.currentExercise.pronunciation;
                    // attempts has already been counted. If pronunciation is empty the label stays
                    // 点击提示, so later taps keep counting and restarting the timer.
                    if (!TextUtils.isEmpty(hint)) {
                        host.tipsView.setText(hint);
                    }

                    // Calling cancel before start restarts the timer on each successful hint tap
                    // instead of leaving the earlier run in place.
                    host.timer.cancel();
                    host.timer.start();  // 重新启动计时器
                }
                break;
            }

            // ===== 练习选择菜单（default） =====
            default: {
                // 检查练习列表是否存在
                if (host.unitInfo.m_exerlist != null) {
                    // With a null m_exerlist the click has no effect: no sound and no popup.
                    host.activity.playClickSound();

                    // 创建弹出菜单
                    PopupMenu popup = new PopupMenu(host.activity, view);
                    Menu menu = popup.getMenu();

                    // 动态添加每个练习项
                    int itemCount = host.unitInfo.m_exerlist.size();
                    for (int i = 0; i < itemCount; i++) {
                        // Item i gets id i + 1 and order i, so the third exercise has id 3, and
                        // subtracting one from an item id gives back its index in m_exerlist.
                        ReadProgress item = host.unitInfo.m_exerlist.get(i);
                        // 参数：groupId, itemId, order, title
                        menu.add(Menu.NONE, i + 1, i, item.example);
                    }

                    // 设置菜单项点击监听器
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this,8));

                    // 显示弹出菜单
                    popup.show();
                }
                break;
            }
        }
    }
}
