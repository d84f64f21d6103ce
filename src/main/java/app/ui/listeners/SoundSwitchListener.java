package app.ui.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.settings.SoundSetting;

/**
 * Switches of the sound settings page. Mode 0 turns the app's sounds on or off ("OpenAudio"),
 * mode 1 the letter sounds ("LetterSound") and any other mode playing the next word on its own
 * ("AutoNext"). The value is kept in the session and saved for the next start.
 */
public final class SoundSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SoundSetting setting;
    public final int mode;

    public SoundSwitchListener(SoundSetting setting, int mode) {
        this.setting = setting;
        this.mode = mode;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = setting.activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0).edit();
        switch (mode) {
            case 0:
                MainApp.settings.vibrate = isChecked;
                editor.putBoolean("OpenAudio", isChecked);
                break;
            case 1:
                MainApp.settings.autoPlay = isChecked;
                editor.putBoolean("LetterSound", isChecked);
                break;
            default:
                MainApp.settings.syncEnabled = isChecked;
                editor.putBoolean("AutoNext", isChecked);
                break;
        }
        editor.apply();
    }
}
