package com.cysaren.xxword.columns.textbook;

import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.RecordListener;
import com.cysaren.xxword.utilitis.StringCallback;

import app.deferred.DeferredAction;
import app.model.VocabularyItem;
import app.util.MiscHelper;

import java.io.File;
import java.util.Locale;

/**
 * Receives scoring results and item-load progress for TextbookMain.
 */
public final class TextbookMainCallback implements RecordListener, StringCallback
{
    public final TextbookMain textbook;

    public TextbookMainCallback(TextbookMain textbookmain)
    {
        textbook=textbookmain;
    }

    @Override
    public void onAnswerResult(int i, String s, int j, String s1, String s2)
    {
        // Results that arrive after the screen has stopped are dropped.
        if(!textbook.stopped)
        {
            // Code 0 carries a result: j is the level, and s and s1 are shown together as the
            // score line.
            if(i==0)
            {
                // The result is stored on the current item only for an in-range index, but the
                // display still updates.
                if(textbook.currentIndex>=0 && textbook.currentIndex<textbook.items.size())
                {
                    i = textbook.currentIndex;
                    ((VocabularyItem)textbook.items.get(i)).level=j;
                    ((VocabularyItem)textbook.items.get(i)).meaning=s;
                    ((VocabularyItem)textbook.items.get(i)).phonetic=s1;
                }
                Locale locale = Locale.CHINESE;
                s="得分："+s+" "+s1;
                textbook.scoreText.setText(s);
                textbook.evaluatingView.setVisibility(View.INVISIBLE);
                // Shields fill cumulatively from j. Level 3 fills the first three and leaves two
                // empty, and 0 or less fills none.
                if(j>=1)
                {
                    textbook.shield1.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shield1.setImageResource(R.drawable.ic_shield_full_u);
                }
                if(j>=2)
                {
                    textbook.shield2.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shield2.setImageResource(R.drawable.ic_shield_full_u);
                }
                if(j>=3)
                {
                    textbook.shield3.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shield3.setImageResource(R.drawable.ic_shield_full_u);
                }
                if(j>=4)
                {
                    textbook.shield4.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shield4.setImageResource(R.drawable.ic_shield_full_u);
                }
                if(j>=5)
                {
                    textbook.shield5.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shield5.setImageResource(R.drawable.ic_shield_full_u);
                }
                textbook.shieldLayout.setVisibility(View.VISIBLE);
            } else
            {
                // A non-zero code hides the shields, and the previous score text stays as it was.
                textbook.shieldLayout.setVisibility(View.INVISIBLE);
            }
            textbook.resultShown=true;
            if(textbook.followMode)
            {
                textbook.recordImage.setImageLevel(1);
                // The recording file is recordDir + user id + "_" + recordName + ".wav". The play
                // image gets level 1 only for an existing, non-empty regular file.
                File file=new File(MiscHelper.appendIntAndString(new StringBuilder().append(textbook.recordDir).append(MainApp.userInfo.id).append("_"), textbook.recordName, ".wav"));
                if(file.exists() && file.isFile() && file.length()>0)
                {
                    textbook.playRecordImage.setImageLevel(1);
                } else
                {
                    textbook.playRecordImage.setImageLevel(0);
                }
                textbook.recordState=0;
            }
        }
    }

    @Override
    public void onResult(String s)
    {
        // Called once per loaded item. When loadedCount reaches totalCount the list refreshes, and
        // DeferredAction 26 runs 200 ms later.
        int count = ++textbook.loadedCount;
        textbook.progressBar.setProgress(count);
        if(textbook.loadedCount >= textbook.totalCount)
        {
            textbook.adapter.notifyDataSetChanged();
            textbook.handler.postDelayed(new DeferredAction(26, this), 200L);
        }
    }
}
