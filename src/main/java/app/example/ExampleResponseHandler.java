/*
 * One class serves four roles, chosen by what m_Source holds. As an HTTP result listener it turns
 * a dictionary example response into a block of up to five lines, splices it into the cached
 * session and redraws the word once all pending responses are counted. As a record listener it
 * shows a letter-practice score, and as an accessibility view command it moves a bottom sheet to a
 * fixed state. It can also wrap an AlertDialog builder. Each role reads m_Source through a cast,
 * so only the callback matching the constructor's target may be invoked, or the cast throws
 * ClassCastException.
 */
package app.example;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.Dictionary;
import com.cysaren.xxword.columns.TextLineCollector;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.columns.countdown.WordReadDialog;
import com.cysaren.xxword.utilitis.RecordListener;
import com.cysaren.xxword.utilitis.HttpResultListener;

import app.focus.AppHelper;
import app.util.MiscHelper;
import com.cysaren.xxword.utilitis.TranslateModels.HttpResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared handler: receives dictionary example results, letter scores and bottom-sheet
 * view commands, and builds alert dialogs from its parameters.
 */
public final class ExampleResponseHandler implements HttpResultListener, RecordListener, AccessibilityViewCommand {

    /**
     * Target object: a Dictionary, LetterMain, BottomSheetBehavior or the alert dialog parameters.
     */
    public final Object m_Source;
    /**
     * Int argument: line cursor, unit index, bottom sheet value or dialog theme.
     */
    public final int m_Internal;

    /**
     * The int comes first here, and passing an Object[] target selects the other constructor
     * instead, since overload resolution prefers the more specific array parameter.
     */
    public ExampleResponseHandler(final int forDialogs, final Object target) {
        m_Source = target;
        m_Internal = forDialogs;
    }

    @Override
    public void onResult(final HttpResult object) {
        final Dictionary dict = (Dictionary) m_Source;
        // A destroyed Dictionary ignores the response without counting it.
        if (dict.destroyed) {
            return;
        }
        // The response is counted before any other check, so every later exit, including a missing
        // session, still moves pendingFlag toward pendingCounter.
        dict.pendingFlag++;
        if (MainApp.cachedSettings.session == null) {
            return;
        }
        // A null result or empty body shows a toast and still calls showIfCaughtUp, so a failed
        // request does not block the word from showing when it is the last one counted.
        if (object == null ||  TextUtils.isEmpty(object.body)) {
            Toast.makeText(dict.activity, "没有例句。", Toast.LENGTH_LONG).show();
            showIfCaughtUp(dict);
            return;
        }
        JSONArray array;
        try {
            array = new JSONArray(object.body);
        }
        catch (JSONException e) {
            Toast.makeText(dict.activity, "解析数据错误。", Toast.LENGTH_LONG).show();
            showIfCaughtUp(dict);
            return;
        }
        // Only the first element of the top-level array is read, and a missing object, a missing
        // "examples" key or an empty array ends without a toast.
        final JSONObject first = array.optJSONObject(0);
        if (first == null) {
            showIfCaughtUp(dict);
            return;
        }
        final JSONArray examples = first.optJSONArray("examples");
        if (examples == null) {
            showIfCaughtUp(dict);
            return;
        }
        final int nExamples = examples.length();
        if (nExamples <= 0) {
            showIfCaughtUp(dict);
            return;
        }
        final TextLineCollector col = new TextLineCollector("【例句】", true);
        // The collector takes the handler's int as its kind, and the same value later finds the
        // session line to insert after.
        final int start = col.kind = m_Internal;
        final int MAX_EXAMPLES = 5;
        // At most five examples are used: with 8 in the response, lines are built for indices 0 to
        // 4.
        for (int i = 0, io = Math.min(nExamples, MAX_EXAMPLES); i < io; i++) {
            final JSONObject b = examples.optJSONObject(i);
            final String sp = b.optString("sourcePrefix");
            final String srcb = b.optString("sourceTerm");
            final String ss = b.optString("sourceSuffix");
            final String sp2 = b.optString("targetPrefix");
            final String srcb2 = b.optString("targetTerm");
            final String ss2 = b.optString("targetSuffix");
            // Each line joins the prefix, the underlined term and the suffix, and the random
            // eight-character file name is used only for example 0.
            final String fileName = AppHelper.randomString(8) + ".mp3";
            final String a = sp + "<u>" + srcb + "</u>" + ss;
            final String b1 = sp2 + "<u>" + srcb2 + "</u>" + ss2;
            col.addLine(a);
            // Only the first example gets audio, in the source or target language.
            final boolean toFr = !dict.chineseToEnglish;
            // When chineseToEnglish is false, the marker follows the source line and the source
            // sentence is downloaded. When it is true, the marker follows the target line with the
            // target sentence, so example 0 gets exactly one marker.
            if (i == 0 && toFr) {
                col.addLine("##" + fileName);
                Dictionary.startDownload(dict, dict.wordSpelling, dict.secondaryForm, MiscHelper.appendTwo(new StringBuilder(), dict.audioDir, fileName), sp + srcb + ss);
            }
            col.addLine(b1);
            final boolean fromFr = dict.chineseToEnglish;
            if (i == 0 && fromFr) {
                col.addLine("##" + fileName);
                Dictionary.startDownload(dict, dict.wordSpelling, dict.secondaryForm, MiscHelper.appendTwo(new StringBuilder(), dict.audioDir, fileName), sp2 + srcb2 + ss2);
            }
        }
        // Insert the examples right after the line with the same cursor, or append them.
        final int n1 = MainApp.cachedSettings.session.items.size();
        int k = 0;
        for (; k < n1; k++)
            if (start == ((TextLineCollector) MainApp.cachedSettings.session.items.get(k)).kind) {
                break;
            }
        // With four items and a match at index 1, the block goes to index 2. A match at the last
        // index and no match (k equals n1) both append, which for the last-index case is the same
        // position.
        if (k < n1 - 1) {
            MainApp.cachedSettings.session.items.add(k + 1, col);
        }
        else {
            MainApp.cachedSettings.session.items.add(col);
        }
        // Same check as showIfCaughtUp, made only after the block is in the session.
        if (dict.pendingFlag >= dict.pendingCounter) {
            dict.showWord(MainApp.cachedSettings.session);
        }
    }

    /**
     * Redraws the word from the cached session only when the counted responses have reached the
     * number expected.
     */
    private static void showIfCaughtUp(final Dictionary dict) {
        if (dict.pendingFlag >= dict.pendingCounter) {
            dict.showWord(MainApp.cachedSettings.session);
        }
    }


    /**
     * Always reports the command as handled after setting the sheet to the state in m_Internal.
     */
    @Override
    public boolean perform(final View view, final CommandArguments arguments) {
        ((BottomSheetBehavior) this.m_Source).setState(this.m_Internal);
        return true;
    }

    @Override
    public void showScore(final int total, final String total1, final int u, final String score, final String acc) {
        final LetterMain lm = (LetterMain) m_Source;
        // Scores arriving after the activity finishes or the screen is destroyed are dropped.
        if (lm.activity.isFinishing() || lm.destroyed) {
            return;
        }
        final int ix = lm.currentUnit.pageIndex;
        // Only a score for the page currently shown updates the views, so a late result for page 2
        // while page 3 is shown changes nothing.
        if (m_Internal == ix) {
            final Locale locale = Locale.CHINESE;
            final String wholeScore = "得分：".concat(total1);
            lm.scoreText.setText(wholeScore);
            lm.commentText.setText(score);
            lm.hasRecord = true;
            // When loaded, the record prompt, formatted with lm.unitCount as the seconds, and the
            // record icon are reset.
            if (lm.isLoaded) {
                final String str = String.format(locale, "点击录音，%d秒后自动结束", lm.unitCount);
                lm.recordText.setText(str);
                lm.recordImage.setImageResource(R.drawable.ic_record);
                WordReadDialog.updateAudioIcon(lm.recordPlayButton);
            }
        }
    }


    public ExampleResponseHandler(final int template, final Object[] target) {
        super();
        this.m_Internal = template;
        this.m_Source = target;
    }
    public ExampleResponseHandler(final Context context) {
        // Passes theme resource id 0 on to the builder.
        this(context, 0);
    }
    public ExampleResponseHandler(final Context context, final int themeResId) {
        super();
        // m_Source holds the builder, and m_Internal keeps the same theme id.
        m_Source = new AlertDialog.Builder(context, themeResId);
        m_Internal = themeResId;
    }
    /**
     * Valid only after a Context constructor, since any other m_Source makes the cast throw
     * ClassCastException.
     */
    public AlertDialog createDialog() {
        // The builder keeps the parameters and applies them to a new dialog's controller: a custom
        // title view over title and icon, the message, the buttons, the list, cancelable (with
        // cancel on outside touch), the key listener.
        return ((AlertDialog.Builder) m_Source).create();
    }
}
