/*
 * Routes clicks from many unrelated views to screen-specific logic by pairing each listener
 * instance with an action index and a target object. onClick switches on the action, casts the
 * target (and sometimes the clicked view) to the type that branch expects, and then works directly
 * on that object's fields and helpers. The branches cover menu and bottom-navigation items, alert
 * buttons, date-picker toggles, unit and book selection, audio and playback toggles, video
 * results, dialogs, text-field end icons, login and game navigation. A few branches write shared
 * static state in MainApp.cachedSettings and TextViewUtils, which later screens read after
 * navigation. An action paired with the wrong target type fails with a ClassCastException at the
 * first cast.
 */
package app.click;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuAccess;
import com.google.android.material.internal.NavigationMenuItemView;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.AbdcUnit;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.games.gameUnit;
import com.cysaren.xxword.columns.letter.LetterInduction;
import com.cysaren.xxword.columns.letter.LetterWords;
import com.cysaren.xxword.columns.selectBook;
import com.cysaren.xxword.columns.settings.productInfo;
import com.cysaren.xxword.columns.textbook.WordDialog;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtTextPaper;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.DtWordPaper;
import com.cysaren.xxword.columns.video.FilmPlayOnActivity;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.xxword.columns.wordvideo.WordvideoList;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AgreementDialog;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ProgressListener;
import com.cysaren.xxword.wxapi.WXEntryActivity;
import com.cysaren.xxword.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.focus.AppHelper;
import app.game.ui.TipDialog;
import app.input.ClearHolder;
import app.input.DropdownHolder;
import app.input.PasswordHolder;
import app.login.WechatLoginDialog;
import app.ui.textcompat.TextViewUtils;
import app.util.MiscHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

// Click listener shared by many views; the action index selects which handler runs on the target.
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; 0 to 28 have explicit cases, and every other value
     * falls to the game-unit default branch.
     */
    public final int action;
    /**
     * Held as Object because its real type depends on action, for example an AbdcUnit for 5 or a
     * PasswordHolder for 23.
     */
    public final Object target;

    /**
     * Both values are fixed for the listener's lifetime, so one instance always runs the same
     * branch against the same object.
     */
    public ClickDispatcher(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns at its end, so exactly one branch runs per click.
        switch (action) {
            case 0: {
                    // The clicked view itself must be a NavigationMenuItemView here, because the
                    // menu item is read from it rather than from the target.
                    NavigationMenuItemView itemView = (NavigationMenuItemView) view;
                    ActionCallback menuPresenter = (ActionCallback) target;
                    FileUtils fileManager = menuPresenter.fileUtils;
                    if (fileManager != null) {
                        // busy is raised before the item action and lowered after it, and the null
                        // check is repeated at both ends, so the flag brackets the whole action
                        // and selection step.
                        fileManager.busy = true;
                    }
                    androidx.appcompat.view.menu.MenuItemImpl itemData = itemView.getItemData();
                    boolean invoked = menuPresenter.presenter.performItemAction(itemData, menuPresenter, 0);
                    boolean handled = false;
                    // Selection and closing happen only when the item exists, is checkable and
                    // performItemAction reported it was handled; otherwise the menu stays open.
                    if (itemData != null && itemData.isCheckable() && invoked) {
                        menuPresenter.fileUtils.selectItem(itemData);
                        handled = true;
                    }
                    FileUtils fileManager2 = menuPresenter.fileUtils;
                    if (fileManager2 != null) {
                        fileManager2.busy = false;
                    }
                    if (handled) {
                        menuPresenter.setMenuOpen(false);
                    }
                    return;
                }
            case 1: {
                    androidx.appcompat.view.menu.MenuItemImpl item = ((BottomNavigationItemView) view).getItemData();
                    BottomNavigationMenuAccess menu = (BottomNavigationMenuAccess) target;
                    // The item is marked checked only when performItemAction returns false; a true
                    // result leaves the checked state to the menu.
                    if (!menu.menu.performItemAction(item, menu.presenter, 0)) {
                        item.setChecked(true);
                    }
                    return;
                }
            case 2: {
                    androidx.appcompat.app.AlertButtonHandler buttonHandler = (androidx.appcompat.app.AlertButtonHandler) target;
                    Message request = null;
                    // Comparing view identity picks the button that was tapped; a button with no
                    // stored message sends nothing.
                    if (view == buttonHandler.mButtonPositive && buttonHandler.mButtonPositiveMessage != null) {
                        // Message.obtain(Message) copies the stored template, and the copy is what
                        // gets sent and recycled, so the template stays usable for later clicks.
                        request = Message.obtain(buttonHandler.mButtonPositiveMessage);
                    } else if (view == buttonHandler.mButtonNegative && buttonHandler.mButtonNegativeMessage != null) {
                        request = Message.obtain(buttonHandler.mButtonNegativeMessage);
                    } else if (view == buttonHandler.mButtonNeutral && buttonHandler.mButtonNeutralMessage != null) {
                        request = Message.obtain(buttonHandler.mButtonNeutralMessage);
                    }
                    if (request != null) {
                        request.sendToTarget();
                    }
                    // Posted after any button message and whether or not one was sent, so mHandler
                    // always receives what 1 with the dialog on each click.
                    buttonHandler.mHandler.obtainMessage(1, buttonHandler.mDialog).sendToTarget();
                    return;
                }
            case 3: {
                    com.google.android.material.datepicker.CalendarSelectorToggle toggle = (com.google.android.material.datepicker.CalendarSelectorToggle) target;
                    int mode = toggle.calendarSelector;
                    // Flips the selector between 2 and 1; any other mode value leaves it
                    // unchanged.
                    if (mode == 2) {
                        toggle.setSelector(1);
                    } else if (mode == 1) {
                        toggle.setSelector(2);
                    }
                    return;
                }
            case 4: {
                    com.google.android.material.datepicker.DatePickerHeaderToggle listener = (com.google.android.material.datepicker.DatePickerHeaderToggle) target;
                    // The toggle runs first so that the content description and the picker
                    // fragment started next reflect the new state.
                    listener.headerToggleButton.toggle();
                    listener.updateToggleContentDescription(listener.headerToggleButton);
                    listener.startPickerFragment();
                    return;
                }
            case 5: {
                    // A fresh list replaces the previous page selection on every press, so units
                    // checked in an earlier visit do not carry over.
                    MainApp.cachedSettings.pages = new ArrayList<>();
                    StringBuilder unitIds = new StringBuilder();
                    // Collects the ids of checked units as a comma-terminated list; with units 3
                    // and 7 checked, unitIds becomes "3,7,".
                    for (int i = 0; i < ((AbdcUnit) target).unitAdapter.items.size(); i++) {
                        BookInfo.UnitInfo item = (BookInfo.UnitInfo) ((AbdcUnit) target).unitAdapter.items.get(i);
                        if (item.ischecked) {
                            unitIds.append(item._id).append(",");
                            MainApp.cachedSettings.pages.add(item);
                        }
                    }
                    // An empty unitIds means no unit was checked, which skips straight to the
                    // no-unit toast at the end.
                    if (!unitIds.toString().equals("")) {
                        if (AbdcUnit.countSelectedWords(((AbdcUnit) target)) > 0) {
                            String categories = "(";
                            if (((AbdcUnit) target).level1Box.isChecked()) {
                                categories = categories + "0,";
                            }
                            if (((AbdcUnit) target).level2Box.isChecked()) {
                                categories = categories + "1,";
                            }
                            if (((AbdcUnit) target).level3Box.isChecked()) {
                                categories = categories + "3,";
                            }
                            if (((AbdcUnit) target).level4Box.isChecked()) {
                                categories = categories + "5,";
                            }
                            String selectedCategories = (categories.substring(0, categories.length() - 1)) + ")";
                            TextViewUtils.suffixText = selectedCategories;
                            // Drops the trailing comma so "3,7," becomes "(3,7)" on the next line;
                            // both strings go into TextViewUtils statics before navigation.
                            unitIds.deleteCharAt(unitIds.length() - 1);
                            String currentUnit = "(" + unitIds.toString() + ")";
                            TextViewUtils.placeholderValue = currentUnit;
                            ((AbdcUnit) target).activity.navController.navigate(R.id.id_abdcmain);
                        } else if (!((AbdcUnit) target).level1Box.isChecked() && !((AbdcUnit) target).level2Box.isChecked() && !((AbdcUnit) target).level3Box.isChecked() && !((AbdcUnit) target).level4Box.isChecked()) {
                            Toast.makeText(((AbdcUnit) target).activity, "您没有勾选要背的单词类别。", Toast.LENGTH_LONG).show();
                        } else if (((AbdcUnit) target).level1Box.isChecked() && ((AbdcUnit) target).level2Box.isChecked() && ((AbdcUnit) target).level3Box.isChecked() && !((AbdcUnit) target).level4Box.isChecked()) {
                            Toast.makeText(((AbdcUnit) target).activity, "所有单词您都已经很熟悉，不需要再背了！", Toast.LENGTH_LONG).show();
                        } else {
                            String noWords = "";
                            if (((AbdcUnit) target).level1Box.isChecked()) {
                                noWords = noWords + "您所选的单元里已经没有没背过/";
                            } else {
                                noWords = noWords + "您所选的单元里已经没有";
                            }
                            if (((AbdcUnit) target).level2Box.isChecked()) {
                                noWords = noWords + "有印象/";
                            }
                            if (((AbdcUnit) target).level3Box.isChecked()) {
                                noWords = noWords + "会读写/";
                            }
                            if (((AbdcUnit) target).level4Box.isChecked()) {
                                noWords = noWords + "很熟悉/";
                            }
                            noWords = (noWords.substring(0, noWords.length() - 1)) + "的单词了！";
                            Toast.makeText(((AbdcUnit) target).activity, noWords, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(((AbdcUnit) target).activity, "没有选择单元。", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            case 6: {
                    // Every child of baseLayout must be a LinearLayout; this pass resets all
                    // TextView entries to white with the normal text color before the tapped one
                    // is highlighted.
                    for (int i = 0; i < ((selectBook) target).baseLayout.getChildCount(); i++) {
                        LinearLayout childLayout = (LinearLayout) ((selectBook) target).baseLayout.getChildAt(i);
                        for (int j = 0; j < childLayout.getChildCount(); j++) {
                            if (childLayout.getChildAt(j) instanceof TextView) {
                                TextView lay = (TextView) childLayout.getChildAt(j);
                                lay.setBackgroundColor(Color.WHITE);
                                lay.setTextColor(((selectBook) target).getResources().getColor(R.color.colorAndroidText));
                            }
                        }
                    }
                    ((TextView) view).setTextColor(Color.WHITE);
                    view.setBackgroundColor(((selectBook) target).getResources().getColor(R.color.colorPrimary));
                    String bookName = (String) view.getTag();
                    NetworkTask task = new NetworkTask(((selectBook) target).activity);
                    // Request parameters are function id 62, the channel name from AppHelper and
                    // the chosen book name.
                    HashMap<String, String> requestParams = MiscHelper.singletonMap("funcid", String.valueOf(62));
                    requestParams.put("marketid", AppHelper.getChannelName());
                    requestParams.put("bookname", bookName);
                    task.buildRequest(requestParams);
                    task.taskType = 1;
                    task.url = "https://app.service.example/v3/bookdata/getbooklist";
                    // The task runs on NetworkTask.cachedExecutor. Its nonce is stored as
                    // requestTag on the screen straight after the task is started.
                    task.executeOnExecutor(NetworkTask.cachedExecutor);
                    ((selectBook) target).requestTag = task.nonce;
                    return;
                }
            case 7: {
                    MediaPlayer mePlayer = ((WordDialog) target).mediaPlayer;
                    // Nothing happens when the dialog has no MediaPlayer, not even recording the
                    // tapped view.
                    if (mePlayer != null) {
                        // While audio is playing, playback stops and the icon of the previously
                        // tapped view, whose id is held in videoHeight, is restored by
                        // updateAudioState. videoHeight then takes the new view's id in both
                        // branches.
                        if (mePlayer.isPlaying()) {
                            ((WordDialog) target).mediaPlayer.stop();
                            View lastView = ((WordDialog) target).layoutView.findViewById(((WordDialog) target).videoHeight);
                            if (lastView instanceof ImageView) {
                                WordDialog.updateAudioState((ImageView) lastView);
                            }
                            ((WordDialog) target).videoHeight = view.getId();
                        } else {
                            ((WordDialog) target).videoHeight = view.getId();
                        }
                        String audioPath = (String) view.getTag();

                        // The tag must be an audio path of at least three characters; shorter or
                        // missing tags leave the player stopped.
                        if (audioPath != null && audioPath.length() >= 3) {
                            ((WordDialog) target).mediaPlayer.reset();
                            try {
                                ((WordDialog) target).mediaPlayer.setDataSource(audioPath);
                                ((WordDialog) target).mediaPlayer.prepare();
                                ((WordDialog) target).mediaPlayer.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return;
                }
            case 8: {
                    // The button label decides the direction: the play label starts playback, and
                    // any other label pauses it.
                    if (((DtTextOnline) target).actionButton.getText().toString().equals("播放")) {
                        ((DtTextOnline) target).cursor = 0;
                        if (((DtTextOnline) target).currentItem == null) {
                            DtTextOnline.playItem(((DtTextOnline) target), 0, true);
                        } else {
                            int count = ((DtTextOnline) target).currentItem.count;
                            DtTextOnline.playItem(((DtTextOnline) target), count, true);
                        }
                    } else {
                        DtTextOnline.pausePlayback(((DtTextOnline) target));
                    }
                    return;
                }
            case 9: {
                    // Same pattern as the online text screen: the play label resets currentIndex
                    // and resumes at currentItem.count, or at 0 with no current item; any other
                    // label pauses.
                    if (((DtTextPaper) target).actionButton.getText().toString().equals("播放")) {
                        ((DtTextPaper) target).currentIndex = 0;
                        if (((DtTextPaper) target).currentItem == null) {
                            DtTextPaper.playItem(((DtTextPaper) target), 0);
                        } else {
                            int count = ((DtTextPaper) target).currentItem.count;
                            DtTextPaper.playItem(((DtTextPaper) target), count);
                        }
                    } else {
                        DtTextPaper.pause(((DtTextPaper) target));
                    }
                    return;
                }
            case 10: {
                    // This screen compares against a different start label. A match clears
                    // playMode and plays from currentWord.level, or from 0 when there is no
                    // current word.
                    if (((DtWordOnline) target).actionButton.getText().toString().equals("开始")) {
                        ((DtWordOnline) target).playMode = 0;
                        if (((DtWordOnline) target).currentWord == null) {
                            DtWordOnline.playWordAt(((DtWordOnline) target), 0, true);
                        } else {
                            int word = ((DtWordOnline) target).currentWord.level;
                            DtWordOnline.playWordAt(((DtWordOnline) target), word, true);
                        }
                    } else {
                        DtWordOnline.pausePlayback(((DtWordOnline) target));
                    }
                    return;
                }
            case 11: {
                    // A play label resets partIndex and plays from currentWord.level, or from 0
                    // with no current word; any other label pauses.
                    if (((DtWordPaper) target).actionButton.getText().toString().equals("播放")) {
                        ((DtWordPaper) target).partIndex = 0;
                        if (((DtWordPaper) target).currentWord == null) {
                            DtWordPaper.playWord(((DtWordPaper) target), 0);
                        } else {
                            int word = ((DtWordPaper) target).currentWord.level;
                            DtWordPaper.playWord(((DtWordPaper) target), word);
                        }
                    } else {
                        DtWordPaper.pausePlayback(((DtWordPaper) target));
                    }
                    return;
                }
            case 12: {
                    Intent i132 = new Intent();
                    // The current playback position in milliseconds is used both as the result
                    // code and as the "result" extra before the activity finishes.
                    int res132 = ((FilmPlayOnActivity) target).videoView.getCurrentPosition();
                    i132.putExtra("result", res132);
                    ((FilmPlayOnActivity) target).setResult(res132, i132);
                    ((FilmPlayOnActivity) target).finish();
                    return;
                }
            case 13: {
                    Intent ii = new Intent();
                    // This player returns a fixed result code of 11 with the playback position in
                    // the "result" extra.
                    ii.putExtra("result", ((FilmPlayPortrait) target).videoView.getCurrentPosition());
                    ((FilmPlayPortrait) target).setResult(11, ii);
                    ((FilmPlayPortrait) target).finish();
                    return;
                }
            case 14: {
                    ((WordvideoList) target).activity.playClickSound();
                    ((WordvideoList) target).activity.navController.navigate(R.id.id_wordvideounit);
                    return;
                }
            case 15: {
                    // The tag must be an Integer item index; the listener is told about it before
                    // the dialog held in data is dismissed.
                    int itemIndex = (Integer) view.getTag();
                    TypeDispatcher dispatcher = (TypeDispatcher) target;
                    ((ProgressListener) dispatcher.listener).onProgress(itemIndex);
                    ((Dialog) dispatcher.data).dismiss();
                    return;
                }
            case 16: {
                    // The isShowing check keeps a second tap from dismissing a dialog that is
                    // already gone.
                    if (((AgreementDialog) target).dialog.isShowing()) {
                        ((AgreementDialog) target).dialog.dismiss();
                    }
                    return;
                }
            case 17: {
                    // Same dismissal as action 16, for the second button of the agreement dialog.
                    if (((AgreementDialog) target).dialog.isShowing()) {
                        ((AgreementDialog) target).dialog.dismiss();
                    }
                    return;
                }
            case 18: {
                    ((WXEntryActivity) target).loginButton.setEnabled(false);
                    if (AppHelper.checkWeChatAvailable(WXEntryActivity.api)) {
                        SendAuth.Req wxau = new SendAuth.Req();
                        wxau.scope = "snsapi_userinfo";
                        // The auth request asks for the user-info scope and carries the app's
                        // stored token as its state value.
                        wxau.state = MainApp.settings.token;
                        WXEntryActivity.api.sendReq(wxau);
                    }
                    return;
                }
            case 19: {
                    long dtNow = System.currentTimeMillis();
                    // Taps within 3000 ms of lastReturnTime are ignored. After that, a return is
                    // scheduled 1000 ms later only when the button shows one of the three failure
                    // or cancel messages.
                    if (dtNow - ((WXPayEntryActivity) target).lastReturnTime > 3000) {
                        String text = ((WXPayEntryActivity) target).backButton.getText().toString();
                        if (text.equals("支付失败，正在返回。如未能返回请点击。") || text.equals("支付取消，正在返回。如未能返回请点击。") || text.equals("支付出现问题，请稍后再试，点击返回。")) {
                            ((WXPayEntryActivity) target).scheduleReturn(1000);
                        }
                    }
                    return;
                }
            case 20: {
                    try {
                        Uri uri = Uri.parse("https://beian.miit.gov.cn/");
                        // FLAG_ACTIVITY_NEW_TASK lets the browser open in its own task.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((productInfo) target).startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(((productInfo) target).activity, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {
                        Toast.makeText(((productInfo) target).activity, "打开链接失败。", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            case 21: {
                    ((ClearHolder) target).inputLayout.getEditText().setText((CharSequence) null);
                    return;
                }
            case 22: {
                    // The input layout's edit text must be an AutoCompleteTextView for this cast
                    // to succeed.
                    DropdownHolder.attach(((DropdownHolder) target), (AutoCompleteTextView) ((DropdownHolder) target).inputLayout.getEditText());
                    return;
                }
            case 23: {
                    EditText editText = ((PasswordHolder) target).inputLayout.getEditText();
                    if (editText != null) {
                        // The cursor position is saved first because changing the transformation
                        // method can move it; -1 means there was no selection and nothing is
                        // restored.
                        int selection = editText.getSelectionEnd();
                        // A visible password drops the transformation to show plain text;
                        // otherwise the masking transformation is put back.
                        if (PasswordHolder.isVisible(((PasswordHolder) target))) {
                            editText.setTransformationMethod(null);
                        } else {
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        if (selection >= 0) {
                            editText.setSelection(selection);
                        }
                    }
                    return;
                }
            case 24: {
                    ((WechatLoginDialog) target).dialog.dismiss();
                    return;
                }
            case 25: {
                    ((LetterInduction) target).videoView.pause();
                    // The inline video is paused first, and its title, URL and current position
                    // are passed so the full-screen player can continue from the same point.
                    Intent i = new Intent(((LetterInduction) target).activity, FilmPlayOnActivity.class);
                    i.putExtra("title", ((LetterInduction) target).currentLetter);
                    i.putExtra("url", ((LetterInduction) target).videoPath);
                    i.putExtra("time", ((LetterInduction) target).videoView.getCurrentPosition());
                    ((LetterInduction) target).startActivityForResult(i, 11);
                    return;
                }
            case 26: {
                    // Navigation is skipped while loadingPopup is set, so the unit screen is not
                    // opened during loading.
                    if (((LetterWords) target).loadingPopup == null) {
                        ((LetterWords) target).activity.playClickSound();
                        ((LetterWords) target).activity.navController.navigate(R.id.id_letterunit);
                    }
                    return;
                }
            case 27: {
                    ((gameLink) target).activity.playClickSound();
                    ((gameLink) target).activity.navController.navigate(R.id.id_gameunit);
                    return;
                }
            case 28: {
                    // The dialog field is cast to Dialog here; it is dismissed only when it is
                    // still showing.
                    if (((Dialog) ((TipDialog) target).dialog).isShowing()) {
                        ((Dialog) ((TipDialog) target).dialog).dismiss();
                    }
                    return;
                }
            default: {
                    // Game entry is allowed when the cached expired flag is true or ads are
                    // disabled; otherwise a DialogClickListener dialog is shown instead of
                    // navigating.
                    boolean isVipUser = MainApp.cachedSettings.expired;
                    if (isVipUser || MainApp.adDisabled) {
                        ((gameUnit) target).activity.playClickSound();
                        // These TextViewUtils statics are reset before navigation, so the game
                        // screen starts from default values and not from a previous round.
                        TextViewUtils.defaultCode = "0";
                        TextViewUtils.invalidSize = -100;
                        TextViewUtils.targetSize = 0;
                        TextViewUtils.pollInterval = 0;
                        TextViewUtils.savedIndex = 0;
                        // gameMode 0 opens the link game, and any other mode opens the cross game.
                        if (MainApp.cachedSettings.gameMode == 0) {
                            ((gameUnit) target).activity.navController.navigate(R.id.id_gamelink);
                        } else {
                            ((gameUnit) target).activity.navController.navigate(R.id.id_gamecross);
                        }
                    } else {
                        DialogClickListener dialogUtils = new DialogClickListener(((gameUnit) target).activity);
                        dialogUtils.showDialog();
                    }
                    return;
                }
        }
    }
}
