/*
 * Binds SimpleAdapter rows for a list of lockable entries: a String goes into a TextView, and an
 * integer level on a RelativeLayout picks the background color and which of the lock image and
 * free label show. The int given to the constructor picks a branch in setViewValue. Branches 0, 2,
 * 3 and 5 and the default follow the same level rule, branch 1 hides both markers, and branch 4
 * also accepts a level given as a String or a Double. Colors are read through MainApp.instance, so
 * it must be set before any row is bound.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;

public final class LockViewBinder implements SimpleAdapter.ViewBinder {
    public final int l;

    public LockViewBinder(int lockType) {
        this.l = lockType;
    }
    @Override
    public final boolean setViewValue(View view, Object value, String tt) {
        switch(l) {
            case 0:
                // A String is taken as text only when the view is a TextView; any other pairing,
                // except a RelativeLayout with an Integer, ends at return false.
                if (view instanceof TextView && value instanceof String) {
                    ((TextView) view).setText((String) value);
                } else if (view instanceof RelativeLayout && value instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout)view;
                    int level = (Integer)value;
                    // The row layout must contain views with the ids ivLock and tvFree. Otherwise
                    // findViewById returns null and the visibility calls below throw.
                    ImageView lockImage = layout.findViewById(R.id.ivLock);
                    TextView freeLabel = layout.findViewById(R.id.tvFree);

                    // Level 0 shows the lock image on the dark primary color and hides the free
                    // label.
                    if (level == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimaryDark));
                        lockImage.setVisibility(View.VISIBLE);
                        freeLabel.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimary));
                        lockImage.setVisibility(View.GONE);
                        // Levels under 100 show the free label, so 1, 50 or even -3 show it, while
                        // 100 and 250 hide it.
                        if (level < 100)
                            freeLabel.setVisibility(View.VISIBLE);
                        else
                            freeLabel.setVisibility(View.GONE);
                    }
                    // SimpleAdapter binds only Checkable, TextView and ImageView views itself, so
                    // returning false for a RelativeLayout would make it throw.
                    return true;
                }
                // Reached for a TextView given a String and for any pairing not handled above,
                // leaving the view to SimpleAdapter's default binding.
                return false;
            // Branch 1 ignores the level's value: both markers are hidden and the background is
            // left unchanged.
            case 1:
                if (view instanceof TextView && value instanceof String) {
                    ((TextView) view).setText((String) value);
                } else if (view instanceof RelativeLayout && value instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout)view;
                    ImageView lockImage = layout.findViewById(R.id.ivLock);
                    TextView freeLabel = layout.findViewById(R.id.tvFree);
                    lockImage.setVisibility(View.GONE);
                    freeLabel.setVisibility(View.GONE);
                    return true;
                }
                return false;
            // Branches 2, 3 and 5 and the default repeat branch 0's rule exactly, so a change to
            // that rule has to be made in each of them.
            case 2:
                if (view instanceof TextView && value instanceof String) {
                    ((TextView) view).setText((String) value);
                } else if (view instanceof RelativeLayout && value instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout)view;
                    int level = (Integer)value;
                    ImageView lockImage = layout.findViewById(R.id.ivLock);
                    TextView freeLabel = layout.findViewById(R.id.tvFree);

                    if (level == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimaryDark));
                        lockImage.setVisibility(View.VISIBLE);
                        freeLabel.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimary));
                        lockImage.setVisibility(View.GONE);
                        if (level < 100)
                            freeLabel.setVisibility(View.VISIBLE);
                        else
                            freeLabel.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            case 3:
                if (view instanceof TextView && value instanceof String) {
                    ((TextView) view).setText((String) value);
                } else if (view instanceof RelativeLayout && value instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout)view;
                    int level = (Integer)value;
                    ImageView lockImage = layout.findViewById(R.id.ivLock);
                    TextView freeLabel = layout.findViewById(R.id.tvFree);

                    if (level == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimaryDark));
                        lockImage.setVisibility(View.VISIBLE);
                        freeLabel.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimary));
                        lockImage.setVisibility(View.GONE);
                        if (level < 100)
                            freeLabel.setVisibility(View.VISIBLE);
                        else
                            freeLabel.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            // Branch 4 handles only the RelativeLayout. Every other view returns false, so
            // SimpleAdapter sets TextView text itself.
            case 4:
                if (view instanceof RelativeLayout) {
                    RelativeLayout layout = (RelativeLayout)view;
                    // Starts at 0, so a null value or a value of any other type is shown as level
                    // 0, with the lock visible.
                    int level = 0;

                    if (value instanceof Integer)
                        level = (Integer)value;
                    else if (value instanceof String) {
                        String levelText = (String)value;
                        try {
                            // Text such as "42" parses to 42, while " 42" or "4.5" throw and fall
                            // back to 0.
                            level = Integer.parseInt(levelText);
                        } catch (NumberFormatException ex) {
                            level = 0;
                        }
                    }
                    else if (value instanceof Double) {
                        // intValue truncates toward zero: 99.9 gives 99 and keeps the free label
                        // shown, while 0.5 gives 0 and shows the lock.
                        level = ((Double)value).intValue();
                    }

                    ImageView lockImage = layout.findViewById(R.id.ivLock);
                    TextView freeLabel = layout.findViewById(R.id.tvFree);

                    if (level == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimaryDark));
                        lockImage.setVisibility(View.VISIBLE);
                        freeLabel.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimary));
                        lockImage.setVisibility(View.GONE);
                        if (level < 100)
                            freeLabel.setVisibility(View.VISIBLE);
                        else
                            freeLabel.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            case 5:
                if (view instanceof TextView && value instanceof String) {
                    ((TextView) view).setText((String) value);
                } else if (view instanceof RelativeLayout && value instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout)view;
                    int level = (Integer)value;
                    ImageView lockImage = layout.findViewById(R.id.ivLock);
                    TextView freeLabel = layout.findViewById(R.id.tvFree);

                    if (level == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimaryDark));
                        lockImage.setVisibility(View.VISIBLE);
                        freeLabel.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimary));
                        lockImage.setVisibility(View.GONE);
                        if (level < 100)
                            freeLabel.setVisibility(View.VISIBLE);
                        else
                            freeLabel.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            // Any constructor value outside 0 to 5, negatives included, lands here.
            default:
                if (view instanceof TextView && value instanceof String) {
                    ((TextView) view).setText((String) value);
                } else if (view instanceof RelativeLayout && value instanceof Integer) {
                    RelativeLayout layout = (RelativeLayout)view;
                    int level = (Integer)value;
                    ImageView lockImage = layout.findViewById(R.id.ivLock);
                    TextView freeLabel = layout.findViewById(R.id.tvFree);

                    if (level == 0) {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimaryDark));
                        lockImage.setVisibility(View.VISIBLE);
                        freeLabel.setVisibility(View.GONE);
                    } else {
                        layout.setBackgroundColor(MainApp.instance.getResources().getColor(R.color.colorPrimary));
                        lockImage.setVisibility(View.GONE);
                        if (level < 100)
                            freeLabel.setVisibility(View.VISIBLE);
                        else
                            freeLabel.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
        }
    }
}
