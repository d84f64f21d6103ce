/*
 * Builds a dialog that lists the user's paid-book records so one can be chosen before logging in
 * again. The constructor turns a JSONArray of positional rows into PayRecord items and keeps only
 * rows with a positive diamond count and pay count. It then either wires a ListView with a header,
 * adapter and row listener, or replaces the title with a no-records message. The confirm and
 * cancel buttons get ConfirmClickListener modes 0 and 1. show() must follow construction; it
 * attaches the prepared view and sizes the window.
 */
package app.login;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.pattern.ShieldListAdapter;
import com.cysaren.xxword.columns.video.ItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

// ==================== 已购书籍选择对话框 ====================
public final class PayBookSelectDialog {
    public final Dialog dialog;
    public final MainActivity activity;
    public final LayoutInflater inflater;
    public final View contentView;
    /**
     * Starts null; this class never assigns it.
     */
    public PayRecord selectedItem = null;
    /**
     * Stays null when no rows pass the filter, because it is only created when hasItems is true.
     */
    public ShieldListAdapter adapter;
    public final ArrayList items;
    public final boolean hasItems;


    public PayBookSelectDialog(MainActivity activity, JSONArray jsonList) {
        this.activity = activity;
        this.dialog = new Dialog(activity, R.style.DialogTools);

        this.inflater = LayoutInflater.from(activity);


        this.contentView = inflater.inflate(R.layout.dialog_selectuser, null);

        // 初始化按钮
        Button btLogin = contentView.findViewById(R.id.btLogin);
        btLogin.setOnClickListener(new ConfirmClickListener(this, 0));

        Button btCancel = contentView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new ConfirmClickListener(this, 1));

        // 3. 解析JSON数据为PayRecord列表
        items = new ArrayList();
        if (jsonList != null) {
            for (int i = 0; i < jsonList.length(); i++) {
                // optJSONArray gives null for an element that is not an array, and the optInt
                // calls would then throw, so every element must itself be an array.
                final JSONArray item = jsonList.optJSONArray(i);
                // Fields are read by position 0 to 8; a missing or mistyped entry falls back to 0
                // or "".
                int diamond = item.optInt(0, 0);
                int payCount = item.optInt(1, 0);
                int totalCount = item.optInt(2, 0);
                String imgUrl = item.optString(3, "");
                String recordName = item.optString(4, "");
                String rawDate = item.optString(5, "");
                String recordTitle = item.optString(6, "");
                int status = item.optInt(7, 0);
                String recordId = item.optString(8, "");
                    // A row like [5, 0, ...] is dropped because its pay count is not positive.
                    if (diamond > 0 && payCount > 0) {
                    String formattedDate = ""; // 最终显示的格式日期
                    // A "yyyy-MM-dd HH:mm:ss" value is cut to its date part. A value that fails to
                    // parse leaves formattedDate empty, and the raw string is then kept as the
                    // note.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    try {
                        Date date = inputFormat.parse(rawDate); // 解析原始日期
                        if (date != null) {
                            // 转换为yyyy-MM-dd格式
                            formattedDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(date);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Defaults are set first and then overwritten, so every field has a non-null
                    // value even if assignment order changes.
                    PayRecord recordItem = new PayRecord();
                    recordItem.selected = false;
                    recordItem.recordNote = "";
                    recordItem.recordTitle = "";
                    recordItem.status = 0;
                    recordItem.recordId = "";
                    recordItem.count = payCount;
                    recordItem.total = totalCount;
                    recordItem.recordUrl = imgUrl;
                    recordItem.name = recordName;
                    if (TextUtils.isEmpty(formattedDate)) {
                        recordItem.recordNote = rawDate;
                    } else {
                        recordItem.recordNote = formattedDate;
                    }
                    recordItem.status = status;
                    recordItem.recordTitle = recordTitle;
                    recordItem.recordId = recordId;
                    items.add(recordItem);
                }
            }
        }
        // With no rows, hasItems is false and the list is never set up, so the dialog shows only
        // the message and buttons.
        if (items.size()<=0) {
            TextView tvTitle =  contentView.findViewById(R.id.tvTitle);
            tvTitle.setText("您没有付费记录，无需重新登录。");
            hasItems = false;
        } else {
            hasItems = true;
        }
        // 4. 初始化ListView和适配器
        if (hasItems) {
            ListView lvPayBook = contentView.findViewById(R.id.lvPayBook);
            View headerView = LayoutInflater.from(activity).inflate(R.layout.item_paydata_head, null);
            // The header is not selectable, and clicked positions still count it, so position 1
            // corresponds to items index 0.
            lvPayBook.addHeaderView(headerView,null,false);

            adapter = new ShieldListAdapter(this, items, 4);
            lvPayBook.setAdapter(adapter);

            // 5. 处理行点击
            lvPayBook.setOnItemClickListener(new ItemClickListener(8, this));
        }
    }



    /** 显示对话框 */
    public final void show() {
        // A dialog whose window is null is never shown.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // 直接使用已加载的contentView，无需inflate
            window.setContentView(contentView);
            // 宽90%、高60%
            int width = (int) (MainApp.reserved * 0.9);
            int height = (int) (MainApp.counter * 0.6);
            window.setLayout(width, height);
            // Back presses and outside taps do not close the dialog, so it closes only through the
            // buttons' listeners.
            dialog.setCancelable(false);
            window.setDimAmount(0.7f); // 遮罩透明度0.7
            dialog.show();
        }
    }
}
