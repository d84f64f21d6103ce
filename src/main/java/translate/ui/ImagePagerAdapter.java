/*
 * Pager adapter that shows the views in a shared list, one page each, and dismisses its dialog
 * once that list is empty.
 */
package translate.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public final class ImagePagerAdapter extends PagerAdapter {
    public final ArrayList<View> views;
    public final Dialog dialog;

    public ImagePagerAdapter(ArrayList<View> views, Dialog dialog) {
        this.views = views;
        this.dialog = dialog;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final int getCount() {
        return this.views.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE. Every page is therefore treated as changed and rebuilt
        // on notifyDataSetChanged, so views removed from the list disappear from the pager.
        return -2;
    }

    @Override
    public final void destroyItem(ViewGroup pager, int position, Object object) {
        ArrayList<View> arrayList = this.views;
        // An empty list at position 0 dismisses the dialog without detaching any view. When
        // position equals the size, the view before it is detached: with 3 views, position 3
        // removes index 2, while position 1 removes index 1.
        if (position == 0 && arrayList.size() == 0) {
            this.dialog.dismiss();
        } else if (position == arrayList.size()) {
            pager.removeView(arrayList.get(position - 1));
        } else {
            pager.removeView(arrayList.get(position));
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup pager, int position) {
        ArrayList<View> arrayList = this.views;
        // The same list element is added to the pager and returned as the page key, which
        // isViewFromObject compares by identity.
        pager.addView(arrayList.get(position));
        return arrayList.get(position);
    }
}
