package app.example;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuDialogHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.Dictionary;
import com.cysaren.xxword.columns.TextLineCollector;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.RecordListener;
import com.cysaren.xxword.utilitis.XConsumer;

import commands.ViewCommand;
import app.focus.AppHelper;
import app.util.MiscHelper;
import translatemodels.HttpResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared handler: receives dictionary example results, letter scores and bottom-sheet
 * view commands, and builds alert dialogs from its parameters.
 */
public final class ExampleResponseHandler implements XConsumer, RecordListener, ViewCommand {

    /**
     * Target object: a Dictionary, LetterMain, BottomSheetBehavior or the alert dialog parameters.
     */
    public final Object m_Source;
    /**
     * Int argument: line cursor, unit index, bottom sheet value or dialog theme.
     */
    public final int m_Internal;

    public ExampleResponseHandler(final int forDialogs, final Object target) {
        m_Source = target;
        m_Internal = forDialogs;
    }

    /**
     * Adds up to five examples from the response to the cached word data, next to the line whose
     * cursor equals m_Internal.
     */
    @Override
    public void accept(final HttpResult object) {
        final Dictionary dict = (Dictionary) m_Source;
        if (dict.destroyed) {
            return;
        }
        // This is counted before any early return, so every response counts toward pendingCounter
        // even if it adds nothing.
        dict.pendingFlag++;
        if (MainApp.cachedSettings.wordData == null) {
            return;
        }
        if (object == null ||  TextUtils.isEmpty(object.body)) {
            Toast.makeText(dict.activity, "没有例句。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray array;
        try {
            array = new JSONArray(object.body);
        }
        catch (JSONException e) {
            Toast.makeText(dict.activity, "解析数据错误。", Toast.LENGTH_LONG).show();
            return;
        }
        final JSONObject first = array.optJSONObject(0);
        final JSONArray examples = first.optJSONArray("examples");
        if (examples == null) {
            return;
        }
        final int nExamples = examples.length();
        if (nExamples <= 0) {
            return;
        }
        final TextLineCollector col = new TextLineCollector("【例句】", true);
        // start keeps the cursor used to find the insertion point below.
        final int start = col.cursor = m_Internal;
        final int MAX_EXAMPLES = 5;
        // At most five examples are kept; a response with eight examples yields five.
        for (int i = 0, io = Math.min(nExamples, MAX_EXAMPLES); i < io; i++) {
            final JSONObject b = examples.optJSONObject(i);
            final String sp = b.optString("sourcePrefix");
            final String srcb = b.optString("sourceTerm");
            final String ss = b.optString("sourceSuffix");
            final String sp2 = b.optString("targetPrefix");
            final String srcb2 = b.optString("targetTerm");
            final String ss2 = b.optString("targetSuffix");
            // A new name is drawn for each example, but only example 0 uses it.
            final String fileName = AppHelper.randomString(8) + ".mp3";
            final String a = sp + "<u>" + srcb + "</u>" + ss;
            final String b1 = sp2 + "<u>" + srcb2 + "</u>" + ss2;
            col.addLine(a);
            // Only the first example gets audio, in the source or target language.
            final boolean toFr = !dict.chineseToEnglish;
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
        final int n1 = MainApp.cachedSettings.wordData.lines.size();
        // k ends at the first line with a matching cursor, or at n1 if none matches.
        int k = 0;
        for (; k < n1; k++)
            if (start == ((TextLineCollector) MainApp.cachedSettings.wordData.lines.get(k)).cursor) {
                break;
            }
        // A match on the last line is appended, which is the same position as inserting after it.
        // With n1 = 4, a match at 1 inserts at 2 and a match at 3 appends.
        if (k < n1 - 1) {
            MainApp.cachedSettings.wordData.lines.add(k + 1, col);
        }
        else {
            MainApp.cachedSettings.wordData.lines.add(col);
        }
        // The word is only redrawn once responses have caught up with the requests counted in
        // pendingCounter.
        if (dict.pendingFlag >= dict.pendingCounter) {
            dict.showWord(MainApp.cachedSettings.wordData);
        }
    }


    /**
     * Always reports the click as handled.
     */
    @Override
    public boolean onClick(final View view) {
        ((BottomSheetBehavior) this.m_Source).li1iI(this.m_Internal);
        return true;
    }

    @Override
    public void showScore(final int total, final String total1, final int u, final String score, final String acc) {
        final LetterMain lm = (LetterMain) m_Source;
        if (lm.activity.isFinishing() || lm.destroyed) {
            return;
        }
        final int ix = lm.currentUnit.index;
        // The score is shown only if the unit it was requested for is still current; results for
        // other units are dropped.
        if (m_Internal == ix) {
            final Locale locale = Locale.CHINESE;
            final String wholeScore = "得分：".concat(total1);
            lm.scoreText.setText(wholeScore);
            lm.commentText.setText(score);
            lm.scoreShown = true;
            // Recording restarts only once the unit has loaded.
            if (lm.isLoaded) {
                final String str = String.format(locale, "点击录音，%d秒后自动结束", lm.unitCount);
                lm.recordText.setText(str);
                lm.recordImage.setImageResource(R.drawable.ic_record);
                BaseFragment.startRecording(lm.recordPlayButton);
            }
        }
    }


    public ExampleResponseHandler(final int template, final Object[] target) {
        super();
        this.m_Internal = template;
        this.m_Source = target;
    }
    public ExampleResponseHandler(final Context context) {
        // Theme 0 resolves to the default alert dialog theme.
        this(context, AlertDialog.resolveDialogTheme(context, 0));
    }
    public ExampleResponseHandler(final Context context, final int themeResId) {
        super();
        // The wrapper uses the resolved theme, but m_Internal keeps the id as passed, and
        // createDialog hands that id to AlertDialog.
        m_Source = new AlertController.AlertParams(new ContextThemeWrapper(context, AlertDialog.resolveDialogTheme(context, themeResId)));
        m_Internal = themeResId;
    }
    /**
     * Copies the parameters into a new dialog's controller. A custom title view takes precedence
     * over both title and icon.
     */
    public AlertDialog createDialog() {
        final AlertDialog d = new AlertDialog(((AlertController.AlertParams) m_Source).mContext, this.m_Internal);
        final AlertController.AlertParams params = (AlertController.AlertParams) m_Source;
        final View _view = params.mCustomTitleView;
        final AlertController controller = d.mAlert;
        if (_view != null) {
            controller.mCustomTitleView = _view;
        }
        else {
            final CharSequence _title = params.mTitle;
            if (_title != null) {
                controller.mTitle = _title;
                if (controller.mTitleView != null) {
                    controller.mTitleView.setText(_title);
                }
            }
            final Drawable _icon = params.mIcon;
            if (_icon != null) {
                controller.mIcon = _icon;
                if (controller.mIconView != null) {
                    // 0 is View.VISIBLE.
                    controller.mIconView.setVisibility(0);
                    controller.mIconView.setImageDrawable(_icon);
                }
            }
        }
        if (params.mMessage != null) {
            controller.mMessage = params.mMessage;
            if (controller.mMessageView != null) {
                controller.mMessageView.setText(params.mMessage);
            }
        }
        if (params.mPositiveButtonText != null) {
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
            controller.rf64dgu(-1, params.mPositiveButtonText, params.mPositiveButtonListener);
        }
        if (params.mNegativeButtonText != null) {
            controller.rf64dgu(-2, params.mNegativeButtonText, params.mNegativeButtonListener);
        }
        if (params.mAdapter != null) {
            final AlertController$RecycleListView listView = (AlertController$RecycleListView) params.mInflater.inflate(controller.mListLayout, null);
            final int itemLayoutId = params.mIsSingleChoice ? controller.mSingleChoiceItemLayout : controller.mListItemLayout;
            final Object listAdapter = params.mAdapter;
            controller.mAdapter = (listAdapter != null) ? ((ListAdapter) listAdapter) : new AlertController.CheckedItemAdapter(params.mContext, itemLayoutId, android.R.id.text1, null);
            controller.mCheckedItem = params.mCheckedItem;
            if (params.mOnClickListener != null) {
                listView.setOnItemClickListener(new androidx.appcompat.app.u59dfu8ba6u6d5b_2(params, controller));
            }
            if (params.mIsSingleChoice) {
                // 1 is ListView.CHOICE_MODE_SINGLE.
                listView.setChoiceMode(1);
            }
            controller.mListView = listView;
        }
        d.setCancelable(params.mCancelable);
        // Cancelable dialogs also close on a touch outside them.
        if (params.mCancelable) {
            d.setCanceledOnTouchOutside(true);
        }
        // Cancel and dismiss listeners are always cleared, regardless of the parameters.
        d.setOnCancelListener(null);
        d.setOnDismissListener(null);
        final MenuDialogHelper _onKeyListener = params.mOnKeyListener;
        if (_onKeyListener != null) {
            d.setOnKeyListener(_onKeyListener);
        }
        return d;
    }
}
