/*
 * Converts between packed Android color ints and hue, chroma, lightness and values derived from
 * them. fromColor runs a color through two 3x3 matrices, scales each channel by rgbD, compresses
 * it, and forms opponent values from which hue, lightness and chroma follow. fromJch fills the
 * same fields directly from lightness, chroma and hue. toColor walks the path backwards and
 * returns an int from ColorUtils.XYZToColor. Both factories always read ExplainItem.DEFAULT, while
 * toColor takes its viewing conditions as a parameter. All six fields are final, so instances
 * never change.
 */
package app.color.cam;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class CamColor {

    /**
     * Builds a color from lightness j, chroma c and hue h in degrees, with no RGB step.
     * Colorfulness is chroma times flRoot; it is log-compressed into p1 and split by hue into
     * aPrime and bPrime.
     */
    public static CamColor fromJch(float j, float c, float h) {
        ExplainItem viewingConditions = ExplainItem.DEFAULT;
        float surround = viewingConditions.surround;
        double jNormalized = j / 100.0;
        Math.sqrt(jNormalized);
        float tDenom = viewingConditions.aw + 4.0F;
        float tNumer = viewingConditions.flRoot * c;
        Math.sqrt(c / (float) Math.sqrt(jNormalized) * viewingConditions.surround / tDenom);
        // 43.85965 is 1/0.0228, so p1 = ln(1 + 0.0228·M)/0.0228. Zero colorfulness gives 0, and
        // growth slows as colorfulness rises.
        float p1 = (float) Math.log(tNumer * 0.0228 + 1.0) * 43.85965F;
        float hRad = h * 3.1415927F / 180.0F;
        float aPrime = p1 * (float) Math.cos(hRad);
        float bPrime = p1 * (float) Math.sin(hRad);
        // Keeps both ends of the scale and lifts the middle: j = 100 gives 170/1.7 = 100, and j =
        // 50 gives 85/1.35 ≈ 62.96.
        float brightnessExp = 1.7F * j / (0.007F * j + 1.0F);
        return new CamColor(h, c, j, brightnessExp, aPrime, bPrime);
    }

    /**
     * Only red, green and blue are read, so the alpha byte has no effect on the result.
     */
    public static CamColor fromColor(int color) {
        ExplainItem viewingConditions = ExplainItem.DEFAULT;
        float rLinear = FontLoadCallback.linearize(Color.red(color));
        float gLinear = FontLoadCallback.linearize(Color.green(color));
        float bLinear = FontLoadCallback.linearize(Color.blue(color));
        float x = FontLoadCallback.instance[0][0] * rLinear + FontLoadCallback.instance[0][1] * gLinear + FontLoadCallback.instance[0][2] * bLinear;
        float y = FontLoadCallback.instance[1][0] * rLinear + FontLoadCallback.instance[1][1] * gLinear + FontLoadCallback.instance[1][2] * bLinear;
        float z = FontLoadCallback.instance[2][0] * rLinear + FontLoadCallback.instance[2][1] * gLinear + FontLoadCallback.instance[2][2] * bLinear;

        float rT = FontLoadCallback.inverse[0][0] * x + FontLoadCallback.inverse[0][1] * y + FontLoadCallback.inverse[0][2] * z;
        float gT = FontLoadCallback.inverse[1][0] * x + FontLoadCallback.inverse[1][1] * y + FontLoadCallback.inverse[1][2] * z;
        float bT = FontLoadCallback.inverse[2][0] * x + FontLoadCallback.inverse[2][1] * y + FontLoadCallback.inverse[2][2] * z;
        float rD = viewingConditions.rgbD[0] * rT;
        float gD = viewingConditions.rgbD[1] * gT;
        float bD = viewingConditions.rgbD[2] * bT; // discounted cone responses
        // The power is taken of the absolute value and signum restores the sign in the next step,
        // so a negative discounted response does not turn into NaN from a fractional exponent.
        float rAF = (float) Math.pow(viewingConditions.fl * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(viewingConditions.fl * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(viewingConditions.fl * Math.abs(bD) / 100.0, 0.42);
        // Saturating compression: 0 maps to 0 and the result nears ±400 as rAF grows; for example,
        // rAF = 27.13 gives 200.
        float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
        float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
        float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);
        float a = (float) (gA * -12.0 + rA * 11.0 + bA) / 11.0F; // redness-greenness
        float b = (float) (rA + gA - bA * 2.0) / 9.0F; // yellowness-blueness
        // auxiliary components
        float u = (20.0F * rA + 20.0F * gA + 21.0F * bA) / 20.0F;
        float p2 = (40.0F * rA + 20.0F * gA + bA) / 20.0F;
        // For a = 0 and b = -1 this gives -90°, which the wrap below turns into 270°.
        float atan2 = (float) Math.atan2(b, a);
        float atanDegrees = atan2 * 180.0F / 3.1415927F;
        // hue in degrees, wrapped into [0, 360)
        float hue = atanDegrees < 0 ? atanDegrees + 360.0F : atanDegrees >= 360 ? atanDegrees - 360 : atanDegrees;
        float hueRadians = hue * 3.1415927F / 180.0F;
        float ac = p2 * viewingConditions.nbb; // achromatic response
        // When ac equals aw the ratio is 1, so lightness comes out exactly 100.
        float j = 100.0F * (float) Math.pow(ac / viewingConditions.aw, viewingConditions.surround * viewingConditions.z); // lightness
        Math.sqrt(j / 100.0F);
        // The hue term 0.25·(cos + 3.8) stays between 0.7 and 1.2 and scales the opponent
        // magnitude sqrt(a² + b²), divided by u + 0.305.
        float coslogAlp = (float)(Math.cos(
                (hue < 20.14 ? hue + 360 : hue) * Math.PI / 180.0 + 2.0
        ) + 3.8) * 0.25F * 3846.1538F * viewingConditions.nc * viewingConditions.ncb * (float) Math.sqrt(a * a + b * b) / (u + 0.305F);
        // A gray input has a = b = 0, so coslogAlp, t and chroma all come out 0.
        float t = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73) * (float) Math.pow(coslogAlp, 0.9);
        float c = t * (float) Math.sqrt(j / 100.0); // chroma
        float cWeighted = c * viewingConditions.flRoot; // colorfulness
        Math.sqrt(t * viewingConditions.surround / (viewingConditions.aw + 4.0F));
        // Uses the same log compression as fromJch, so both factories fill aStar and bStar on one
        // scale.
        float coslogAlp2 = 43.85965F * (float) Math.log(1.0F + 0.0228F * cWeighted);
        float aPrime = coslogAlp2 * (float) Math.cos(hueRadians);
        float bPrime = coslogAlp2 * (float) Math.sin(hueRadians);
        float brightness = 1.7F * j / (0.007F * j + 1.0F);
        return new CamColor(hue, c, j, brightness, aPrime, bPrime);
    }

    public CamColor(float hue, float chroma, float lightness, float brightness, float aPrime, float bPrime) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.aStar = aPrime;
        this.bStar = bPrime;
    }

    /**
     * Recovers t from chroma and lightness and p2 from lightness, solves for a and b, undoes the
     * compression and the rgbD scaling, and maps the result through the kind matrix.
     */
    public final int toColor(ExplainItem viewingConditions) {
        // Zero lightness or chroma sets alpha to 0, which avoids dividing by sqrt(0). Then t,
        // gamma, a and b are all 0, and only p2 carries the gray level.
        float alpha
                = lightness == 0.0 || chroma == 0.0
                ? 0.0F : chroma / (float) Math.sqrt(lightness / 100.0);
        float t = (float) Math.pow(
                alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73),
                1.0 / 0.9 );
        float hueRad = hue * 3.1415927F / 180.0F;
        float eHue = 0.25F * (float) (Math.cos(2.0 + hueRad) + 3.8);
        float tmp2 = 3846.1538F * eHue * viewingConditions.nc * viewingConditions.ncb;
        // The exponent 1/surround/z undoes fromColor's power surround·z, and aw/nbb reverses the
        // division by aw and the nbb scaling.
        float p2 = ((float) Math.pow(lightness / 100.0, 1.0 / viewingConditions.surround / viewingConditions.z))
                * viewingConditions.aw / viewingConditions.nbb;
        float hSin = (float)Math.sin(hueRad);
        float hCos = (float)Math.cos(hueRad);
        float gamma = 23.0F * (p2 + 0.305F) * t / (23.0F * tmp2 + 11.0F * t * hCos + 108.0F * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        float rA = (460.0F * p2 + 451.0F * a + 288.0F * b) / 1403.0F;
        float gA = (460.0F * p2 - 891.0F * a - 261.0F * b) / 1403.0F;
        float bA = (460.0F * p2 - 220.0F * a - 6300.0F * b) / 1403.0F;
        // Inverts the compression 400·x/(x + 27.13). When |rA| is above 400 the quotient turns
        // negative, and max clamps it to 0.
        float unsignedRc = (float) Math.max(0.0,
                (27.13 * Math.abs(rA)) / (400.0 - Math.abs(rA)));
        float rc = Math.signum(rA) * (100.0F / viewingConditions.fl) * (float) Math.pow(unsignedRc, 1.0 / 0.42);
        float unsignedGc = (float) Math.max(0.0,
                (27.13 * Math.abs(gA)) / (400.0 - Math.abs(gA)));
        float gc = Math.signum(gA) * (100.0F / viewingConditions.fl) * (float) Math.pow(unsignedGc, 1.0 / 0.42);
        float unsignedBc = (float) Math.max(0.0,
                (27.13 * Math.abs(bA)) / (400.0 - Math.abs(bA)));
        float bc = Math.signum(bA) * (100.0F / viewingConditions.fl) * (float) Math.pow(unsignedBc, 1.0 / 0.42);
        // Dividing by rgbD undoes the per-channel scaling applied in fromColor.
        float rf = rc / viewingConditions.rgbD[0];
        float gf = gc / viewingConditions.rgbD[1];
        float bf = bc / viewingConditions.rgbD[2];
        float x = FontLoadCallback.kind[0][0] * rf + FontLoadCallback.kind[0][1] * gf + FontLoadCallback.kind[0][2] * bf;
        float y = FontLoadCallback.kind[1][0] * rf + FontLoadCallback.kind[1][1] * gf + FontLoadCallback.kind[1][2] * bf;
        float z = FontLoadCallback.kind[2][0] * rf + FontLoadCallback.kind[2][1] * gf + FontLoadCallback.kind[2][2] * bf;
        return ColorUtils.XYZToColor(x, y, z);
    }

    /**
     * fromColor keeps hue in [0, 360), while fromJch stores h as given.
     */
    public final float hue;
    public final float chroma;
    public final float lightness;
    public final float brightness;
    /**
     * aStar and bStar receive the aPrime and bPrime values from the constructor.
     */
    public final float aStar;
    public final float bStar;
}
