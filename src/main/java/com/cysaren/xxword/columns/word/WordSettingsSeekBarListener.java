/*
 * Updates a settings dialog value and its label as a seek bar moves. Mode 0 edits the read-aloud
 * interval and any other mode edits the repeat count. Each change writes straight into the
 * dialog's interval or repeat field. The start and stop tracking callbacks do nothing in any mode.
 */
package com.cysaren.xxword.columns.word;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 背词设置-進度條狀態改變監聽
 */
public final class WordSettingsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    //============================== 成员 ========================================

    public final int mode;  //执行任务类型

    public final WordSettingsDialog owner; //所有者

    public final TextView label; //控件-标签

    //============================== 构造函数 ============================================

    public WordSettingsSeekBarListener(WordSettingsDialog owner, TextView label, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.label = label;
    }

    //============================== 介入方法(*) =========================================

    /**進度條狀態改變介入*/
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        WordSettingsDialog p = owner;
        TextView t = label;
        switch (mode) {
            case 0: //读音间隔修改
                // Progress is used unchanged as seconds, so position 0 gives a 0-second interval.
                t.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", progress));
                p.interval = progress;
                break;
            default: //重复次数修改
                // Shifted by one so the lowest position means one repeat: progress 0 shows and
                // stores 1, and progress 4 stores 5.
                progress++;
                t.setText(String.format(Locale.CHINESE, "重复次数：%d次", progress));
                p.repeat = progress;
                break;
        }
    }

    //============================== 默认状态回调方法 ====================================

    /**開始拖動默認回調方法*/
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
        }
    }

    /**停止拖動默認回調方法*/
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
        }
    }
}
