/*
 * Copies a chat row's text to the clipboard on a long press and shows a toast. The row's record is
 * looked up by position in the shared TextViewUtils.listenerList, and the text comes from the
 * ChatViewHolder in the row view's tag.
 */
package translate.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.ui.textcompat.TextViewUtils;

import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.utilitis.BaseFragment;

public final class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final TranslateFragment fragment;

    public HistoryItemLongClickListener(TranslateFragment translateFragment) {
        this.fragment = translateFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        TranslateFragment translateFragment = this.fragment;
        // The position indexes the shared record list directly, so that list and the adapter rows
        // must stay in the same order.
        int status = ((TranslateRecord) TextViewUtils.listenerList.get(position)).status;
        if (status != 0) {
            if (status != 3) {
                // Only records with status 0 or 3 can be copied. For any other status the method
                // returns false and the long press is not consumed.
                return false;
            }
        }
        ChatViewHolder holder = (ChatViewHolder) view.getTag();
        BaseFragment fragment = translateFragment;
        ClipboardManager clipboardManager = (ClipboardManager) fragment.activity.getSystemService("clipboard");
        if (clipboardManager != null) {
            // The HTML clip carries only the plain displayed text. If the clipboard service is
            // missing, the copy is skipped but the toast still shows.
            clipboardManager.setPrimaryClip(ClipData.newHtmlText(null, holder.textView.getText().toString(), null));
        }
        Toast.makeText(fragment.activity, "文本已复制。", 0).show();
        return true;
    }
}
