/*
 * Builds a fullscreen dialog that shows images in a ViewPager, with close and save buttons and a
 * count label. The constructor inflates the layout and sets it as the dialog content. It then
 * wires a ScaleImageClickListener to each button, passing 0 for close and 1 for save, and a
 * ClickHandler page-change listener with code 1. Each listener is given this object, so they share
 * its fields.
 */
package translate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.ClickHandler;

import java.util.ArrayList;
import java.util.LinkedList;

public final class ImageScaleDialog {
    /**
     * The constructor leaves currentIndex, images and pageViews unset, so they start as 0, null
     * and null.
     */
    public int currentIndex;
    public LinkedList images;
    public final Dialog dialog;
    public final TextView countView;
    public final ViewPager viewPager;
    public ArrayList pageViews;
    public final Activity activity;

    public ImageScaleDialog(Activity activity) {
        this.activity = activity;
        RelativeLayout layout = (RelativeLayout) View.inflate(activity, R.layout.dialog_scale_image, null);
        ImageView close = (ImageView) layout.findViewById(R.id.scale_image_close);
        ImageView save = (ImageView) layout.findViewById(R.id.scale_image_save);
        this.countView = (TextView) layout.findViewById(R.id.scale_image_count);
        this.viewPager = (ViewPager) layout.findViewById(R.id.scale_image_view_pager);
        // The dialog is created before setContentView and before the button listeners are
        // attached, so listeners that reach it through this object find it built.
        this.dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        this.dialog.setContentView(layout);
        close.setOnClickListener(new ScaleImageClickListener(this, 0));
        save.setOnClickListener(new ScaleImageClickListener(this, 1));
        this.viewPager.addOnPageChangeListener(new ClickHandler(1, this));
    }
}
