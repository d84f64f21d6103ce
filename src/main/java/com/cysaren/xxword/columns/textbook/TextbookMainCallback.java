/*
 * Receives scoring and loading callbacks for a TextbookMain screen and applies them directly to
 * its fields. showScore stores a successful score on the current sentence and fills up to five
 * shield icons. It then updates the record icons when extraFlag is set. onResult counts finished
 * loads and, once every pending load is in, refreshes the sentence list and schedules
 * DeferredAction 26.
 */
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

public final class TextbookMainCallback implements RecordListener, StringCallback
{
    public final TextbookMain textbook;

    public TextbookMainCallback(TextbookMain textbookmain)
    {
        textbook=textbookmain;
    }

    @Override
    public void showScore(int i, String s, int j, String s1, String s2)
    {
        // Callbacks arriving after the screen is destroyed are dropped entirely.
        if(!textbook.destroyed)
        {
            // Only status 0 updates the sentence and shows the score; any other status just hides
            // the shield row.
            if(i==0)
            {
                // The result is stored only if currentSentenceIndex is inside unitSentences: the
                // level goes into level, s into meaning and s1 into phonetic.
                if(textbook.currentSentenceIndex>=0 && textbook.currentSentenceIndex<textbook.unitSentences.size())
                {
                    i = textbook.currentSentenceIndex;
                    ((VocabularyItem)textbook.unitSentences.get(i)).level=j;
                    ((VocabularyItem)textbook.unitSentences.get(i)).meaning=s;
                    ((VocabularyItem)textbook.unitSentences.get(i)).phonetic=s1;
                }
                Locale locale = Locale.CHINESE;
                // s is reused for the display text only after its raw value has been stored in the
                // sentence above.
                s="得分："+s+" "+s1;
                textbook.scoreText.setText(s);
                textbook.playbackProgressBar.setVisibility(View.INVISIBLE);
                // j lights shields cumulatively: j=3 fills shields 1 to 3 and leaves 4 and 5
                // empty, j<=0 fills none, and any j of 5 or more fills all five.
                if(j>=1)
                {
                    textbook.shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
                }
                if(j>=2)
                {
                    textbook.shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
                }
                if(j>=3)
                {
                    textbook.shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
                }
                if(j>=4)
                {
                    textbook.shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
                }
                if(j>=5)
                {
                    textbook.shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
                } else
                {
                    textbook.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
                }
                textbook.shieldLayout.setVisibility(View.VISIBLE);
            } else
            {
                textbook.shieldLayout.setVisibility(View.INVISIBLE);
            }
            // spareFlag is set whatever the status, so it follows every score callback.
            textbook.spareFlag=true;
            if(textbook.extraFlag)
            {
                textbook.recordIcon.setImageLevel(1);
                File file=new File(MiscHelper.appendIntAndString(new StringBuilder().append(textbook.audioBaseDir).append(MainApp.settings.userId).append("_"), textbook.recordSentenceId, ".wav"));
                // The play-recording icon is enabled only if the user's wav for recordSentenceId
                // exists, is a regular file and is non-empty.
                if(file.exists() && file.isFile() && file.length()>0)
                {
                    textbook.playRecordIcon.setImageLevel(1);
                } else
                {
                    textbook.playRecordIcon.setImageLevel(0);
                }
                textbook.extraValue=0;
            }
        }
    }

    @Override
    public void onResult(String s)
    {
        // Called once per loaded item. When loadedCount reaches pendingLoads the list refreshes, and
        // DeferredAction 26 runs 200 ms later.
        int count = ++textbook.loadedCount;
        textbook.loadProgress.setProgress(count);
        // The check uses >=, so each call after pendingLoads is reached refreshes the list again
        // and posts another delayed action.
        if(textbook.loadedCount >= textbook.pendingLoads)
        {
            textbook.sentenceAdapter.notifyDataSetChanged();
            textbook.sentenceList.postDelayed(new DeferredAction(26, this), 200L);
        }
    }
}
