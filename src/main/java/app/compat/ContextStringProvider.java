/*
 * Declares a single callback that derives a string from an Android Context.
 */
package app.compat;

import android.content.Context;

public interface ContextStringProvider {
    String provide(Context context);
}
