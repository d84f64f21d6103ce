/*
 * Reacts to checkbox changes in the unit picker of AbdcUnit. Mode 0 is select-all over the unit
 * list and recounts the chosen words itself; any other mode hands the recount to
 * AbdcUnit.countSelectedWords.
 */
package com.cysaren.xxword.columns.countdown;

import android.widget.CompoundButton;

import com.cysaren.xxword.userdata.BookInfo;

import java.util.Locale;

/** 单元全选，用于 {@link AbdcUnit} */
public final class UnitCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AbdcUnit unit;
    public final int mode;

    public UnitCheckListener(AbdcUnit unit, int mode) {
        this.mode = mode;
        this.unit = unit;
    }

    // 更新选择的单元信息
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean check) {
        AbdcUnit unit = this.unit;
        switch (mode) {
            case 0: {
                if (unit.unitAdapter != null) {
                    BookInfo.UnitInfo unit_;
                    int count = 0;

                    for (int i = 0; i < unit.unitAdapter.items.size(); i++) {
                        unit_ = (BookInfo.UnitInfo) unit.unitAdapter.items.get(i);
                        if (unit_ == null) continue;
                        // Only units with userType above 0 can be selected, unchecking clears
                        // every unit, and null entries are skipped.
                        if (check && unit_.userType > 0)
                            unit_.ischecked = true;
                        else unit_.ischecked = false;
                        // Each ticked level box adds one group: box 1 the words in no level, and
                        // boxes 2 to 4 the level1, level2 and level3 counts. A unit of 20 words
                        // with 5, 3 and 2 in those levels adds 10 for box 1 and 3 for box 3.
                        if (unit_.ischecked) {
                            if (unit.level1Box.isChecked())
                                count += unit_.wordcount - unit_.level1word - unit_.level2word - unit_.level3word;
                            if (unit.level2Box.isChecked())
                                count += unit_.level1word;
                            if (unit.level3Box.isChecked())
                                count += unit_.level2word;
                            if (unit.level4Box.isChecked())
                                count += unit_.level3word;
                        }
                    }
                    unit.unitAdapter.notifyDataSetChanged();
                    unit.selectedCountText.setText(String.format(Locale.getDefault(), "您已经选择了%d个单词。", count));
                }
                break;
            }
            default: {
                AbdcUnit.countSelectedWords(unit);
                break;
            }
        }
    }
}
