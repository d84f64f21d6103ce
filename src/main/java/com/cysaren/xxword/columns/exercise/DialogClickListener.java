/*
 * Runs two kinds of UI through one click listener, chosen by mode. Modes 0 and 1, built by the
 * four-argument constructor, toggle playback of an audio path on the MediaPlayer held by the host.
 * Mode 2, built by the Context constructor, is a guide dialog whose two buttons lead to navigation
 * and then dismiss it. The play state lives in the button's tag: 0 starts playback and 1 stops it,
 * and the icon changes along with the tag. For the dialog, construct with a Context and then call
 * showDialog, which sizes the window from MainApp values and shows it.
 */
package com.cysaren.xxword.columns.exercise;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.AudioFragment;

import java.io.IOException;

/**
 * 共用点击监听器。
 *
 * <p>DialogClickListener 同时兼容两种宿主的播放控制和首次进入引导弹窗，
 * 依赖 mode 参数切换具体逻辑。</p>
 */
public final class DialogClickListener implements View.OnClickListener {
    /**
     * The host is cast by mode: exerType4 for 0, ganhuo AudioFragment for 1, and MainActivity
     * otherwise. The payload is an audio path in modes 0 and 1 and a Dialog in mode 2.
     */
    public final Object host;
    /**
     * In the audio modes this is the ImageView whose tag and icon hold the play state; in mode 2
     * it is the inflated dialog_beforemain layout that showDialog installs as the window content.
     */
    public final View view;
    /**
     * Mode 0 casts host to exerType4 and mode 1 to AudioFragment; any other value runs the dialog
     * branch and casts payload to Dialog.
     */
    public final int mode;
    public Object payload;

    /**
     * Pass mode 0 or 1 here, because any other mode makes onClick cast the String payload to
     * Dialog.
     */
    public DialogClickListener(Object host, String audioPath, ImageView button, int mode) {
        this.mode = mode;
        this.host = host;
        this.payload = audioPath;
        this.view = button;
    }

    /**
     * onClick
     *
     * Branch on mode: modes 0 and 1 toggle audio playback, the default mode handles the guide dialog buttons and dismisses the dialog.
     */
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The play state is read from the clicked view but written to this.view, so the
                // two stay in step only when this listener is set on the stored button.
                int isplay = (Integer) view.getTag();
                ImageView ivplay = (ImageView) this.view;
                exerType4 exercise = (exerType4) this.host;
                if (isplay == 0) {
                    if (exercise.mediaPlayer != null) {
                        if (exercise.mediaPlayer.isPlaying()) {
                            exercise.mediaPlayer.stop();
                        }
                        // reset returns the player to the idle state, the only state in which
                        // setDataSource is accepted, so the path can be loaded again on every play
                        // click, even after an earlier stop.
                        exercise.mediaPlayer.reset();
                        try {
                            exercise.mediaPlayer.setDataSource((String) this.payload);
                            // prepare is synchronous, so start runs only once the source is ready;
                            // if any of these calls throws IOException, the trace is printed and
                            // the tag and icon still switch to playing below.
                            exercise.mediaPlayer.prepare();
                            exercise.mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ivplay.setTag(Integer.valueOf(1));
                        ivplay.setImageResource(R.drawable.ic_pausedd);
                        return;
                    }
                    // With no player the click does nothing and the tag is left as it was.
                    return;
                }
                // Stopping does not reset the player; the next play click resets it before
                // reloading.
                if (exercise.mediaPlayer != null) {
                    if (exercise.mediaPlayer.isPlaying()) {
                        exercise.mediaPlayer.stop();
                    }
                    ivplay.setTag(Integer.valueOf(0));
                    ivplay.setImageResource(R.drawable.ic_playdd);
                    return;
                }
                return;
            case 1:
                int isplay1 = (Integer) view.getTag();
                ImageView ivplay1 = (ImageView) this.view;
                AudioFragment audioHost = (AudioFragment) this.host;
                if (isplay1 == 0) {
                    if (audioHost.mediaPlayer != null) {
                        if (audioHost.mediaPlayer.isPlaying()) {
                            audioHost.mediaPlayer.stop();
                        }
                        audioHost.mediaPlayer.reset();
                        try {
                            audioHost.mediaPlayer.setDataSource((String) this.payload);
                            audioHost.mediaPlayer.prepare();
                            audioHost.mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ivplay1.setTag(Integer.valueOf(1));
                        ivplay1.setImageResource(R.drawable.ic_pausedd);
                        return;
                    }
                    return;
                }
                if (audioHost.mediaPlayer != null) {
                    if (audioHost.mediaPlayer.isPlaying()) {
                        audioHost.mediaPlayer.stop();
                    }
                    ivplay1.setTag(Integer.valueOf(0));
                    ivplay1.setImageResource(R.drawable.ic_playdd);
                    return;
                }
                return;
            default:
                // btClose only dismisses. With 确认, navigation happens only when bookId is
                // non-zero. Any other btSelect label opens the purchase screen. Every click then
                // dismisses.
                if (view.getId() != R.id.btSelect) {
                } else if (((Button) view).getText().toString().equals("确认")) {
                    if (MainApp.cachedSettings.bookId != 0) {
                        ((MainActivity) this.host).navController.navigate(R.id.id_selectBook);
                    }
                } else {
                    ((MainActivity) this.host).navController.navigate(R.id.id_goBuy);
                }
                // payload is null when the constructor returned early, in which case only the
                // navigation above takes effect.
                Dialog dialog = (Dialog) this.payload;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return;
                }
                return;
        }
    }


    /**
     * Call this only on a mode-2 instance, since in the audio modes payload is a String and the
     * cast fails; nothing happens when the constructor left payload null.
     */
    public void showDialog() {
        int dialogwidth;
        Dialog dialog = (Dialog) this.payload;
        if (dialog != null && dialog.getWindow() != null) {
            // The width is half of MainApp.reserved when MainApp.counter exceeds it, and 88% of
            // MainApp.counter otherwise; e.g. counter 1080 with reserved 720 gives 360, while
            // counter 600 with reserved 720 gives 528.
            if (MainApp.counter > MainApp.reserved) {
                dialogwidth = (int) (((double) MainApp.reserved) * 0.5d);
            } else {
                dialogwidth = (int) (((double) MainApp.counter) * 0.88d);
            }
            dialog.getWindow().setContentView(this.view);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
            dialog.getWindow().setLayout(dialogwidth, -2);
            // Not cancelable, so back presses and outside touches leave it open; only a button
            // click, through onClick, dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Builds the mode-2 guide content with both buttons routed to this listener; the texts depend
     * on MainApp.cachedSettings.bookId and MainApp.adDisabled.
     */
    public DialogClickListener(Context context) {
        this.mode = 2;
        this.host = context;
        View beforemainview = LayoutInflater.from(context).inflate(R.layout.dialog_beforemain, null);
        this.view = beforemainview;
        Button btnselect = beforemainview.findViewById(R.id.btSelect);
        ((Button) beforemainview.findViewById(R.id.btClose)).setOnClickListener(this);
        TextView tvselect = beforemainview.findViewById(R.id.tvSelectBook);
        TextView tvtitle = beforemainview.findViewById(R.id.tvTitle);
        btnselect.setOnClickListener(this);
        // bookId 0 gives a 确认 prompt to choose grade and textbook; otherwise, unless adDisabled is
        // set, a 购买 prompt naming the current book.
        if (MainApp.cachedSettings.bookId == 0) {
            btnselect.setText("确认");
            tvtitle.setText("请选择年级和课本");
            tvselect.setText("您还没有选择您的年级和课本版本。\r\n\r\n为了向您提供与课堂一致的同步学习内容，您需要选择准确的年级课本版本。\r\n");
        } else if (MainApp.adDisabled) {
            // Returning here leaves payload null, so no Dialog is ever created on this path and
            // showDialog shows nothing.
            return;
        } else {
            btnselect.setText("购买");
            tvtitle.setText("当前课本：" + MainApp.cachedSettings.path + "\r\n" + MainApp.cachedSettings.bookName);
            tvselect.setText("您尚未购买相应的学习内容。购买后，即可解锁所有内容。");
        }
        this.payload = new Dialog(context, R.style.DialogTools);
    }
}
