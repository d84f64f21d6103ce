/*
 * Holds one list row's radio button and four text views for a list adapter.
 */
package app.login;

import android.widget.RadioButton;
import android.widget.TextView;

// ==================== 自定义ViewHolder类 ====================
public final class PayRecordViewHolder {
    public RadioButton selectRadio;
    public TextView dateView;
    public TextView remarkView;
    public TextView amountView;

    public TextView nameView;

}
