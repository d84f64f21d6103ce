package com.cysaren.xxword.utilitis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.cysaren.xxword.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.focus.AppHelper;
import app.util.TaskRunnable;

/**
 * Draws the app's download QR code off the main thread, caches it as a JPEG in file, and then
 * shows it in target on the UI thread (TaskRunnable kind 18). margin is the quiet zone of the code
 * in modules.
 */
public final class PostLayoutTask extends Thread {
    public static final String APP_URL = "https://share.example/app-download";

    public final BaseFragment owner;
    public final File file;
    public final ImageView target;
    public final int margin;

    public PostLayoutTask(BaseFragment owner, File file, ImageView target, int margin) {
        this.owner = owner;
        this.file = file;
        this.target = target;
        this.margin = margin;
    }

    @Override
    public final void run() {
        // 400 px when the view has not been laid out yet.
        int size = this.target.getWidth() > 0 ? this.target.getWidth() : 400;
        Bitmap logo = BitmapFactory.decodeResource(this.target.getResources(), R.drawable.logo_bar);
        Bitmap bitmap = AppHelper.createQrCode(APP_URL, size, size, String.valueOf(this.margin),
                Color.BLACK, Color.WHITE, logo);
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(this.file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            // The code is still shown; it is drawn again on the next visit.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Activity activity = this.owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TaskRunnable(this, bitmap, 18));
        }
    }
}
