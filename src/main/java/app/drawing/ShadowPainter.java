/*
 * Holds paints, a path and three translucent variants of one base color for drawing shadows, plus
 * shared gradient stop arrays. The constructor runs updateColor before creating shadowPaint,
 * because that paint takes the alpha-68 variant. Later updateColor calls leave shadowPaint's color
 * unchanged.
 */
package app.drawing;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {
    public static final int[] shadowColors = new int[3];
    public static final float[] shadowPositions = new float[]{0.0F, 0.5F, 1.0F};
    public static final int[] cornerColors = new int[4];
    public static final float[] cornerPositions = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    public final Paint fillPaint;
    public final Paint shadowPaint;
    public final Paint blurPaint;
    public final Path path;
    public int colorAlpha;
    public int colorRed;
    public int colorGreen;

    public ShadowPainter() {
        this.path = new Path();
        this.updateColor(-16777216);
        Paint paint = new Paint(4);
        paint.setStyle(Paint.Style.FILL);
        this.fillPaint = paint;
        this.shadowPaint = new Paint();
        this.shadowPaint.setColor(this.colorAlpha);
        this.blurPaint = new Paint(this.fillPaint);
    }

    public final void updateColor(int color) {
        // Keeps the base RGB and sets alpha to 68, 20 and 0 out of 255, from strongest to fully
        // transparent.
        this.colorAlpha = ColorUtils.setAlphaComponent(color, 68);
        this.colorRed = ColorUtils.setAlphaComponent(color, 20);
        this.colorGreen = ColorUtils.setAlphaComponent(color, 0);
    }
}
