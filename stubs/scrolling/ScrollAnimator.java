// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package scrolling;

/**
 * The ramp of an auto-scroll (core's AutoScrollHelper.ClampedScroller): times in animation
 * milliseconds, endTime -1 while no stop was asked, and the target speed in scale.
 */
public class ScrollAnimator {
    public long startTime;
    public long endTime = -1;
    public long lastTime;
    public float initialScale;
    public int rampUpDuration = 500;
    public int duration = 500;
    public float scale;

    /**
     * The ramp value at now: from 0 up to 0.5 over rampUpDuration after startTime, and after
     * endTime from 1 - initialScale up to 1 over duration.
     */
    public float interpolate(long now) {
        if (now < startTime) {
            return 0.0f;
        }
        if (endTime < 0 || now < endTime) {
            return 0.5f * clamp((now - startTime) / (float) rampUpDuration);
        }
        return (1.0f - initialScale) + initialScale * clamp((now - endTime) / (float) duration);
    }

    private static float clamp(float value) {
        return value < 0.0f ? 0.0f : Math.min(value, 1.0f);
    }
}
