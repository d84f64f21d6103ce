package com.cysaren.xxword.columns.ganhuo;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * Tabs of the lesson screen: 0 shows the lesson list, 1 the lesson's description and 2 the
 * teacher's description, both in the same info text view.
 */
public final class LessonTabListener implements TabLayout.OnTabSelectedListener {
    public final classMain host;

    public LessonTabListener(classMain host) {
        this.host = host;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                host.lessonList.setVisibility(View.VISIBLE);
                host.lessonInfo.setVisibility(View.GONE);
                break;
            case 1:
                host.lessonList.setVisibility(View.GONE);
                host.lessonInfo.setVisibility(View.VISIBLE);
                host.lessonInfo.setText(host.lessonDescription);
                host.lessonInfo.scrollTo(0, 0);
                break;
            default:
                host.lessonList.setVisibility(View.GONE);
                host.lessonInfo.setVisibility(View.VISIBLE);
                host.lessonInfo.setText(host.teacherDescription);
                host.lessonInfo.scrollTo(0, 0);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
