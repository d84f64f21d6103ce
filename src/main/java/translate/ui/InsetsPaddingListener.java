package translate.ui;

import android.view.View;

import com.alipay.sdk.app.H5PayActivity;

import app.insets.InsetsApplyListener;
import app.insets.WindowInsetsHolder;

public final class InsetsPaddingListener implements InsetsApplyListener {
    public final Object view;

    public InsetsPaddingListener(Object view) {
        this.view = view;
    }

    @Override
    public WindowInsetsHolder onApplyWindowInsets(View v, WindowInsetsHolder insets) {
        int ignored = H5PayActivity.激兄鈣舕缇嘁;
        // Pads only top and bottom by the insets, zeroing left and right; the insets are passed on
        // unchanged.
        int top = insets.getTopInset();
        int bottom = insets.getBottomInset();
        ((View) this.view).setPadding(0, top, 0, bottom);
        return insets;
    }
}
