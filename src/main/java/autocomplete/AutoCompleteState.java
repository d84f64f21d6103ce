package autocomplete;

import android.widget.AutoCompleteTextView;

/**
 * Touch state of an AutoCompleteTextView whose dropdown opens and closes on taps.
 */
public final class AutoCompleteState {
    public long lastTouchTime;
    public boolean popupShown;

    /**
     * Shows the dropdown, or closes it when this state says it is already shown, and records the
     * time of the touch.
     */
    public static void showDropDown(AutoCompleteState state, AutoCompleteTextView view) {
        if (state.popupShown) {
            view.dismissDropDown();
            state.popupShown = false;
        } else {
            view.showDropDown();
            state.popupShown = true;
        }
        state.lastTouchTime = System.currentTimeMillis();
    }
}
