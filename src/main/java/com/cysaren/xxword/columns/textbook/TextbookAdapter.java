/*
 * Binds each element of a shared list to one row view, inflating item_textbook only when no
 * recycled view is supplied and caching the row's child views in a ViewHolder kept in the view's
 * tag. getView highlights the selected row and builds a headline from category, with note, memo
 * and imageUrl underlined in orange. It picks a leading icon by whether a local audio file exists,
 * then fills the optional pattern, example and analysis sections. Up to three nested word blocks
 * are built at bind time from '|'-separated definition lists paired with example lists, plus
 * mnemonic and word-form sections. Clicks go to listeners owned by textbookMain, which receive the
 * values stored here in view tags; selectedPosition and each item's enabled flag are only read
 * here and take effect the next time a row is bound.
 */
package com.cysaren.xxword.columns.textbook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.DrawableHelper;
import app.model.VocabularyItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter over a raw ArrayList whose elements getView casts to VocabularyItem, so any other
 * element type fails with ClassCastException when its row is drawn.
 */
public final class TextbookAdapter extends BaseAdapter {

    /**
     * Supplies the activity used as context for every view created at bind time, the resources for
     * sizes and colours, audio path resolution, audioBaseDir and the click listeners attached to
     * row controls.
     */
    public final TextbookMain textbookMain;
    /**
     * Created once from the constructor's context and used only when getView receives no recycled
     * view.
     */
    public final LayoutInflater inflater;
    /**
     * Stored as given rather than copied, so later changes to the caller's list are seen by
     * getCount and getView the next time the list asks for rows.
     */
    public final ArrayList items;
    /**
     * Positions start at 0, so -1 matches no row and nothing is highlighted until a valid index is
     * assigned.
     */
    public int selectedPosition = -1;

    public TextbookAdapter(TextbookMain textbookMain, Context context, ArrayList items) {
        this.textbookMain = textbookMain;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads rows straight from items and does not go through this method; callers of
        // getItem get null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id keeps naming the same item only while the
        // list order stays unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means no recycled row is available. The layout is inflated without
        // attaching to parent, as a list adapter requires, and every child lookup is done once
        // here.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_textbook, parent, false);
            holder = new ViewHolder();
            holder.tvwppen = view.findViewById(R.id.tven);
            holder.tvwppcn = view.findViewById(R.id.tvcn);
            holder.llPattern = view.findViewById(R.id.llPattern);
            holder.tvPattern = view.findViewById(R.id.tvPattern);
            holder.llSentanceExample = view.findViewById(R.id.llSentanceExample);
            holder.tvSentanceExample = view.findViewById(R.id.tvSentanceExample);
            holder.llAnalysis = view.findViewById(R.id.llAnalysis);
            holder.tvAnalysis = view.findViewById(R.id.tvAnalysis);
            holder.llDetail = view.findViewById(R.id.llDetail);
            holder.llWord = view.findViewById(R.id.llWord);
            holder.llWord2 = view.findViewById(R.id.llWord2);
            holder.llWord3 = view.findViewById(R.id.llWord3);
            holder.ivDetail = view.findViewById(R.id.ivDetail);
            holder.worden1 = view.findViewById(R.id.tvWorden1);
            holder.phonetic1 = view.findViewById(R.id.tvPhonetic1);
            holder.ivAudio1 = view.findViewById(R.id.ivAudio1);
            holder.llExplain1 = view.findViewById(R.id.llExplain1);
            holder.wordDetail1 = view.findViewById(R.id.tvWordDetail1);
            holder.worden2 = view.findViewById(R.id.tvWorden2);
            holder.phonetic2 = view.findViewById(R.id.tvPhonetic2);
            holder.ivAudio2 = view.findViewById(R.id.ivAudio2);
            holder.llExplain2 = view.findViewById(R.id.llExplain2);
            holder.wordDetail2 = view.findViewById(R.id.tvWordDetail2);
            holder.worden3 = view.findViewById(R.id.tvWorden3);
            holder.phonetic3 = view.findViewById(R.id.tvPhonetic3);
            holder.ivAudio3 = view.findViewById(R.id.ivAudio3);
            holder.llExplain3 = view.findViewById(R.id.llExplain3);
            holder.wordDetail3 = view.findViewById(R.id.tvWordDetail3);
            // Storing the holder in the tag lets the else branch reuse the cached children of a
            // recycled row instead of looking them up again.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Both branches are needed because a recycled row may have been the highlighted one;
        // resource 0 clears its old background.
        if (this.selectedPosition == position) {
            view.setBackgroundResource(R.drawable.shape_wordquestion);
        } else {
            view.setBackgroundResource(0);
        }
        final VocabularyItem vocabularyItem = (VocabularyItem) items.get(position);
        // category is the base headline text; the lookups below only wrap parts of it in markup.
        String _wordText = vocabularyItem.category;
        String idiomWord = vocabularyItem.note;
        final String wordText = idiomWord;
        // The three highlight steps are nested, so memo is only checked when note has content, and
        // imageUrl only when memo has content as well.
        if (wordText.trim().length() > 0) {
            // replace wraps every occurrence. For example, category "take off the coat" with note
            // "take off" becomes "<u><font color=\"#FF6702\">take off</font></u> the coat", which
            // Html.fromHtml then renders underlined and orange.
            _wordText = _wordText.replace(wordText, "<u><font color=\"#FF6702\">" + wordText + "</font></u>");
            String memo = vocabularyItem.memo;
            if (memo.trim().length() > 0) {
                _wordText = _wordText.replace(memo, "<u><font color=\"#FF6702\">" + memo + "</font></u>");
                final String imageUrl = vocabularyItem.imageUrl;
                if (imageUrl.trim().length() > 0) {
                    _wordText = _wordText.replace(imageUrl, "<u><font color=\"#FF6702\">" + imageUrl + "</font></u>");
                }
            }
        }
        // The headline is always parsed as HTML, so a literal '<' in category is read as the start
        // of a tag.
        holder.tvwppen.setText(Html.fromHtml(_wordText));

        String pronunPath = this.textbookMain.resolveAudioPath(vocabularyItem);
        Drawable drawable = null;
        File ppn = new File(pronunPath);
        // The audio file counts as missing if it does not exist, is not a regular file or is zero
        // bytes long. Any of these gets the shape_none drawable and leaves the headline's tag
        // untouched.
        if (!ppn.exists() || !ppn.isFile() || ppn.length() <= 0) {
            drawable = DrawableHelper.DrawableLoader.load(this.textbookMain.activity, R.drawable.shape_none);
        } else {
            // With a usable file, flagged picks the ic_icon_indicator_d variant over the plain
            // indicator.
            if (vocabularyItem.flagged) {
                drawable = DrawableHelper.DrawableLoader.load(this.textbookMain.activity, R.drawable.ic_icon_indicator_d);
            } else {
                drawable = DrawableHelper.DrawableLoader.load(this.textbookMain.activity, R.drawable.ic_icon_indicator);
            }
            // The resolved path is kept on the headline view only when the file passed all three
            // checks above.
            holder.tvwppen.setTag(pronunPath);
        }
        if (drawable != null) {
            // setCompoundDrawables uses the bounds exactly as set, unlike the WithIntrinsicBounds
            // variant, so without setBounds the icon would have zero size. Here it is a 24dp
            // square with 2dp padding before the text.
            int _wordLength = this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
            drawable.setBounds(0, 0, _wordLength, _wordLength);
            holder.tvwppen.setCompoundDrawables(drawable, null, null, null);
            holder.tvwppen.setCompoundDrawablePadding(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
        }
        // The second line is also parsed as HTML, without the '<' test used by the sections below.
        holder.tvwppcn.setText(Html.fromHtml(vocabularyItem.language));
        // score works as a display mode: 1 shows only the headline, 2 shows only the second line,
        // and any other value, 0 included, shows both.
        int visibleFlag = vocabularyItem.score;
        if (visibleFlag == 1) {
            holder.tvwppen.setVisibility(View.VISIBLE);
            holder.tvwppcn.setVisibility(View.GONE);
        } else if (visibleFlag == 2) {
            holder.tvwppen.setVisibility(View.GONE);
            holder.tvwppcn.setVisibility(View.VISIBLE);
        } else {
            holder.tvwppen.setVisibility(View.VISIBLE);
            holder.tvwppcn.setVisibility(View.VISIBLE);
        }
        // Becomes true as soon as any section below has content; it controls whether the expand
        // arrow and the detail panel can appear.
        boolean isBasic_Info = false;
        String explain = vocabularyItem.hint;
        // A blank or whitespace-only hint hides the pattern section. Text is parsed as HTML only
        // if it contains '<', so plain text with an '&' is shown as written.
        if (explain.trim().length() > 0) {
            holder.llPattern.setVisibility(View.VISIBLE);
            isBasic_Info = true;
            if (explain.contains("<")) {
                holder.tvPattern.setText(Html.fromHtml(explain));
            } else {
                holder.tvPattern.setText(explain);
            }
        } else {
            holder.llPattern.setVisibility(View.GONE);
        }
        // Same rule as the pattern section, applied to lastSeen for the example sentence section.
        String reads = vocabularyItem.lastSeen;
        if (reads.trim().length() > 0) {
            holder.llSentanceExample.setVisibility(View.VISIBLE);
            isBasic_Info = true;
            if (reads.contains("<")) {
                holder.tvSentanceExample.setText(Html.fromHtml(reads));
            } else {
                holder.tvSentanceExample.setText(reads);
            }
        } else {
            holder.llSentanceExample.setVisibility(View.GONE);
        }
        // Same rule again, applied to unitName for the analysis section.
        String summaries = vocabularyItem.unitName;
        if (summaries.trim().length() > 0) {
            holder.llAnalysis.setVisibility(View.VISIBLE);
            isBasic_Info = true;
            if (summaries.contains("<")) {
                holder.tvAnalysis.setText(Html.fromHtml(summaries));
            } else {
                holder.tvAnalysis.setText(summaries);
            }
        } else {
            holder.llAnalysis.setVisibility(View.GONE);
        }
        // These locals are declared once and reused by all three word blocks, so each block
        // assigns them again before reading them.
        String wordDetailContent;
        String detailTitle_word;
        String[] Definitions;
        String[] DisplayNames;
        int j;
        TextView tvDefinition;
        String DisplayName;
        int i1;
        String definitionTrim;
        TextView tvDetailTitle;
        String memo1;
        String[] _wordTexts;
        String basic_Infos;
        int k;
        String memoTrim;
        LinearLayout.LayoutParams layoutParams1;
        LinearLayout.LayoutParams LL;
        TextView tvDetailContent;
        // A non-blank audioPath turns on the first word block; blocks two and three are nested
        // inside it and cannot appear without it.
        if (vocabularyItem.audioPath.trim().length() > 0) {
            holder.llWord.setVisibility(View.VISIBLE);
            holder.worden1.setText(vocabularyItem.audioPath);
            // cachePath fills the phonetic line under the word from audioPath.
            holder.phonetic1.setText(vocabularyItem.cachePath);
            holder.phonetic1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorAndroidText));
            // The path is a plain concatenation with no separator added, so audioBaseDir must end
            // with one or cacheKey must begin with one for the file to be found.
            String localPRS = textbookMain.audioBaseDir + vocabularyItem.cacheKey;
            File file = new File(localPRS);
            // A missing, non-regular or empty file sets image level 0 and disables the button; a
            // usable one sets level 1, stores the path in the tag and attaches actionHandler8.
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                holder.ivAudio1.setImageLevel(0);
                holder.ivAudio1.setEnabled(false);
            } else {
                holder.ivAudio1.setTag(localPRS);
                holder.ivAudio1.setImageLevel(1);
                holder.ivAudio1.setOnClickListener(this.textbookMain.actionHandler8);
                holder.ivAudio1.setEnabled(true);
            }

            // This single full-width LayoutParams with a 2dp top margin is shared by every section
            // title in all three blocks, while each body line gets its own WRAP_CONTENT params
            // with an 8dp start margin.
            LL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LL.setMargins(0, this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, 0);
            String basic_Info = vocabularyItem.audioUrl;

            // Clearing is required because a recycled row still holds the views built for its
            // previous item; without it definitions would pile up on each rebind.
            holder.llExplain1.removeAllViews();
            // audioUrl holds the definitions for the first word. When it is blank, the 【释义】 title
            // and every definition and example are left out, but the mnemonic and word-form
            // sections below can still appear.
            if (basic_Info.trim().length() > 0) {
                tvDetailTitle = new TextView(this.textbookMain.activity);
                tvDetailTitle.setLayoutParams(LL);
                tvDetailTitle.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                tvDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                detailTitle_word = "【释义】";
                tvDetailTitle.setText(detailTitle_word);
                holder.llExplain1.addView(tvDetailTitle);
                wordDetailContent = vocabularyItem.audioUrl;
                // split takes a regex, so '|' is escaped to split on a literal bar, and trailing
                // empty pieces are dropped. For example, audioUrl "n. apple|v. eat|" gives two
                // definitions, and version "a##x\r\nb|\\" gives examples a and b for the first
                // definition only.
                _wordTexts = wordDetailContent.split("\\|");
                definitionTrim = vocabularyItem.version;
                basic_Infos = definitionTrim;
                Definitions = basic_Infos.split("\\|");
                j = 0;
                for (j = 0; j< _wordTexts.length; ++j) {
                    // An empty piece adds no definition text, but the divider check below still
                    // runs for it.
                    if (_wordTexts[j].length() > 0) {
                        tvDefinition = new TextView(this.textbookMain.activity);
                        layoutParams1 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        tvDefinition.setLayoutParams(layoutParams1);
                        tvDefinition.setText(Html.fromHtml(_wordTexts[j]));
                        tvDefinition.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                        holder.llExplain1.addView(tvDefinition);
                        // version may have fewer pieces than audioUrl; definitions beyond its
                        // length get no examples.
                        if (j < Definitions.length) {
                            DisplayName = Definitions[j];
                            DisplayName = DisplayName.trim();
                            // After trimming, a piece that is a single backslash means no examples
                            // for this definition, as does an empty one.
                            if (DisplayName.length() > 0 && !DisplayName.equals("\\")) {
                                // Example lines are split only on CRLF, so lines joined by a bare
                                // '\n' stay one entry.
                                DisplayNames = DisplayName.split("\r\n");
                                int iend = DisplayNames.length;
                                i1 = 0;
                                for (i1 = 0; i1 < iend; i1++) {
                                    // Only indexes 0, 1 and 2 are shown, so at most three example
                                    // lines appear per definition; an empty line among them still
                                    // uses up a slot.
                                    if (i1 > 2) {
                                        break;
                                    }
                                    DisplayName = DisplayNames[i1];
                                    if (DisplayName.length() > 0) {
                                        String displaynameTrim = DisplayName;
                                        String def = "";
                                        // an example line may carry its translation after "##"
                                        int separatorIndex = displaynameTrim.indexOf("##");
                                        // The test is > 0, not >= 0, so a line starting with "##"
                                        // is not split and is shown whole. For "I <u>ate</u>
                                        // it##X", the example is "I <u>ate</u> it" and the
                                        // translation is "X".
                                        if (separatorIndex > 0) {
                                            displaynameTrim = DisplayName.substring(0, separatorIndex);
                                            def = DisplayName.substring(separatorIndex + 2);
                                        }
                                        // Each <u> opens an orange font and each </u> closes it,
                                        // so the markup stays well formed only when the source's
                                        // underline tags are balanced.
                                        String displayOutput = displaynameTrim.replace("<u>", "<u><font color=\"#FF6702\">");
                                        displayOutput = displayOutput.replace("</u>", "</font></u>");

                                        if (displayOutput.length() > 0) {
                                            TextView tvExample = new TextView(this.textbookMain.activity);
                                            layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                            tvExample.setLayoutParams(layoutParams1);
                                            tvExample.setText(Html.fromHtml(displayOutput));
                                            tvExample.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                                            holder.llExplain1.addView(tvExample);
                                        }

                                        // The translation is a separate smaller line at 10sp in
                                        // colorAndroidText, placed under its example.
                                        if (def.length() > 0) {
                                            TextView textView1 = new TextView(this.textbookMain.activity);
                                            layoutParams1 =
                                                    new LinearLayout.LayoutParams(
                                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                                    );
                                            layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                            textView1.setLayoutParams(layoutParams1);
                                            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                            textView1.setText(Html.fromHtml(def));
                                            textView1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorAndroidText));
                                            holder.llExplain1.addView(textView1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A divider goes after every piece but the last. Three pieces give two
                    // dividers, and an empty piece still gets one.
                    if (j < _wordTexts.length - 1) {
                        View splitLine = new View(this.textbookMain.activity);
                        // The divider is 1dp high and full width, less 8dp on each side, coloured
                        // colorSplitGray.
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        layoutParams2.setMargins(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0, this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0);
                        splitLine.setLayoutParams(layoutParams2);
                        splitLine.setBackgroundColor(this.textbookMain.getResources().getColor(R.color.colorSplitGray));
                        holder.llExplain1.addView(splitLine);
                    }
                }
            }

            // bookId fills the 【助记】 mnemonic section. TextUtils.isEmpty only tests for null or "",
            // so whitespace-only text still shows this section, unlike the trim checks used above.
            memo1 = vocabularyItem.bookId;
            memoTrim = memo1;
            if (!TextUtils.isEmpty(memoTrim)) {
                TextView tvDetailTitle1 = new TextView(this.textbookMain.activity);
                tvDetailTitle1.setLayoutParams(LL);
                tvDetailTitle1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                tvDetailTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvDetailTitle1.setText("【助记】");
                holder.llExplain1.addView(tvDetailTitle1);
                TextView tvDetailContent1 = new TextView(this.textbookMain.activity);
                layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                tvDetailContent1.setLayoutParams(layoutParams1);
                tvDetailContent1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                tvDetailContent1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvDetailContent1.setText(Html.fromHtml(memoTrim));
                holder.llExplain1.addView(tvDetailContent1);
            }
            // The assignment inside the condition reuses memoTrim for remark, which fills the 【词形】
            // word-form section under the same isEmpty rule.
            if (!TextUtils.isEmpty(memoTrim = vocabularyItem.remark)) {
                // 词形
                TextView tvDetailTitle1 = new TextView(this.textbookMain.activity);
                tvDetailTitle1.setLayoutParams(LL);
                tvDetailTitle1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                tvDetailTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvDetailTitle1.setText("【词形】");
                holder.llExplain1.addView(tvDetailTitle1);
                TextView tvDetailContent1 = new TextView(this.textbookMain.activity);
                layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                tvDetailContent1.setLayoutParams(layoutParams1);
                tvDetailContent1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                tvDetailContent1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvDetailContent1.setText(Html.fromHtml(memoTrim));
                holder.llExplain1.addView(tvDetailContent1);
            }
            // The tag is an item field, rank, not the adapter position. actionHandler7
            // receives it from the clicked view.
            holder.wordDetail1.setTag(vocabularyItem.rank);
            holder.wordDetail1.setOnClickListener(this.textbookMain.actionHandler7);
            // A non-blank status turns on the second word block, with categoryName as its
            // phonetic, label as its audio file name, code and extra as its definition and example
            // lists, token as its mnemonic and format as its word forms.
            String subwordTxs = vocabularyItem.status;
            if (subwordTxs.trim().length() > 0) {
                holder.llWord2.setVisibility(View.VISIBLE);
                holder.worden2.setText(subwordTxs);
                String ppnurlpath_subword = vocabularyItem.categoryName;
                holder.phonetic2.setText(ppnurlpath_subword);
                holder.phonetic2.setTextColor(this.textbookMain.getResources().getColor(R.color.colorAndroidText));
                String localPPN = textbookMain.audioBaseDir + vocabularyItem.label;
                // file reuses the variable declared in the first block; the same missing,
                // non-regular or empty test decides ivAudio2's level and listener.
                file = new File(localPPN);
                if (!file.exists() || !file.isFile() || file.length() <= 0) {
                    holder.ivAudio2.setImageLevel(0);
                    holder.ivAudio2.setEnabled(false);
                } else {
                    holder.ivAudio2.setTag(localPPN);
                    holder.ivAudio2.setImageLevel(1);
                    holder.ivAudio2.setOnClickListener(this.textbookMain.actionHandler8);
                    holder.ivAudio2.setEnabled(true);
                }

                subwordTxs = vocabularyItem.code;
                // Cleared for the same reason as llExplain1: a recycled row keeps its earlier
                // dynamic views.
                holder.llExplain2.removeAllViews();
                if (subwordTxs.trim().length() > 0) {
                    tvDetailTitle = new TextView(this.textbookMain.activity);
                    tvDetailTitle.setLayoutParams(LL);
                    tvDetailTitle.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                    tvDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvDetailTitle.setText("【释义】");
                    holder.llExplain2.addView(tvDetailTitle);
                    wordDetailContent = vocabularyItem.code;
                    // code and extra are split and paired exactly as audioUrl and version are in
                    // the first block, with the same three-line example limit and "##" translation
                    // split.
                    _wordTexts = wordDetailContent.split("\\|");
                    definitionTrim = vocabularyItem.extra;
                    basic_Infos = definitionTrim;
                    Definitions = basic_Infos.split("\\|");
                    k = 0;
                    for (k = 0; k< _wordTexts.length; ++k) {
                        if (_wordTexts[k].length() > 0) {
                            tvDefinition = new TextView(this.textbookMain.activity);
                            layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                            tvDefinition.setLayoutParams(layoutParams1);
                            tvDefinition.setText(Html.fromHtml(_wordTexts[k]));
                            tvDefinition.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                            holder.llExplain2.addView(tvDefinition);
                            if (k < Definitions.length) {
                                DisplayName = Definitions[k];
                                DisplayName = DisplayName.trim();
                                if (DisplayName.length() > 0 && !DisplayName.equals("\\")) {
                                    DisplayNames = DisplayName.split("\r\n");
                                    int iend = DisplayNames.length;
                                    i1 = 0;
                                    for (i1 = 0; i1 < iend; i1++) {
                                        if (i1 > 2) {
                                            break;
                                        }
                                        DisplayName = DisplayNames[i1];
                                        if (DisplayName.length() > 0) {
                                            String displaynameTrim = DisplayName;
                                            String def = "";
                                            // Same "##" split as in the first block, including the
                                            // case where a separator at index 0 is ignored.
                                            int separatorIndex = displaynameTrim.indexOf("##");
                                            if (separatorIndex > 0) {
                                                displaynameTrim = DisplayName.substring(0, separatorIndex);
                                                def = DisplayName.substring(separatorIndex + 2);
                                            }
                                            String displayOutput = displaynameTrim.replace("<u>", "<u><font color=\"#FF6702\">");
                                            displayOutput = displayOutput.replace("</u>", "</font></u>");
                                            if (displayOutput.length() > 0) {
                                                TextView tvExample = new TextView(this.textbookMain.activity);
                                                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                layoutParams4.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                                tvExample.setLayoutParams(layoutParams1);
                                                tvExample.setText(Html.fromHtml(displayOutput));
                                                tvExample.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                                                holder.llExplain2.addView(tvExample);
                                            }

                                            if (def.length() > 0) {
                                                TextView textView1 = new TextView(this.textbookMain.activity);
                                                layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                                textView1.setLayoutParams(layoutParams1);
                                                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                                textView1.setText(Html.fromHtml(def));
                                                textView1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorAndroidText));
                                                holder.llExplain2.addView(textView1);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A divider follows each piece of code except the last, as in the first
                        // block.
                        if (k < _wordTexts.length - 1) {
                            View splitLine = new View(this.textbookMain.activity);
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            layoutParams2.setMargins(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0, this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0);
                            splitLine.setLayoutParams(layoutParams2);
                            splitLine.setBackgroundColor(this.textbookMain.getResources().getColor(R.color.colorSplitGray));
                            holder.llExplain2.addView(splitLine);
                        }
                    }
                }

                // token fills the second block's mnemonic section when it is non-null and
                // non-empty.
                memo1 = vocabularyItem.token;
                memoTrim = memo1;
                if (!TextUtils.isEmpty(memoTrim)) {
                    TextView tvDetailTitle1 = new TextView(this.textbookMain.activity);
                    tvDetailTitle1.setLayoutParams(LL);
                    tvDetailTitle1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                    tvDetailTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvDetailTitle1.setText("【助记】");
                    holder.llExplain2.addView(tvDetailTitle1);
                    TextView tvDetailContent1 = new TextView(this.textbookMain.activity);
                    layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    tvDetailContent1.setLayoutParams(layoutParams1);
                    tvDetailContent1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                    tvDetailContent1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvDetailContent1.setText(Html.fromHtml(memoTrim));
                    holder.llExplain2.addView(tvDetailContent1);
                }

                // format fills the second block's word-form section under the same isEmpty rule.
                if (!TextUtils.isEmpty(memoTrim = vocabularyItem.format)) {
                    TextView tvDetailTitle1 = new TextView(this.textbookMain.activity);
                    tvDetailTitle1.setLayoutParams(LL);
                    tvDetailTitle1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                    tvDetailTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvDetailTitle1.setText("【词形】");
                    holder.llExplain2.addView(tvDetailTitle1);
                    TextView tvDetailContent1 = new TextView(this.textbookMain.activity);
                    layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    tvDetailContent1.setLayoutParams(layoutParams1);
                    tvDetailContent1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                    tvDetailContent1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvDetailContent1.setText(Html.fromHtml(memoTrim));
                    holder.llExplain2.addView(tvDetailContent1);
                }
                // vocabularyItem.position is a field of the item and is separate from getView's
                // position parameter; it is what actionHandler7 gets from the second word's detail
                // view.
                holder.wordDetail2.setTag(vocabularyItem.position);
                holder.wordDetail2.setOnClickListener(this.textbookMain.actionHandler7);
                // A non-empty sortOrder turns on the third block. It uses alias, categoryName,
                // audioSource, displayName, subtitle and kana.
                subwordTxs = vocabularyItem.sortOrder;
                if (subwordTxs.trim().length() > 0) {
                    holder.llWord3.setVisibility(View.VISIBLE);
                    holder.worden3.setText(subwordTxs);
                    ppnurlpath_subword = vocabularyItem.alias;
                    holder.phonetic3.setText(ppnurlpath_subword);
                    holder.phonetic3.setTextColor(this.textbookMain.getResources().getColor(R.color.colorAndroidText));
                    // The third word's audio file name is categoryName, joined to audioBaseDir
                    // with no separator added, and checked with the same three-part test.
                    localPPN = textbookMain.audioBaseDir + vocabularyItem.categoryName;
                    file = new File(localPPN);
                    if (!file.exists() || !file.isFile() || file.length() <= 0) {
                        holder.ivAudio3.setImageLevel(0);
                        holder.ivAudio3.setEnabled(false);
                    } else {
                        holder.ivAudio3.setTag(localPPN);
                        holder.ivAudio3.setImageLevel(1);
                        holder.ivAudio3.setOnClickListener(this.textbookMain.actionHandler8);
                        holder.ivAudio3.setEnabled(true);
                    }

                    subwordTxs = vocabularyItem.audioSource;
                    // Cleared before rebuilding so a recycled row shows only this item's
                    // third-word content.
                    holder.llExplain3.removeAllViews();
                    if (subwordTxs.trim().length() > 0) {
                        tvDetailTitle = new TextView(this.textbookMain.activity);
                        tvDetailTitle.setLayoutParams(LL);
                        tvDetailTitle.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                        tvDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tvDetailTitle.setText("【释义】");
                        holder.llExplain3.addView(tvDetailTitle);
                        // audioSource and displayName are parallel '|' lists with the same pairing
                        // rules as audioUrl and version.
                        wordDetailContent = vocabularyItem.audioSource;
                        _wordTexts = wordDetailContent.split("\\|");
                        definitionTrim = vocabularyItem.displayName;
                        basic_Infos = definitionTrim;
                        Definitions = basic_Infos.split("\\|");
                        j = 0;
                        // The loop reuses j from the first block; it is reset here, so the first
                        // block's final value has no effect.
                        for (j = 0; j< _wordTexts.length; ++j) {
                            if (_wordTexts[j].length() > 0) {
                                tvDefinition = new TextView(this.textbookMain.activity);
                                layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                tvDefinition.setLayoutParams(layoutParams1);
                                tvDefinition.setText(Html.fromHtml(_wordTexts[j]));
                                tvDefinition.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                                holder.llExplain3.addView(tvDefinition);
                                if (j < Definitions.length) {
                                    DisplayName = Definitions[j];
                                    DisplayName = DisplayName.trim();
                                    if (DisplayName.length() > 0 && !DisplayName.equals("\\")) {
                                        DisplayNames = DisplayName.split("\r\n");
                                        int iend = DisplayNames.length;
                                        i1 = 0;
                                        for (i1 = 0; i1 < iend; i1++) {
                                            if (i1 > 2) {
                                                break;
                                            }
                                            DisplayName = DisplayNames[i1];
                                            if (DisplayName.length() > 0) {
                                                String displaynameTrim = DisplayName;
                                                String def = "";
                                                int separatorIndex = displaynameTrim.indexOf("##");
                                                if (separatorIndex > 0) {
                                                    displaynameTrim = DisplayName.substring(0, separatorIndex);
                                                    def = DisplayName.substring(separatorIndex + 2);
                                                }
                                                String displayOutput = displaynameTrim.replace("<u>", "<u><font color=\"#FF6702\">");
                                                displayOutput = displayOutput.replace("</u>", "</font></u>");
                                                if (displayOutput.length() > 0) {
                                                    TextView tvExample = new TextView(this.textbookMain.activity);
                                                    layoutParams1 =
                                                            new LinearLayout.LayoutParams(
                                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                                            );
                                                    layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                                    tvExample.setLayoutParams(layoutParams1);
                                                    tvExample.setText(Html.fromHtml(displayOutput));
                                                    tvExample.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                                                    holder.llExplain3.addView(tvExample);
                                                }
                                                if (def.length() > 0) {
                                                    TextView textView1 = new TextView(this.textbookMain.activity);
                                                    layoutParams1 =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                                    textView1.setLayoutParams(layoutParams1);
                                                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                                    textView1.setText(Html.fromHtml(def));
                                                    textView1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorAndroidText));
                                                    holder.llExplain3.addView(textView1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (j < _wordTexts.length - 1) {
                                View splitLine = new View(this.textbookMain.activity);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                                layoutParams2.setMargins(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0, this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0);
                                splitLine.setLayoutParams(layoutParams2);
                                splitLine.setBackgroundColor(this.textbookMain.getResources().getColor(R.color.colorSplitGray));
                                holder.llExplain3.addView(splitLine);
                            }
                        }
                    }

                    // subtitle fills the third block's mnemonic section when it is non-null and
                    // non-empty.
                    memo1 = vocabularyItem.subtitle;
                    memoTrim = memo1;
                    if (!TextUtils.isEmpty(memoTrim)) {
                        tvDetailTitle = new TextView(this.textbookMain.activity);
                        tvDetailTitle.setLayoutParams(LL);
                        tvDetailTitle.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                        tvDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tvDetailTitle.setText("【助记】");
                        holder.llExplain3.addView(tvDetailTitle);
                        tvDetailContent = new TextView(this.textbookMain.activity);
                        layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        tvDetailContent.setLayoutParams(layoutParams1);
                        tvDetailContent.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                        tvDetailContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tvDetailContent.setText(Html.fromHtml(memoTrim));
                        holder.llExplain3.addView(tvDetailContent);
                    }

                    // kana fills the third block's word-form section, again using isEmpty rather
                    // than a trim check.
                    if (!TextUtils.isEmpty(memoTrim = vocabularyItem.kana)) {
                        TextView tvDetailTitle1 = new TextView(this.textbookMain.activity);
                        tvDetailTitle1.setLayoutParams(LL);
                        tvDetailTitle1.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                        tvDetailTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tvDetailTitle1.setText("【词形】");
                        holder.llExplain3.addView(tvDetailTitle1);
                        tvDetailContent = new TextView(this.textbookMain.activity);
                        layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams1.setMarginStart(this.textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        tvDetailContent.setLayoutParams(layoutParams1);
                        tvDetailContent.setTextColor(this.textbookMain.getResources().getColor(R.color.colorLightBlack));
                        tvDetailContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tvDetailContent.setText(Html.fromHtml(memoTrim));
                        holder.llExplain3.addView(tvDetailContent);
                    }
                    // repeatCount is the value actionHandler7 receives for the third word.
                    holder.wordDetail3.setTag(vocabularyItem.repeatCount);
                    holder.wordDetail3.setOnClickListener(this.textbookMain.actionHandler7);
                } else {
                    // A blank sortOrder hides the third block, so a recycled row that showed one
                    // earlier does not keep it.
                    holder.llWord3.setVisibility(View.GONE);
                }
            } else {
                // Without a second word the third is hidden as well, since its branch sits inside
                // this one.
                holder.llWord2.setVisibility(View.GONE);
                holder.llWord3.setVisibility(View.GONE);
            }
            // Any shown word block counts as detail content, whatever the three text sections
            // held.
            isBasic_Info = true;
        } else {
            // With a blank audioPath, none of the three word blocks is built for this row.
            holder.llWord.setVisibility(View.GONE);
        }

        if (isBasic_Info) {
            // enabled holds the expanded state: true shows the detail panel with an up arrow, and
            // false collapses it with a down arrow.
            if (vocabularyItem.enabled) {
                holder.llDetail.setVisibility(View.VISIBLE);
                holder.ivDetail.setImageResource(R.drawable.ic_arrow_up);
            } else {
                holder.llDetail.setVisibility(View.GONE);
                holder.ivDetail.setImageResource(R.drawable.ic_arrow_down);
            }

            holder.ivDetail.setVisibility(View.VISIBLE);
            // Unlike the word detail tags, this tag is the adapter position, which actionHandler10
            // gets from the clicked arrow.
            holder.ivDetail.setTag(position);
            holder.ivDetail.setOnClickListener(this.textbookMain.actionHandler10);
        } else {
            // A row with no detail content hides both the toggle and the panel, whatever its
            // enabled flag says.
            holder.ivDetail.setVisibility(View.GONE);
            holder.llDetail.setVisibility(View.GONE);

        }
        // The same view object is returned whether it was inflated here or recycled, now fully
        // rebound to this position.
        return view;
    }

}
