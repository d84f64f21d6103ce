package com.cysaren.xxword.columns.textbook;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one TextbookAdapter row (item_textbook), looked up once per inflated row and kept as
 * the row's tag.
 */
public final class ViewHolder {
    public TextView tvwppen;
    public TextView tvwppcn;
    public LinearLayout llPattern;
    public TextView tvPattern;
    public LinearLayout llSentanceExample;
    public TextView tvSentanceExample;
    public LinearLayout llAnalysis;
    public TextView tvAnalysis;
    public LinearLayout llDetail;
    public LinearLayout llWord;
    public LinearLayout llWord2;
    public LinearLayout llWord3;
    public ImageView ivDetail;
    public TextView worden1;
    public TextView phonetic1;
    public ImageView ivAudio1;
    public LinearLayout llExplain1;
    public TextView wordDetail1;
    public TextView worden2;
    public TextView phonetic2;
    public ImageView ivAudio2;
    public LinearLayout llExplain2;
    public TextView wordDetail2;
    public TextView worden3;
    public TextView phonetic3;
    public ImageView ivAudio3;
    public LinearLayout llExplain3;
    public TextView wordDetail3;
}
