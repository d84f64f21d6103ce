/*
 * Binds each DialogItemData in items to a row inflated from item_diandu2, and caches the row's
 * child views in a CardViewHolder kept as the view's tag. data.count picks the row's side: 0 gives
 * a right-aligned card with the speak-right animation, the record-again control and optional
 * stars, and any other value gives a left-aligned card with the speak-left animation and the
 * user-record control. Each bind also reads the host's roleDir, currentItem and showChineseMode,
 * so host state must be set before the list redraws. getViewForPosition reuses the ListView
 * captured during getView.
 */
package com.cysaren.xxword.columns.diandu2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;

import java.util.ArrayList;

import app.focus.AppHelper;

public final class ChatItemAdapter extends BaseAdapter {

    /**
     * Assigned from getView's parent on every bind, so it stays null until the list has requested
     * at least one row.
     */
    public ListView listView;
    public final Diandu2Main host;
    /**
     * Raw list: getView casts every element to DialogItemData, so any other element type fails
     * there.
     */
    public final ArrayList items;
    public final LayoutInflater inflater;

    public ChatItemAdapter(Diandu2Main host, Context context, ArrayList items) {
        this.host = host;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns null for every position; row data is read straight from items inside getView.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids change whenever items is reordered or trimmed.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        this.listView = (ListView) parent;
        final DialogItemData data = (DialogItemData) this.items.get(pos);
        CardViewHolder holder;
        View view;
        // Child lookups run only for newly inflated rows; a recycled row takes its holder back
        // from the tag set below.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_diandu2, parent, false);
            holder = new CardViewHolder();
            holder.cardFirst = view.findViewById(R.id.cvSystem);
            holder.imageFirst = view.findViewById(R.id.ivSystem);
            holder.imageSecond = view.findViewById(R.id.ivSpeakLeft);
            Space leftSpace = view.findViewById(R.id.spSystem);
            holder.textSecond = view.findViewById(R.id.tvItemRolename);
            holder.layoutSecond = view.findViewById(R.id.llRecordAgain);
            holder.layoutFourth = view.findViewById(R.id.llUserStar);
            ImageView recordIcon = view.findViewById(R.id.ivRecordAgain);
            holder.imageFifth = view.findViewById(R.id.ivStarA_1);
            holder.imageThird = view.findViewById(R.id.ivStarA_2);
            holder.imageFourth = view.findViewById(R.id.ivStarA_3);
            holder.layoutThird = view.findViewById(R.id.llItemBase);
            holder.layoutFifth = view.findViewById(R.id.llInput);
            holder.textThird = view.findViewById(R.id.tvInput);
            holder.textFirst = view.findViewById(R.id.tvCn);
            holder.layoutFirst = view.findViewById(R.id.llUserRecord);
            ImageView userActionImg = view.findViewById(R.id.ivUserRecord);
            ImageView user_star_a_1 = view.findViewById(R.id.ivStar_1);
            ImageView user_star_a_2 = view.findViewById(R.id.ivStar_2);
            ImageView user_star_a_3 = view.findViewById(R.id.ivStar_3);
            holder.cardSecond = view.findViewById(R.id.cvUser);
            holder.imageSixth = view.findViewById(R.id.ivSpeakRight);
            holder.imageSeventh = view.findViewById(R.id.ivUser);
            Space rightSpace = view.findViewById(R.id.spUser);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CardViewHolder) view.getTag();
        }

        // Each branch sets every visibility, gravity and background explicitly, because a recycled
        // row may still carry the other branch's state.
        if (data.count == 0) {
            holder.imageFirst.setVisibility(View.INVISIBLE);
            holder.cardFirst.setVisibility(View.INVISIBLE);
            holder.cardSecond.setVisibility(View.VISIBLE);
            holder.imageSeventh.setVisibility(View.VISIBLE);
            holder.imageSecond.setVisibility(View.GONE);
            holder.imageSixth.setVisibility(View.VISIBLE);
            holder.layoutSecond.setVisibility(View.VISIBLE);
            holder.layoutFirst.setVisibility(View.GONE);
            holder.layoutThird.setGravity(Gravity.RIGHT);
            holder.layoutFifth.setBackgroundResource(R.drawable.shape_useritem);
            // The avatar path is roleDir followed directly by titleText. If the file cannot be
            // decoded, BitmapFactory returns null and the image is cleared.
            holder.imageSeventh.setImageBitmap(BitmapFactory.decodeFile(this.host.roleDir + data.titleText));

            // Unselected rows are reset to frame 0 and stopped, so a recycled row does not keep
            // animating from an earlier bind.
            AnimationDrawable speakAnim = (AnimationDrawable) holder.imageSixth.getDrawable();
            if (speakAnim != null) {
                if (data.isSelected) {
                    speakAnim.start();
                } else {
                    speakAnim.selectDrawable(0);
                    speakAnim.stop();
                }
            }

            // The row is highlighted when its iconRes matches the host's current item; that field
            // is the only thing compared.
            DialogItemData current = this.host.currentItem;
            if (current != null && data.iconRes == current.iconRes) {
                holder.cardSecond.setCardBackgroundColor(this.host.getResources().getColor(R.color.colorAccentBK));
            } else {
                // -1 is the same int as 0xFFFFFFFF, opaque white, which the other branch spells
                // out in hex.
                holder.cardSecond.setCardBackgroundColor(-1);
            }

            // A new listener is built on every bind, so it always carries this row's current
            // position rather than the one it was inflated for.
            holder.layoutSecond.setOnClickListener(new ClickListener(
                    this.host, pos, 0));

            // duration sets how many of the three stars are on. For example, duration 2 turns on
            // the first two stars and turns off the third, and 5 turns on all three.
            if (data.isFree) {
                holder.layoutFourth.setVisibility(View.VISIBLE);
                if (data.duration > 0)
                    holder.imageFifth.setImageResource(R.drawable.ic_star_on);
                else
                    holder.imageFifth.setImageResource(R.drawable.ic_star_off);
                if (data.duration > 1)
                    holder.imageThird.setImageResource(R.drawable.ic_star_on);
                else
                    holder.imageThird.setImageResource(R.drawable.ic_star_off);
                if (data.duration > 2)
                    holder.imageFourth.setImageResource(R.drawable.ic_star_on);
                else
                    holder.imageFourth.setImageResource(R.drawable.ic_star_off);
            } else {
                // INVISIBLE keeps the star row's space, so rows without stars stay the same
                // height.
                holder.layoutFourth.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.imageFirst.setVisibility(View.VISIBLE);
            holder.cardFirst.setVisibility(View.VISIBLE);
            holder.imageSeventh.setVisibility(View.INVISIBLE);
            holder.cardSecond.setVisibility(View.INVISIBLE);
            holder.imageSecond.setVisibility(View.VISIBLE);
            holder.imageSixth.setVisibility(View.GONE);
            holder.layoutSecond.setVisibility(View.GONE);
            holder.layoutFirst.setVisibility(View.VISIBLE);
            holder.layoutThird.setGravity(Gravity.LEFT);
            // Left-aligned rows never show stars, whatever isFree holds.
            holder.layoutFourth.setVisibility(View.INVISIBLE);
            holder.layoutFifth.setBackgroundResource(R.drawable.shape_systemitem);
            holder.imageFirst.setImageBitmap(BitmapFactory.decodeFile(this.host.roleDir + data.titleText));

            AnimationDrawable avatarAnim = (AnimationDrawable) holder.imageSecond.getDrawable();
            if (avatarAnim != null) {
                if (data.isSelected) {
                    avatarAnim.start();
                } else {
                    avatarAnim.selectDrawable(0);
                    avatarAnim.stop();
                }
            }

            DialogItemData current = this.host.currentItem;
            if (current != null && data.iconRes == current.iconRes) {
                holder.cardFirst.setCardBackgroundColor(this.host.getResources().getColor(R.color.colorAccentBK));
            } else {
                holder.cardFirst.setCardBackgroundColor(0xFFFFFFFF);
            }

            holder.layoutFirst.setOnClickListener(new ClickListener(
                    this.host, pos, 0));
        }

        holder.textSecond.setText(data.imageUrl);
        // Runs after the branch above and overrides the two layout visibilities it set. For
        // example, sortOrder 1 on a count 0 row shows layoutFirst even though the branch hid it.
        // Values other than 0, 1 or 2 keep the branch's choice.
        if (data.sortOrder == 0) {
            holder.layoutFirst.setVisibility(View.GONE);
            holder.layoutSecond.setVisibility(View.GONE);
        } else if (data.sortOrder == 1) {
            holder.layoutFirst.setVisibility(View.VISIBLE);
            holder.layoutSecond.setVisibility(View.GONE);
        } else if (data.sortOrder == 2) {
            holder.layoutFirst.setVisibility(View.GONE);
            holder.layoutSecond.setVisibility(View.VISIBLE);
        }
        // The text colour is set on every bind, so a recycled row never keeps a colour applied
        // elsewhere.
        holder.textThird.setTextColor(this.host.getResources().getColor(R.color.colorLightBlack));
        holder.textThird.setText(data.code);

        // Short text wraps its content; long text takes the remaining width
        float inputWidth = holder.textThird.getPaint().measureText(data.code);
        // The threshold is MainApp.counter minus the dpToPx result for 168. If that threshold is
        // 576, a 400 px text wraps its content, while a 700 px text gets zero width with weight 1
        // and fills the remaining row width.
        if (inputWidth < MainApp.counter - AppHelper.dpToPx(this.host.activity, 168.0F)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.layoutFifth.setLayoutParams(params);
            holder.textThird.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            holder.layoutFifth.setLayoutParams(params);
            holder.textThird.setLayoutParams(params);
        }

        // Modes 0 and 2 show subtitleText; any other mode hides the line.
        if (this.host.showChineseMode == 0 || this.host.showChineseMode == 2) {
            holder.textFirst.setVisibility(View.VISIBLE);
            holder.textFirst.setText(data.subtitleText);
        } else {
            holder.textFirst.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns null until getView has run once, because listView is only set there.
     */
    public View getViewForPosition(int pos) {
        if (this.listView == null) return null;
        int first = this.listView.getFirstVisiblePosition();
        int last = this.listView.getLastVisiblePosition();
        // For a visible position the on-screen child is returned: first 5 and pos 7 give
        // getChildAt(2). An off-screen position gets a freshly inflated, unattached row.
        return (pos < first || pos > last) ? this.getView(pos, null, this.listView)
                : this.listView.getChildAt(pos - first);
    }
}
