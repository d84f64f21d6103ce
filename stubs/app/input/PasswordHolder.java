// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.input;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The password-toggle end icon of a text field; isVisible tells whether the text is masked now,
 * so the next click shows it.
 */
public class PasswordHolder {
    public TextInputLayout inputLayout;

    public static boolean isVisible(PasswordHolder holder) {
        EditText editText = holder.inputLayout.getEditText();
        return editText != null && editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }
}
