/*
 * Plain holder of public references to linear layouts, text views and image views, with no
 * constructor logic or methods. Whoever builds it assigns each field, and any field left
 * unassigned stays null, so readers must not assume every reference is set.
 */
package com.cysaren.xxword.columns.textbook;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Every field is public and mutable, so any caller can replace a reference at any time.
 */
public final class ClickHandler2 {

    public LinearLayout mainPanel;

    public LinearLayout headerPanel;
    public LinearLayout sectionPanel;

    public TextView authorText;

    public TextView durationText;
    public TextView indexText;

    public LinearLayout progressPanel;

    public TextView countText;
    public TextView speedText;

    public LinearLayout detailPanel;
    public LinearLayout contentPanel;
    public LinearLayout footerPanel;

    public TextView pageText;
    public TextView statusText;

    public LinearLayout readPanel;
    public LinearLayout loopPanel;
    public LinearLayout voicePanel;

    public TextView tagText;
    public TextView loopText;

    public ImageView starIcon;
    public ImageView videoIcon;
    public ImageView audioIcon;

    public TextView dateText;
    public TextView extraText;

    public TextView summaryText;

    public TextView subtitleText;
    public TextView hintText;

    public ImageView playIcon;
}
