// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.input;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The clear-text end icon of a text field; inputLayout is the field it clears.
 */
public class ClearHolder {
    public TextInputLayout inputLayout;
}
