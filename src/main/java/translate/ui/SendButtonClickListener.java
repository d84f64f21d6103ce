/*
 * One click listener for three translate-screen buttons, chosen by action. 0 toggles between text
 * and voice input, 1 asks for image input through a confirm dialog, and any other value sends the
 * typed text. Sending picks a direction, then starts a request through ImageFetchCallback when the
 * activity's keyReady is set, or through TranslateFragment.translateText otherwise. It then
 * appends a record to the shared TextViewUtils.listenerList, clears the box and refreshes the chat
 * adapter.
 */
package translate.ui;

import android.view.View;

import app.callback.CallbackHolder;
import app.ui.textcompat.TextViewUtils;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.utilitis.ConfirmDialog;

import java.util.regex.Pattern;

public final class SendButtonClickListener implements View.OnClickListener {
    public final int action;
    public final TranslateFragment fragment;

    public SendButtonClickListener(TranslateFragment translateFragment, int action) {
        this.action = action;
        this.fragment = translateFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The button's tag holds the current input mode as an Integer: 0 means the text
                // box is shown and 1 means the speak button is shown. A missing tag throws on
                // intValue.
                if (((Integer) view.getTag()).intValue() == 0) {
                    view.setTag(1);
                    view.setBackgroundResource(R.drawable.ic_send_keyboard);
                    this.fragment.inputEdit.setVisibility(View.GONE);
                    this.fragment.speakButton.setVisibility(View.VISIBLE);
                    return;
                }
                view.setTag(0);
                view.setBackgroundResource(R.drawable.ic_send_sound);
                this.fragment.speakButton.setVisibility(View.GONE);
                this.fragment.inputEdit.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.fragment.activity.playClickSound();
                // Code 11 and the RecordPermissionHandler pair with its onSizeChanged, which
                // requests the camera or the image permission depending on the user's choice.
                new ConfirmDialog(this.fragment.activity, "图片翻译功能需要使用您的摄像头拍摄图片。", "请上传图片", 11, new RecordPermissionHandler(this.fragment)).show();
                return;
            default:
                TranslateFragment fragment = this.fragment;
                String text = fragment.inputEdit.getText().toString();
                if (!text.isEmpty()) {
                    // All line breaks become spaces. Text that is only whitespace after this sends
                    // nothing, and so does an empty box.
                    String replaceAll = text.replaceAll("(\r\n|\r|\n|\n\r)", " ");
                    if (replaceAll.trim().length() > 0) {
                        fragment.activity.playClickSound();
                        int mode = fragment.inputLanguage;
                        // Mode 2 means English input, mode 1 Chinese input; otherwise the text is checked for Chinese characters.
                        boolean toEnglish = true ^ (mode == 2 ? true : mode == 1 ? false : !Pattern.compile("[\u4e00-\u9fa5]").matcher(text).find());
                        // toEnglish is true for mode 1, or for mode 0 text containing a character
                        // in U+4E00–U+9FA5, and sends a zh-to-en request. Mode 2, or mode 0 text
                        // with no such character, gives en-to-zh.
                        if (toEnglish) {
                            MainActivity mainActivity = fragment.activity;
                            if (mainActivity.keyReady) {
                                // The third ImageFetchCallback argument is 0 here and 1 in the
                                // en-to-zh branch. The CallbackHolder gets an empty third argument
                                // here, but the text itself there.
                                new app.request.ImageFetchCallback(mainActivity.accessToken, mainActivity.deviceCode, 0, replaceAll, new CallbackHolder(fragment, replaceAll, ""));
                            } else {
                                TranslateFragment.translateText(fragment, "zh", "en", replaceAll);
                            }
                        } else {
                            MainActivity mainActivity = fragment.activity;
                            if (mainActivity.keyReady) {
                                new app.request.ImageFetchCallback(mainActivity.accessToken, mainActivity.deviceCode, 1, replaceAll, new CallbackHolder(fragment, replaceAll, replaceAll));
                            } else {
                                TranslateFragment.translateText(fragment, "en", "zh", replaceAll);
                            }
                        }
                        // The record keeps the original text rather than the copy with line breaks
                        // replaced. Its status 0 also lets the row be copied by a long press.
                        TranslateRecord record = new TranslateRecord();
                        record.type = 0;
                        record.status = 0;
                        record.sourceText = text;
                        TextViewUtils.listenerList.add(record);
                        fragment.inputEdit.setText("");
                        fragment.chatAdapter.notifyDataSetChanged();
                        // maybeShowAd is called with 5 after every message that is sent.
                        MainApp.instance.maybeShowAd(fragment.activity, 5);
                    }
                    return;
                }
        }
    }
}
