/*
 * Keeps an input-language setting in step with a radio group. Each checked button writes a code
 * into settings.position and shows a matching hint in hintView.
 */
package translate.ui;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.diandu2.InputLanguageClickListener;

public final class LanguageRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final InputLanguageClickListener settings;
    public final TextView hintView;

    public LanguageRadioListener(InputLanguageClickListener settings, TextView textView) {
        this.settings = settings;
        this.hintView = textView;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        TextView textView = this.hintView;
        InputLanguageClickListener settings = this.settings;
        // rbEn gives 2 and rbZH gives 1. Any other id, such as the auto button, gives 0. These are
        // the same codes that TranslateSettingsClickListener maps back to buttons.
        if (checkedId == R.id.rbEn) {
            settings.position = 2;
            textView.setText("输入语言为英语。");
        } else if (checkedId == R.id.rbZH) {
            settings.position = 1;
            textView.setText("输入语言为汉语");
        } else {
            settings.position = 0;
            textView.setText("语音、图片输入时尽量不要使用自动。");
        }
    }
}
