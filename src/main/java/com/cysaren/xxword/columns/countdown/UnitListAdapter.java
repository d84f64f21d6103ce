/*
 * Backs many different list screens with one ListView adapter. The constructor chosen by the
 * owner's type fixes an integer code, and every adapter method switches on that code. getCount,
 * getItem and getItemId read the list the caller passed in. getView inflates the row layout for
 * that code, caches its child views in a holder stored as the view's tag, and fills the holder
 * from the item at the requested position. Many branches build a cover image path from a directory
 * on the owner plus a file name on the item: a non-empty cached file is decoded at once, otherwise
 * a FileDownloadTask fetches it on NetworkTask.cachedExecutor.
 */
package com.cysaren.xxword.columns.countdown;

import app.click.TypeDispatcher;
import pelvatro.DeviceHelper;
import app.model.ItemRecord;
import app.model.LessonRecord;
import app.model.ScoreRecord;
import app.model.UserRecord;
import app.util.MiscHelper;
import app.focus.AppHelper;
import video.player.ItemHolder;
import video.player.ResultViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu.DianduUnit;
import com.cysaren.xxword.columns.diandu.RowHolder;
import com.cysaren.xxword.columns.diandu2.Diandu2Section;
import com.cysaren.xxword.columns.diandu2.Diandu2Unit;
import com.cysaren.xxword.columns.diandu2.HeaderHolder;
import com.cysaren.xxword.columns.diandu2.InputLanguageClickListener;
import com.cysaren.xxword.columns.diandu2.RoleItem;
import com.cysaren.xxword.columns.diandu2.RoleSelectDialog;
import com.cysaren.xxword.columns.diandu2.ItemViewHolder;
import com.cysaren.xxword.columns.diandu2.SimpleItemHolder;
import com.cysaren.xxword.columns.exercise.ExerciseViewHolder;
import com.cysaren.xxword.columns.exercise.exerUnit;
import com.cysaren.xxword.columns.ganhuo.VideoSectionHolder;
import com.cysaren.xxword.columns.ganhuo.classMain;
import com.cysaren.xxword.columns.ganhuo.classUnit;
import com.cysaren.xxword.columns.letter.LetterInduction;
import com.cysaren.xxword.columns.letter.LetterUnit;
import com.cysaren.xxword.columns.notes.NoteViewHolder;
import com.cysaren.xxword.columns.notes.notesUnit;
import com.cysaren.xxword.columns.pattern.PatternItemViewHolder;
import com.cysaren.xxword.columns.pattern.patternUnit;
import com.cysaren.xxword.columns.song.UnitItemViews;
import com.cysaren.xxword.columns.song.songUnit;
import com.cysaren.xxword.columns.textbook.TextbookItemHolder;
import com.cysaren.xxword.columns.textbook.TextbookUnit;
import com.cysaren.xxword.columns.tingxie.DictationUnit;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtTextPaper;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.DtWordPaper;
import com.cysaren.xxword.columns.tingxie.ItemViewHolder2;
import com.cysaren.xxword.columns.tingxie.RowViewHolder;
import com.cysaren.xxword.columns.tingxie.SettingsViewHolder;
import com.cysaren.xxword.columns.tingxie.ViewHolder;
import com.cysaren.xxword.columns.video.VideoItemViews;
import com.cysaren.xxword.columns.video.videoUnit;
import com.cysaren.xxword.columns.word.WordMainViewHolder;
import com.cysaren.xxword.columns.word.WordUnit;
import com.cysaren.xxword.columns.wordvideo.UnitItemHolder;
import com.cysaren.xxword.columns.wordvideo.WordvideoUnit;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.userdata.SectionData;
import com.cysaren.xxword.utilitis.ColumnView;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One final adapter serving 22 owner types, each with its own constructor and code. It does not
 * override getViewTypeCount, so a ListView treats every row as one view type. This works because
 * one instance only ever produces rows for its own code, so a recycled view always carries the
 * holder class that the same branch created.
 */
public final class UnitListAdapter extends BaseAdapter {
    // Selects which owner screen and row layout this adapter serves
    public final int viewType;
    /**
     * Stored as Object and cast back in getView to the one concrete type that the matching
     * constructor accepted. A mismatched owner would fail with a ClassCastException on the first
     * bind. The owner supplies directories, resources, static binding helpers and selection state
     * such as the current item.
     */
    public final Object owner;
    /**
     * Only the reference passed to the constructor is kept, so the caller and the adapter share
     * one list. Adding, removing or editing elements changes what getCount and getView see, and
     * the list view picks this up only after a notifyDataSetChanged. getView casts each element to
     * the type its code expects, so the wildcard hides a rule: every element must have that type.
     */
    public final ArrayList<?> items;
    /**
     * Created once from the context given to the constructor and reused for every inflate call.
     * Each getView branch inflates with the parent and attachToRoot false, so the parent's layout
     * params apply without the row being attached twice.
     */
    public final LayoutInflater inflater;

    /**
     * Code 2: rows of SectionData drawn with item_diandu2section. Cover files are looked up under
     * the owner's sectionDir.
     */
    public UnitListAdapter(Diandu2Section owner, FragmentActivity context, ArrayList<SectionData> items) {
        viewType = 2;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 1: unit rows drawn with item_dianduunit. Covers are read from the owner's unitDir, and
     * a learned/unlearned state comes from each unit's dddone field.
     */
    public UnitListAdapter(DianduUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 1;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 17: unit rows drawn with item_unit. Covers are read from the owner's unitDir, and the
     * state icon and its label are hidden on every row.
     */
    public UnitListAdapter(videoUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 17;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 12: unit rows drawn with item_exerunit. The name is split the same way as for codes 0
     * and 5, and the lock overlay drawable is taken from this owner's resources.
     */
    public UnitListAdapter(DictationUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 12;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 3: unit rows drawn with item_diandu2unit. Cover and lock state are handed to
     * Diandu2Unit.bindUnitBadge once the cover file exists.
     */
    public UnitListAdapter(Diandu2Unit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 3;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 21: getView has no case 21, so these ItemRecord rows are drawn by its default branch
     * with item_smallunit. getCount and getItem treat code 21 like every other code.
     */
    public UnitListAdapter(LetterUnit owner, FragmentActivity context, ArrayList<ItemRecord> items) {
        viewType = 21;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 4: role rows with a checkbox. Unlike most constructors it takes a plain Context, so it
     * can be built from a dialog. getItem returns null for this code, so callers read roles from
     * their own list.
     */
    public UnitListAdapter(RoleSelectDialog owner, Context context, ArrayList<RoleItem> items) {
        viewType = 4;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 6: each row is a HashMap holding the keys read in getView. getItem also returns null
     * for this code, while getCount and getItemId behave as for the other codes.
     */
    public UnitListAdapter(classMain owner, Context context, ArrayList<HashMap<String, Object>> items) {
        viewType = 6;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 5: unit rows drawn with item_exerunit, showing the last exercise score. The getView
     * branch may blank a unit's unitname in this shared list, depending on a global setting.
     */
    public UnitListAdapter(exerUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 5;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 7: unit rows drawn with item_textbookunit. Covers are read from the owner's unitDir and
     * bound through classUnit.bindUnitView.
     */
    public UnitListAdapter(classUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 7;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 8: unit rows drawn with item_dianduunit through a NoteViewHolder. Covers are read from
     * the owner's unitDir.
     */
    public UnitListAdapter(notesUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 8;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 10: unit rows drawn with item_smallpicture_unit. Covers are read from the owner's
     * unitFolderPath.
     */
    public UnitListAdapter(songUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 10;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 9: unit rows drawn with item_smallpicture_unit, like code 10, but covers come from the
     * owner's unitDir and are bound through patternUnit.setupItemBadge.
     */
    public UnitListAdapter(patternUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 9;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 0: unit rows with a checkbox, a locked overlay and a four-segment ColumnView bar built
     * from the unit's per-level word counts.
     */
    public UnitListAdapter(AbdcUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 0;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 18: unit rows drawn with item_wordunit, showing a progress bar of done words. Covers
     * are looked up under the owner's cacheDir.
     */
    public UnitListAdapter(WordUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 18;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 11: same layout and holder as code 7, but covers come from the owner's unitDirectory
     * and are bound through TextbookUnit.updateUnitView.
     */
    public UnitListAdapter(TextbookUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 11;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 20: UserRecord rows drawn with item_letters. This is the only code for which getCount
     * accepts a null list and reports zero rows.
     */
    public UnitListAdapter(LetterInduction owner, Context context, ArrayList<UserRecord> items) {
        viewType = 20;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Code 14: ScoreRecord rows drawn with item_dttext. The row matching the owner's currentItem
     * by count is highlighted.
     */
    public UnitListAdapter(DtTextPaper owner, FragmentActivity context, ArrayList<ScoreRecord> items) {
        viewType = 14;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 16: LessonRecord rows drawn with item_dttext. The row matching the owner's currentWord
     * by level is highlighted.
     */
    public UnitListAdapter(DtWordPaper owner, FragmentActivity context, ArrayList<LessonRecord> items) {
        viewType = 16;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 19: unit rows drawn with item_diandu2unit, the same layout as code 3, but bound through
     * WordvideoUnit.bindUnitItem.
     */
    public UnitListAdapter(WordvideoUnit owner, FragmentActivity context, ArrayList<BookInfo.UnitInfo> items) {
        viewType = 19;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 13: ScoreRecord rows drawn with item_dtonline. Each row's grade stays hidden until the
     * owner's revealed flag is set.
     */
    public UnitListAdapter(DtTextOnline owner, FragmentActivity context, ArrayList<ScoreRecord> items) {
        viewType = 13;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 15: LessonRecord rows drawn with item_dtonline. Each row's author text stays hidden
     * until the owner's finished flag is set.
     */
    public UnitListAdapter(DtWordOnline owner, FragmentActivity context, ArrayList<LessonRecord> items) {
        viewType = 15;
        this.owner = owner;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Every code returns the list's size, so the row count always follows the shared list. Only
     * code 20 checks for null first; for every other code a null list throws a
     * NullPointerException here as soon as the list view asks for its count.
     */
    @Override
    public final int getCount() {
        switch (viewType) {
            case 0:
                return items.size();
            case 1:
                return items.size();
            case 7:
                return items.size();
            case 13:
                return items.size();
            case 9:
                return items.size();
            case 10:
                return items.size();
            case 11:
                return items.size();
            case 19:
                return items.size();
            case 17:
                return items.size();
            case 21:
                return items.size();
            case 8:
                return items.size();
            case 3:
                return items.size();
            case 20:
                // A null list gives an empty screen for code 20 instead of an exception.
                return items != null ? items.size() : 0;
            case 12:
                return items.size();
            case 5:
                return items.size();
            case 6:
                return items.size();
            case 2:
                return items.size();
            case 18:
                return items.size();
            case 15:
                return items.size();
            case 16:
                return items.size();
            case 14:
                return items.size();
            default:
                return items.size();
        }
    }

    /**
     * Returns the element at the position from the shared list. An out-of-range position throws
     * IndexOutOfBoundsException from ArrayList. Codes 4 and 6 are the exceptions: they always
     * return null, even for a valid position.
     */
    @Override
    public final Object getItem(int position) {
        switch (viewType) {
            case 0:
                return items.get(position);
            case 1:
                return items.get(position);
            case 7:
                return items.get(position);
            case 13:
                return items.get(position);
            case 9:
                return items.get(position);
            case 10:
                return items.get(position);
            case 11:
                return items.get(position);
            case 19:
                return items.get(position);
            case 17:
                return items.get(position);
            // Role rows (code 4) report no item object. Anything that calls getItem, such as an
            // item-click handler, gets null and must index the list itself.
            case 4:
                return null;
            case 21:
                return items.get(position);
            case 8:
                return items.get(position);
            case 3:
                return items.get(position);
            case 20:
                return items.get(position);
            case 12:
                return items.get(position);
            case 5:
                return items.get(position);
            // The HashMap rows of code 6 are likewise never returned through getItem.
            case 6:
                return null;
            case 2:
                return items.get(position);
            case 18:
                return items.get(position);
            case 15:
                return items.get(position);
            case 16:
                return items.get(position);
            case 14:
                return items.get(position);
            default:
                return items.get(position);
        }
    }

    /**
     * Every code returns the position itself as the id. Ids therefore move with the list order:
     * after an insert or removal, the same element gets a different id.
     */
    @Override
    public final long getItemId(int position) {
        switch (viewType) {
            case 0:
                return position;
            case 1:
                return position;
            case 7:
                return position;
            case 13:
                return position;
            case 9:
                return position;
            case 10:
                return position;
            case 11:
                return position;
            case 19:
                return position;
            case 21:
                return position;
            case 8:
                return position;
            case 3:
                return position;
            case 20:
                return position;
            case 12:
                return position;
            case 5:
                return position;
            case 6:
                return position;
            case 2:
                return position;
            case 18:
                return position;
            case 15:
                return position;
            case 16:
                return position;
            case 14:
                return position;
            default:
                return position;
        }
    }

    /**
     * Builds or recycles the row view for one position and binds it from items.get(position). The
     * branch is chosen by viewType, never by the item. Each branch ends in its own return, so no
     * case falls through. Because list rows are recycled, each branch sets both the on and off
     * state of every view it touches; leaving one out would let a row show state left over from an
     * earlier position.
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Starts empty on every call. Case 2 fills it only when both page numbers are positive,
        // and cases 12 and 5 reuse it to hold the unit index split off the name.
        String strPage = "";
        View view;

        final ArrayList<?> items = this.items;
        LayoutInflater inflater = this.inflater;
        Object owner = this.owner;
        
        switch (viewType) {
            // Code 0 (AbdcUnit). The holder maps the layout's ids onto the fields used below;
            // findViewById runs only when a fresh view is inflated.
            case 0:
                ColumnViewHolder holder2;
                // A null convertView means no recycled row is available: inflate, look up the
                // children once, and keep them in the tag. Otherwise the tag set earlier by this
                // same branch is cast back, so the holder class and layout must stay paired.
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_abdcunit, parent, false);
                    holder2 = new ColumnViewHolder();
                    holder2.frameLayout = view
                            .findViewById(R.id.flUnit);
                    holder2.titleView = view
                            .findViewById(R.id.tvUnitName);
                    holder2.durationView =  view
                            .findViewById(R.id.tvUnitIndex);
                    holder2.labelView =  view
                            .findViewById(R.id.tvUnitTitle);
                    holder2.sourceView =  view
                            .findViewById(R.id.tvUnitCn);
                    holder2.actionView = view
                            .findViewById(R.id.tvFree);
                    holder2.iconView = view
                            .findViewById(R.id.ivSelectunit);
                    holder2.columnView = view
                            .findViewById(R.id.cvWordinfo);
                    holder2.timeView =  view
                            .findViewById(R.id.tvWordinfo);
                    holder2.subtitleView = view
                            .findViewById(R.id.tvUnittype);
                    view.setTag(holder2);
                } else {
                    view = convertView;
                    holder2 = (ColumnViewHolder) view.getTag();
                }

                // Splits the unit name. A result of one part gives a name with no index. Two or
                // three parts take the first as the name and the second as the index, and any
                // third part is ignored. Any other size, including zero, falls back to the whole
                // unitname and no index.
                BookInfo.UnitInfo item = (BookInfo.UnitInfo) items.get(position);
                ArrayList<String> unitParts = AppHelper.splitNameAndSuffix(item.unitname);
                String unitname, unitindex;
                if (unitParts.size() == 1) {
                    unitname = unitParts.get(0);
                    unitindex = "";
                } else if (unitParts.size() == 2 || unitParts.size() == 3) {
                    unitname = unitParts.get(0);
                    unitindex = unitParts.get(1);
                } else {
                    unitname = item.unitname;
                    unitindex = "";
                }
                // Hyphens are stripped from the index, so a second part of "-3" is displayed as
                // "3". A part made only of hyphens becomes empty and is then hidden like a missing
                // index.
                unitindex = unitindex.replace("-", "");
                // TextUtils.isEmpty is true for both null and "", so the title falls back to the
                // unit name in either case.
                String unittitle = TextUtils.isEmpty(item.unittitle) ? item.unitname : item.unittitle;
                
                // An empty index removes its view with GONE, so the name text can take up the
                // freed width.
                if ("".equals(unitindex)) {
                    holder2.durationView.setVisibility(View.GONE);
                } else {
                    holder2.durationView.setVisibility(View.VISIBLE);
                    holder2.durationView.setText(unitindex);
                }
                holder2.titleView.setText(unitname);
                holder2.labelView.setText(unittitle);
                holder2.sourceView.setText(item.namecn);
                // A positive unittype shows a fixed label; zero or a negative value clears and
                // hides it, so a recycled row never keeps the label.
                if (item.unittype > 0) {
                    holder2.subtitleView.setText("小学基础词");
                    holder2.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder2.subtitleView.setText("");
                    holder2.subtitleView.setVisibility(View.GONE);
                }
                // A userType of zero or less marks the unit as locked: the frame gets the
                // ic_locked3 foreground and the checkbox is made INVISIBLE, keeping its space so
                // the row does not shift. Otherwise the foreground is cleared and the checkbox
                // image follows ischecked.
                if (item.userType <= 0) {
                    holder2.frameLayout.setForeground(((AbdcUnit) owner).getResources().getDrawable(R.drawable.ic_locked3));
                    holder2.iconView.setVisibility(View.INVISIBLE);
                } else {
                    holder2.frameLayout.setForeground(null);
                    if (item.ischecked) {
                        holder2.iconView.setImageResource(R.drawable.ic_check_box);
                    } else {
                        holder2.iconView.setImageResource(R.drawable.ic_check_box_u);
                    }
                    holder2.iconView.setVisibility(View.VISIBLE);
                }
                // The tvFree view shows only for userType 1 to 99. For example, 50 shows it, while
                // 0 and 100 hide it. INVISIBLE keeps the row layout the same width in every case.
                if (item.userType > 0 && item.userType < 100) {
                    holder2.actionView.setVisibility(View.VISIBLE);
                } else {
                    holder2.actionView.setVisibility(View.INVISIBLE);
                }
                // Shows level-3 words over all words, for example "5/20". The default locale
                // decides how the digits are written.
                String countInfo= String.format(Locale.getDefault(), "%d/%d", item.level3word, item.wordcount);
                holder2.timeView.setText(countInfo);  
                float pr1, pr2, pr3 ;
                // When the unit has no words, each ratio is set to 0. Without this, the float
                // division would give NaN (0/0) or Infinity instead of a usable fraction.
                if(item.wordcount > 0) {
                    pr1 = item.level1word * 1.0f / item.wordcount;
                } else pr1 = 0.0f;
                if(item.wordcount > 0) {
                    pr2 = item.level2word * 1.0f / item.wordcount;
                } else pr2 = 0.0f;
                if(item.wordcount > 0) {
                    pr3 = item.level3word * 1.0f / item.wordcount;
                } else pr3 = 0.0f;
                // Lay out the bar segments: the unlearned rest first, then levels 1 to 3
                ColumnView columnView = holder2.columnView;
                columnView.offsetRatio = pr1;
                columnView.widthRatio = pr2;
                columnView.trailRatio = pr3;
                // Worked example with wordcount 20 and level words 4, 6 and 5: pr1 0.2, pr2 0.3,
                // pr3 0.25 and rest 0.25. With columnWidth 200, the rects then span 0–50, 50–90,
                // 90–150 and 150–200.
                float rest = 1.0f - pr1 - pr2 - pr3;
                columnView.firstRect.set(0.0f, 0.0f, columnView.columnWidth * rest, columnView.columnHeight);
                columnView.secondRect.set(columnView.columnWidth * rest, 0.0f,
                        (columnView.offsetRatio + rest) * columnView.columnWidth, columnView.columnHeight);
                float level2Start = columnView.offsetRatio + rest;
                columnView.thirdRect.set(level2Start * columnView.columnWidth, 0.0f,
                        (level2Start + columnView.widthRatio) * columnView.columnWidth, columnView.columnHeight);
                // The last rect always ends at columnWidth, so the level-3 segment takes whatever
                // width the first three leave. If the level counts add up to more than wordcount,
                // rest goes negative and the earlier rects shift left by the same amount.
                columnView.fourthRect.set((rest + columnView.offsetRatio + columnView.widthRatio) * columnView.columnWidth,
                        0.0f, columnView.columnWidth, columnView.columnHeight);
                // The rects and ratios were changed in place on the view, so invalidate is needed
                // to get a redraw; otherwise a recycled bar could keep the previous row's
                // segments.
                columnView.invalidate();
                return view;
            // Code 1 (DianduUnit). The learned state, cover image and the two text lines are bound
            // from a BookInfo.UnitInfo.
            case 1:
                RowHolder holder3;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_dianduunit, parent, false);
                    holder3 = new RowHolder();
                    holder3.rootLayout = view
                            .findViewById(R.id.llBase);
                    holder3.leftIconView = view
                            .findViewById(R.id.imgUnitface);
                    holder3.countView = view
                            .findViewById(R.id.tven);
                    holder3.subtitleView =  view
                            .findViewById(R.id.tvcn);
                    TextView durationView =  view
                            .findViewById(R.id.tvFree);
                    holder3.rightIconView = view
                            .findViewById(R.id.imgdone);
                    holder3.nameView =  view
                            .findViewById(R.id.tvdone);
                    view.setTag(holder3);
                } else {
                    view = convertView;
                    holder3 = (RowHolder) view.getTag();
                }

                BookInfo.UnitInfo ac2 = (BookInfo.UnitInfo) items.get(position);
                // A positive dddone counts as learned: one fixed label, with image level 1 on the
                // right icon. Zero or less shows the other label with level 0. Both branches set
                // both views, so recycling stays correct.
                if (ac2.dddone > 0) {
                    holder3.nameView.setText("已学");
                    holder3.rightIconView.setImageLevel(1);
                } else {
                    holder3.nameView.setText("未学");
                    holder3.rightIconView.setImageLevel(0);
                }

                DianduUnit diandu1 = (DianduUnit) owner;

                // The cover's cache path is the owner's unitDir with the unit's photo name
                // appended directly. So unitDir must already end with a separator, or the name is
                // glued onto the last folder name.
                String coverPath = diandu1.unitDir + ac2.photo;
                File coverFile = new File(coverPath);
                // Only an existing, regular, non-empty file is decoded. A zero-length file, such
                // as one left by an interrupted download, goes to the download branch instead of
                // producing a null bitmap.
                if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    // The decode runs on the calling thread. The static owner helper then receives
                    // the bitmap together with the unit's userType and the views it styles.
                    DianduUnit.bindUnitState(diandu1, bitmap, ac2.userType, holder3.leftIconView, holder3.rootLayout);
                } else {
                    // On a cache miss this call only starts the download; the image and lock state
                    // are not set here. The task gets the photo URL and the target path as its two
                    // arguments. The callback is built from this adapter, the unit, the holder and
                    // the code 7, and no other branch uses that code.
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, ac2, holder3, 7));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, coverPath);
                }
                // fullName and namecn are written on every bind, whichever branch loaded the
                // cover.
                holder3.countView.setText(ac2.fullName);
                holder3.subtitleView.setText(ac2.namecn);

                return view;
            // Code 2 (Diandu2Section). Binds a section's image, its name and a Chinese subtitle
            // with an optional page range.
            case 2:
                HeaderHolder sectionHolder;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_diandu2section, parent, false);
                    sectionHolder = new HeaderHolder();
                    sectionHolder.title = view
                            .findViewById(R.id.tvTitle);
                    sectionHolder.subtitle = view
                            .findViewById(R.id.tvCn);
                    sectionHolder.image = view
                            .findViewById(R.id.ivPhotoface);
                    view.setTag(sectionHolder);
                } else {
                    view = convertView;
                    sectionHolder = (HeaderHolder) view.getTag();
                }
                SectionData section = (SectionData) items.get(position);
                // A photo is used only when both the file name and its URL are non-empty. If
                // either is missing, the row shows the built-in ic_launcher_playstore drawable
                // instead of trying to read or fetch anything.
                if (!TextUtils.isEmpty(section.photo) && !TextUtils.isEmpty(section.photourl)) {
                    coverPath = ((Diandu2Section) owner).sectionDir + section.photo;
                    coverFile = new File(coverPath);
                    if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                        sectionHolder.image.setImageBitmap(BitmapFactory.decodeFile(coverPath));
                    } else {
                        // Here the download callback holds the image view itself and the code 19,
                        // not the adapter.
                        FileDownloadTask task = new FileDownloadTask(new com.cysaren.xxword.columns.BitmapImageSetter(sectionHolder.image, 19));
                        task.executeOnExecutor(NetworkTask.cachedExecutor, section.photourl, coverPath);
                    }
                } else {
                    sectionHolder.image.setImageResource(R.drawable.ic_launcher_playstore);
                }
                sectionHolder.title.setText(section.sectionname);
                // A page range is added only when both page_start and page_end are positive. If
                // either is zero or negative, strPage stays as the empty string set at the top of
                // getView.
                int pageStart = section.page_start;
                if (pageStart > 0) {
                    int pageEnd = section.page_end;
                    if (pageEnd > 0) {
                        if (pageStart == pageEnd) {
                            // Equal pages give a single number: page 7 to 7 builds "（第" followed
                            // by 7 and "页）".
                            strPage = MiscHelper.appendIntAndString(new StringBuilder("（第"), section.page_start, "页）");
                        } else if (pageStart < pageEnd) {
                            strPage = MiscHelper.appendIntAndString(new StringBuilder("（第")
                                    .append(section.page_start).append("-"), section.page_end, "页）");
                        } else {
                            // When the pages come in reverse order, page_end is put first, so
                            // start 12 and end 10 still read as 10 to 12. The smaller number
                            // always leads.
                            strPage = MiscHelper.appendIntAndString(new StringBuilder("（第")
                                    .append(section.page_end).append("-"), section.page_start, "页）");
                        }
                    }
                }
                // The Chinese name and the page text are joined into one subtitle. With no page
                // range, the appended part is empty.
                sectionHolder.subtitle.setText(MiscHelper.appendTwo(new StringBuilder(), section.sectioncn, strPage));
                return view;
            // Code 4 (RoleSelectDialog). The role is read before the holder, and every row has a
            // checkbox plus two labels.
            case 4:
                RoleItem roleItem = (RoleItem) items.get(position);
                ItemViewHolder roleHolder;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_selectrole, parent, false);
                    roleHolder = new ItemViewHolder();
                    roleHolder.checkBox = view
                            .findViewById(R.id.cbSelect);
                    roleHolder.titleView = view
                            .findViewById(R.id.tvrolename);
                    roleHolder.subtitleView = view
                            .findViewById(R.id.tvroleinfo);
                    view.setTag(roleHolder);
                } else {
                    view = convertView;
                    roleHolder = (ItemViewHolder) view.getTag();
                }
                roleHolder.titleView.setText(roleItem.roleId);
                roleHolder.subtitleView.setText(roleItem.roleLabel );
                // The checkbox state comes from the RoleItem's selected flag, not from the
                // recycled view, so scrolling cannot carry a tick over to another role.
                roleHolder.checkBox.setChecked(roleItem.selected);
                // A new listener is set on every bind with the current position and role. A
                // recycled checkbox would otherwise still act on the row it showed before.
                roleHolder.checkBox.setOnClickListener(new InputLanguageClickListener(this, position, roleItem));
                return view;
            // Code 7 (classUnit). Shares item_textbookunit and TextbookItemHolder with code 11.
            case 7:
                TextbookItemHolder holder4;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_textbookunit, parent,
                            false);
                    holder4 = new TextbookItemHolder();
                    holder4.container = view.findViewById(R.id.flBase);
                    holder4.iconView = view
                            .findViewById(R.id.ivUnitface);
                    holder4.secondIconView =  view
                            .findViewById(R.id.ivLock);
                    holder4.countView = view
                            .findViewById(R.id.tvTitle);
                    holder4.titleView =  view.findViewById(R.id.tven);
                    holder4.scoreView =  view
                            .findViewById(R.id.tvcn);
                    holder4.subtitleView =  view
                            .findViewById(R.id.tvFree);
                    view.setTag(holder4);
                } else {
                    view = convertView;
                    holder4 = (TextbookItemHolder) view.getTag();
                }
                ac2 = (BookInfo.UnitInfo) items.get(position);
                classUnit ganhuoUnit = (classUnit) owner;
                coverPath = ganhuoUnit.unitDir + ac2.photo;
                coverFile = new File(coverPath);
                if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    // On a cache hit, classUnit.bindUnitView applies the bitmap and userType to
                    // the container, the two icons and the tvFree view together.
                    classUnit.bindUnitView(ganhuoUnit, holder4.container, bitmap, ac2.userType, holder4.iconView, holder4.secondIconView, holder4.subtitleView);
                } else {
                    // This download callback takes the holder before the unit, unlike codes 1, 3,
                    // 8, 9, 10, 17 and 19, which pass the unit first. Its code is 13.
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, holder4, ac2, 13));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, coverPath);
                }
                holder4.countView.setText(ac2.unitname);
                // unittitle and namecn are read with length(), so here both must be non-null;
                // empty strings fall back to unitname. Codes 0, 5 and 12 use TextUtils.isEmpty for
                // the title instead.
                if (ac2.unittitle.length() > 0) {
                    holder4.titleView.setText(ac2.unittitle);
                } else {
                    holder4.titleView.setText(ac2.unitname);
                }
                if (ac2.namecn.length() > 0) {
                    holder4.scoreView.setText(ac2.namecn);
                } else {
                    holder4.scoreView.setText(ac2.unitname);
                }
                return view;
            // Code 11 (TextbookUnit). Same views as code 7, but the cover folder is the owner's
            // unitDirectory and the callback code is 21.
            case 11:
                TextbookItemHolder textbookHolder;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_textbookunit, parent,
                            false);
                    textbookHolder = new TextbookItemHolder();
                    textbookHolder.container = view.findViewById(R.id.flBase);
                    textbookHolder.iconView = view
                            .findViewById(R.id.ivUnitface);
                    textbookHolder.secondIconView =  view
                            .findViewById(R.id.ivLock);
                    textbookHolder.countView = view
                            .findViewById(R.id.tvTitle);
                    textbookHolder.titleView =  view.findViewById(R.id.tven);
                    textbookHolder.scoreView =  view
                            .findViewById(R.id.tvcn);
                    textbookHolder.subtitleView =  view
                            .findViewById(R.id.tvFree);
                    view.setTag(textbookHolder);
                } else {
                    view = convertView;
                    textbookHolder = (TextbookItemHolder) view.getTag();
                }
                ac2 = (BookInfo.UnitInfo) items.get(position);
                TextbookUnit textbook = (TextbookUnit) owner;
                coverPath = textbook.unitDirectory + ac2.photo;
                coverFile = new File(coverPath);
                if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    // TextbookUnit.updateUnitView receives the same argument order as
                    // classUnit.bindUnitView above: owner, container, bitmap, userType, then the
                    // icons and tvFree.
                    TextbookUnit.updateUnitView(textbook, textbookHolder.container, bitmap, ac2.userType, textbookHolder.iconView, textbookHolder.secondIconView, textbookHolder.subtitleView);
                } else {
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, textbookHolder, ac2, 21));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, coverPath);
                }
                textbookHolder.countView.setText(ac2.unitname);
                if (ac2.unittitle.length() > 0) {
                    textbookHolder.titleView.setText(ac2.unittitle);
                } else {
                    textbookHolder.titleView.setText(ac2.unitname);
                }
                if (ac2.namecn.length() > 0) {
                    textbookHolder.scoreView.setText(ac2.namecn);
                } else {
                    textbookHolder.scoreView.setText(ac2.unitname);
                }
                return view;
            // Code 6 (classMain). The rows are maps rather than typed records, and no cover image
            // is loaded.
            case 6:
                VideoSectionHolder holder6;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_videosection, parent, false);
                    holder6 = new VideoSectionHolder();
                    holder6.container = view
                            .findViewById(R.id.rlSection);
                    holder6.nameText = view
                            .findViewById(R.id.tvSectionName);
                    holder6.subNameText =  view
                            .findViewById(R.id.tvSubName);
                    holder6.freeText =  view
                            .findViewById(R.id.tvFree);
                    holder6.lockIcon = view
                            .findViewById(R.id.ivLock);
                    view.setTag(holder6);
                } else {
                    view = convertView;
                    holder6 = (VideoSectionHolder) view.getTag();
                }
                // Each map must hold "LessonName" and "SubName" as Strings and "UserType" as an
                // Integer. A value of any other type fails with a ClassCastException at the cast.
                HashMap<String, Object> ih = (HashMap<String, Object>) items.get(position);
                String sectionName = (String) ih.get("LessonName");
                String subName = (String) ih.get("SubName");
                // Unboxing into int throws a NullPointerException if "UserType" is absent or null.
                int userType = (Integer) ih.get("UserType");
                holder6.nameText.setText(sectionName);
                holder6.subNameText.setText(subName);
                classMain cm1 = (classMain) owner;
                // Only a userType of exactly 0 gets the dark background and lock icon; any other
                // value, negative ones included, takes the unlocked branch. The free label is
                // hidden while locked, and in the unlocked branch it shows only below 100.
                if (userType == 0) {
                    holder6.container.setBackgroundColor(cm1.getResources().getColor(R.color.colorPrimaryDark));
                    holder6.lockIcon.setVisibility(View.VISIBLE);
                    holder6.freeText.setVisibility(View.GONE);
                } else {
                    holder6.container.setBackgroundColor(cm1.getResources().getColor(R.color.colorPrimary));
                    holder6.lockIcon.setVisibility(View.GONE);
                    if (userType < 100) holder6.freeText.setVisibility(View.VISIBLE);
                    else
                        holder6.freeText.setVisibility(View.GONE);
                }
                return view;
            // Code 8 (notesUnit). Inflates item_dianduunit but fills a NoteViewHolder with its own
            // field names, binding the cover and two text lines.
            case 8:
                NoteViewHolder holder7;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_dianduunit, parent, false);
                    holder7 = new NoteViewHolder();
                    holder7.iconView = view
                            .findViewById(R.id.ivUnitface);
                    holder7.titleView =  view
                            .findViewById(R.id.tven);
                    holder7.contentView =  view
                            .findViewById(R.id.tvcn);
                    holder7.subtitleView = view
                            .findViewById(R.id.tvFree);
                    view.setTag(holder7);
                } else {
                    view = convertView;
                    holder7 = (NoteViewHolder) view.getTag();
                }
                ac2 = (BookInfo.UnitInfo) items.get(position);
                notesUnit diandu3 = (notesUnit) owner;

                coverPath = diandu3.unitDir + ac2.photo;
                coverFile = new File(coverPath);
                if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    // notesUnit.applyUnitIcon gets the bitmap and userType along with the icon and
                    // tvFree views; the callback on a cache miss uses code 14.
                    notesUnit.applyUnitIcon(diandu3, bitmap, ac2.userType, holder7.iconView, holder7.subtitleView);
                } else {
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, ac2, holder7, 14));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, coverPath);
                }
                holder7.titleView.setText(ac2.fullName);
                holder7.contentView.setText(ac2.namecn);
                return view;
            // Code 3 (Diandu2Unit). The cover, fullName and namecn are bound; on a cache miss the
            // callback gets code 10.
            case 3:
                SimpleItemHolder holder8;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_diandu2unit, parent,
                            false);
                    holder8 = new SimpleItemHolder();
                    holder8.container = view
                            .findViewById(R.id.llBase);
                    holder8.icon = view
                            .findViewById(R.id.ivUnitface);
                    holder8.label =  view
                            .findViewById(R.id.tven);
                    holder8.text =  view
                            .findViewById(R.id.tvcn);
                    TextView freeView = view
                            .findViewById(R.id.tvFree);
                    view.setTag(holder8);
                } else {
                    view = convertView;
                    holder8 = (SimpleItemHolder) view.getTag();
                }

                ac2 = (BookInfo.UnitInfo) items.get(position);
                Diandu2Unit diandu2 = (Diandu2Unit) owner;

                coverPath = diandu2.unitDir + ac2.photo;
                coverFile = new File(coverPath);
                if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    // Diandu2Unit.bindUnitBadge receives the icon view and the llBase container,
                    // so the helper can style the whole row from userType.
                    Diandu2Unit.bindUnitBadge(diandu2, bitmap, ac2.userType, holder8.icon, holder8.container);
                } else {
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, ac2, holder8, 10));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, coverPath);
                }
                holder8.label.setText(ac2.fullName);
                holder8.text.setText(ac2.namecn);
                return view;
            // Code 20 (LetterInduction). A one-line row with a second layout part whose visibility
            // depends on position and global settings.
            case 20:
                ResultViews holder13;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_letters, parent, false);
                    holder13 = new ResultViews();
                    holder13.title = view
                            .findViewById(R.id.tv);
                    holder13.row = view
                            .findViewById(R.id.ll);
                    view.setTag(holder13);
                } else {
                    view = convertView;
                    holder13 = (ResultViews) view.getTag();
                }
                final UserRecord user  = (UserRecord) items.get(position);
                // The ll part is hidden for the first three positions (0, 1 and 2), and for every
                // row whenever MainApp.cachedSettings.expired or MainApp.adDisabled is set. From
                // position 3 on, it shows only when both flags are false.
                if (position < 3 || MainApp.cachedSettings.expired || MainApp.adDisabled) {
                    holder13.row.setVisibility(View.GONE);
                } else {
                    holder13.row.setVisibility(View.VISIBLE);
                }
                holder13.title.setText(user.name);
                LetterInduction ia = (LetterInduction) owner;
                // The highlight compares the owner's currentIndex with the user's userId, not with
                // the position. So reordering the list keeps the highlight on the same user. The
                // others get an opaque white background (0xffffffff), which clears a highlight
                // from a recycled row.
                if (ia.currentIndex == user.userId) {
                    holder13.title.setBackgroundColor(ia.getResources().getColor(R.color.colorAccent));
                } else {
                    holder13.title.setBackgroundColor(0xffffffff);
                }
                return view;
            // Code 12 (DictationUnit). Uses item_exerunit like code 5, but has no score area.
            case 12:
                SettingsViewHolder holder12;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_exerunit, parent, false);
                    holder12 = new SettingsViewHolder();
                    holder12.frame = view
                            .findViewById(R.id.flUnit);
                    holder12.titleView = view
                            .findViewById(R.id.tvUnitName);
                    holder12.subtitleView =  view
                            .findViewById(R.id.tvUnitIndex);
                    holder12.infoView =  view
                            .findViewById(R.id.tvUnitTitle);
                    holder12.intervalLabel =  view
                            .findViewById(R.id.tvUnitCn);
                    holder12.hintView = view
                            .findViewById(R.id.tvFree);
                    holder12.container = view
                            .findViewById(R.id.llDone);
                    holder12.valueView = view
                            .findViewById(R.id.tvUnittype);
                    view.setTag(holder12);
                } else {
                    view = convertView;
                    holder12 = (SettingsViewHolder) view.getTag();
                }
                // llDone is hidden on every row of this code, since dictation units show no done
                // or score state.
                holder12.container.setVisibility(View.GONE);
                ac2 = (BookInfo.UnitInfo) items.get(position);
                // Same split as code 0: one part gives a name only, two or three parts give name
                // and index, any other size keeps the full unitname. strPage here holds the index,
                // not a page range.
                ArrayList<String> array = AppHelper.splitNameAndSuffix(ac2.unitname);
                if (array.size() == 1) {
                    unitname = array.get(0);
                    strPage = "";
                } else if (array.size() == 2 || array.size() == 3 ) {
                    unitname = array.get(0);
                    strPage = array.get(1);
                } else {
                    unitname = ac2.unitname;
                    strPage = "";
                }
                strPage = strPage.replace("-", "");
                unittitle = TextUtils.isEmpty(ac2.unittitle) ? ac2.unitname : ac2.unittitle;
                if ("".equals(strPage)) {
                    holder12.subtitleView.setVisibility(View.GONE);
                } else {
                    holder12.subtitleView.setVisibility(View.VISIBLE);
                    holder12.subtitleView.setText(strPage);
                }
                if(ac2.unittype > 0) {
                    holder12.valueView.setText("小学基础词");
                    holder12.valueView.setVisibility(View.VISIBLE);
                } else {
                    holder12.valueView.setText("");
                    holder12.valueView.setVisibility(View.GONE);
                }
                holder12.titleView.setText(unitname);
                holder12.infoView.setText(unittitle);
                holder12.intervalLabel.setText(ac2.namecn);
                // Zero or a negative userType draws the ic_locked3 foreground from the
                // DictationUnit's resources. The tvFree hint follows the same 1–99 rule as code 0.
                if (ac2.userType <= 0) {
                    holder12.frame.setForeground(((DictationUnit) owner).getResources().getDrawable(R.drawable.ic_locked3));
                } else {
                    holder12.frame.setForeground(null);
                }
                if (ac2.userType > 0 && ac2.userType < 100) {
                    holder12.hintView.setVisibility(View.VISIBLE);
                } else {
                    holder12.hintView.setVisibility(View.INVISIBLE);
                }
                return view;
            // Code 13 (DtTextOnline). The holder class is the tingxie ItemViewHolder, written out
            // in full because the diandu2 ItemViewHolder is the one imported.
            case 13:
                com.cysaren.xxword.columns.tingxie.ItemViewHolder holder19;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_dtonline, parent, false);
                    holder19 = new com.cysaren.xxword.columns.tingxie.ItemViewHolder();
                    holder19.iconView = view
                            .findViewById(R.id.ivclickplay);
                    holder19.titleView = view
                            .findViewById(R.id.tvShowen);
                    holder19.subtitleView = view
                            .findViewById(R.id.tvTxtcn);
                    view.setTag(holder19);
                } else {
                    view = convertView;
                    holder19 = (com.cysaren.xxword.columns.tingxie.ItemViewHolder) view.getTag();
                }

                ScoreRecord game = (ScoreRecord) items.get(position);
                DtTextOnline textOnline = (DtTextOnline) owner;
                // A row is highlighted when the owner has a current item and the counts are equal.
                // A null current item highlights nothing, and two records with the same count
                // would both be highlighted.
                if (textOnline.currentItem != null && game.count == textOnline.currentItem.count) {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                } else {
                    view.setBackgroundResource(R.drawable.shape_textview);
                }
                holder19.titleView.setText(game.name);
                // The grade text is set and shown only once the owner's revealed flag is true;
                // before that it is removed with GONE.
                if (textOnline.revealed) {
                    holder19.subtitleView.setText(game.grade);
                    holder19.subtitleView.setVisibility(View.VISIBLE);
                } else
                    holder19.subtitleView.setVisibility(View.GONE);
                // The play icon shows only for records whose passed flag is set.
                if (game.passed) {
                    holder19.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder19.iconView.setVisibility(View.GONE);
                }
                return view;
            // Code 5 (exerUnit). Like code 12, but it also shows the last exercise score and a
            // done icon.
            case 5:
                ExerciseViewHolder holder5;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_exerunit, parent, false);
                    holder5 = new ExerciseViewHolder();
                    holder5.container = view
                            .findViewById(R.id.flUnit);
                    holder5.numberText = view
                            .findViewById(R.id.tvUnitName);
                    holder5.contentText =  view
                            .findViewById(R.id.tvUnitIndex);
                    holder5.hintText =  view
                            .findViewById(R.id.tvUnitTitle);
                    holder5.titleText =  view
                            .findViewById(R.id.tvUnitCn);
                    holder5.scoreText =  view
                            .findViewById(R.id.tvFree);
                    LinearLayout llNext = view
                            .findViewById(R.id.llDone);
                    holder5.icon = view
                            .findViewById(R.id.ivDone);
                    holder5.nextButton = view
                            .findViewById(R.id.tvDone);
                    holder5.statusText =  view
                            .findViewById(R.id.tvUnittype);
                    view.setTag(holder5);
                } else {
                    view = convertView;
                    holder5 = (ExerciseViewHolder) view.getTag();
                }
                ac2 = (BookInfo.UnitInfo) items.get(position);
                // When the global setting mode equals 125, the unit's name is blanked in the
                // shared list element itself, not just in the row. Every later reader of that
                // UnitInfo, including later binds, sees the empty name.
                if (MainApp.cachedSettings.mode == 125) {
                    ac2.unitname = "";
                }
                // Same split rules as codes 0 and 12. With the name blanked above, the result
                // depends on what the split returns for "".
                final ArrayList<String> pair = AppHelper.splitNameAndSuffix(ac2.unitname);
                if (pair.size() == 1) {
                    unitname = pair.get(0);
                    strPage = "";
                } else if (pair.size() == 2 || pair.size() == 3 ) {
                    unitname = pair.get(0);
                    strPage = pair.get(1);
                } else {
                    unitname = ac2.unitname;
                    strPage = "";
                }
                strPage = strPage.replace("-", "");
                unittitle = TextUtils.isEmpty(ac2.unittitle) ? ac2.unitname : ac2.unittitle;
                if ("".equals(strPage)) {
                    holder5.contentText.setVisibility(View.GONE);
                } else {
                    holder5.contentText.setVisibility(View.VISIBLE);
                    holder5.contentText.setText(strPage);
                }
                holder5.numberText.setText(unitname);
                holder5.hintText.setText(unittitle);
                holder5.titleText.setText(ac2.namecn);
                if(ac2.unittype > 0) {
                    holder5.statusText.setText("小学基础词");
                    holder5.statusText.setVisibility(View.VISIBLE);
                } else {
                    holder5.statusText.setText("");
                    holder5.statusText.setVisibility(View.GONE);
                }
                // The ic_locked3 foreground is drawn from the exerUnit's resources for a userType
                // of zero or less. The score hint view follows the same 1–99 rule as code 0.
                if (ac2.userType <= 0) {
                    holder5.container.setForeground(((exerUnit) owner).getResources().getDrawable(R.drawable.ic_locked3));
                } else {
                    holder5.container.setForeground(null);
                }
                if (ac2.userType > 0 && ac2.userType < 100) {
                    holder5.scoreText.setVisibility(View.VISIBLE);
                } else {
                    holder5.scoreText.setVisibility(View.INVISIBLE);
                }
                // A negative exerlastscore means the unit has no score yet, and a fixed label is
                // shown. Zero and above are formatted as tenths below.
                if (ac2.exerlastscore < 0) {
                    holder5.nextButton.setText("未测");
                } else {
                    int score =ac2.exerlastscore;
                    String sScore;
                    // The score is stored in tenths: 95 is shown as 9.5
                    if (score <= 9) {
                        sScore = score == 0 ? "得分：0" : "得分：0." + score;
                    } else {
                        // A score of 10 or more is split before its last digit, so 123 becomes
                        // "12.3". A score from 1 to 9 has one digit, so the integer part would be
                        // empty; these get a leading 0, so 5 becomes "0.5", and 0 is shown as 0.
                        String num = String.valueOf(score);
                        sScore = "得分：" +
                                num.substring(0, num.length() - 1) +
                                "." + num.substring(num.length() - 1);
                    }
                    holder5.nextButton.setText(sScore);
                }
                // The done icon switches on the same test: level 0 for no score, level 1 once any
                // score exists, including 0.
                holder5.icon.setImageLevel(ac2.exerlastscore < 0 ? 0 : 1);
                return view;
            // Code 16 (DtWordPaper). Uses item_dttext with the tingxie ItemViewHolder2 and three
            // text lines.
            case 16:
                ItemViewHolder2 holder9;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_dttext, parent, false);
                    holder9 = new ItemViewHolder2();
                    holder9.iconView = view
                            .findViewById(R.id.ivclickplay);
                    holder9.titleView =  view
                            .findViewById(R.id.tvShowen);
                    holder9.subtitleView = view
                            .findViewById(R.id.tvPhonetic);
                    holder9.timeView =  view
                            .findViewById(R.id.tvTxtcn);
                    view.setTag(holder9);
                } else {
                    view = convertView;
                    holder9 = (ItemViewHolder2) view.getTag();
                }
                LessonRecord dq1 = (LessonRecord) items.get(position);
                DtWordPaper dact = (DtWordPaper) owner;
                // Matching is by level. With no current word every row gets the plain
                // shape_textview background, and records sharing the current level are all
                // highlighted.
                if (dact.currentWord != null && dq1.level == dact.currentWord.level) {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                } else {
                    view.setBackgroundResource(R.drawable.shape_textview);
                }
                // author, title and bookName go to the title, subtitle and time views in that
                // order. The locked flag controls the icon below.
                holder9.titleView.setText(dq1.author);
                holder9.subtitleView.setText(dq1.title);
                holder9.timeView.setText(dq1.bookName);

                if (dq1.locked) holder9.iconView.setVisibility(View.VISIBLE);
                else
                    holder9.iconView.setVisibility(View.GONE);
                return view;
            // Code 14 (DtTextPaper). Same item_dttext layout as code 16, filled through a
            // RowViewHolder.
            case 14:
                RowViewHolder holder10;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_dttext, parent, false);
                    holder10 = new RowViewHolder();
                    holder10.iconView = view
                            .findViewById(R.id.ivclickplay);
                    holder10.titleView =  view
                            .findViewById(R.id.tvShowen);
                    holder10.subtitleView =  view
                            .findViewById(R.id.tvPhonetic);
                    holder10.countView =  view
                            .findViewById(R.id.tvTxtcn);
                    view.setTag(holder10);
                } else {
                    view = convertView;
                    holder10 = (RowViewHolder) view.getTag();
                }
                ScoreRecord paperPart = (ScoreRecord) items.get(position);
                DtTextPaper paper = (DtTextPaper) owner;
                // The highlight rule is the same as for code 13: the owner needs a current item,
                // and the counts must match.
                if (paper.currentItem != null && paperPart.count == paper.currentItem.count) {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                } else {
                    view.setBackgroundResource(R.drawable.shape_textview);
                }
                // The grade goes in the main line and the name in the lower line. The middle view
                // is always GONE for this code.
                holder10.titleView.setText(paperPart.grade);
                holder10.subtitleView.setVisibility(View.GONE);
                holder10.countView.setText(paperPart.name);
                if (paperPart.passed) {
                    holder10.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder10.iconView.setVisibility(View.GONE);
                }
                return view;
            // Code 15 (DtWordOnline). Uses item_dtonline like code 13, with the tingxie
            // ViewHolder.
            case 15:
                ViewHolder holder11;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_dtonline, parent, false);
                    holder11 = new ViewHolder();
                    holder11.playIcon = view.findViewById(R.id.ivclickplay);
                    holder11.wordView = view.findViewById(R.id.tvShowen);
                    holder11.meaningView = view.findViewById(R.id.tvTxtcn);
                    view.setTag(holder11);
                } else {
                    view = convertView;
                    holder11 = (ViewHolder) view.getTag();
                }
                LessonRecord wordgame = (LessonRecord) items.get(position);
                DtWordOnline online = (DtWordOnline) owner;
                // As in code 16, the highlight compares levels with the owner's current word; a
                // null current word highlights nothing.
                if (online.currentWord != null && wordgame.level == online.currentWord.level) {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                } else {
                    view.setBackgroundResource(R.drawable.shape_textview);
                }
                holder11.wordView.setText(wordgame.bookName);
                // The author text is revealed only after the owner's finished flag is set; until
                // then it is GONE.
                if (online.finished) {
                    holder11.meaningView.setText(wordgame.author);
                    holder11.meaningView.setVisibility(View.VISIBLE);
                } else
                    holder11.meaningView.setVisibility(View.GONE);
                // The play icon's visibility follows the record's locked flag.
                if (wordgame.locked) holder11.playIcon.setVisibility(View.VISIBLE);
                else
                    holder11.playIcon.setVisibility(View.GONE);
                return view;
            // Code 18 (WordUnit). Shows the cover, three text lines, an optional label and a
            // done-word progress bar.
            case 18:
                WordMainViewHolder holder14;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_wordunit, parent, false);
                    holder14 = new WordMainViewHolder();
                    holder14.container = view
                            .findViewById(R.id.flBase);
                    holder14.topImage = view
                            .findViewById(R.id.ivUnitface);
                    holder14.bottomImage =  view
                            .findViewById(R.id.ivLock);
                    holder14.titleText =  view
                            .findViewById(R.id.tvTitle);
                    holder14.topText =  view.findViewById(R.id.tven);
                    holder14.headerText =  view
                            .findViewById(R.id.tvcn);
                    holder14.labelText = view
                            .findViewById(R.id.tvFree);
                    holder14.subText =  view
                            .findViewById(R.id.tvDonecount);
                    holder14.progressBar = view
                            .findViewById(R.id.pbDonecount);
                    holder14.bottomText =  view
                            .findViewById(R.id.tvUnittype);
                    view.setTag(holder14);
                } else {
                    view = convertView;
                    holder14 = (WordMainViewHolder) view.getTag();
                }
                ac2 = (BookInfo.UnitInfo) items.get(position);
                // Here the cover folder is the owner's cacheDir; other unit codes use unitDir or a
                // similar field. The photo name is appended directly.
                coverPath = ((WordUnit) owner).cacheDir + ac2.photo;
                coverFile = new File(coverPath);
                if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    // WordUnit.applyItemState gets the container, bitmap, userType, both image
                    // views and tvFree. On a cache miss the callback gets code 25, with the holder
                    // passed before the unit.
                    WordUnit.applyItemState((WordUnit) owner, holder14.container, bitmap, ac2.userType, holder14.topImage, holder14.bottomImage, holder14.labelText);
                } else {
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, holder14, ac2, 25));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, coverPath);
                }
                holder14.titleText.setText(ac2.unitname);
                if (ac2.unittitle.length() > 0) {
                    holder14.topText.setText(ac2.unittitle);
                } else {
                    holder14.topText.setText(ac2.unitname);
                }
                if (ac2.namecn.length() > 0) {
                    holder14.headerText.setText(ac2.namecn);
                } else {
                    holder14.headerText.setText(ac2.unitname);
                }
                // The same unittype test as codes 0, 5 and 12, but this layout's label text
                // carries full-width brackets.
                if(ac2.unittype > 0) {
                    holder14.bottomText.setText("（小学基础词）");
                    holder14.bottomText.setVisibility(View.VISIBLE);
                } else {
                    holder14.bottomText.setText("");
                    holder14.bottomText.setVisibility(View.GONE);
                }

                // donecount over wordcount, for example 7 of 20 shows "7/20" with the bar filled
                // to 7 of a maximum of 20.
                String info = String.format(Locale.getDefault(), "%d/%d", ac2.donecount, ac2.wordcount);
                holder14.subText.setText(info) ;
                // The maximum is set before the progress, so the new progress is measured against
                // this unit's wordcount rather than the previous row's.
                holder14.progressBar.setMax(ac2.wordcount);
                holder14.progressBar.setProgress(ac2.donecount);

                return view;
            // Code 9 (patternUnit). Uses item_smallpicture_unit with a cover and two text lines;
            // on a cache miss the callback gets code 17.
            case 9:
                PatternItemViewHolder holder15;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_smallpicture_unit, parent, false);
                    holder15 = new PatternItemViewHolder();
                    holder15.container = view
                            .findViewById(R.id.llBase);
                    holder15.icon = view
                            .findViewById(R.id.ivUnitface);
                    holder15.titleView =  view
                            .findViewById(R.id.tven);
                    holder15.subtitleView = view
                            .findViewById(R.id.tvcn);
                    TextView statusTv = view
                            .findViewById(R.id.tvFree);
                    view.setTag(holder15);
                } else {
                    view = convertView;
                    holder15 = (PatternItemViewHolder) view.getTag();
                }

                ac2 = (BookInfo.UnitInfo) items.get(position);
                final patternUnit pattern = (patternUnit) owner;
                coverPath = pattern.unitDir + ac2.photo;
                coverFile = new File(coverPath);
                if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    // patternUnit.setupItemBadge receives the icon and the llBase container so the
                    // helper can mark the whole row from userType.
                    patternUnit.setupItemBadge(pattern, bitmap, ac2.userType, holder15.icon, holder15.container);
                } else {
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, ac2, holder15, 17));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, coverPath);
                }
                holder15.titleView.setText(ac2.fullName);
                holder15.subtitleView.setText(ac2.namecn);
                return view;
            // Code 10 (songUnit). Same layout as code 9, with covers under the owner's
            // unitFolderPath and callback code 18.
            case 10:
                UnitItemViews holder16;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_smallpicture_unit, parent, false);
                    holder16 = new UnitItemViews();
                    holder16.rowLayout = view
                            .findViewById(R.id.llBase);
                    holder16.iconImage = view
                            .findViewById(R.id.ivUnitface);
                    holder16.nameText = view.findViewById(R.id.tven);
                    holder16.statusText =  view
                            .findViewById(R.id.tvcn);
                    TextView tvFree = view
                            .findViewById(R.id.tvFree);
                    view.setTag(holder16);
                } else {
                    view = convertView;
                    holder16 = (UnitItemViews) view.getTag();
                }

                ac2 = (BookInfo.UnitInfo) items.get(position);
                final songUnit song = (songUnit) owner;

                coverPath = song.unitFolderPath + ac2.photo;
                coverFile = new File(coverPath);
                if (coverFile.exists() && coverFile.isFile() && coverFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    // songUnit.applyUnitLockState styles the icon and row layout from the bitmap
                    // and userType.
                    songUnit.applyUnitLockState(song, bitmap, ac2.userType, holder16.iconImage, holder16.rowLayout);
                } else {
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, ac2, holder16, 18));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, coverPath);
                }
                holder16.nameText.setText(ac2.fullName);
                holder16.statusText.setText(ac2.namecn);
                return view;
            // Code 19 (WordvideoUnit). Uses item_diandu2unit like code 3, binding through
            // WordvideoUnit.bindUnitItem, with callback code 26.
            case 19:
                UnitItemHolder holder17;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_diandu2unit, parent, false);
                    holder17 = new UnitItemHolder();
                    holder17.rootLayout = view.findViewById(R.id.llBase);
                    holder17.coverView = view.findViewById(R.id.ivUnitface);
                    holder17.nameView = view.findViewById(R.id.tven);
                    holder17.detailView = view.findViewById(R.id.tvcn);
                    TextView tvAction = view.findViewById(R.id.tvFree);
                    view.setTag(holder17);
                } else {
                    view = convertView;
                    holder17 = (UnitItemHolder) view.getTag();
                }
                BookInfo.UnitInfo rr = (BookInfo.UnitInfo) items.get(position);
                final WordvideoUnit wordvideoUnit = (WordvideoUnit) owner;
                String imgPath = wordvideoUnit.unitDir + rr.photo;
                File img= new File(imgPath);
                if (img.exists() && img.isFile() && img.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    WordvideoUnit.bindUnitItem(wordvideoUnit, bitmap, rr.userType, holder17.coverView, holder17.rootLayout);
                } else {
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, rr, holder17, 26));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, rr.photourl, imgPath);
                }
                // fullName and namecn fill the two text lines, as in codes 1, 3, 8, 9 and 10.
                holder17.nameView.setText(rr.fullName);
                holder17.detailView.setText(rr.namecn);
                return view;
            // Code 17 (videoUnit). Uses item_unit; the cover and lock are bound through
            // videoUnit.applyLockedIcon, with callback code 23.
            case 17:
                VideoItemViews holder18;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_unit, parent, false);
                    holder18 = new VideoItemViews();
                    holder18.iconView = view.findViewById(R.id.imgUnitface);
                    holder18.statusText = view.findViewById(R.id.tven);
                    holder18.durationText = view.findViewById(R.id.tvcn);
                    holder18.stateIcon = view.findViewById(R.id.imgdone);
                    holder18.titleText = view.findViewById(R.id.tvdone);
                    holder18.pathText = view.findViewById(R.id.tvFree);
                    view.setTag(holder18);
                } else {
                    view = convertView;
                    holder18 = (VideoItemViews) view.getTag();
                }
                ac2 = (BookInfo.UnitInfo) items.get(position);
                final videoUnit video = (videoUnit) owner;
                // Despite the variable's name, the path is the cover image (unitDir plus photo)
                // and is decoded as a bitmap like every other cover.
                String videoPath = video.unitDir + ac2.photo;
                File file = new File(videoPath);
                if (file.exists() && file.isFile() && file.length() > 0) {
                    Bitmap bitmap1 = BitmapFactory.decodeFile(videoPath);
                    videoUnit.applyLockedIcon(video, bitmap1, ac2.userType, holder18.iconView, holder18.pathText);
                } else {
                    FileDownloadTask task = new FileDownloadTask(new TypeDispatcher(this, ac2, holder18, 23));
                    task.executeOnExecutor(NetworkTask.cachedExecutor, ac2.photourl, videoPath);
                }
                holder18.statusText.setText(ac2.fullName);
                holder18.durationText.setText(ac2.namecn);
                // The state icon and its label are hidden on every row of this code, so
                // item_unit's learned indicator never shows here.
                holder18.stateIcon.setVisibility(View.GONE);
                holder18.titleText.setVisibility(View.GONE);
                return view;
            // Reached only by code 21 (LetterUnit), the one constructor code with no case of its
            // own. Each element must be an ItemRecord, and the owner must be a LetterUnit.
            default:
                ItemHolder holder;
                if (convertView == null) {
                    view = inflater.inflate(
                            R.layout.item_smallunit, parent, false);
                    holder = new ItemHolder();
                    holder.container = view
                            .findViewById(R.id.llLock);
                    holder.icon = view
                            .findViewById(R.id.ivUnitface);
                    holder.label =  view
                            .findViewById(R.id.tvUnitname);

                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ItemHolder) view.getTag();
                }
                final ItemRecord iu = (ItemRecord) items.get(position);
                final LetterUnit letterUnit = (LetterUnit) owner;

                // The icon file name comes from the record's meaning field, appended to the
                // owner's unitDir. A cache miss downloads from the record's unitName field into
                // that path.
                String iconPath = letterUnit.unitDir + iu.meaning;
                final File iconFile = new File(iconPath);
                if (iconFile.exists() && iconFile.isFile() && iconFile.length() > 0) {
                    holder.icon.setImageBitmap(BitmapFactory.decodeFile(iconPath));
                } else {
                    // This callback is built from the code 13 and the holder alone, without the
                    // adapter or the record.
                    FileDownloadTask task = new FileDownloadTask(new DeviceHelper(13, holder ) );
                    task.executeOnExecutor(NetworkTask.cachedExecutor, iu.unitName, iconPath);
                }
                // The llLock container is shown for an id of zero or less and hidden for a
                // positive id. Both branches set it, so recycled rows stay correct.
                if (iu.id <= 0) {
                    holder.container.setVisibility(View.VISIBLE);
                } else {
                    holder.container.setVisibility(View.GONE);
                }
                // The label shows the record's word on every bind, whether or not the icon was
                // loaded from cache.
                holder.label.setText(iu.word);
                return view;
        }
    }
}
