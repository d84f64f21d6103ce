/*
 * Settings page that mirrors five values of MainApp.settings in three switches and two seek bars.
 * Each control then gets a listener that receives the fragment and an index telling the controls
 * apart.
 */
package com.cysaren.xxword.columns.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.util.Locale;

import app.ui.listeners.PlaybackSettingListener;
import app.ui.listeners.SoundSwitchListener;

public class SoundSetting extends BaseFragment {

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "SoundSetting";
        return inflater.inflate(R.layout.fragment_soundsetting, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts("系统设置", "使用设置");

        Switch swSound = rootView.findViewById(R.id.swSound);
        Switch swLetterSound = rootView.findViewById(R.id.swLetterSound);
        Switch swAutoNext = rootView.findViewById(R.id.swAutonext);
        SeekBar sbInterval = rootView.findViewById(R.id.sbInterval);
        SeekBar sbRepeat = rootView.findViewById(R.id.sbRepeat);
        TextView tvInterval = rootView.findViewById(R.id.tvInterval);
        TextView tvRepeat = rootView.findViewById(R.id.tvRepeat);

        // The three switches show settings.vibrate, settings.autoPlay and settings.syncEnabled, in
        // that order.
        swSound.setChecked(MainApp.settings.vibrate);
        swLetterSound.setChecked(MainApp.settings.autoPlay);
        swAutoNext.setChecked(MainApp.settings.syncEnabled);
        // The interval bar runs from 0 to 8 and uses settings.fontSize directly as its progress,
        // which the label shows as seconds.
        sbInterval.setMax(8);
        sbRepeat.setMax(4);
        sbInterval.setProgress(MainApp.settings.fontSize);
        tvInterval.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", MainApp.settings.fontSize));
        // The repeat bar runs from 0 to 4 and holds dailyGoal minus one. A dailyGoal of 3 sits at
        // progress 2 while the label reads 3, so the bar covers dailyGoal 1 to 5.
        sbRepeat.setProgress(MainApp.settings.dailyGoal - 1);
        tvRepeat.setText(String.format(Locale.CHINESE, "重复次数：%d次", MainApp.settings.dailyGoal));

        // Listeners are attached only after the initial setChecked and setProgress calls, so
        // filling in the controls does not fire them. Indices 0 to 2 pick the switch, and each
        // seek bar listener also gets the label beside it along with index 0 or 1.
        swSound.setOnCheckedChangeListener(new SoundSwitchListener(this, 0));
        swLetterSound.setOnCheckedChangeListener(new SoundSwitchListener(this, 1));
        swAutoNext.setOnCheckedChangeListener(new SoundSwitchListener(this, 2));
        sbInterval.setOnSeekBarChangeListener(new PlaybackSettingListener(this, tvInterval, 0));
        sbRepeat.setOnSeekBarChangeListener(new PlaybackSettingListener(this, tvRepeat, 1));

    }
}
