package com.cysaren.xxword.columns;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.HashMap;

import app.click.ClickDispatcher;
import app.deferred.DeferredAction;
import app.util.MiscHelper;

/**
 * Tab listener of two screens: kind 2 switches the purchase page between buying (tab 0) and the
 * order history (tab 1, asked for with request 7); kind 3 lists the book names of the chosen
 * type on the select-book page, four to a row, and loads the books of the first name.
 */
public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final int kind;
    public final BaseFragment target;

    public TabSelectListener(int kind, BaseFragment target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        switch (kind) {
            case 2: {
                goBuy buy = (goBuy) target;
                if (tab.getPosition() == 0) {
                    buy.orderList.setVisibility(View.GONE);
                    buy.buyScrollView.setVisibility(View.VISIBLE);
                } else {
                    buy.buyScrollView.setVisibility(View.GONE);
                    buy.orderList.setVisibility(View.VISIBLE);
                    // funcid 7 must match the case 7 branch of goBuy.onServerResponse.
                    NetworkTask task = new NetworkTask(buy.activity);
                    HashMap<String, String> params = MiscHelper.singletonMap("funcid", String.valueOf(7));
                    task.buildRequest(params);
                    task.taskType = 1;
                    task.url = "https://app.xlb999.cn/v3/Serve/orderlist";
                    task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
                }
                return;
            }
            default: {
                selectBook select = (selectBook) target;
                ItemGroup group = (ItemGroup) tab.getTag();
                select.baseLayout.removeAllViews();
                if (group == null || group.items == null) return;
                LinearLayout row = null;
                TextView first = null;
                // Each name is a TextView whose tag is the name; app.click.ClickDispatcher 6
                // highlights it and asks for the books of that name (request 62).
                for (int i = 0; i < group.items.size(); i++) {
                    if (i % 4 == 0) {
                        row = new LinearLayout(select.activity);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        select.baseLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    String name = (String) group.items.get(i);
                    TextView nameView = new TextView(select.activity);
                    nameView.setText(name);
                    nameView.setTag(name);
                    nameView.setGravity(android.view.Gravity.CENTER);
                    int pad = select.getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                    nameView.setPadding(pad, pad, pad, pad);
                    nameView.setBackgroundColor(Color.WHITE);
                    nameView.setTextColor(select.getResources().getColor(R.color.colorAndroidText));
                    nameView.setOnClickListener(new ClickDispatcher(6, select));
                    row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                    if (first == null) first = nameView;
                }
                // Evens out the row heights once the names are laid out.
                select.baseLayout.post(new DeferredAction(23, select));
                if (first != null) first.performClick();
                return;
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
