/*
 * Reacts to seek bar moves for one of two playback settings, chosen by the mode passed at
 * construction. Mode 0 sets an interval in seconds, and any other mode sets a repeat count. On
 * each progress change the listener updates the label, the in-memory value in MainApp.settings and
 * the matching entry in the "SZWSFiles" preferences. Touch start and stop callbacks and the four
 * onSeekIdle methods do nothing.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.settings.SoundSetting;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.util.Locale;

import app.model.UserSession;

public final class PlaybackSettingListener implements SeekBar.OnSeekBarChangeListener{
    public final TextView label;
    public final SoundSetting setting;
    public final int mode;
    public PlaybackSettingListener(SoundSetting setting, TextView label, int mode) {
        this.mode = mode;
        this.setting = setting;
        this.label = label;
    }
    private final void onSeekIdleA(SeekBar seekBar) {

    }
    private final void onSeekIdleB(SeekBar seekBar) {

    }
    
    private final void onSeekIdleC(SeekBar seekBar) {

    }

    private final void onSeekIdleD(SeekBar seekBar) {

    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final BaseFragment fragment = setting;
        final TextView label = this.label;
        final UserSession settings;
        final SharedPreferences.Editor editor;
        // fromUser is not checked, so progress set from code is saved the same way as a user drag.
        switch (mode) {
            case 0:
                // Progress is used as is, so a bar at 0 saves an interval of 0 seconds.
                int speed = progress;
                label.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", speed));
                settings  = MainApp.settings;
                settings.fontSize = speed;
                // apply() writes in the background, so a save on every drag step does not block
                // the UI thread.
                editor = fragment.activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0).edit();
                editor.putInt("AutoNextInterval", speed);
                editor.apply();
                break;
			default:
				// The offset keeps the count at least 1: progress 0 saves 1, and progress 4 saves
				// 5.
				int value = progress + 1; // 至少 1 次
                label.setText(String.format(Locale.CHINESE, "重复次数：%d次", value));
                settings  = MainApp.settings;
                settings.dailyGoal = value;
                editor = fragment.activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0).edit();
                editor.putInt("AutoNextRepeat", value);
                editor.apply();
				break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
				break;
			default:
				break;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
				break;
			default:
				break;
        }
    }
}
