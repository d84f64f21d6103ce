// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package app.color.cam;

/**
 * The CAM16 colour tables of CamColor (androidx core's CamUtils, newer than the served core):
 * sRGB to XYZ, XYZ to CAM16 RGB and back, and the sRGB linearization.
 */
public final class FontLoadCallback {
    private FontLoadCallback() {
    }

    // sRGB (linear, 0..100) to XYZ.
    public static final float[][] instance = {
            {0.41233895F, 0.35762064F, 0.18051042F},
            {0.2126F, 0.7152F, 0.0722F},
            {0.01932141F, 0.11916382F, 0.95034478F}
    };

    // XYZ to CAM16 RGB.
    public static final float[][] inverse = {
            {0.401288F, 0.650173F, -0.051461F},
            {-0.250268F, 1.204414F, 0.045854F},
            {-0.002079F, 0.048952F, 0.953127F}
    };

    // CAM16 RGB to XYZ.
    public static final float[][] kind = {
            {1.86206786F, -1.01125463F, 0.14918677F},
            {0.38752654F, 0.62144744F, -0.00897398F},
            {-0.01584150F, -0.03412294F, 1.04996444F}
    };

    // An 8-bit sRGB component as linear light on a 0..100 scale.
    public static float linearize(int rgbComponent) {
        float normalized = rgbComponent / 255.0F;
        if (normalized <= 0.04045F) {
            return normalized / 12.92F * 100.0F;
        }
        return (float) Math.pow((normalized + 0.055F) / 1.055F, 2.4F) * 100.0F;
    }
}
