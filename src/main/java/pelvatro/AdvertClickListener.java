/*
 * Handles taps on the advert screen, with imode picking the action: mode 0 sets the activity's
 * resumed flag, which the countdown task reads to end the count, while any other mode opens the
 * current advert unless ads are disabled. The advert record's wordCount selects the target: 0
 * opens its title as a link, 2 opens its title as a package id in an app store, and any other
 * value only sets pendingReturn.
 */
package pelvatro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.application.MainApp;

import app.model.ChapterRecord;

public final class AdvertClickListener implements View.OnClickListener{
    public final int imode;
    public final Advert activity;

    public AdvertClickListener(Advert activity, int imode) {
        this.imode = imode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(imode) {
            case 0:
                activity.resumed = true;
                break;
            default:
                if (!MainApp.adDisabled) {
                    // Set before any launch, so once resumed is also set the countdown task stops
                    // without calling loadBookInfo while the user is away on the opened page.
                    activity.pendingReturn = true;
                    ChapterRecord record = activity.advert;
                    int type = record.wordCount;
                    Intent intent;
                    if (type == 0) {
                        Uri uri = Uri.parse(record.title);
                        intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(activity, "打开链接失败。", Toast.LENGTH_SHORT).show();
                        }
                    } else if (type == 2) {
                        try {
                            Uri marketUri = Uri.parse("market://details?id=" + activity.advert.title);
                            intent = new Intent("android.intent.action.VIEW", marketUri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "您的手机没有安装Android应用市场。", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }

        }

    }
}
