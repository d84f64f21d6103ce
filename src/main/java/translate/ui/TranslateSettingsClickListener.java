/*
 * Opens the input-language settings dialog when clicked. It creates an InputLanguageClickListener
 * seeded with the fragment's inputLanguage and checks the matching radio button. It then attaches
 * a LanguageRadioListener that updates that setting and the hint, and uses the settings object as
 * the click listener for both OK and Cancel. The dialog is about 88% of MainApp.counter wide and
 * wraps its content in height.
 */
package translate.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu2.InputLanguageClickListener;
import com.cysaren.xxword.columns.translate.TranslateFragment;

public final class TranslateSettingsClickListener implements View.OnClickListener {
    public final TranslateFragment fragment;

    public TranslateSettingsClickListener(TranslateFragment translateFragment) {
        this.fragment = translateFragment;
    }

    @Override
    public final void onClick(View view) {
        TranslateFragment translateFragment = this.fragment;
        MainActivity activity = translateFragment.activity;
        // An InsetsPaddingListener wrapping the fragment becomes the settings object's owner.
        InsetsPaddingListener listener = new InsetsPaddingListener(translateFragment);
        int mode = translateFragment.inputLanguage;
        InputLanguageClickListener settings = new InputLanguageClickListener();
        settings.owner = listener;
        View inflate = View.inflate(activity, R.layout.dialog_translatesettings, null);
        Dialog dialog = new Dialog(activity, R.style.DialogTools);
        settings.target = dialog;
        Button button = (Button) inflate.findViewById(R.id.btOK);
        Button button2 = (Button) inflate.findViewById(R.id.btCancel);
        RadioGroup langGroup = (RadioGroup) inflate.findViewById(R.id.rgLanguage);
        LinearLayout modeGroup = (LinearLayout) inflate.findViewById(R.id.llMode);
        // The mode section is hidden, so only the language choice is shown.
        modeGroup.setVisibility(View.GONE);
        // position is seeded and the button checked before the radio listener is attached, so this
        // initial check() triggers no callback and the hint text is not changed.
        settings.position = mode;
        if (mode == 1) {
            langGroup.check(R.id.rbZH);
        } else if (mode == 2) {
            langGroup.check(R.id.rbEn);
        } else {
            langGroup.check(R.id.rbAuto);
        }
        TextView textView = (TextView) inflate.findViewById(R.id.tvLanguage);
        langGroup.setOnCheckedChangeListener(new LanguageRadioListener(settings, textView));
        button.setOnClickListener(settings);
        button2.setOnClickListener(settings);
        // If there is no window, the dialog is neither laid out nor shown.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(inflate);
            // -2 is LayoutParams.WRAP_CONTENT. With a counter of 1080, the width is (int) 950.4,
            // which is 950.
            dialog.getWindow().setLayout((int) (MainApp.counter * 0.88), -2);
            // The dialog cannot be cancelled by the back key, so it is closed only through the
            // buttons' handler.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
