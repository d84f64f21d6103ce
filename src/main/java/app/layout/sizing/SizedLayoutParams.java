/*
 * Layout parameters that add public, mutable size fields to BaseLayoutParams; both constructors
 * only delegate to the superclass, so every added field starts at Java's default of 0 or false
 * until other code assigns it.
 */
package app.layout.sizing;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extension of {@link BaseLayoutParams} that carries additional size values.
 */
public final class SizedLayoutParams extends BaseLayoutParams {

    public float percentWidth;
    public float percentHeight;
    public float percentLeftMargin;
    public float percentTopMargin;
    public float percentRightMargin;
    public float percentBottomMargin;
    public float percentStartMargin;
    public float percentEndMargin;

    /**
     * Nothing here ties this flag to the float fields, so it stays false even when they hold
     * non-zero values.
     */
    public boolean hasPercentSize;
    public float percentMinWidth;
    public float percentMinHeight;

    public float percentAspectRatio;

    public SizedLayoutParams(int width, int height) {
        super(width, height);
    }

    public SizedLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }
}
