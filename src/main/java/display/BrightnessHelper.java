package display;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Brightness of one activity's window, on the 0..255 scale of the system setting.
 */
public final class BrightnessHelper {

    /**
     * Values above 255 count as 255. A negative value (such as the -1 read when the system setting
     * is missing) drops the window's own brightness, so the system brightness applies again.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (brightness < 0) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            params.screenBrightness = Math.min(brightness, 255) / 255.0F;
        }
        activity.getWindow().setAttributes(params);
    }
}
