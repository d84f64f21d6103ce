// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.input;

import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The dropdown end icon of a text field; a click shows the dropdown or hides it when it shows.
 */
public class DropdownHolder {
    public TextInputLayout inputLayout;

    public static void attach(DropdownHolder holder, AutoCompleteTextView editText) {
        if (editText == null) {
            return;
        }
        if (editText.isPopupShowing()) {
            editText.dismissDropDown();
        } else {
            editText.requestFocus();
            editText.showDropDown();
        }
    }
}
