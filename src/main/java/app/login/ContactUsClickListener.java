/*
 * Handles taps on three expandable rows of the contact-us screen, with the behaviour fixed by the
 * mode passed at construction. Mode 0 shows or hides a panel and flips its arrow icon. Mode 1
 * either sends a service-code request or masks the shown code again, chosen by the text view's
 * tag. Every other mode collapses the report text or starts an HTML query for it. All state read
 * and written here lives in the views of the held ContactUs instance.
 */
package app.login;

import android.os.Build;
import android.view.View;

import app.focus.AppHelper;
import app.util.MiscHelper;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.login.ContactUs;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.HashMap;
import java.util.Random;

public final class ContactUsClickListener implements View.OnClickListener {
    public final ContactUs contactUs;
    /**
     * 0 selects the panel toggle and 1 the service-code row; any other value falls to the default
     * report branch.
     */
    public final int mode;

    public ContactUsClickListener(ContactUs activity, int mode) {
        this.mode = mode;
        this.contactUs = activity;
    }


    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                // The arrow icon follows the panel state.
                if (this.contactUs.wxLayout.getVisibility() == View.VISIBLE) {
                    this.contactUs.wxLayout.setVisibility(View.GONE);
                    this.contactUs.contactArrowImage.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    this.contactUs.wxLayout.setVisibility(View.VISIBLE);
                    this.contactUs.contactArrowImage.setImageResource(R.drawable.ic_arrow_up);
                }
                break;
            }
            case 1: {
                ContactUs current = this.contactUs;
                // The tag works as a flag: 0 means the code is hidden, so a tap requests one, and
                // any other value means it is shown, so a tap masks it and resets the tag to 0.
                // The tag must already hold an Integer, because unboxing a null tag throws.
                if ((Integer) current.serviceText.getTag() == 0) {
                    String param = String.valueOf(68);
                    HashMap params = MiscHelper.singletonMap("funcid", param);
                    params.put("marketid", AppHelper.getChannelName());
                    params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
                    params.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
                    params.put("mobileinfo", AppHelper.getSystemInfo());
                    params.put("deviceid", MainApp.getDeviceUuid());
                    // nextInt(899999) yields 0 to 899998, so adding 100000 gives 100000 to 999998,
                    // which is always six digits.
                    params.put("servcode", String.valueOf(new Random().nextInt(899999) + 100000));
                    params.put("innerversion", "10100500");
                    NetworkTask networkTask = new NetworkTask(this.contactUs.activity);
                    networkTask.buildRequest(params);
                    // The type and URL are set on the task before executeOnExecutor runs it on the
                    // shared executor.
                    networkTask.taskType = 1;
                    networkTask.url = "https://api.example/v3/Serve/servicecode";
                    networkTask.executeOnExecutor(NetworkTask.cachedExecutor);
                } else {
                    this.contactUs.serviceText.setText("******");
                    this.contactUs.serviceText.setTag(0);
                    // current is the same instance as this.contactUs, so this resets the arrow on
                    // the same screen.
                    current.serviceArrowImage.setImageResource(R.drawable.ic_arrow_down);
                }
                break;
            }
            default: {
                // Only the collapse is done directly here; the expand path leaves the view's
                // visibility to the HTML query.
                if (this.contactUs.reportText.getVisibility() == View.VISIBLE) {
                    this.contactUs.reportText.setVisibility(View.GONE);
                    this.contactUs.reportArrowImage.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    NetworkTask networkTask = new NetworkTask(this.contactUs.activity);
                    networkTask.queryHtml(String.valueOf(109), this.contactUs.getString(R.string.report_file));
                }
            }
        }
    }
}
