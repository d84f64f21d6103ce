package com.cysaren.xxword.utilitis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.HashMap;

import app.focus.AppHelper;

public final class MathTools {

    /**
     * Random string of digits and lowercase letters, e.g. "a3k9zq" for length 6.
     */
    public static String getNumSmallLetter(int length) {
        return AppHelper.randomString(length);
    }

    /**
     * Signs the request parameters. With urlEncode 1 the result is the full query string with the
     * signal appended; otherwise only the signature is returned.
     */
    public static String Signal(HashMap paramMap, int urlEncode) throws Exception {
        return AppHelper.buildSignedQuery(paramMap, urlEncode);
    }

    /**
     * Returns a square copy of bitmap, cut from its centre, with everything outside the inscribed
     * circle transparent.
     */
    public static Bitmap circleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Rect src = new Rect(left, top, left + size, top + size);
        Rect dst = new Rect(0, 0, size, size);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
