// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.datepicker;

import com.google.android.material.internal.CheckableImageButton;

/**
 * The header toggle of a date picker (material's MaterialDatePicker): switches between calendar
 * and text input, updates the button's description and shows the matching picker.
 */
public abstract class DatePickerHeaderToggle {
    public CheckableImageButton headerToggleButton;

    public abstract void updateToggleContentDescription(CheckableImageButton toggle);

    public abstract void startPickerFragment();
}
