/*
 * Groups several unrelated helpers in one class whose four untyped slots (primary, secondary,
 * tertiary, owner) mean different things depending on which constructor built the object. The
 * variants are: a ViewPager2 accessibility-action refresher, a main-thread request queue with
 * timeouts, a SharedPreferences reader and editor, a form item that also finishes audio
 * recordings, an ActionMode callback adapter, a countdown confirm dialog, a speech translation
 * recognizer, an update dialog and a dependency-graph sorter. Each method casts the slots to the
 * types one variant stores, so calling a method on the wrong variant fails with a
 * ClassCastException. The kind field records the variant, and show2 switches on it.
 */
package app.support;

import app.util.MiscHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.text.TextUtils;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.viewpager2.widget.PageScrollCommand;
import androidx.viewpager2.widget.ViewPager2;

import app.action.ActionKey;
import app.action.ActionRecord;
import app.callback.CallbackHolder;
import app.collection.CacheMap;
import app.collection.IndexMap;
import app.collection.ObjectSet;
import app.deferred.DeferredAction;
import audio.WavConverter;
import app.pool.ObjectPool;
import dorlafen.AudioItem;
import dorlafen.ControlClickListener;
import app.ui.textcompat.TextViewUtils;

import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.exercise.ExpandTextLayoutListener;
import com.cysaren.xxword.columns.pattern.PatternFollowClickListener;
import com.cysaren.xxword.columns.pattern.PatternItemInfo;
import com.cysaren.xxword.columns.song.RevealInfo;
import com.cysaren.xxword.columns.song.SongMainClickListener;
import com.cysaren.xxword.columns.video.LocationItem;
import com.cysaren.xxword.columns.video.TaskRunnable;
import com.cysaren.xxword.columns.video.VideoControlClickListener;
import com.cysaren.xxword.utilitis.AudioSynthesisListener;
import com.cysaren.xxword.utilitis.DialogButtonListener2;
import com.cysaren.xxword.utilitis.ConfirmCallback;
import com.cysaren.xxword.utilitis.DialogClickListener;
import com.cysaren.xxword.utilitis.PrivacyTipsDialog;
import com.cysaren.xxword.utilitis.Showable;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import app.dispatch.HandlerCallback;
import app.dispatch.ReadItem;
import app.dispatch.RequestDispatcher;
import app.dispatch.TimeoutRequest;

/**
 * The kind is fixed at construction and decides which methods make sense; the slots stay public
 * and mutable so listeners and callbacks elsewhere can read and replace them.
 */
public final class MultiTaskHelper implements Showable
{
    /**
     * Set to 0 for preferences, 2 for the pager, 6 for the countdown dialog, 8 for translation, 9
     * for the update dialog, 11 for the request queue and 12 for ActionMode; the form constructor
     * and the int constructor take any value from the caller.
     */
    public final int kind;

    /**
     * In the pager variant it holds the forward command, in the queue variant the lock object, in
     * the preferences variant the file name, and in the dialog variants the Dialog.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    /**
     * In the queue variant it holds the next request waiting to be sent; dequeueNext moves it into
     * tertiary and clears it.
     */
    public Object owner;


    /* 页面切换支持类 */
    public MultiTaskHelper(final ViewPager2 viewPager)
    {
        // The command built with 0 goes in primary and is used for forward paging; the one built
        // with 1 goes in secondary and is used for backward paging.
        kind = 2;

        owner = viewPager;
        primary = new PageScrollCommand(this, 0);
        secondary = new PageScrollCommand(this, 1);
    }

    /* 队列处理 */
    public static MultiTaskHelper getInstance()
    {
        // Built lazily with kind 11, so the shared instance has a lock in primary and a
        // main-looper Handler in secondary.
        if (MultiTaskHelper.manager == null)
        {
            MultiTaskHelper.manager = new MultiTaskHelper(11);
        }

        return MultiTaskHelper.manager;
    }

    /* 取消指定请求 */
    public void cancelRequest(final ReadItem readItem)
    {
        // Shares the lock on primary with resumeRequest, so cancelling and resuming the current
        // request cannot interleave.
        synchronized(this.primary)
        {
            if (this.isCurrentRequest(readItem))
            {
                final TimeoutRequest timeoutRequest = (TimeoutRequest)this.tertiary;
                // Only the first cancel removes pending timeout messages; a second cancel on the
                // same request does nothing.
                if (!timeoutRequest.cancelled)
                {
                    timeoutRequest.cancelled = true;
                    ((Handler)this.secondary).removeCallbacksAndMessages((Object)timeoutRequest);
                }
            }
        }
    }

    /* 移除平台首选项设置 */
    public void removePreference(final String key)
    {
        // Null or empty keys are ignored.
        if (!TextUtils.isEmpty(key))
        {
            // The key "t" is never removed through this method.
            if (key.equals("t"))
            {
                return;
            }
            // The editor is opened once and kept in tertiary, so several removals collect in one
            // editor until commitPreferences commits them.
            if (this.tertiary == null)
            {
                final SharedPreferences sharedPreferences = (SharedPreferences)this.secondary;
                if (sharedPreferences != null)
                {
                    this.tertiary = sharedPreferences.edit();
                }
            }
            final SharedPreferences.Editor editor = (SharedPreferences.Editor)this.tertiary;
            // The editor stays null when the context was null at construction, and then removal
            // does nothing.
            if (editor != null)
            {
                editor.remove(key);
            }
        }
    }

    public void showDialog()
    {
        // Expects the countdown dialog variant: primary is the Dialog and secondary the inflated
        // layout.
        final Dialog dialog = (Dialog)this.primary;
        if (dialog != null && dialog.getWindow() != null)
        {
            dialog.getWindow().setContentView((View)this.secondary);
            // Width is MainApp.counter times 0.88, truncated to an int (for example 1080 gives
            // 950), and -2 is WRAP_CONTENT for the height.
            dialog.getWindow().setLayout((int)(MainApp.counter * 0.88), -2);
            // The back key and outside touches cannot close it, so the dialog ends only through
            // its own buttons or other code.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The timer starts only after show, with 8000, which matches the 8 seconds written on
            // the disabled OK button.
            new DispatchTimer(this, 8000).start();
        }
    }

    public String buildContentDisposition()
    {
        // Puts the name from primary into quotes after name=, then hands the file name from
        // secondary and a closing quote to appendTwo; both slots must hold Strings.
        return MiscHelper.appendTwo(new StringBuilder("name=\"").append((String)this.primary).append("\";filename=\""),
                (String)this.secondary, "\"");
    }

    public void refreshPagerActions()
    {
        // All four page actions are cleared first, so an action from an earlier state (such as
        // forward on what is now the last page) does not stay behind.
        ViewCompat.removeAccessibilityAction((ViewPager2)this.owner, android.R.id.accessibilityActionPageLeft);
        int rtl = 0;
        ViewCompat.removeAccessibilityAction((ViewPager2)this.owner, android.R.id.accessibilityActionPageRight);
        ViewCompat.removeAccessibilityAction((ViewPager2)this.owner, android.R.id.accessibilityActionPageUp);
        ViewCompat.removeAccessibilityAction((ViewPager2)this.owner, android.R.id.accessibilityActionPageDown);

        // With no adapter, no items, or user input turned off, no paging actions are offered at
        // all.
        if (((ViewPager2)this.owner).getAdapter() == null || ((ViewPager2)this.owner).getAdapter().getItemCount() == 0 || !((ViewPager2)this.owner).isUserInputEnabled())
        {
            return;
        }

        final int orientation = ((ViewPager2)this.owner).getOrientation();
        final PageScrollCommand backwardCommand = (PageScrollCommand)this.secondary;
        final PageScrollCommand forwardCommand = (PageScrollCommand)this.primary;

        // Orientation 0 is horizontal and uses left and right actions; any other orientation uses
        // up and down.
        if (orientation == 0)
        {
            // Layout direction 1 is right-to-left, which swaps the meaning of left and right.
            if (((ViewPager2)this.owner).getLayoutDirection() == 1)
            {
                rtl = 1;
            }

            // In right-to-left layouts, moving forward is "page left"; otherwise it is "page
            // right".
            final int forwardAction = (rtl != 0) ? android.R.id.accessibilityActionPageLeft : android.R.id.accessibilityActionPageRight;
            final int backwardAction = (rtl != 0) ? android.R.id.accessibilityActionPageRight : android.R.id.accessibilityActionPageLeft;

            // Forward is offered only before the last page: with 5 items, current item 3 gets it
            // and item 4 does not.
            if (((ViewPager2)this.owner).getCurrentItem() < ((ViewPager2)this.owner).getAdapter().getItemCount() - 1)
            {
                ViewCompat.replaceAccessibilityAction((View)this.owner, new AccessibilityActionCompat(forwardAction, null), null, forwardCommand);
            }
            // Backward is offered only after the first page, so item 0 gets no backward action.
            if (((ViewPager2)this.owner).getCurrentItem() > 0)
            {
                ViewCompat.replaceAccessibilityAction((View)this.owner, new AccessibilityActionCompat(backwardAction, null), null, backwardCommand);
            }
        }
        else
        {
            // The vertical case uses the same bounds checks, with page down as forward and page up
            // as backward.
            if (((ViewPager2)this.owner).getCurrentItem() < ((ViewPager2)this.owner).getAdapter().getItemCount() - 1)
            {
                ViewCompat.replaceAccessibilityAction((View)this.owner, new AccessibilityActionCompat(android.R.id.accessibilityActionPageDown, null), null, forwardCommand);
            }
            if (((ViewPager2)this.owner).getCurrentItem() > 0)
            {
                ViewCompat.replaceAccessibilityAction((View)this.owner, new AccessibilityActionCompat(android.R.id.accessibilityActionPageUp, null), null, backwardCommand);
            }
        }
    }

    public String getPreference(final String key)
    {
        // Missing preferences, a missing key and a stored empty string all give "", so callers
        // cannot tell these cases apart.
        final SharedPreferences sharedPreferences = (SharedPreferences)this.secondary;
        if (sharedPreferences != null)
        {
            String value = sharedPreferences.getString(key, "");
            if (!TextUtils.isEmpty(value))
            {
                return value;
            }
        }

        return "";
    }

    public ActionRecord findOrCreateRecord(final ActionKey key)
    {
        // Looks up records by identity (==) on the key in the ActionMode variant's list; null
        // entries are skipped.
        final ArrayList<ActionRecord> list = (ArrayList<ActionRecord>)this.secondary;
        for (int size = list.size(), i = 0; i < size; ++i)
        {
            final ActionRecord record = list.get(i);
            if (record != null && record.key == key)
            {
                return record;
            }
        }

        // A record is created for an unknown key and appended, so later calls with the same key
        // object get the same record.
        final ActionRecord newRecord = new ActionRecord((Context)this.owner, key);
        list.add(newRecord);
        return newRecord;
    }

    /**
     * Finishes a recording for one of four screens; kinds 3, 4 and 5 and every other kind each
     * expect a different listener type in owner and a different item type in secondary.
     */
    @Override
    public void show2()
    {
        switch (this.kind)
        {
            case 3:
            {
                final PatternFollowClickListener patternFollowClickListener = (PatternFollowClickListener)this.owner;

                // Nothing happens once the owning screen is marked destroyed.
                if (!patternFollowClickListener.follow.destroyed)
                {
                    // Sets the state to 2 before converting, then posts DeferredAction 22 to the
                    // UI thread so the screen can reflect it.
                    patternFollowClickListener.follow.recordingState = 2;
                    patternFollowClickListener.follow.activity.runOnUiThread(new DeferredAction(22, this));

                    /* 将录音转换为 wav */
                    String path = MiscHelper.appendTwo(new StringBuilder(), (String)this.primary, "_out.pcm");
                    // The PCM input is named from primary plus "_out.pcm" and the output from
                    // primary plus ".wav"; for primary /a/rec these are /a/rec_out.pcm and
                    // /a/rec.wav.
                    String newPath = new StringBuilder((String)this.primary).append(".wav").toString();
                    WavConverter.pcmToWav(path, newPath);

                    // Conversion counts as successful only if the WAV file exists afterwards.
                    if (MiscHelper.fileExists(newPath))
                    {
                        final PatternItemInfo patternItemInfo = (PatternItemInfo)this.secondary;
                        // RevealInfo, with the tertiary text, the WAV path and callback code 15,
                        // is created only for a sequence above 0.
                        if (patternItemInfo.sequence > 0)
                        {
                            new com.cysaren.xxword.utilitis.RevealInfo(patternItemInfo.videoPath, (String)this.tertiary, newPath, patternFollowClickListener.follow.unitInfo._id,
                                    new CallbackHolder(patternFollowClickListener.follow, patternFollowClickListener.follow.currentAudioPath, 15, false));
                        }
                        // TaskRunnable code 8 with the WAV path goes to the UI thread whether or
                        // not RevealInfo was started.
                        patternFollowClickListener.follow.activity.runOnUiThread(new app.util.TaskRunnable(this, newPath, 8));
                    }
                    else
                    {
                        /* 改变图标 */
                        patternFollowClickListener.follow.recordingState = 0;
                        // This runs on the merge thread, so the views change on the UI thread.
                        patternFollowClickListener.follow.activity.runOnUiThread(() -> {
                            patternFollowClickListener.follow.playRecordText.setText("无录音");
                            patternFollowClickListener.follow.playRecordIcon.setImageLevel(0);
                        });
                    }
                }
                break;
            }
            case 4:
            {
                final SongMainClickListener songMainClickListener = (SongMainClickListener)this.owner;

                if (!songMainClickListener.owner.destroyed)
                {
                    // Same flow as kind 3, but the state field is playState and the deferred UI
                    // action uses code 25.
                    songMainClickListener.owner.playState = 2;
                    songMainClickListener.owner.activity.runOnUiThread(new DeferredAction(25, this));

                    /* 将录音转换为 wav */
                    String path = MiscHelper.appendTwo(new StringBuilder(), (String)this.primary, "_out.pcm");
                    String newPath = new StringBuilder((String)this.primary).append(".wav").toString();
                    WavConverter.pcmToWav(path, newPath);

                    if (MiscHelper.fileExists(newPath))
                    {
                        final RevealInfo songEntry = (RevealInfo)this.secondary;
                        // Here the gate is partNumber above 0 and the callback uses the pending
                        // path with code 16.
                        if (songEntry.partNumber > 0)
                        {
                            new com.cysaren.xxword.utilitis.RevealInfo(songEntry.fileName, (String)this.tertiary, newPath, songMainClickListener.owner.unitInfo._id,
                                    new CallbackHolder(songMainClickListener.owner, songMainClickListener.owner.pendingPath, 16, false));
                        }
                        // On success the UI thread gets TaskRunnable code 10 with the WAV path.
                        songMainClickListener.owner.activity.runOnUiThread(new app.util.TaskRunnable(this, newPath, 10));
                    }
                    else
                    {
                        /* 改变图标 */
                        songMainClickListener.owner.playState = 0;
                        songMainClickListener.owner.activity.runOnUiThread(() -> {
                            songMainClickListener.owner.playRecordText.setText("无录音");
                            songMainClickListener.owner.playRecordImage.setImageLevel(0);
                        });
                    }
                }
                break;
            }
            case 5:
            {
                final VideoControlClickListener videoControlClickListener = (VideoControlClickListener)this.owner;

                // Unlike the other branches, this one does not check a destroyed flag before
                // changing state.
                videoControlClickListener.main.playState = 2;
                videoControlClickListener.main.activity.runOnUiThread(new TaskRunnable(1, this));

                /* 将录音转换为 wav */
                String path = MiscHelper.appendTwo(new StringBuilder(), (String)this.primary, "_out.pcm");
                String newPath = new StringBuilder((String)this.primary).append(".wav").toString();
                WavConverter.pcmToWav(path, newPath);

                if (MiscHelper.fileExists(newPath))
                {
                    final LocationItem locationItem = (LocationItem)this.secondary;
                    // RevealInfo starts only for a position above 0, using the item URL and
                    // callback code 17.
                    if (locationItem.position > 0)
                    {
                        new com.cysaren.xxword.utilitis.RevealInfo(locationItem.url, (String)this.tertiary, newPath, videoControlClickListener.main.unitInfo._id,
                                new CallbackHolder(videoControlClickListener.main, videoControlClickListener.main.pendingPath, 17, false));
                    }
                    // On success the UI thread gets TaskRunnable code 12.
                    videoControlClickListener.main.activity.runOnUiThread(new app.util.TaskRunnable(this, newPath, 12));
                }
                else
                {
                    /* 改变图标 */
                    videoControlClickListener.main.playState = 0;
                    videoControlClickListener.main.activity.runOnUiThread(() -> {
                        videoControlClickListener.main.playRecordText.setText("无录音");
                        videoControlClickListener.main.playRecordIcon.setImageLevel(0);
                    });
                }

                break;
            }
            default:
            {
                final ControlClickListener controlClickListener = (ControlClickListener)this.owner;

                // This is the fallback for every other kind; owner must be a ControlClickListener.
                if (!controlClickListener.host.destroyed)
                {
                    controlClickListener.host.playState = 2;
                    controlClickListener.host.activity.runOnUiThread(new TaskRunnable(7, this));

                    /* 将录音转换为 wav */
                    String path = MiscHelper.appendTwo(new StringBuilder(), (String)this.primary, "_out.pcm");
                    String newPath = new StringBuilder((String)this.primary).append(".wav").toString();
                    WavConverter.pcmToWav(path, newPath);

                    if (MiscHelper.fileExists(newPath))
                    {
                        final AudioItem audioItem = (AudioItem)this.secondary;
                        // The gate is endPosition above 0, and this branch passes
                        // TextViewUtils.retryCount where the other branches pass the unit id, with
                        // callback code 19.
                        if (audioItem.endPosition > 0)
                        {
                            new com.cysaren.xxword.utilitis.RevealInfo(audioItem.text, (String)this.tertiary, newPath, TextViewUtils.retryCount,
                                    new CallbackHolder(controlClickListener.host, controlClickListener.host.currentFileName, 19, false));
                        }
                        // On success the UI thread gets TaskRunnable code 16.
                        controlClickListener.host.activity.runOnUiThread(new app.util.TaskRunnable(this, newPath, 16));
                    }
                    else
                    {
                        /* 改变图标 */
                        controlClickListener.host.playState = 0;
                        controlClickListener.host.activity.runOnUiThread(() -> {
                            controlClickListener.host.playRecordText.setText("无录音");
                            controlClickListener.host.playRecordIcon.setImageLevel(0);
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Depth-first topological sort: list is the output order and set holds the nodes on the
     * current path.
     */
    public void visitNode(final Object o, final ArrayList list, final HashSet set)
    {
        // A node already in the output is skipped, so shared dependencies are added only once.
        if (list.contains(o))
        {
            return;
        }
        // Meeting a node that is still on the current path means a cycle: with A depending on B
        // and B on A, visiting A reaches A again and throws.
        if (set.contains(o))
        {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        set.add(o);
        // secondary maps each node to its dependency list; a node with no entry is treated as a
        // leaf.
        final ArrayList dependencies = (ArrayList)((CacheMap)this.secondary).getOrDefault(o, null);

        if (dependencies != null)
        {
            for (int size = dependencies.size(), i = 0; i < size; ++i)
            {
                this.visitNode(dependencies.get(i), list, set);
            }
        }

        // The node is added after its dependencies (post-order), so with A depending on B and C
        // the list becomes B, C, A.
        set.remove(o);
        list.add(o);
    }

    public void resumeRequest(final ReadItem readItem)
    {
        // Same lock as cancelRequest; resuming has an effect only when the current request was
        // cancelled.
        synchronized(this.primary)
        {
            if (this.isCurrentRequest(readItem))
            {
                final TimeoutRequest timeoutRequest = (TimeoutRequest)this.tertiary;
                if (timeoutRequest.cancelled)
                {
                    // Clearing the flag before scheduling lets a later cancelRequest remove the
                    // new timeout again.
                    timeoutRequest.cancelled = false;
                    this.scheduleTimeout(timeoutRequest);
                }
            }
        }
    }

    public boolean createActionMode(final ActionKey key, final MenuBuilder sourceMenu)
    {
        // Reuses or creates the record for this key before passing it to the wrapped callback.
        final ActionRecord record = this.findOrCreateRecord(key);
        final CacheMap cacheMap = (CacheMap)this.tertiary;
        // Each source MenuBuilder is wrapped once and the wrapper is cached in tertiary, so
        // repeated calls pass the callback the same Menu object.
        Menu menu = (Menu)cacheMap.getOrDefault(sourceMenu, null);
        if (menu == null)
        {
            menu = new MenuWrapperICS((Context)this.owner, sourceMenu);
            cacheMap.put(sourceMenu, menu);
        }
        return ((ActionMode.Callback)this.primary).onCreateActionMode(record, menu);
    }

    public boolean dispatchTimeout(final TimeoutRequest timeoutRequest, final int event)
    {
        // If the request's item is no longer available, it returns false and leaves pending
        // messages alone.
        final ReadItem readItem = (ReadItem)timeoutRequest.ref.get();
        if (readItem != null)
        {
            ((Handler)this.secondary).removeCallbacksAndMessages((Object)timeoutRequest);
            // Sends what 1 with the event in arg1 and the item's request as obj to the
            // dispatcher's handler.
            RequestDispatcher.handler.sendMessage(RequestDispatcher.handler.obtainMessage(1, event, 0, (Object)readItem.request));
            return true;
        }
        return false;
    }

    public void scheduleTimeout(final TimeoutRequest timeoutRequest)
    {
        // Delay -2 means no timeout, -1 means 1500 ms, 0 and any other negative value mean 2750
        // ms, and positive values are used as given; for example -7 becomes 2750.
        int delay = timeoutRequest.delay;
        if (delay == -2)
        {
            return;
        }
        if (delay <= 0)
        {
            if (delay == -1)
            {
                delay = 1500;
            }
            else
            {
                delay = 2750;
            }
        }
        final Handler handler = (Handler)this.secondary;
        // Earlier messages for this request are removed first, so at most one timeout per request
        // is pending on this handler.
        handler.removeCallbacksAndMessages((Object)timeoutRequest);
        handler.sendMessageDelayed(Message.obtain(handler, 0, (Object)timeoutRequest), (long)delay);
    }

    public void commitPreferences()
    {
        System.currentTimeMillis();
        final SharedPreferences.Editor editor = (SharedPreferences.Editor)this.tertiary;
        if (editor != null)
        {
            // commit writes synchronously; the editor stays in tertiary for later removals.
            editor.commit();
        }
        // The preferences are fetched again by the name in primary, in private mode 0, only if
        // some were loaded before and the context is present.
        if ((SharedPreferences)this.secondary != null)
        {
            final Context context = (Context)this.owner;
            if (context != null)
            {
                this.secondary = context.getSharedPreferences((String)this.primary, 0);
            }
        }
    }

    public void dequeueNext()
    {
        // owner holds the request waiting to become current.
        final TimeoutRequest timeoutRequest = (TimeoutRequest)this.owner;
        if (timeoutRequest != null)
        {
            this.tertiary = timeoutRequest;
            // Clearing owner keeps a second call from sending the same request again.
            this.owner = null;
            final ReadItem readItem = (ReadItem)timeoutRequest.ref.get();
            if (readItem != null)
            {
                // Sends what 0 with the item's request to the dispatcher's handler.
                RequestDispatcher.handler.sendMessage(RequestDispatcher.handler.obtainMessage(0, (Object)readItem.request));
            }
            else
            {
                // If the item is no longer available, no request is current, so isCurrentRequest
                // returns false for everyone.
                this.tertiary = null;
            }
        }
    }

    public boolean isCurrentRequest(final ReadItem readItem)
    {
        final TimeoutRequest timeoutRequest = (TimeoutRequest)this.tertiary;
        // Compares by identity against the item behind the current request; this is false when
        // nothing is current or the argument is null.
        return timeoutRequest != null && readItem != null && timeoutRequest.ref.get() == readItem;
    }

    public boolean onMenuItemClicked(final ActionKey key, final MenuItem menuItem)
    {
        // Unlike menus, menu items are wrapped anew on every click and not cached.
        return ((ActionMode.Callback)this.primary).onActionItemClicked(this.findOrCreateRecord(key),
                new MenuItemWrapperICS((Context)this.owner, (SupportMenuItem)menuItem));
    }


    /* 表单数据项 */
    public MultiTaskHelper(final View.OnClickListener listener, final String name, final Object fileName, final String value, final int kind)
    {
        // The caller chooses kind, which picks the show2 branch; primary is the base path or name,
        // secondary the item or file name, tertiary the text and owner the listener.
        this.kind = kind;
        owner = listener;
        primary = name;
        secondary = fileName;
        tertiary = value;
    }

    /* 平台首选项支持类 */
    public MultiTaskHelper(final Context context, final String name)
    {
        // kind 0; tertiary stays null until removePreference opens an editor.
        this.kind = 0;
        this.secondary = null;
        this.tertiary = null;
        this.primary = name;
        this.owner = context;
        // With a null context both the preferences and the context stay unusable, so reads return
        // "" and removals do nothing.
        if (context != null)
        {
            this.secondary = context.getSharedPreferences(name, 0);
        }
    }

    /* 初始化实例 */
    public MultiTaskHelper(final int kind)
    {
        // The slot layout depends on kind: 13 is the graph sorter, 11 the request queue, 7 leaves
        // every slot null, and any other value gets sets and maps.
        this.kind = kind;

        switch (kind)
        {
            default:
            {
                primary = new ObjectSet();
                secondary = new SparseArray();
                tertiary = new IndexMap();
                owner = new ObjectSet();

                break;
            }
            case 13:
            {
                primary = new ObjectPool(10);
                // visitNode reads the dependency lists from this CacheMap.
                secondary = new CacheMap();
                tertiary = new ArrayList();
                owner = new HashSet();

                break;
            }
            case 11:
            {
                // A plain object is used only as the lock for cancelRequest and resumeRequest.
                primary = new Object();
                // Because of the main looper, timeout messages are handled on the main thread by
                // HandlerCallback.
                secondary = new Handler(Looper.getMainLooper(), (Handler.Callback)new HandlerCallback(this));
                break;
            }
            case 7:
            {
                break;
            }
        }
    }

    /* action模式 */
    public MultiTaskHelper(final Context context, final ActionMode.Callback callback)
    {
        // kind 12: primary is the wrapped callback, secondary the list of ActionRecords, and
        // tertiary the cache from MenuBuilder to wrapped Menu.
        this.kind = 12;
        owner = context;
        this.primary = callback;
        secondary = new ArrayList();
        tertiary = new CacheMap();
    }

    /* 通用对话框 */
    public MultiTaskHelper(final Context context, final String text, final boolean confirmOnly, final ConfirmCallback callback)
    {
        // kind 6: the callback goes in owner, the Dialog in primary, the inflated view in
        // secondary and the OK button in tertiary.
        this.kind = 6;
        owner = callback;

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        primary = new Dialog(context, R.style.DialogTools);
        secondary = layoutInflater.inflate(R.layout.dialog_countdown, null);

        /* 设置显示内容 */
        final TextView tvTitle = (TextView)((View)secondary).findViewById(R.id.tvTitle);
        final TextView tvDetail = (TextView)((View)secondary).findViewById(R.id.tvDetail);
        tvTitle.setText("重要提示");

        // The text is parsed as HTML, so markup in it is rendered and not shown literally.
        tvDetail.setText(Html.fromHtml(text));

        /* 绑定确认键监听器 */
        tertiary = ((View)secondary).findViewById(R.id.btOK);
        ((Button)tertiary).setEnabled(false);
        ((Button)tertiary).setBackgroundResource(R.drawable.selector_button_disabled);
        ((Button)tertiary).setText(String.format(Locale.getDefault(), "确定(%d)秒", 8));
        ((Button)tertiary).setOnClickListener(new DialogButtonListener2(this, 0));

        /* 绑定取消键监听器 */
        final Button button = (Button)((View)secondary).findViewById(R.id.btCancel);
        // In confirm-only mode the cancel button is hidden and gets no click listener.
        if (confirmOnly)
        {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used in the update
            // dialog.
            button.setVisibility(View.INVISIBLE);
        }
        else
        {
            button.setText("取消");
            // Listener index 1 marks cancel; the OK button uses index 0.
            button.setOnClickListener(new DialogButtonListener2(this, 1));
        }
    }

    /* 语音翻译支持类 */
    public MultiTaskHelper(final String subscriptionKey, final String region, final int direction, final String wavPath, final String outputPath, final PrivacyTipsDialog listener)
    {
        // kind 8: secondary always holds the TranslationRecognizer built from the WAV file, and
        // tertiary the listener.
        this.kind = 8;

        final SpeechTranslationConfig fromSubscription = SpeechTranslationConfig.fromSubscription(subscriptionKey, region);
        // Direction 0 translates Chinese speech to English and sets a voice for synthesis; any
        // other value translates English to Chinese with no voice, leaving primary and owner null.
        if (direction == 0)
        {
            fromSubscription.setSpeechRecognitionLanguage("zh-CN");
            fromSubscription.addTargetLanguage("en-US");
            fromSubscription.setVoiceName("en-US-GuyRUS");

            final AudioConfig fromWavFileInput = AudioConfig.fromWavFileInput(wavPath);
            final TranslationRecognizer recognizer = new TranslationRecognizer(fromSubscription, fromWavFileInput);
            this.secondary = recognizer;

            this.primary = outputPath;

            // The synthesis listener is attached only when an output path is given, and it is kept
            // in owner.
            if (outputPath != null)
            {
                final AudioSynthesisListener synthesisListener = new AudioSynthesisListener(this);
                this.owner = synthesisListener;
                recognizer.synthesizing.addEventListener(synthesisListener);
            }
        }
        else
        {
            fromSubscription.setSpeechRecognitionLanguage("en-US");
            fromSubscription.addTargetLanguage("zh-CN");
            final AudioConfig fromWavFileInput2 = AudioConfig.fromWavFileInput(wavPath);
            this.secondary = new TranslationRecognizer(fromSubscription, fromWavFileInput2);
        }

        this.tertiary = listener;
    }

    /* 更新提示 */
    public MultiTaskHelper(final SplashActivity activity, final String s, final int n, final CallbackHolder callbackHolder)
    {
        // kind 9: primary is the Dialog, secondary the inflated layout, tertiary the callback and
        // owner the activity.
        this.kind = 9;

        this.tertiary = callbackHolder;
        this.owner = activity;

        this.secondary = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        this.primary = new Dialog(activity, R.style.DialogTools);

        /* 设置详情 */
        final TextView tvDetail = (TextView)((View)this.secondary).findViewById(R.id.tvDetail);

        /* 处理特殊字符 */
        tvDetail.setText(Html.fromHtml(s));
        (tvDetail).getViewTreeObserver().addOnGlobalLayoutListener(
                new ExpandTextLayoutListener(tvDetail, 1));

        /* 设置确认键监听器 */
        final Button button = (Button)((View)this.secondary).findViewById(R.id.btOK);
        final Button button2 = (Button)((View)this.secondary).findViewById(R.id.btCancel);
        final Button button3 = (Button)((View)this.secondary).findViewById(R.id.btMarket);

        /* 设置关闭更新 */
        if (n == 2) {
            // When n is 2 the cancel button is removed from the layout (GONE), so the user cannot
            // skip the update.
            button2.setVisibility(View.GONE);
        }

        // The text and listener are set even when the button is hidden.
        button2.setText("取消");
        button.setVisibility(View.VISIBLE);
        // The listener indices tell the handler which button fired: 0 for OK, 1 for market, 2 for
        // cancel.
        button.setOnClickListener(new DialogClickListener(this, 0));
        button3.setOnClickListener(new DialogClickListener(this, 1));
        button2.setOnClickListener(new DialogClickListener(this, 2));
        ((TextView)((View)this.secondary).findViewById(R.id.tvCompany)).setText("示例公司");
        ((TextView)((View)this.secondary).findViewById(R.id.tvCopyright)).setText("CopyRight© 2023-2026 ICP备00000000号");
    }

    /**
     * Shared queue instance, filled in by getInstance.
     */
    public static MultiTaskHelper manager;
}
