package download;

import android.graphics.Bitmap;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.SizeListener;
import com.cysaren.xxword.utilitis.StringCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

/**
 * One small callback whose kind picks its role:
 * kind 7: result of a background slide download for the lesson screen (classMain); the file is
 * picked up from disk when the slide is shown, so the result is not used;
 * kind 8: result of a background prefetch (the pattern video cached for the follow-read screen);
 * the file is picked up from the cache when it is played, so the result is not used;
 * kind 11: the exit confirmation of MainActivity.showExitDialog (dialog code 9): OK ends the app;
 * kind 14: the QR code encoder of the app-market download tile.
 */
public final class AudioDownloadCallback implements StringCallback, BitmapCallback, SizeListener {
    public final int kind;

    public AudioDownloadCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(String s) {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
    }

    // The confirm dialog reports the button (1 is OK) with its dialog code.
    @Override
    public void onSizeChanged(int which, int code) {
        if (kind == 11 && code == 9 && which == 1) {
            MainApp.exitApp();
        }
    }

    /**
     * Encodes contents as a width x height QR code; get(x, y) of the result is true for a dark
     * module.
     */
    public BitMatrix encode(String contents, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        return new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
    }
}
