/*
 * Packs several unrelated helpers behind one int type and three untyped slots (data, extra,
 * listener), and each method either switches on type or casts the slots to the layout one
 * particular constructor left there. The TypedArray wrapper (type 3, from obtain or
 * obtainWithStyle) serves getDrawable, getDrawableFromStyle, getColorStateList and loadFont, and
 * needs recycle() after the last lookup. The type 27 and type 29 constructors build dialogs that
 * show() sizes and displays. show2 turns a finished PCM recording into a WAV file, resets its
 * owner's recording flags, builds a RevealInfo with a callback and posts a UI task. onBitmapReady
 * hands a loaded bitmap to the row binder of a unit list, and onResult reacts to a finished
 * download path; a type paired with the wrong slot contents fails with ClassCastException.
 */
package app.click;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ResourcesCompat;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.Dictionary;
import com.cysaren.xxword.columns.diandu.DianduUnit;
import com.cysaren.xxword.columns.diandu.dianduPagesFragment;
import com.cysaren.xxword.columns.diandu2.Diandu2Unit;
import com.cysaren.xxword.columns.exercise.exerType8;
import com.cysaren.xxword.columns.exercise.ConfirmDialog;
import com.cysaren.xxword.columns.ganhuo.classUnit;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.columns.notes.notesUnit;
import com.cysaren.xxword.columns.pattern.patternMain;
import com.cysaren.xxword.columns.pattern.patternUnit;
import com.cysaren.xxword.columns.song.songUnit;
import com.cysaren.xxword.columns.textbook.TextbookClickHandler;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.textbook.TextbookMainCallback;
import com.cysaren.xxword.columns.textbook.TextbookUnit;
import com.cysaren.xxword.columns.video.VolumnView;
import com.cysaren.xxword.columns.video.videoUnit;
import com.cysaren.xxword.columns.word.WordRead;
import com.cysaren.xxword.columns.word.WordUnit;
import com.cysaren.xxword.columns.wordvideo.WordvideoUnit;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.ProgressListener;
import com.cysaren.xxword.utilitis.Showable;
import com.cysaren.xxword.utilitis.GifView;
import com.cysaren.xxword.utilitis.ResourceTables;

import animation.StateTuple;
import app.deferred.DeferredAction;
import app.dispatch.SwitchDelegate;
import app.example.ExampleResponseHandler;
import app.focus.AppHelper;
import app.model.VocabularyItem;
import app.util.MiscHelper;
import app.util.TaskRunnable;
import audio.WavConverter;
import buttons.ButtonModes;
import config.AppConfig;
import app.game.ui.DialogDismissListener;
import app.game.ui.SquareResizer;
import letterplay.LetterPlayRunnable;
import swipe.dismiss.MultiAnimatorListener;
import pelvatro.DeviceHelper;
import video.player.LetterClickListener;

import com.cysaren.xxword.columns.countdown.AudioClickListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.columns.countdown.WordReadDialog;
import com.cysaren.xxword.columns.diandu.PlaybackClickListener;
import com.cysaren.xxword.columns.diandu.ReadingDialog;
import com.cysaren.xxword.columns.diandu2.ClickHandler2;
import com.cysaren.xxword.columns.diandu2.PointReadDialog;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.pattern.PatternClickHandler;
import com.cysaren.xxword.columns.pattern.PatternMainCallback;
import com.cysaren.xxword.columns.word.WordReadClickListener;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.datepicker.CalendarItemStyleAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Multi-purpose helper whose behaviour is selected by {@code type}; the three
 * object slots hold different values depending on that type.
 */
public final class TypeDispatcher implements Showable, BitmapCallback,
        com.cysaren.xxword.utilitis.StringCallback {
    public static TypeDispatcher instance;
    /**
     * Set once by the constructor. show, show2, onBitmapReady and onResult switch on it, and any
     * value a switch does not list falls to that switch's default branch, which then casts the
     * slots for its own case.
     */
    public final int type;
    /**
     * Its contents depend on the constructor: a Context for types 1 and 3, a Dialog for 27 and 29,
     * an ArrayList of StateTuple from the int constructor, a Toast for 22 once showVolume has run.
     * In show2 and onResult it is a file path, and in onBitmapReady it is unit info, a page or a
     * row holder.
     */
    public Object data;
    /**
     * The TypedArray for type 3, the dialog's inflated content View for 27 and 29, the VolumnView
     * for 22 after showVolume, and otherwise an extra text or target view. onBitmapReady swaps it
     * with data for some types.
     */
    public Object extra;
    /**
     * The owner or callback, cast per type. For type 3 it starts null, and loadFont fills it with
     * a reusable TypedValue.
     */
    public Object listener;
    // The animator a state list runs now; its listener clears it when it ends.
    public Object currentAnimator;

    /**
     * The general constructor. The caller chooses both type and slot contents, so it must store
     * exactly the classes the called method's case casts.
     */
    public TypeDispatcher(Object listener, Object data, Object extra, int type) {
        this.type = type;
        this.listener = listener;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Wraps the attributes as a type 3 instance. The TypedArray comes from a pool, so callers must
     * call recycle() once they finish their lookups.
     */
    public static TypeDispatcher obtain(Context context, AttributeSet set, int[] attrs) {
        return new TypeDispatcher(context, context.obtainStyledAttributes(set, attrs));
    }

    /**
     * Passes 0 as defStyleRes, so only the theme attribute defStyleAttr can supply defaults beyond
     * the AttributeSet.
     */
    public static TypeDispatcher obtainWithStyle(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new TypeDispatcher(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /**
     * Prefers AppCompatResources for a referenced drawable so compat drawable types load on every
     * API level. It falls back to the TypedArray when the attribute is missing or holds an inline
     * value, since getResourceId then returns the default 0.
     */
    public Drawable getDrawable(int id) {
        TypedArray typedArray = (TypedArray) extra;
        if (typedArray.hasValue(id)) {
            int resourceId = typedArray.getResourceId(id, 0);
            if (resourceId != 0) {
                return AppCompatResources.getDrawable((Context) data, resourceId);
            }
        }
        // Returns null when the attribute is not defined at all.
        return typedArray.getDrawable(id);
    }

    /**
     * Sizes and shows the Dialog in data with the View in extra as its content. Both branches do
     * nothing when the dialog or its window is null.
     */
    public void show() {
        switch (type) {
            // Built by the constructor that takes a title, message and ProgressListener.
            case 27:
                {
                    Dialog dialog = (Dialog) data;
                    if (dialog != null && dialog.getWindow() != null) {
                        // With both flags off, neither a tap outside nor the back key closes the
                        // dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        Window window = dialog.getWindow();
                        window.setContentView((View) extra);
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        // The width is 90% of MainApp.counter, the value the default branch uses
                        // as screen width. For example, 1080 gives 972 px.
                        attributes.width = (int) (MainApp.counter * 0.9);
                        // 17 is Gravity.CENTER.
                        attributes.gravity = 17;
                        window.setAttributes(attributes);
                        dialog.getWindow().setDimAmount(0.7F);
                        dialog.show();
                    }
                    return;
                }
            // Used by the game-finish dialog (type 29) and by any other type whose data holds a
            // Dialog.
            default:
                {
                    Dialog dialog = (Dialog) data;
                    if (dialog != null && dialog.getWindow() != null) {
                        int screenWidth = MainApp.counter;
                        int screenHeight = MainApp.reserved;
                        double base;
                        double factor;
                        // In landscape the shorter side (MainApp.reserved) sets the width at 66%.
                        // Otherwise MainApp.counter sets it at 75%, and equal sides count as the
                        // second case. For example, 1080×1920 gives 810, and 2400×1080 gives 712
                        // from 712.8.
                        if (screenWidth > screenHeight) {
                            base = screenHeight;
                            factor = 0.66;
                        } else {
                            base = MainApp.counter;
                            factor = 0.75;
                        }
                        int contentWidth = (int) (base * factor);
                        // Adds AppHelper.dpToPx of 16 and one extra pixel to the content width
                        // computed above.
                        int dialogWidth = AppHelper.dpToPx(dialog.getContext(), 16.0F) + contentWidth + 1;
                        dialog.getWindow().setContentView((View) extra);
                        // -2 is WRAP_CONTENT, so the height follows the content and only the width
                        // is fixed.
                        dialog.getWindow().setLayout(dialogWidth, -2);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    return;
                }
        }
    }

    /**
     * Needs an instance from the int constructor with a type other than 2. Only that path puts an
     * ArrayList in data and a MultiAnimatorListener in listener, and any other slot contents fail
     * the casts.
     */
    public void addState(int[] specs, ValueAnimator animator) {
        StateTuple tuple = new StateTuple(specs, animator);
        animator.addListener((MultiAnimatorListener) listener);
        ((ArrayList) data).add(tuple);
    }

    /**
     * Reads a font resource id at index from the TypedArray. It returns null when the attribute
     * holds no resource id (0) or when the context is restricted.
     */
    public Typeface loadFont(int index, int style,
            ResourcesCompat.FontCallback fontCallback) {
        int resourceId = ((TypedArray) extra).getResourceId(index, 0);
        if (resourceId != 0) {
            // Expects listener to be null or a TypedValue, which holds for instances from the type
            // 3 constructor. The TypedValue is created once and reused on later calls.
            if ((TypedValue) listener == null) {
                listener = new TypedValue();
            }
            TypedValue value = (TypedValue) listener;
            Context context = (Context) data;
            if (!context.isRestricted()) {
                return ResourcesCompat.getFont(context, resourceId, value, style, fontCallback);
            }
        }
        return null;
    }

    /**
     * Runs when a recording ends. Each case takes the recording path from data and the extra text
     * from extra, and reaches its owner through the click handler in listener.
     */
    @Override
    public void show2() {
        switch (type) {
            // The word-read dialog. The guard skips everything while the activity is finishing or
            // the recorder reports busy.
            case 6:
                {
                    WordReadDialog recorder = ((AudioClickListener) listener).owner;
                    if (!recorder.activity.isFinishing() && !recorder.busy) {
                        StringBuilder builder = new StringBuilder();
                        String recordPath = (String) data;
                        // The PCM input path is built by MiscHelper.appendTwo from the recording
                        // path and "_out.pcm". The WAV output is the recording path plus ".wav",
                        // so "/x/rec" becomes "/x/rec.wav".
                        String pcmPath = MiscHelper.appendTwo(builder, recordPath, "_out.pcm");
                        String wavPath = recordPath + ".wav";
                        WavConverter.pcmToWav(pcmPath, wavPath);
                        // These resets come before the file check, so the recorder leaves state 2
                        // even when conversion produced no WAV file.
                        recorder.recordState = 2;
                        recorder.recorded = false;
                        recorder.playFailed = false;
                        if (MiscHelper.fileExists(wavPath)) {
                            String text = recorder.wordText.getText().toString();
                            int itemId = recorder.item.version;
                            SwitchDelegate callback = new SwitchDelegate(12, recorder);
                            String extraText = (String) extra;
                            // The RevealInfo receives the shown word, the extra text, the WAV
                            // path, the item's version and a SwitchDelegate (12) that reports back
                            // to the recorder.
                            new com.cysaren.xxword.utilitis.RevealInfo(text, extraText, wavPath, itemId, callback);
                            // The UI follow-up is posted with code 3 only after a WAV file exists.
                            // Each case here uses its own code (3, 4, 5, 6, 9, 11, 13).
                            recorder.activity.runOnUiThread(new TaskRunnable(this, wavPath, 3));
                        }
                    }
                    return;
                }
            // The reading dialog. State changes only while the dialog still has a window.
            case 8:
                {
                    ReadingDialog recordDialog = ((PlaybackClickListener) listener).controller;
                    Dialog dialog = recordDialog.dialog;
                    if (dialog != null && dialog.getWindow() != null) {
                        recordDialog.wordIndex = 2;
                        StringBuilder builder = new StringBuilder();
                        String recordPath = (String) data;
                        String pcmPath = MiscHelper.appendTwo(builder, recordPath, "_out.pcm");
                        String wavPath = recordPath + ".wav";
                        WavConverter.pcmToWav(pcmPath, wavPath);
                        if (MiscHelper.fileExists(wavPath)) {
                            // A RevealInfo is built only when showScore is set, but the UI task
                            // below is posted either way once the WAV file exists.
                            if (recordDialog.showScore) {
                                String sentenceText = recordDialog.textView.getText().toString();
                                // Uses the last unit id from the cached settings rather than an id
                                // held by the dialog.
                                int unitId = MainApp.cachedSettings.lastUnit._id;
                                SwitchDelegate callback = new SwitchDelegate(14, recordDialog);
                                String extraText = (String) extra;
                                new com.cysaren.xxword.utilitis.RevealInfo(sentenceText, extraText, wavPath, unitId, callback);
                            }
                            recordDialog.activity.runOnUiThread(new TaskRunnable(this, wavPath, 4));
                        }
                    }
                    return;
                }
            // The point-read dialog. A RevealInfo is built only for free items, using the unit id
            // and a SwitchDelegate (20).
            case 11:
                {
                    PointReadDialog recordDialog = ((ClickHandler2) listener).owner;
                    Dialog dialog = recordDialog.dialog;
                    if (dialog != null && dialog.getWindow() != null) {
                        recordDialog.state = 2;
                        StringBuilder builder = new StringBuilder();
                        String recordPath = (String) data;
                        String pcmPath = MiscHelper.appendTwo(builder, recordPath, "_out.pcm");
                        String wavPath = recordPath + ".wav";
                        WavConverter.pcmToWav(pcmPath, wavPath);
                        if (MiscHelper.fileExists(wavPath)) {
                            if (recordDialog.item.isFree) {
                                int unitId = recordDialog.unitInfo._id;
                                SwitchDelegate callback = new SwitchDelegate(20, recordDialog);
                                String extraText = (String) extra;
                                new com.cysaren.xxword.utilitis.RevealInfo("", extraText, wavPath, unitId, callback);
                            }
                            recordDialog.activity.runOnUiThread(new TaskRunnable(this, wavPath, 5));
                        }
                    }
                    return;
                }
            // Exercise page. Like case 6, it resets playState and both flags before the WAV check.
            case 12:
                {
                    exerType8 exercise = ((ConfirmDialog) listener).page;
                    if (!exercise.activity.isFinishing() && !exercise.destroyed) {
                        StringBuilder builder = new StringBuilder();
                        String recordPath = (String) data;
                        String pcmPath = MiscHelper.appendTwo(builder, recordPath, "_out.pcm");
                        String wavPath = recordPath + ".wav";
                        WavConverter.pcmToWav(pcmPath, wavPath);
                        exercise.playState = 2;
                        exercise.isAnswered = false;
                        exercise.recordEnabled = false;
                        if (MiscHelper.fileExists(wavPath)) {
                            String text = exercise.wordText.getText().toString();
                            int unitId = exercise.unitInfo._id;
                            SwitchDelegate callback = new SwitchDelegate(23, exercise);
                            String extraText = (String) extra;
                            new com.cysaren.xxword.utilitis.RevealInfo(text, extraText, wavPath, unitId, callback);
                            exercise.activity.runOnUiThread(new TaskRunnable(this, wavPath, 6));
                        }
                    }
                    return;
                }
            // Pattern page. The sentence comes from the current pattern's author field, and 0 is
            // passed where the other cases pass an id.
            case 16:
                {
                    patternMain main = ((PatternClickHandler) listener).main;
                    if (!main.activity.isFinishing() && !main.destroyed) {
                        StringBuilder builder = new StringBuilder();
                        String recordPath = (String) data;
                        String pcmPath = MiscHelper.appendTwo(builder, recordPath, "_out.pcm");
                        String wavPath = recordPath + ".wav";
                        WavConverter.pcmToWav(pcmPath, wavPath);
                        main.playCount = 2;
                        main.recordingFinished = false;
                        main.isPlaying = false;
                        if (MiscHelper.fileExists(wavPath)) {
                            String sentence = main.currentPattern.author;
                            PatternMainCallback callback = new PatternMainCallback(main);
                            String extraText = (String) extra;
                            new com.cysaren.xxword.utilitis.RevealInfo(sentence, extraText, wavPath, 0, callback);
                            main.activity.runOnUiThread(new TaskRunnable(this, wavPath, 9));
                        }
                    }
                    return;
                }
            // Textbook page. Its flags are reset and a DeferredAction (27) is posted to the UI
            // thread before the conversion, so that update runs even if no WAV file is produced.
            case 20:
                {
                    TextbookMain main = ((TextbookClickHandler) listener).host;
                    if (!main.destroyed) {
                        main.extraValue = 2;
                        main.spareFlag = false;
                        main.extraFlag = false;
                        main.activity.runOnUiThread(new DeferredAction(27, this));
                        StringBuilder builder = new StringBuilder();
                        String recordPath = (String) data;
                        String pcmPath = MiscHelper.appendTwo(builder, recordPath, "_out.pcm");
                        String wavPath = recordPath + ".wav";
                        WavConverter.pcmToWav(pcmPath, wavPath);
                        if (MiscHelper.fileExists(wavPath)) {
                            // With scoring, the sentence at currentSentenceIndex is sent along
                            // with a TextbookMainCallback.
                            if (main.hasScore) {
                                String sentenceText = ((VocabularyItem) main.unitSentences.get(main.currentSentenceIndex)).category;
                                int unitId = main.unitInfo._id;
                                TextbookMainCallback callback = new TextbookMainCallback(main);
                                String extraText = (String) extra;
                                new com.cysaren.xxword.utilitis.RevealInfo(sentenceText, extraText, wavPath, unitId, callback);
                            } else {
                                // Without scoring, spareFlag is set. The icons change here only
                                // when extraFlag is already set.
                                main.spareFlag = true;
                                if (main.extraFlag) {
                                    main.recordIcon.setImageLevel(1);
                                    // The saved recording path is built from audioBaseDir, the
                                    // user id, "_", recordSentenceId and ".wav".
                                    String savedPath = MiscHelper.appendIntAndString(new StringBuilder()
                                            .append(main.audioBaseDir)
                                            .append(MainApp.settings.userId).append("_"),
                                            main.recordSentenceId, ".wav");
                                    File file = new File(savedPath);
                                    // The play icon goes to level 1 only for an existing, regular,
                                    // non-empty file, and to level 0 otherwise.
                                    if (file.exists() && file.isFile() && file.length() > 0L) {
                                        main.playRecordIcon.setImageLevel(1);
                                    } else {
                                        main.playRecordIcon.setImageLevel(0);
                                    }
                                    main.extraValue = 0;
                                }
                            }
                            main.activity.runOnUiThread(new TaskRunnable(this, wavPath, 11));
                        }
                    }
                    return;
                }
            // Word-read page, reported through a MultiCallback (18).
            case 24:
                {
                    WordRead wordRead = ((WordReadClickListener) listener).read;
                    if (!wordRead.activity.isFinishing() && !wordRead.destroyed) {
                        StringBuilder builder = new StringBuilder();
                        String recordPath = (String) data;
                        String pcmPath = MiscHelper.appendTwo(builder, recordPath, "_out.pcm");
                        String wavPath = recordPath + ".wav";
                        WavConverter.pcmToWav(pcmPath, wavPath);
                        wordRead.playStage = 2;
                        wordRead.flagPending = false;
                        wordRead.pendingFlag = false;
                        if (MiscHelper.fileExists(wavPath)) {
                            String text = wordRead.wordText.getText().toString();
                            int unitId = wordRead.unitInfo._id;
                            MultiCallback callback = new MultiCallback(18,
                                    wordRead);
                            String extraText = (String) extra;
                            new com.cysaren.xxword.utilitis.RevealInfo(text, extraText, wavPath, unitId, callback);
                            wordRead.activity.runOnUiThread(new TaskRunnable(this, wavPath, 13));
                        }
                    }
                    return;
                }
            // Every type not listed above lands here, so its listener must be a
            // LetterClickListener.
            default:
                {
                    LetterMain main = ((LetterClickListener) listener).owner;
                    if (!main.activity.isFinishing() && !main.destroyed) {
                        StringBuilder builder = new StringBuilder();
                        String recordPath = (String) data;
                        String pcmPath = MiscHelper.appendTwo(builder, recordPath, "_out.pcm");
                        String wavPath = recordPath + ".wav";
                        WavConverter.pcmToWav(pcmPath, wavPath);
                        main.lastPosition = 2;
                        main.hasRecord = false;
                        main.isLoaded = false;
                        if (MiscHelper.fileExists(wavPath)) {
                            int letterIndex = main.currentUnit.pageIndex;
                            String text = main.wordText.getText().toString();
                            // Integer.parseInt throws NumberFormatException unless
                            // AppConfig.letterUnitId holds a plain integer.
                            int unitId = Integer.parseInt(AppConfig.letterUnitId);
                            ExampleResponseHandler callback = new ExampleResponseHandler(letterIndex,
                                    main);
                            String extraText = (String) extra;
                            new com.cysaren.xxword.utilitis.RevealInfo(text, extraText, wavPath, unitId, callback);
                            // Unlike the other cases, the UI task also gets the current unit's
                            // page index.
                            main.activity.runOnUiThread(new LetterPlayRunnable(this, letterIndex, wavPath));
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Routes a loaded cover bitmap to the unit list whose adapter is in listener, together with
     * the unit's userType and the row's views.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Types 13, 21 and 25 keep the row holder in data and the UnitInfo in extra, while the
        // others swap the two. The constructor call must follow the layout of its case.
        switch (type) {
            case 7:
                {
                    DianduUnit unit = (DianduUnit) ((UnitListAdapter) listener).owner;
                    int userType = ((BookInfo.UnitInfo) data).userType;
                    com.cysaren.xxword.columns.diandu.RowHolder holder = (com.cysaren.xxword.columns.diandu.RowHolder) extra;
                    DianduUnit.bindUnitState(unit, bitmap, userType, holder.leftIconView,
                            holder.rootLayout);
                    return;
                }
            // Page thumbnails. Here listener is a MultiTypeAdapter, and a null bitmap leaves the
            // ImageView unchanged, while other cases pass the bitmap on as is.
            case 9:
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Three columns less 36 px. For example, a counter of 1080 gives round(360 −
                    // 36) = 324 wide and round(324 × 1.3875) = 450 tall.
                    int targetWidth = (int) Math.round(MainApp.counter / 3.0 - 36.0);
                    int targetHeight = (int) Math.round(targetWidth * 1.3875);
                    Matrix matrix = new Matrix();
                    // The two scale factors differ, so the source is stretched to exactly the
                    // target size without keeping its aspect ratio.
                    matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
                    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    // Pages with pageType above 0 get a done icon in the corner.
                    if (((com.cysaren.xxword.columns.diandu.PageInfo) data).pageType > 0) {
                        MainActivity activity = ((dianduPagesFragment) ((com.cysaren.xxword.columns.MultiTypeAdapter) listener).owner).activity;
                        // The icon is one eighth of the thumbnail width, so 324 gives 40 px, drawn
                        // at offset (4, 4).
                        int iconSize = targetWidth / 8;
                        Bitmap doneIcon = AppHelper.createIconBitmap(activity,
                                R.drawable.ic_done_d, iconSize, iconSize, false);
                        if (doneIcon != null) {
                            // A Canvas can only draw into a mutable bitmap, so an immutable result
                            // is first copied as ARGB_8888.
                            if (!scaled.isMutable()) {
                                scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Paint paint = new Paint();
                            new Canvas(scaled).drawBitmap(doneIcon, 4.0F, 4.0F, paint);
                        }
                    }
                    ((ImageView) extra).setImageBitmap(scaled);
                }
                return;
            case 10:
                {
                    Diandu2Unit unit = (Diandu2Unit) ((UnitListAdapter) listener).owner;
                    int userType = ((BookInfo.UnitInfo) data).userType;
                    com.cysaren.xxword.columns.diandu2.SimpleItemHolder holder = (com.cysaren.xxword.columns.diandu2.SimpleItemHolder) extra;
                    Diandu2Unit.bindUnitBadge(unit, bitmap, userType, holder.icon, holder.container);
                    return;
                }
            case 13:
                {
                    classUnit unit = (classUnit) ((UnitListAdapter) listener).owner;
                    com.cysaren.xxword.columns.textbook.TextbookItemHolder holder = (com.cysaren.xxword.columns.textbook.TextbookItemHolder) data;
                    classUnit.bindUnitView(unit, holder.container, bitmap, ((BookInfo.UnitInfo) extra).userType,
                            holder.iconView, holder.secondIconView, holder.subtitleView);
                    return;
                }
            case 14:
                {
                    notesUnit unit = (notesUnit) ((UnitListAdapter) listener).owner;
                    int userType = ((BookInfo.UnitInfo) data).userType;
                    com.cysaren.xxword.columns.notes.NoteViewHolder holder = (com.cysaren.xxword.columns.notes.NoteViewHolder) extra;
                    notesUnit.applyUnitIcon(unit, bitmap, userType, holder.iconView, holder.subtitleView);
                    return;
                }
            case 17:
                {
                    patternUnit unit = (patternUnit) ((UnitListAdapter) listener).owner;
                    int userType = ((BookInfo.UnitInfo) data).userType;
                    com.cysaren.xxword.columns.pattern.PatternItemViewHolder holder = (com.cysaren.xxword.columns.pattern.PatternItemViewHolder) extra;
                    patternUnit.setupItemBadge(unit, bitmap, userType, holder.icon,
                            holder.container);
                    return;
                }
            case 18:
                {
                    songUnit unit = (songUnit) ((UnitListAdapter) listener).owner;
                    int userType = ((BookInfo.UnitInfo) data).userType;
                    com.cysaren.xxword.columns.song.UnitItemViews holder = (com.cysaren.xxword.columns.song.UnitItemViews) extra;
                    songUnit.applyUnitLockState(unit, bitmap, userType, holder.iconImage, holder.rowLayout);
                    return;
                }
            case 21:
                {
                    TextbookUnit unit = (TextbookUnit) ((UnitListAdapter) listener).owner;
                    com.cysaren.xxword.columns.textbook.TextbookItemHolder holder = (com.cysaren.xxword.columns.textbook.TextbookItemHolder) data;
                    TextbookUnit.updateUnitView(unit, holder.container, bitmap,
                            ((BookInfo.UnitInfo) extra).userType, holder.iconView, holder.secondIconView,
                            holder.subtitleView);
                    return;
                }
            case 23:
                {
                    videoUnit unit = (videoUnit) ((UnitListAdapter) listener).owner;
                    int userType = ((BookInfo.UnitInfo) data).userType;
                    com.cysaren.xxword.columns.video.VideoItemViews holder = (com.cysaren.xxword.columns.video.VideoItemViews) extra;
                    videoUnit.applyLockedIcon(unit, bitmap, userType, holder.iconView, holder.pathText);
                    return;
                }
            case 25:
                {
                    WordUnit unit = (WordUnit) ((UnitListAdapter) listener).owner;
                    com.cysaren.xxword.columns.word.WordMainViewHolder holder = (com.cysaren.xxword.columns.word.WordMainViewHolder) data;
                    WordUnit.applyItemState(unit, holder.container, bitmap, ((BookInfo.UnitInfo) extra).userType,
                            holder.topImage, holder.bottomImage, holder.labelText);
                    return;
                }
            // Word-video list, and also any type not listed above.
            default:
                {
                    WordvideoUnit unit = (WordvideoUnit) ((UnitListAdapter) listener).owner;
                    int userType = ((BookInfo.UnitInfo) data).userType;
                    com.cysaren.xxword.columns.wordvideo.UnitItemHolder holder = (com.cysaren.xxword.columns.wordvideo.UnitItemHolder) extra;
                    WordvideoUnit.bindUnitItem(unit, bitmap, userType, holder.coverView,
                            holder.rootLayout);
                    return;
                }
        }
    }

    /**
     * Unlike getDrawable, this returns null instead of falling back to the TypedArray when no
     * resource id is present.
     */
    public Drawable getDrawableFromStyle(int id) {
        if (((TypedArray) extra).hasValue(id)) {
            int resourceId = ((TypedArray) extra).getResourceId(id, 0);
            if (resourceId != 0) {
                AppCompatDrawableManager manager = AppCompatDrawableManager.get();
                Context context = (Context) data;
                Drawable drawable;
                // The shared AppCompatDrawableManager singleton is locked during the lookup.
                synchronized (manager) {
                    drawable = manager.getDrawable(context, resourceId);
                }
                return drawable;
            }
        }
        return null;
    }

    /**
     * For type 22 only. The first call builds one Toast from the vv_ling layout and keeps its
     * VolumnView in extra. Later calls reuse both and only set the progress and show again.
     */
    public void showVolume(float progress) {
        if ((Toast) data == null) {
            BaseActivity activity;
            // The activity stored in listener by the type 22 constructor supplies the Toast and
            // the inflater.
            data = new Toast(activity = (BaseActivity) listener);
            View view = LayoutInflater.from(activity).inflate(R.layout.vv_ling, null);
            extra = (VolumnView) view.findViewById(R.id.volumnView);
            ((Toast) data).setView(view);
            ((Toast) data).setGravity(80, 0, 100);
            ((Toast) data).setDuration(0);
        }
        ((VolumnView) extra).setProgress(progress);
        ((Toast) data).show();
    }

    /**
     * Receives the result of a download. For cases 5 and 15, audio is compared with the expected
     * path in data, so it must not be null.
     */
    @Override
    public void onResult(String audio) {
        switch (type) {
            // Dictionary. A mismatch shows a long Toast (duration 1) containing the returned
            // string. A match hands the expected path to setAudioButton with the TextView in
            // extra.
            case 5:
                {
                    String expected = (String) data;
                    boolean equals = audio.equals(expected);
                    Dictionary dictionary = (Dictionary) listener;
                    if (!equals) {
                        Toast.makeText(dictionary.activity, "Download error: ".concat(audio), 1).show();
                    } else {
                        dictionary.setAudioButton((TextView) extra, expected);
                    }
                    return;
                }
            // Pattern page. On a match the icon is tagged with the path, and the handler in extra
            // is called directly with that icon. A mismatch does nothing.
            case 15:
                {
                    String expected = (String) data;
                    if (audio.equals(expected)) {
                        patternMain main = (patternMain) listener;
                        main.audioIcon.setTag(expected);
                        ImageView view = main.audioIcon;
                        ((PatternClickHandler) extra).onClick(view);
                    }
                    return;
                }
            // Word dialog. data is a file path that is used only if it names an existing, regular,
            // non-empty file.
            default:
                {
                    String path;
                    File file = new File(path = (String) data);
                    if (file.exists() && file.isFile() && file.length() > 0L) {
                        com.cysaren.xxword.columns.textbook.WordDialog binder = (com.cysaren.xxword.columns.textbook.WordDialog) listener;
                        Drawable drawable = binder.resources.getDrawable(R.drawable.ic_icon_indicator);
                        // setCompoundDrawables uses the drawable's current bounds, so the bounds
                        // are set first to App_size_dp24 on both sides.
                        if (drawable != null) {
                            drawable.setBounds(0, 0, binder.resources.getDimensionPixelSize(R.dimen.App_size_dp24),
                                    binder.resources.getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        View view = (View) extra;
                        // A TextView gets the indicator on its left, and an ImageView is switched
                        // to level 1 and enabled. Any other view is left alone, and both paths
                        // store the path as tag for the shared click listener.
                        if (view instanceof TextView) {
                            TextView textView = (TextView) view;
                            textView.setCompoundDrawables(drawable, null, null, null);
                            textView.setCompoundDrawablePadding(binder.resources.getDimensionPixelSize(R.dimen.App_size_dp2));
                            textView.setTag(path);
                            textView.setOnClickListener(binder.audioClickListener);
                        } else if (view instanceof ImageView) {
                            ImageView imageView = (ImageView) view;
                            imageView.setTag(path);
                            imageView.setImageLevel(1);
                            imageView.setOnClickListener(binder.audioClickListener);
                            imageView.setEnabled(true);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Same order as getDrawable. A null result from AppCompatResources also triggers the
     * TypedArray fallback.
     */
    public ColorStateList getColorStateList(int id) {
        TypedArray typedArray = (TypedArray) extra;
        if (typedArray.hasValue(id)) {
            int resourceId = typedArray.getResourceId(id, 0);
            if (resourceId != 0) {
                ColorStateList colorList = AppCompatResources.getColorStateList((Context) data, resourceId);
                if (colorList != null) {
                    return colorList;
                }
            }
        }
        return typedArray.getColorStateList(id);
    }

    /**
     * Returns the TypedArray to its pool. No attribute getter on this instance may be called
     * afterwards.
     */
    public void recycle() {
        ((TypedArray) extra).recycle();
    }

    /**
     * Only the activity is stored. data stays null until showVolume creates the Toast.
     */
    public TypeDispatcher(BaseActivity activity) {
        this.type = 22;
        listener = activity;
    }

    /**
     * Builds the game-finish dialog (type 29) with the Dialog in data, the inflated layout in
     * extra and the callback in listener. i == 1 shows a random success animation and a Next
     * button. i == -1 shows a random failure animation. Any other value shows a success animation,
     * but Next and its spacer are hidden (GONE).
     */
    public TypeDispatcher(Context context, String str, String str2, int i, DeviceHelper finishCallback) {
        this.type = 29;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_gamefinish, null);
        extra = inflate;
        data = new Dialog(context, R.style.DialogTools);
        ((TextView) inflate.findViewById(R.id.tvTime)).setText(str);
        ((TextView) inflate.findViewById(R.id.tvRate)).setText(str2);
        Button button = (Button) inflate.findViewById(R.id.btBack);
        Button button2 = (Button) inflate.findViewById(R.id.btNext);
        listener = finishCallback;
        // Back always gets a DialogDismissListener with code 0, and Next gets one with code 1 only
        // in the i == 1 branch.
        button.setOnClickListener(new DialogDismissListener(this, 0));
        GifView gifView = (GifView) inflate.findViewById(R.id.ivTitle);
        if (i == 1) {
            // nextInt(length) picks an index from 0 to length − 1, and it throws if the animation
            // table is empty.
            gifView.setMovieResource(ResourceTables.POSITIVE_ANIMATIONS[new Random().nextInt(ResourceTables.POSITIVE_ANIMATIONS.length)]);
            button2.setOnClickListener(new DialogDismissListener(this, 1));
        } else {
            if (i == -1) {
                gifView.setMovieResource(ResourceTables.NEGATIVE_ANIMATIONS[new Random().nextInt(ResourceTables.NEGATIVE_ANIMATIONS.length)]);
            } else {
                gifView.setMovieResource(ResourceTables.POSITIVE_ANIMATIONS[new Random().nextInt(ResourceTables.POSITIVE_ANIMATIONS.length)]);
            }
            ((Space) inflate.findViewById(R.id.spMiddle)).setVisibility(View.GONE);
            // Next and the middle spacer are removed from layout, so only Back is left for any i
            // other than 1.
            button2.setVisibility(View.GONE);
        }
        // The resize is posted rather than run now, because the freshly inflated view has not been
        // measured yet. The dialog itself is shown later through show().
        gifView.post(new SquareResizer(gifView, 0));
    }

    /**
     * Type 2 leaves every slot null. Every other value prepares the StateTuple list and the
     * animator listener that addState casts.
     */
    public TypeDispatcher(int type) {
        this.type = type;
        switch (type) {
            case 2:
                return;
            default:
                data = new ArrayList<>();
                extra = null;
                // The listener is created with this instance, so animators added later can report
                // back here.
                listener = new MultiAnimatorListener(1, this);
                return;
        }
    }

    /**
     * Builds the common dialog (type 27) with the Dialog in data, its content in extra and the
     * ProgressListener in listener. show() then sizes and displays it.
     */
    public TypeDispatcher(Activity activity, String title, String message,
            ProgressListener buttonListener) {
        this.type = 27;
        listener = buttonListener;
        Dialog dialog = new Dialog(activity, R.style.DialogTools);
        data = dialog;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        extra = view;
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        View cancelButton = (Button) view.findViewById(R.id.btCancel);
        View cancelSpace = (Space) view.findViewById(R.id.spCancel);
        View closeButton = (Button) view.findViewById(R.id.btClose);
        View closeSpace = (Space) view.findViewById(R.id.spClose);
        View okButton = (Button) view.findViewById(R.id.btOK);
        // Mode table: 0 leaves only OK; 1 leaves only Cancel; 2 hides Cancel and OK; 3 hides Close
        // and its spacer; 4 hides Cancel and its spacer. Any other value keeps all buttons.
        int mode = ButtonModes.resolve(4);
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        if (mode == 4) {
                            cancelButton.setVisibility(View.GONE);
                            cancelSpace.setVisibility(View.GONE);
                        }
                    } else {
                        closeButton.setVisibility(View.GONE);
                        closeSpace.setVisibility(View.GONE);
                    }
                } else {
                    cancelButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.GONE);
                }
            } else {
                cancelSpace.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                closeSpace.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
            cancelSpace.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            closeSpace.setVisibility(View.GONE);
        }
        // One ClickDispatcher (15) wrapping this instance serves all three buttons.
        ClickDispatcher clickHandler = new ClickDispatcher(15, this);
        // The shared click handler tells the buttons apart by tag: 1 is OK, 2 is Close and 0 is
        // Cancel. Keep these tags in step with ClickDispatcher.
        okButton.setTag(Integer.valueOf(1));
        okButton.setOnClickListener(clickHandler);
        closeButton.setTag(Integer.valueOf(2));
        closeButton.setOnClickListener(clickHandler);
        cancelButton.setTag(Integer.valueOf(0));
        cancelButton.setOnClickListener(clickHandler);
        // Dismiss and cancel each get their own listener bound to this instance.
        dialog.setOnDismissListener(new com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener(8, this));
        dialog.setOnCancelListener(new com.cysaren.xxword.utilitis.CancelListener(this));
    }

    /**
     * The attribute wrapper. listener starts null, which loadFont relies on when it creates its
     * TypedValue.
     */
    public TypeDispatcher(Context context, TypedArray obj) {
        this.type = 3;
        data = context;
        extra = obj;
    }

    /**
     * Keeps the Context in data, the LocationManager in extra and a new TwilightStateAccess in
     * listener.
     */
    public TypeDispatcher(Context context, LocationManager locationManager) {
        this.type = 1;
        this.listener = new androidx.appcompat.app.TwilightStateAccess();
        data = context;
        this.extra = locationManager;
    }

    /**
     * Reads the MaterialCalendar style resolved from the theme's materialCalendarStyle attribute,
     * and builds item styles from its resource ids.
     */
    public TypeDispatcher(Context context) {
        this.type = 4;
        TypedArray array = context.obtainStyledAttributes(MaterialAttributes.resolveOrThrow(context,
                R.attr.materialCalendarStyle, com.google.android.material.datepicker.MaterialCalendar.class.getCanonicalName()),
                R.styleable.MaterialCalendar);
        CalendarItemStyleAccess.create(context,
                array.getResourceId(3, 0));
        // Only three of the built styles are kept: index 1 in listener, index 7 in data and index
        // 8 in extra.
        listener = CalendarItemStyleAccess.create(context,
                array.getResourceId(1, 0));
        CalendarItemStyleAccess.create(context,
                array.getResourceId(2, 0));
        CalendarItemStyleAccess.create(context,
                array.getResourceId(4, 0));
        ColorStateList colorList = MaterialResources.getColorStateList(context, array, 5);
        data = CalendarItemStyleAccess.create(context,
                array.getResourceId(7, 0));
        CalendarItemStyleAccess.create(context,
                array.getResourceId(6, 0));
        extra = CalendarItemStyleAccess.create(context,
                array.getResourceId(8, 0));
        new Paint().setColor(colorList.getDefaultColor());
        // The TypedArray is recycled here because it is not kept in a slot, unlike in the type 3
        // wrapper.
        array.recycle();
    }
}
