/*
 * Builds ListView rows for one of five row kinds, chosen by the viewType fixed at construction.
 * Values 0 to 3 cast host to patternFollow, songMain, videoMain or rhymeMain and inflate
 * item_video rows; any other value casts host to PayBookSelectDialog and inflates item_paydata
 * rows. Each kind casts items entries to its own class, so the list contents must match viewType
 * or getView throws ClassCastException. Every kind recycles rows through a holder stored in the
 * view tag, and all of them read the shared selectedPosition to highlight one row.
 */
package com.cysaren.xxword.columns.pattern;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.RevealInfo;
import com.cysaren.xxword.columns.song.SongItemViews;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.video.LocationItem;
import com.cysaren.xxword.columns.video.PatternViews;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.utilitis.DrawableHelper;
import dorlafen.AudioItem;
import dorlafen.ItemViewHolder;
import app.login.PayBookSelectDialog;
import app.login.PayRecord;
import app.login.PayRecordViewHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 列表适配器,按 viewType 显示跟读、歌曲、视频、韵文条目的得分,或付费记录
 */

public final class ShieldListAdapter extends BaseAdapter {

    /**
     * Set once and read on every getView call: it picks the host cast, the layout, the holder
     * class and the entry class together. Changing it would need a new adapter.
     */
    public final int viewType;
    /**
     * Supplies the LayoutInflater, and for kinds 0 to 3 also the activity and resources used for
     * icon sizing. It is cast afresh in each getView call, so its runtime class must match
     * viewType.
     */
    public final Object host;
    /**
     * Row index drawn with the shape_wordquestion background. The default -1 can never equal a
     * ListView position, so no row is highlighted until a caller sets it. The adapter never
     * refreshes itself after a change.
     */
    public int selectedPosition = -1;
    /**
     * Raw list holding the caller's own reference, because the constructor assigns it without
     * copying. Entries added or removed by the caller show up once the list is redrawn.
     */
    public final ArrayList items;

    /**
     * Stores the three arguments without checks. Any viewType outside 0 to 3 falls through to the
     * pay-record branch of getView.
     */
    public ShieldListAdapter(Object host, ArrayList entries, int viewType) {
        this.viewType = viewType;
        this.host = host;
        this.items = entries;
    }

    @Override
    public final int getCount() {
        // Every branch returns items.size(), so the count does not depend on viewType. An empty
        // list gives 0 rows and getView is never called.
        switch (viewType) {
            case 0:
                return items.size();
            case 1:
                return items.size();
            case 2:
                return items.size();
            case 3:
                return items.size();
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Each branch returns null whatever the position, so code that needs the entry for a row
        // reads items.get(position) directly.
        switch (viewType) {
            case 0:
                return null;
            case 1:
                return null;
            case 2:
                return null;
            case 3:
                return null;

        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself in every branch, so an id follows the slot rather than the
        // entry when the list is reordered.
        switch (viewType) {
            case 0:
                return position;
            case 1:
                return position;
            case 2:
                return position;
            case 3:
                return position;
        }
        return position;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {

        // Every case runs the same four steps: inflate or reuse the row, set the highlight
        // background, fetch and cast the entry, then bind its fields. Each field is reassigned on
        // every call, because a recycled row still shows the values of the entry it last
        // displayed.
        switch (viewType) {
            case 0: {
                View view;
                patternFollow follow = (patternFollow) host;
                PatternItemViews holder;
                // A new row is inflated against parent with attachToRoot false, since ListView
                // attaches the returned view itself. The holder caches the findViewById lookups so
                // recycled rows skip them. A reused convertView is assumed to carry a
                // PatternItemViews tag, which holds because this adapter only ever produces one
                // row kind.
                if (convertView == null) {
                    view = follow.inflater.inflate(R.layout.item_video, parent, false);
                    holder = new PatternItemViews();
                    holder.recordLayout = view.findViewById(R.id.llScore);
                    holder.wordTextView = view.findViewById(R.id.tven);
                    holder.meaningTextView = view.findViewById(R.id.tvcn);
                    holder.listIcon = view.findViewById(R.id.ivShield1);
                    holder.wordImage = view.findViewById(R.id.ivShield2);
                    holder.originalIcon = view.findViewById(R.id.ivShield3);
                    holder.recordIcon = view.findViewById(R.id.ivShield4);
                    holder.playIcon = view.findViewById(R.id.ivShield5);
                    holder.commentTextView = view.findViewById(R.id.tvScore);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (PatternItemViews) view.getTag();
                }
                // Both outcomes set a background. Resetting to 0 clears the highlight a recycled
                // row may still carry from an earlier selected position.
                if (selectedPosition == index) {
                    view.setBackgroundResource(R.drawable.shape_wordquestion);
                } else {
                    view.setBackgroundResource(0);
                }

                // The entry must be a PatternItemInfo. Both text lines go through Html.fromHtml,
                // so markup in text and nextAudioPath is rendered and not shown literally.
                PatternItemInfo item = (PatternItemInfo) items.get(index);
                holder.wordTextView.setText(Html.fromHtml(item.text));
                Drawable nxIcon;
                // The played flag picks the _d indicator variant, otherwise the plain one, and the
                // icon is drawn at the start of the word line.
                if (item.played) {
                    nxIcon = DrawableHelper.DrawableLoader.load(follow.activity, R.drawable.ic_icon_indicator_d);
                } else {
                    nxIcon = DrawableHelper.DrawableLoader.load(follow.activity, R.drawable.ic_icon_indicator);
                }
                // If the loader returns null the compound drawable is left alone, so a recycled
                // row keeps the icon set in its earlier bind.
                if (nxIcon != null) {
                    // setCompoundDrawables uses the drawable's own bounds rather than its
                    // intrinsic size, so bounds must be set first. Here the icon is a 24dp square,
                    // with a 2dp gap to the text.
                    nxIcon.setBounds(0, 0, follow.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), follow.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    holder.wordTextView.setCompoundDrawables(nxIcon, null, null, null);
                    holder.wordTextView.setCompoundDrawablePadding(follow.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                }
                holder.meaningTextView.setText(Html.fromHtml(item.nextAudioPath));
                // type 1 shows only the word line and type 2 only the meaning line. Any other
                // value, such as 0 or 3, shows both lines.
                if (item.type == 1) {
                    holder.wordTextView.setVisibility(View.VISIBLE);
                    holder.meaningTextView.setVisibility(View.GONE);
                } else if (item.type == 2) {
                    holder.wordTextView.setVisibility(View.GONE);
                    holder.meaningTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.wordTextView.setVisibility(View.VISIBLE);
                    holder.meaningTextView.setVisibility(View.VISIBLE);
                }

                // A negative index hides the score strip. INVISIBLE keeps its space, so rows with
                // and without scores stay the same height. Otherwise index counts filled shields
                // from the left: with index 3, shields 1 to 3 get ic_shield_full_d and shields 4
                // and 5 get ic_shield_full_u. Any value of 5 or more fills all five.
                if (item.index >= 0) {
                    if (item.index >= 1) {
                        holder.listIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.listIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (item.index >= 2) {
                        holder.wordImage.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.wordImage.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (item.index >= 3) {
                        holder.originalIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.originalIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (item.index >= 4) {
                        holder.recordIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.recordIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (item.index >= 5) {
                        holder.playIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.playIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }

                    Locale locale = Locale.CHINESE;
                    // The label is the fixed prefix joined to item.title. String.concat throws
                    // NullPointerException on a null argument, so title must be set whenever index
                    // is 0 or more.
                    holder.commentTextView.setText("得分：".concat(item.title));
                    holder.recordLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.recordLayout.setVisibility(View.INVISIBLE);
                }

                return view;
            }
            // Same item_video layout and steps as case 0, bound from songMain and RevealInfo.
            // fileUrl and script are the two text lines, playing picks the indicator, mediaType
            // picks which lines show, videoId gives the shield count and title gives the score
            // text.
            case 1: {
                View view;
                songMain main = (songMain) host;
                SongItemViews holder;
                if (convertView == null) {
                    view = main.inflater.inflate(R.layout.item_video, parent, false);
                    holder = new SongItemViews();
                    holder.rootLayout = view.findViewById(R.id.llScore);
                    holder.titleText = view.findViewById(R.id.tven);
                    holder.subtitleText = view.findViewById(R.id.tvcn);
                    holder.checkIcon = view.findViewById(R.id.ivShield1);
                    holder.lockIcon = view.findViewById(R.id.ivShield2);
                    holder.recordIcon = view.findViewById(R.id.ivShield3);
                    holder.playIcon = view.findViewById(R.id.ivShield4);
                    holder.thumbnailImage = view.findViewById(R.id.ivShield5);
                    holder.statusText = view.findViewById(R.id.tvScore);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (SongItemViews) view.getTag();
                }
                // The highlight is set on every bind for the same reason as in case 0, so a
                // recycled song row never keeps a stale background.
                if (selectedPosition == index) {
                    view.setBackgroundResource(R.drawable.shape_wordquestion);
                } else {
                    view.setBackgroundResource(0);
                }
                RevealInfo entry = (RevealInfo) items.get(index);
                holder.titleText.setText(Html.fromHtml(entry.fileUrl));
                Drawable iconDrawable;
                if (entry.playing) {
                    iconDrawable = DrawableHelper.DrawableLoader.load(main.activity, R.drawable.ic_icon_indicator_d);
                } else {
                    iconDrawable = DrawableHelper.DrawableLoader.load(main.activity, R.drawable.ic_icon_indicator);
                }
                // A null drawable leaves whatever icon the recycled row already had. Otherwise the
                // icon is sized to 24dp with a 2dp gap.
                if (iconDrawable != null) {
                    iconDrawable.setBounds(0, 0, main.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), main.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    holder.titleText.setCompoundDrawables(iconDrawable, null, null, null);
                    holder.titleText.setCompoundDrawablePadding(main.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                }
                holder.subtitleText.setText(Html.fromHtml(entry.script));
                // mediaType 1 shows only fileUrl and 2 shows only script. Every other value shows
                // both.
                if (entry.mediaType == 1) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setVisibility(View.GONE);
                } else if (entry.mediaType == 2) {
                    holder.titleText.setVisibility(View.GONE);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                } else {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }

                // A negative videoId hides the strip. For example, videoId 2 fills checkIcon and
                // lockIcon and leaves the other three unfilled, and 5 or more fills all five.
                if (entry.videoId >= 0) {
                    if (entry.videoId >= 1) {
                        holder.checkIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.checkIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (entry.videoId >= 2) {
                        holder.lockIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.lockIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (entry.videoId >= 3) {
                        holder.recordIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.recordIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (entry.videoId >= 4) {
                        holder.playIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.playIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (entry.videoId >= 5) {
                        holder.thumbnailImage.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.thumbnailImage.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    Locale locale = Locale.CHINESE;
                    // entry.title must be non-null whenever videoId is 0 or more, or concat
                    // throws.
                    holder.statusText.setText("得分：".concat(entry.title));
                    holder.rootLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.rootLayout.setVisibility(View.INVISIBLE);
                }
                return view;
            }
            // Same layout and steps again, this time for videoMain and LocationItem. label and
            // author are the text lines, enabled picks the indicator, level picks which lines
            // show, sortOrder counts the shields and name is the score text.
            case 2: {
                View view;
                videoMain main = (videoMain) host;
                PatternViews holder;

                // Reuse assumes the convertView tag is a PatternViews, which holds because one
                // adapter instance produces only this row kind.
                if (convertView == null) {
                    view = main.inflater.inflate(R.layout.item_video, parent, false);
                    holder = new PatternViews();
                    holder.optionsLayout = view.findViewById(R.id.llScore);
                    holder.englishText = view.findViewById(R.id.tven);
                    holder.chineseText = view.findViewById(R.id.tvcn);
                    holder.playIcon = view.findViewById(R.id.ivShield1);
                    holder.recycleIcon = view.findViewById(R.id.ivShield2);
                    holder.recordIcon = view.findViewById(R.id.ivShield3);
                    holder.originalIcon = view.findViewById(R.id.ivShield4);
                    holder.playNextIcon = view.findViewById(R.id.ivShield5);
                    holder.originalText = view.findViewById(R.id.tvScore);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (PatternViews) view.getTag();
                }

                if (selectedPosition == index) {
                    view.setBackgroundResource(R.drawable.shape_wordquestion);
                } else {
                    view.setBackgroundResource(0);
                }
                LocationItem location = (LocationItem) items.get(index);
                holder.englishText.setText(Html.fromHtml(location.label));
                Drawable playDrawable;
                // enabled true selects the _d indicator, false the plain one.
                if (location.enabled) {
                    playDrawable = DrawableHelper.DrawableLoader.load(main.activity, R.drawable.ic_icon_indicator_d);
                } else {
                    playDrawable = DrawableHelper.DrawableLoader.load(main.activity, R.drawable.ic_icon_indicator);
                }
                if (playDrawable != null) {
                    playDrawable.setBounds(0, 0, main.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), main.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    holder.englishText.setCompoundDrawables(playDrawable, null, null, null);
                    holder.englishText.setCompoundDrawablePadding(main.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                }
                holder.chineseText.setText(Html.fromHtml(location.author));
                // level 1 shows only label and 2 shows only author. Any other level shows both.
                if (location.level == 1) {
                    holder.englishText.setVisibility(View.VISIBLE);
                    holder.chineseText.setVisibility(View.GONE);
                } else if (location.level == 2) {
                    holder.englishText.setVisibility(View.GONE);
                    holder.chineseText.setVisibility(View.VISIBLE);
                } else {
                    holder.englishText.setVisibility(View.VISIBLE);
                    holder.chineseText.setVisibility(View.VISIBLE);
                }

                // sortOrder works as a shield count here, not a position. For example, sortOrder 4
                // fills playIcon, recycleIcon, recordIcon and originalIcon but not playNextIcon,
                // and -1 hides the whole strip.
                if (location.sortOrder >= 0) {
                    if (location.sortOrder >= 1) {
                        holder.playIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.playIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (location.sortOrder >= 2) {
                        holder.recycleIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.recycleIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (location.sortOrder >= 3) {
                        holder.recordIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.recordIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (location.sortOrder >= 4) {
                        holder.originalIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.originalIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (location.sortOrder >= 5) {
                        holder.playNextIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.playNextIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }

                    Locale locale = Locale.CHINESE;
                    // location.name must be non-null when the strip is shown, because concat
                    // rejects null.
                    holder.originalText.setText("得分：".concat(location.name));
                    holder.optionsLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.optionsLayout.setVisibility(View.INVISIBLE);
                }

                return view;
            }
            // Same layout and steps for rhymeMain and AudioItem. phonetic and pinyin are the text
            // lines, selected picks the indicator, length picks which lines show, index counts the
            // shields and translation is the score text.
            case 3: {
                View view;
                rhymeMain main = (rhymeMain) host;
                ItemViewHolder holder;
                if (convertView == null) {
                    view = main.inflater.inflate(R.layout.item_video, parent, false);
                    holder = new ItemViewHolder();
                    holder.container = view.findViewById(R.id.llScore);
                    holder.titleText = view.findViewById(R.id.tven);
                    holder.subtitleText = view.findViewById(R.id.tvcn);
                    holder.statusIcon = view.findViewById(R.id.ivShield1);
                    holder.icon = view.findViewById(R.id.ivShield2);
                    holder.recordIcon = view.findViewById(R.id.ivShield3);
                    holder.playIcon = view.findViewById(R.id.ivShield4);
                    holder.thumbnail = view.findViewById(R.id.ivShield5);
                    holder.labelText = view.findViewById(R.id.tvScore);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ItemViewHolder) view.getTag();
                }
                if (selectedPosition == index) {
                    view.setBackgroundResource(R.drawable.shape_wordquestion);
                } else {
                    view.setBackgroundResource(0);
                }
                // The entry must be an AudioItem, or the cast throws.
                AudioItem entry = (AudioItem) items.get(index);
                holder.titleText.setText(Html.fromHtml(entry.phonetic));
                Drawable arrowDrawable;
                if (entry.selected) {
                    arrowDrawable = DrawableHelper.DrawableLoader.load(main.activity, R.drawable.ic_icon_indicator_d);
                } else {
                    arrowDrawable = DrawableHelper.DrawableLoader.load(main.activity, R.drawable.ic_icon_indicator);
                }
                if (arrowDrawable != null) {
                    arrowDrawable.setBounds(0, 0, main.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), main.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    holder.titleText.setCompoundDrawables(arrowDrawable, null, null, null);
                    holder.titleText.setCompoundDrawablePadding(main.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                }
                holder.subtitleText.setText(Html.fromHtml(entry.pinyin));
                // length is compared only with 1 and 2 here. 1 shows only the phonetic line, 2
                // only the pinyin line, and anything else both.
                if (entry.length == 1) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setVisibility(View.GONE);
                } else if (entry.length == 2) {
                    holder.titleText.setVisibility(View.GONE);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                } else {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }

                // Same threshold rule as the other kinds: index 1 fills statusIcon only, index 0
                // shows five unfilled shields, and a negative index hides the strip.
                if (entry.index >= 0) {
                    if (entry.index >= 1) {
                        holder.statusIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.statusIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (entry.index >= 2) {
                        holder.icon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (entry.index >= 3) {
                        holder.recordIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.recordIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (entry.index >= 4) {
                        holder.playIcon.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.playIcon.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (entry.index >= 5) {
                        holder.thumbnail.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        holder.thumbnail.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    Locale locale = Locale.CHINESE;
                    // entry.translation must be non-null when index is 0 or more.
                    holder.labelText.setText("得分：".concat(entry.translation));
                    holder.container.setVisibility(View.VISIBLE);
                } else {
                    holder.container.setVisibility(View.INVISIBLE);
                }

                return view;
            }
            // Reached for any viewType other than 0 to 3. It inflates item_paydata through
            // PayBookSelectDialog's inflater and binds a PayRecord into a different holder, with
            // no icons or score strip.
            default: {
                View view;
                PayRecordViewHolder holder;
                if (convertView == null) {
                    view = ((PayBookSelectDialog) host).inflater.inflate(R.layout.item_paydata, parent, false);
                    holder = new PayRecordViewHolder();
                    holder.selectRadio = view.findViewById(R.id.rbSelect);
                    holder.nameView = view.findViewById(R.id.tvBookName);
                    holder.dateView = view.findViewById(R.id.tvDay);
                    holder.remarkView = view.findViewById(R.id.tvGrade);
                    holder.amountView = view.findViewById(R.id.tvUserID);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (PayRecordViewHolder) view.getTag();
                }

                if (selectedPosition == index) {
                    view.setBackgroundResource(R.drawable.shape_wordquestion);
                } else {
                    view.setBackgroundResource(0);
                }

                PayRecord entry = (PayRecord) items.get(index);
                // The check state comes from entry.selected on every bind, so a recycled row never
                // shows the previous record's choice.
                holder.selectRadio.setChecked(entry.selected);
                // The radio is disabled only when status is 2 or more and recordTitle differs from
                // the device UUID. For example, status 3 with a matching recordTitle stays
                // enabled, and status 1 stays enabled whatever the recordTitle.
                if (entry.status >= 2 && !MainApp.getDeviceUuid().equals(entry.recordTitle)) {
                    holder.selectRadio.setEnabled(false);
                } else {
                    // 复用的行可能之前被禁用过
                    holder.selectRadio.setEnabled(true);
                }
                // count is turned into a String first, because TextView.setText with an int treats
                // the value as a string resource id.
                holder.amountView.setText(String.valueOf(entry.count));
                // The fields do not map by name: name goes to the tvGrade view, recordNote to
                // tvDay and recordUrl to tvBookName.
                holder.remarkView.setText(entry.name);
                holder.dateView.setText(entry.recordNote);
                holder.nameView.setText(entry.recordUrl);

                return view;
            }
        }
    }
}
