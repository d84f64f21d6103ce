/*
 * Handles touches on the on-screen keyboard of an exerType9 exercise; mode 0 marks a function key
 * and every other mode a letter key. Both paths act only when host.selectedIndex falls inside
 * host.blankViews, and then edit the titleView of that selected ExerciseItem. ACTION_DOWN swaps in
 * the pressed background, and ACTION_UP or ACTION_CANCEL restores the normal one. The edit runs
 * only on ACTION_UP, because CANCEL leaves right after the background is restored. onTouch returns
 * true for every event, so the touched view consumes all of them, including those that arrive
 * while no blank is selected.
 */
package com.cysaren.xxword.columns.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;

/**
 * 键盘触摸监听器
 * 处理练习页虚拟键盘的触摸事件
 * <p>
 * 功能说明：
 * - mode为0时处理功能键（删除、清空、确定）
 * - 其他mode处理字母键输入
 * - 实现按键视觉反馈（按下和松开时的背景切换）
 * - 根据选中的空格更新答案内容
 */
public final class ExerciseKeyTouchListener implements View.OnTouchListener {

    /**
     * 监听器类型
     * 区分不同类型的键盘触摸处理逻辑
     */
    public final int mode;

    /**
     * 持有宿主Fragment的引用
     */
    public final exerType9 host;

    /**
     * 构造函数
     *
     * @param host Fragment实例
     * @param mode 监听器类型
     */
    public ExerciseKeyTouchListener(exerType9 host,final int mode) {
        // Any mode other than 0 is handled as a letter key.
        this.mode = mode;
        this.host = host;
    }

    /**
     * 处理触摸事件
     * <p>
     * 功能键：
     * - 确定：检查答案
     * - 删除：删除答案的最后一个字符
     * - 清空：清空答案
     * <p>
     * 视觉反馈：
     * - ACTION_DOWN：按钮变为按下状态（深色背景）
     * - ACTION_UP/CANCEL：按钮恢复正常状态
     *
     * @param v     被触摸的按钮
     * @param event 触摸事件
     * @return true表示事件已处理
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            // ===== 功能键处理（确定 + 删除 + 清空） =====
            case 0:
                // 检查有效性
                if (host.blankViews != null && host.selectedIndex >= 0
                        && host.selectedIndex < host.blankViews.size()) {

                    // The cast requires every element of blankViews to be an ExerciseItem.
                    ExerciseItem cursor = (ExerciseItem) host.blankViews.get(host.selectedIndex);
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        // 按下：显示深色背景
                        v.setBackgroundResource(R.drawable.gradual_primary_d);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // 松开：恢复正常背景并执行操作
                        v.setBackgroundResource(R.drawable.gradual_primary);
                        // This break leaves the mode switch, because the label switch has not been
                        // entered yet. Other actions such as ACTION_MOVE fall through and change
                        // nothing.
                        if (action == MotionEvent.ACTION_CANCEL) break;

                        Button btn = (Button) v;
                        String buttonText = btn.getText().toString();

                        // Keys are told apart only by their visible label. A key whose text is not
                        // one of the three labels gets its background reset and nothing else.
                        switch (buttonText) {
                            case "确定":
                                // 检查答案
                                exerType9.checkAnswers(host, true);
                                break;
                            case "删除":
                                host.activity.playClickSound();
                                // 删除最后一个字符
                                String content = cursor.titleView.getText().toString();
                                // The bold markup is not part of toString(), so deleting works on
                                // plain letters and then re-wraps them: "abc" becomes "ab" shown
                                // in bold. An empty blank is left untouched and its colour is not
                                // reset.
                                if (content.length() > 0) {
                                    content = content.substring(0, content.length() - 1);
                                    cursor.titleView.setText(Html.fromHtml("<b>" + content + "</b>"));
                                    // Deletion and clearing reset the text colour to black, while
                                    // letter input leaves the colour as it is.
                                    cursor.titleView.setTextColor(host.getResources().getColor(R.color.colorBlack));
                                }
                                break;
                            case "清空":
                                host.activity.playClickSound();
                                // 清空所有内容
                                cursor.titleView.setText("");
                                cursor.titleView.setTextColor(host.getResources().getColor(R.color.colorBlack));
                                break;
                            default:
                                // 其他情况不处理
                                break;
                        }
                    }
                }
                break;

            // ===== 字母键处理 =====
            default:
                // 检查有效性
                if (host.blankViews != null && host.selectedIndex >= 0
                        && host.selectedIndex < host.blankViews.size()) {

                    ExerciseItem cursor = (ExerciseItem) host.blankViews.get(host.selectedIndex);
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        // 按下：显示深色背景
                        v.setBackgroundResource(R.drawable.gradual_accent_d);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // 松开：恢复正常背景并输入字母
                        v.setBackgroundResource(R.drawable.gradual_accent);
                        if (action == MotionEvent.ACTION_CANCEL) break;

                        // Casting to TextView also covers Button keys, because Button extends
                        // TextView.
                        TextView btn = (TextView) v;
                        String letter = btn.getText().toString();

                        // 检查长度限制（id + 2）
                        String content = cursor.titleView.getText().toString();
                        // A blank holds at most id + 2 characters. With id 3, a sixth letter plays
                        // the wrong sound and leaves the text at five characters.
                        int targetLength = cursor.id + 2;

                        if (content.length() < targetLength) {
                            // 允许输入
                            host.activity.playClickSound();
                            content += letter;
                            cursor.titleView.setText(Html.fromHtml("<b>" + content + "</b>"));
                        } else {
                            // 达到长度限制
                            host.activity.playWrongSound();
                        }
                    }
                }
                break;
        }

        // true is returned even when the selection check failed and no feedback was drawn.
        return true;  // 事件已处理
    }
}
