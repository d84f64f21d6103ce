package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class DrawableHelper {

    /**
     * Loads drawable resources for the running API level; load and getDrawable are the same call.
     */
    public static final class DrawableLoader {

        public static Drawable load(Context context, int resId) {
            return ContextCompat.getDrawable(context, resId);
        }

        public static Drawable getDrawable(Context context, int resId) {
            return ContextCompat.getDrawable(context, resId);
        }
    }
}
