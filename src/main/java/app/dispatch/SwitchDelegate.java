/*
 * Routes many Android and app callbacks through one class, picking the behaviour by the int `kind`
 * and casting `target` to whatever object that kind works on. Callback methods read or change
 * fields of the target: they update views, start recording after a permission grant, show speech
 * scores, apply playback settings, schedule submenu hover tasks and apply window insets. The
 * no-argument constructor makes a `ConcurrentHashMap` target, which `getOrCreate` uses as a
 * name-to-listener cache. If the kind and the target's type do not match, the cast throws
 * `ClassCastException`, so each instance must be built with the kind its callbacks expect.
 */
package app.dispatch;

import app.click.TypeDispatcher;
import app.focus.ActivityErrorHandler;
import app.deferred.DeferredAction;
import app.model.UserSession;
import app.proxybase.BaseProxyListener;
import app.proxycache.ProxyCacheListener;
import app.proxycache.ProxyCacheListenerFactory;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.view.menu.CascadingMenuAccess;
import androidx.appcompat.view.menu.CascadingMenuEntry;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.SubMenuHoverTask;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationViewAccess;
import com.google.android.material.internal.ScrimInsetsAccess;
import com.google.android.material.navigation.NavigationBarView;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.AppMarket;
import com.cysaren.xxword.columns.countdown.AudioClickListener;
import com.cysaren.xxword.columns.diandu.ControlClickListener;
import com.cysaren.xxword.columns.diandu.TaskCallback;
import com.cysaren.xxword.columns.diandu.trackFragment;
import com.cysaren.xxword.columns.diandu.PlaybackTimer;
import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.exercise.exerBook;
import com.cysaren.xxword.columns.exercise.exerStart;
import com.cysaren.xxword.columns.exercise.exerType8;
import com.cysaren.xxword.columns.exercise.ConfirmDialog;
import com.cysaren.xxword.columns.ganhuo.FullScreenClass;
import com.cysaren.xxword.columns.ganhuo.classMain;
import com.cysaren.xxword.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.xxword.columns.ganhuo.PlayerControlClickListener;
import com.cysaren.xxword.utilitis.SingletonHolder;
import com.cysaren.xxword.utilitis.BitmapListener;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.BitmapCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class SwitchDelegate implements ProxyCacheListenerFactory, OnApplyWindowInsetsListener,
        MenuBuilder.Callback, MenuItemHoverListener,
        ViewModelProvider.Factory,
        com.cysaren.xxword.utilitis.RecordListener, BitmapListener,
        TaskCallback,
        BitmapCallback, com.cysaren.xxword.utilitis.StringCallback {
    public static SwitchDelegate instance;

    /**
     * Selects the branch in the switch-based callbacks (`onPermissionResult`, `onBitmapReady`,
     * `showScore`, `applyPlayConfig`, `onResult`); a value that no case lists falls to that
     * method's default branch, which has its own cast. Methods without a switch ignore it.
     */
    public final int kind;
    /**
     * The object every callback acts on. Its runtime type must match the cast used by the method
     * and kind that run, and it is not final, so it can be set after construction.
     */
    public Object target;

    /**
     * Leaves target null; any callback that dereferences target throws `NullPointerException`
     * until target is assigned.
     */
    public SwitchDelegate(int n) {
        this.kind = n;
    }

    public SwitchDelegate(int n, Object obj) {
        this.kind = n;
        this.target = obj;
    }

    /**
     * Kind 0 with an empty concurrent map is the form `getOrCreate` needs, because that method
     * casts target to `ConcurrentHashMap`.
     */
    public SwitchDelegate() {
        this.kind = 0;
        this.target = new ConcurrentHashMap<>();
    }

    // Keeps the part after the last dot if it is short enough, else the tail of the name after a '*'.
    public static String shortenHost(String name) {
        int length = name.length();
        // 46 is the char code of '.', so this finds the last dot.
        int lastDot = name.lastIndexOf(46);
        if (lastDot != -1) {
            lastDot++;
            // The part after the last dot is kept when it has at most 23 characters; for example,
            // a 10-character class name after the last dot is returned as is.
            if (length - lastDot <= 23) {
                return name.substring(lastDot);
            }
        }
        // Otherwise the result is '*' plus the last 22 characters, 23 in all. A name shorter than
        // 22 characters would give a negative start index, but `getOrCreate` only calls this for
        // names longer than 23.
        length -= 22;
        return "*" + name.substring(length);
    }

    /**
     * Target must be an `AppMarket`. Sets the bar and a text such as "42%"; at 100 or more the
     * container is hidden, and nothing here shows it again.
     */
    public void updateProgress(int n) {
        AppMarket appMarket = (AppMarket) this.target;
        appMarket.progressBar.setProgress(n);
        appMarket.progressText.setText(n + "%");
        // GONE removes the bar from the layout once it reaches 100%.
        if (n >= 100) {
            appMarket.progressContainer.setVisibility(View.GONE);
        }
    }

    // Shortens the name to at most 23 characters (abbreviating the dotted parts) and returns the cached listener for it.
    @Override
    public ProxyCacheListener getOrCreate(String name) {
        // Null becomes the key "null", and names of 23 characters or fewer are used unchanged.
        shorten: {
            if (name == null) {
                name = "null";
            } else {
                int length = name.length();
                if (length > 23) {
                    // Capacity 26 is enough, since the loop stops as soon as more than 23
                    // characters are built and each pass adds at most 3.
                    StringBuilder builder = new StringBuilder(26);
                    int start = 0;
                    int builtLength = 0;
                    // Each dotted part becomes its first letter, '*' if the part is longer than
                    // one letter, and '.'. For example, "com.example.network.HttpClient" (30
                    // chars) builds "c*.e*.n*." (9 chars), then 9 + 10 <= 23 gives
                    // "c*.e*.n*.HttpClient".
                    do {
                        int dot = name.indexOf(46, start);
                        // A name with no dot at all reaches here with builtLength 0 and goes to
                        // `shortenHost`. A last part too long to fit after the built prefix does
                        // the same.
                        if (dot == -1) {
                            if (builtLength != 0 && builtLength + (length - start) <= 23) {
                                name = builder.append(name, start, length).toString();
                                break shorten;
                            }
                            name = shortenHost(name);
                            break shorten;
                        }
                        builder.append(name.charAt(start));
                        if (dot - start > 1) {
                            builder.append('*');
                        }
                        builder.append('.');
                        start = dot + 1;
                        builtLength = builder.length();
                    } while (builtLength <= 23);
                    // Reached when the abbreviated prefix alone exceeds 23 characters;
                    // `shortenHost` then works on the unmodified original name.
                    name = shortenHost(name);
                }
            }
        }
        // The key is the shortened name, so different long names that shorten to the same text
        // share one listener.
        ConcurrentHashMap listeners = (ConcurrentHashMap) this.target;
        ProxyCacheListener existing = (ProxyCacheListener) listeners.get(name);
        if (existing == null) {
            BaseProxyListener created = new CachedProxyListener();
            created.url = name;
            // `putIfAbsent` settles a race between threads creating the same key: the first stored
            // listener wins and is returned to both, and the loser's new object is discarded.
            ProxyCacheListener previous = (ProxyCacheListener) listeners.putIfAbsent(name, created);
            if (previous == null) {
                return created;
            }
            return previous;
        }
        return existing;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> clazz) {
        if (AndroidViewModel.class.isAssignableFrom(clazz)) {
            try {
                return (T) clazz
                        .getConstructor(Application.class)
                        .newInstance((Application) this.target);
            } catch (NoSuchMethodException noSuchMethodException) {
                throw new RuntimeException("Cannot create an instance of " + clazz, noSuchMethodException);
            } catch (IllegalAccessException illegalAccessException) {
                throw new RuntimeException("Cannot create an instance of " + clazz, illegalAccessException);
            } catch (InstantiationException instantiationException) {
                throw new RuntimeException("Cannot create an instance of " + clazz, instantiationException);
            } catch (InvocationTargetException invocationTargetException) {
                throw new RuntimeException("Cannot create an instance of " + clazz, invocationTargetException);
            }
        }
        try {
            return (T) clazz.newInstance();
        } catch (InstantiationException instantiationException) {
            throw new RuntimeException("Cannot create an instance of " + clazz, instantiationException);
        } catch (IllegalAccessException illegalAccessException) {
            throw new RuntimeException("Cannot create an instance of " + clazz, illegalAccessException);
        }
    }

    @Override
    public void onFinished() {
        trackFragment.updateModeButtons(((ControlClickListener) this.target).fragment, 0);
    }

    @Override
    public void onPermissionResult(int[] grantResults, int requestCode) {
        switch (this.kind) {
            case 13: {
                if (requestCode == 9) {
                    int length = grantResults.length;
                    AudioClickListener listener = (AudioClickListener) this.target;
                    // Kind 13 works on the dialog behind an `AudioClickListener`.
                    com.cysaren.xxword.columns.countdown.WordReadDialog owner = listener.owner;
                    if (length > 0 && grantResults[0] == 0) {
                        owner.playRecordButton.setImageLevel(0);
                        owner.recordButton.setImageResource(R.drawable.ic_record_u);
                        // The file name is user id, '_' and item version, for example "7_3", under
                        // `filesPath/book<bookId>/audio/`, so each user and version has its own
                        // file.
                        String fileName = MainApp.settings.userId + "_" + owner.item.version;
                        String path = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + fileName;
                        // The shared recorder from `SingletonHolder` is taken lazily, only the
                        // first time.
                        if (owner.task == null) {
                            owner.task = SingletonHolder.instance;
                        }
                        // The recorder is prepared before the countdown of `maxSeconds` (in
                        // milliseconds) starts, and recording starts last, so the timer limits the
                        // length of the recording.
                        owner.task.prepare(path, new TypeDispatcher(listener, path, fileName, 6));
                        (owner.wrapper = new com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer(owner,
                                owner.maxSeconds * 1000)).start();
                        owner.task.start();
                    } else {
                        Toast.makeText(owner.activity,
                                "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                }
                return;
            }
            case 16: {
                if (requestCode == 9) {
                    int length = grantResults.length;
                    // Kind 16 only switches the fragment's buttons to mode 10; it starts no
                    // recording here.
                    trackFragment fragment = ((ControlClickListener) this.target).fragment;
                    if (length > 0 && grantResults[0] == 0) {
                        trackFragment.updateModeButtons(fragment, 10);
                        UserSession settings = MainApp.settings;
                        // The flag is cleared before the message, so the hint appears only on the
                        // first grant while the flag is set.
                        if (settings.nightMode) {
                            settings.nightMode = false;
                            ActivityErrorHandler.showMessage(fragment.activity,
                                    "\u8bf7\u70b9\u51fb\u9009\u62e9\u8981\u8bfb\u7684\u8bcd\u6761\u3002");
                        }
                    } else {
                        Toast.makeText(fragment.activity,
                                "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                }
                return;
            }
            // Every other kind expects a `ConfirmDialog` whose page is an `exerType8`.
            default: {
                if (requestCode == 9) {
                    int length = grantResults.length;
                    ConfirmDialog listener = (ConfirmDialog) this.target;
                    exerType8 page = listener.page;
                    if (length > 0 && grantResults[0] == 0) {
                        page.playRecordIcon.setImageLevel(0);
                        page.recordIcon.setImageResource(R.drawable.ic_record_u);
                        // Here the file name uses the exercise's page index instead of a version,
                        // so each exercise page records to its own file.
                        int exerciseId = page.currentExercise.pageIndex;
                        String fileName = MainApp.settings.userId + "_" + exerciseId;
                        String path = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + fileName;
                        if (page.recorder == null) {
                            page.recorder = SingletonHolder.instance;
                        }
                        page.recorder.prepare(path, new TypeDispatcher(listener, path, fileName, 12));
                        (page.countDownTimer = new com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer(page,
                                page.countdownSeconds * 1000)).start();
                        page.recorder.start();
                    } else {
                        Toast.makeText(page.activity,
                                "\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u5f55\u97f3\u3002", 0).show();
                    }
                }
                return;
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        NavigationBarView.OnItemSelectedListener listener = ((BottomNavigationViewAccess) this.target).selectedListener;
        return listener != null && !listener.onNavigationItemSelected(menuItem);
    }

    @Override
    public void onFailed() {
        trackFragment.reportPageDone(((ControlClickListener) this.target).fragment);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        switch (this.kind) {
            case 19:
                ((com.cysaren.xxword.columns.diandu2.HeaderHolder) this.target).image.setImageBitmap(bitmap);
                return;
            case 25:
                ((FullScreenClass) ((SeekBarDispatcher) this.target).target).slideImage.setImageBitmap(bitmap);
                return;
            case 26:
                ((FullScreenClass) ((DeferredAction) this.target).target).slideImage.setImageBitmap(bitmap);
                return;
            case 27:
                ((PlayerControlClickListener) this.target).main.slideImageView.setImageBitmap(bitmap);
                return;
            case 28:
                ((PlayerControlClickListener) this.target).main.slideImageView.setImageBitmap(bitmap);
                return;
            default:
                ((classMain) ((SeekBarDispatcher) this.target).target).slideImageView.setImageBitmap(bitmap);
                return;
        }
    }

    @Override
    public void showScore(int status, String score, int level, String comment, String detail) {
        switch (this.kind) {
            case 12: {
                com.cysaren.xxword.columns.countdown.WordReadDialog wordDialog = (com.cysaren.xxword.columns.countdown.WordReadDialog) this.target;
                // Results that arrive after the activity started finishing, or while the dialog is
                // busy, are dropped, so no views of a closing screen change.
                if (!wordDialog.activity.isFinishing() && !wordDialog.busy) {
                    Locale locale = Locale.CHINESE;
                    String scoreLine = "\u5f97\u5206\uff1a".concat(score);
                    wordDialog.scoreText.setText(scoreLine);
                    wordDialog.commentText.setText(comment);
                    wordDialog.recorded = true;
                    // The record prompt, button and playback icon are reset only when `playFailed`
                    // is set; the prompt embeds `maxSeconds` through the format string.
                    if (wordDialog.playFailed) {
                        String recordHint = String.format(locale,
                                "\u70b9\u51fb\u5f55\u97f3\uff0c%d\u79d2\u540e\u81ea\u52a8\u7ed3\u675f",
                                Integer.valueOf(wordDialog.maxSeconds));
                        wordDialog.recordText.setText(recordHint);
                        wordDialog.recordButton.setImageResource(R.drawable.ic_record);
                        com.cysaren.xxword.columns.countdown.WordReadDialog.updateAudioIcon(wordDialog.playRecordButton);
                    }
                }
                return;
            }
            case 14: {
                com.cysaren.xxword.columns.diandu.ReadingDialog readingDialog = (com.cysaren.xxword.columns.diandu.ReadingDialog) this.target;
                Dialog dialog = readingDialog.dialog;
                // With no dialog or no window nothing is on screen, so the result is ignored.
                if (dialog != null && dialog.getWindow() != null) {
                    readingDialog.scoreProgress.setVisibility(View.GONE);
                    readingDialog.recordButton.setImageResource(R.drawable.ic_record);
                    Spanned spanned = Html.fromHtml("\u5f97\u5206\uff1a<font color=\"blue\"><b>" + score
                            + "</b></font>\u2014\u2014" + comment);
                    readingDialog.scoreText.setText(spanned);
                    View view = readingDialog.animateLayout;
                    if (status == 0) {
                        // The pattern accepts an optional sign and digits with an optional decimal
                        // part, or a leading-dot fraction: "96.5" and ".5" match, "N/A" does not.
                        // Because && short-circuits, `parseDouble` only sees matching text.
                        boolean matches = Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)$").matcher(score).matches();
                        trackFragment fragment = readingDialog.fragment;
                        // Counts consecutive scores above 95.
                        if (matches && Double.parseDouble(score) > 95.0) {
                            fragment.currentIndex++;
                        } else {
                            fragment.currentIndex = 0;
                        }
                        // For example, scores 97, 98, 99 take the counter to 1, 2, 3; the third
                        // resets it to 0, shows the animation view and starts a `PlaybackTimer`. A
                        // score of 90 in between resets it to 0.
                        if (fragment.currentIndex >= 3) {
                            fragment.currentIndex = 0;
                            // INVISIBLE, not GONE, hides it, so the animation view keeps its
                            // layout space while hidden.
                            view.setVisibility(View.VISIBLE);
                            new PlaybackTimer(readingDialog).start();
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }
            case 20: {
                com.cysaren.xxword.columns.diandu2.PointReadDialog pointDialog = (com.cysaren.xxword.columns.diandu2.PointReadDialog) this.target;
                Dialog dialog = pointDialog.dialog;
                if (dialog != null && dialog.getWindow() != null) {
                    // A failed scoring, or a score that is not a number, counts as 0.
                    pointDialog.lastScore = status == 0 && Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)$").matcher(score).matches()
                            ? Double.parseDouble(score) : 0;
                    pointDialog.scoreProgress.setVisibility(View.GONE);
                    pointDialog.recordButton.setImageResource(R.drawable.ic_record);
                    Spanned spanned = Html.fromHtml("\u5f97\u5206\uff1a<font color=\"blue\"><b>" + score
                            + "</b></font>\u2014\u2014" + comment);
                    pointDialog.scoreText.setText(spanned);
                    // Stars need strictly more than 30, 60 and 80. A score of 75 lights two stars,
                    // and exactly 80 also lights only two.
                    double firstScore = pointDialog.lastScore;
                    ImageView star1 = pointDialog.star1;
                    if (firstScore > 30.0) {
                        star1.setImageResource(R.drawable.ic_star_on2);
                    } else {
                        star1.setImageResource(R.drawable.ic_star_off);
                    }
                    double secondScore = pointDialog.lastScore;
                    ImageView star2 = pointDialog.star2;
                    if (secondScore > 60.0) {
                        star2.setImageResource(R.drawable.ic_star_on2);
                    } else {
                        star2.setImageResource(R.drawable.ic_star_off);
                    }
                    double thirdScore = pointDialog.lastScore;
                    ImageView star3 = pointDialog.star3;
                    if (thirdScore > 80.0) {
                        star3.setImageResource(R.drawable.ic_star_on2);
                    } else {
                        star3.setImageResource(R.drawable.ic_star_off);
                    }
                }
                return;
            }
            default: {
                // The default case expects an `exerType8` page and also skips pages that are
                // finishing or destroyed.
                exerType8 page = (exerType8) this.target;
                if (!page.activity.isFinishing() && !page.destroyed) {
                    if (status == 0) {
                        // The score must be numeric when status is 0, as it is parsed without the
                        // pattern check. It is stored as tenths truncated to an int, for example
                        // "87.56" gives 875.
                        page.currentExercise.position = (int) (10.0 * Double.parseDouble(score));
                        page.currentExercise.lastIndex = level;
                        // Shield i uses the `_d` image when level >= i. Level 3 gives shields 1 to
                        // 3 `_d` and 4 to 5 `_u`, and level 3 or more also sets the done icon to
                        // level 1.
                        if (level >= 1) {
                            page.shieldView1.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            page.shieldView1.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (level >= 2) {
                            page.shieldView2.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            page.shieldView2.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (level >= 3) {
                            page.shieldView3.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            page.shieldView3.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (level >= 4) {
                            page.shieldView4.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            page.shieldView4.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (level >= 5) {
                            page.shieldView5.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            page.shieldView5.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        page.shieldLayout.setVisibility(View.VISIBLE);
                        if (level >= 3) {
                            page.doneIcon.setImageLevel(1);
                        } else {
                            page.doneIcon.setImageLevel(0);
                        }
                        page.currentExercise.detail = detail;
                    } else {
                        // A failed scoring hides the shields with INVISIBLE, keeping their layout
                        // space.
                        page.shieldLayout.setVisibility(View.INVISIBLE);
                    }
                    // Both counters change on every result, whatever the status, so failed
                    // scorings also use up a recording attempt.
                    page.isAnswered = true;
                    page.recordUsedCount++;
                    page.commentText.setVisibility(View.VISIBLE);
                    page.scoreProgress.setVisibility(View.INVISIBLE);
                    Locale locale = Locale.CHINESE;
                    String scoreLine = "\u5f97\u5206\uff1a".concat(score);
                    page.scoreText.setText(scoreLine);
                    page.commentText.setText(comment);
                    // With recording enabled and a unit name set, the third result or later shows
                    // the used-up message in place of the countdown hint.
                    if (page.recordEnabled && page.currentExercise.unitName != null) {
                        if (page.recordUsedCount >= 3) {
                            page.recordText.setText("\u60a8\u7684\u5f55\u97f3\u673a\u4f1a\u5df2\u7528\u5b8c\u3002");
                        } else {
                            String recordHint = String.format(locale,
                                    "\u70b9\u51fb\u5f55\u97f3\uff0c%d\u79d2\u540e\u81ea\u52a8\u7ed3\u675f",
                                    Integer.valueOf(page.countdownSeconds));
                            page.recordText.setText(recordHint);
                        }
                        page.recordIcon.setImageResource(R.drawable.ic_record);
                        com.cysaren.xxword.columns.countdown.WordReadDialog.updateAudioIcon(page.playRecordIcon);
                    }
                }
                return;
            }
        }
    }

    /**
     * A confirmed value of 0 ignores the call entirely. Kind 17 applies the settings to the track
     * fragment behind a `ControlClickListener`; any other kind applies them to the `Diandu2Main`
     * behind a `PlayerClickListener`.
     */
    public void applyPlayConfig(int confirmed, int speed, int mode, boolean originalSound) {
        switch (this.kind) {
            case 17: {
                if (confirmed != 0) {
                    trackFragment fragment = ((ControlClickListener) this.target).fragment;
                    fragment.originalSound = originalSound;
                    // A changed speed is accepted only on API level 23 or higher. Below that the
                    // speed is forced to 10 and a short toast is shown; an unchanged speed skips
                    // both branches.
                    if (speed != fragment.speed) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            fragment.speed = speed;
                        } else {
                            fragment.speed = 10;
                            Toast.makeText(fragment.activity,
                                    "\u60a8\u7684\u5b89\u5353\u7248\u672c\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u8bed\u901f\u3002",
                                    0).show();
                        }
                    }
                    if (mode != fragment.showTextMode) {
                        fragment.showTextMode = mode;
                    }
                }
                return;
            }
            default: {
                if (confirmed != 0) {
                    Diandu2Main main = ((com.cysaren.xxword.columns.diandu2.PlayerClickListener) this.target).main;
                    main.originalSound = originalSound;
                    if (speed != main.playbackSpeed) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            main.playbackSpeed = speed;
                        } else {
                            main.playbackSpeed = 10;
                            Toast.makeText(main.activity,
                                    "\u60a8\u7684\u5b89\u5353\u7248\u672c\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u8bed\u901f\u3002",
                                    0).show();
                        }
                    }
                    if (mode != main.showChineseMode) {
                        main.showChineseMode = mode;
                    }
                    // Only this branch refreshes the adapter, and it does so on every confirmed
                    // call, even when no setting changed.
                    main.dialogAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    @Override
    public void onItemHoverEnter(MenuBuilder menu,
            MenuItem item) {
        CascadingMenuAccess popup = (CascadingMenuAccess) this.target;
        Handler handler = popup.mSubMenuHoverHandler;
        CascadingMenuEntry noInfo = null;
        handler.removeCallbacksAndMessages(null);
        ArrayList list = popup.mShowingMenus;
        int size = list.size();
        int i = 0;
        // Finds the index of the entry that shows this menu.
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            }
            if (menu == ((CascadingMenuEntry) list.get(i)).menu) {
                break;
            }
            i++;
        }
        // A menu not in the showing list gets no new task, but earlier tasks have already been
        // cleared.
        if (i == -1) {
            return;
        }
        i++;
        CascadingMenuEntry nextInfo = i < list.size()
                ? (CascadingMenuEntry) list.get(i) : noInfo;
        // Uses menu as the message token, so onItemHoverExit can cancel this pending task with
        // removeCallbacksAndMessages(menu). nextInfo is null when menu is the last entry.
        SubMenuHoverTask hoverTask = new SubMenuHoverTask(this,
                nextInfo, item, menu);
        // The task runs 200 ms from now on the uptime clock, which `postAtTime` uses.
        long time = SystemClock.uptimeMillis() + 200L;
        popup.mSubMenuHoverHandler.postAtTime(hoverTask, menu, time);
    }

    @Override
    public void onResult(String result) {
        switch (this.kind) {
            case 21: {
                exerBook book = (exerBook) this.target;
                int finished = ++book.finishedCount;
                book.loadingProgress.setProgress(finished);
                if (book.finishedCount >= book.totalCount) {
                    book.finishLoading();
                }
                return;
            }
            default: {
                exerStart start = (exerStart) this.target;
                int answered = ++start.answeredCount;
                start.progressBar.setProgress(answered);
                if (start.answeredCount >= start.totalCount && start.listReady
                        && start.listLoaded) {
                    start.finishLoading();
                }
                return;
            }
        }
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    @Override
    public void onItemHoverExit(MenuBuilder menu,
            MenuItem item) {
        ((CascadingMenuAccess) this.target).mSubMenuHoverHandler
                .removeCallbacksAndMessages(menu);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsHolder) {
        ScrimInsetsAccess layout = (ScrimInsetsAccess) this.target;
        if (layout.insets == null) {
            layout.insets = new Rect();
        }
        // The four system insets are stored before `onInsetsChanged` runs, so the layout reads the
        // current values there.
        layout.insets.set(windowInsetsHolder.getSystemWindowInsetLeft(), windowInsetsHolder.getSystemWindowInsetTop(),
                windowInsetsHolder.getSystemWindowInsetRight(), windowInsetsHolder.getSystemWindowInsetBottom());
        layout.onInsetsChanged(windowInsetsHolder);
        WindowInsetsCompat impl = windowInsetsHolder;
        // Drawing is skipped when all insets are zero or no foreground drawable is set, since
        // there is nothing to paint in the inset areas.
        layout.setWillNotDraw(impl.getSystemWindowInsets().equals(Insets.NONE)
                || layout.insetForeground == null);
        // Schedules a redraw on the next animation frame so the new insets are painted.
        ViewCompat.postInvalidateOnAnimation(layout);
        // Returns the insets with the system window part consumed, so they are not passed on as
        // unused.
        return impl.consumeSystemWindowInsets();
    }
}
