/*
 * Maps radio-group choices onto another object's state, chosen by kind. Kind 0 sets
 * Diandu2Main.playMode to a number from 0 to 3. Every other kind shows the LoginDialogView's host
 * text view only while rbWX is checked.
 */
package com.cysaren.xxword.columns.diandu2;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.textbook.LoginDialogView;

public final class ModeCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final int kind;
    public final Object obj;

    public ModeCheckListener(int kind, Object obj) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (this.kind) {
            case 0: {
                Diandu2Main host = (Diandu2Main) this.obj;
                // Each listed id sets its own value (rbStopOne 0, rbStopAll 1, rbRecycleOne 2,
                // rbRecycleAll 3); any other id leaves playMode unchanged.
                if (checkedId == R.id.rbStopAll) {
                    host.playMode = 1;
                } else if (checkedId == R.id.rbRecycleOne) {
                    host.playMode = 2;
                } else if (checkedId == R.id.rbRecycleAll) {
                    host.playMode = 3;
                } else if (checkedId == R.id.rbStopOne) {
                    host.playMode = 0;
                }
                return;
            }
            default: {
                // INVISIBLE rather than GONE keeps the text view's space, so the dialog does not
                // resize when the choice changes.
                LoginDialogView dialogView = (LoginDialogView) this.obj;
                if (checkedId == R.id.rbWX) {
                    ((TextView) dialogView.host).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) dialogView.host).setVisibility(View.INVISIBLE);
                }
                return;
            }
        }
    }
}
