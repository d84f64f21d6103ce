package com.cysaren.xxword.columns;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.application.MainApp;

import app.model.ReaderCache;

/**
 * A book picked in the select-book grid becomes the current book ("CurBook"); the app then
 * starts again from Advert, which loads that book.
 */
public final class BookSelectListener implements AdapterView.OnItemClickListener {
    public final selectBook fragment;

    public BookSelectListener(selectBook fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A book row keeps its book id in width.
        MediaEntryInfo book = (MediaEntryInfo) fragment.bookList.get(position);
        ReaderCache.saveCurBook(fragment.activity, book.width);
        MainApp.finishAllActivities();
        Intent intent = new Intent(MainApp.instance, Advert.class);
        intent.putExtra("hasadv", 0);
        fragment.startActivity(intent);
    }
}
