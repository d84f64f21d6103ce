/*
 * Builds a contact page as a fragment. onViewCreated binds rows from the host activity, starts
 * with the WeChat, report and service details collapsed, and sends a QR-code request.
 * onServerResponse fills those rows as replies arrive: a service number for key 68, the WeChat id,
 * email and a disk-cached QR image for key 98, and HTML report text for key 109. Click listeners
 * with indices 0, 1 and 2 are attached to the contact, service and report rows.
 */
package com.cysaren.xxword.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import app.login.ShareClickListener;
import app.login.ContactUsClickListener;

import org.json.JSONArray;

import app.focus.AppHelper;

/**
 * The view fields are assigned in onViewCreated and dereferenced in onServerResponse, so responses
 * depend on onViewCreated having run first.
 */
public class ContactUs extends BaseFragment {
    /*
        预制变量
     */
    public static final int WXCODE_KEY_QRCODE = 98;
    /**
     * WXCODE_KEY_QRCODE is both the funcid sent in onViewCreated and the key its reply is matched
     * against. ERROR_KEY_REPORTERROR is only matched as a response key.
     */
    public static final int ERROR_KEY_REPORTERROR = 109;

    /*
        预制变量
     */
    public LinearLayout wxLayout;
    public ImageView wxCodeImage;
    public TextView wxCodeText;
    public TextView emailText;
    public TextView serviceText;
    public ImageView serviceArrowImage;
    public TextView reportText;
    public ImageView reportArrowImage;
    public ImageView contactArrowImage;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "ContactUs";
        return inflater.inflate(R.layout.fragment_contactus, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up through the activity, not the inflated view, so they must be in the
        // activity's hierarchy by the time onViewCreated runs.
        activity.setTitleTexts(MainApp.cachedSettings.bookName, "联系我们");

        LinearLayout contactLayout = activity.findViewById(R.id.llContactus);
        contactArrowImage = activity.findViewById(R.id.ivContactArrow);
        wxLayout = activity.findViewById(R.id.llWX);
        wxCodeImage = activity.findViewById(R.id.ivWXCode);
        wxCodeText = activity.findViewById(R.id.tvWXCode);

        LinearLayout serviceLayout = activity.findViewById(R.id.llService);
        serviceArrowImage = activity.findViewById(R.id.ivServiceArrow);
        serviceText = activity.findViewById(R.id.tvService);

        LinearLayout reportLayout = activity.findViewById(R.id.llReport);
        reportArrowImage = activity.findViewById(R.id.ivReportArrow);
        reportText = activity.findViewById(R.id.tvReport);

        emailText = activity.findViewById(R.id.tvEmail);
        LinearLayout wxWebLayout = activity.findViewById(R.id.llWXService);
        // When ads are disabled, the web-service row is removed from layout entirely.
        if (MainApp.adDisabled) {
            wxWebLayout.setVisibility(View.GONE);
        }

        // Report text scrolls on its own. The report and WeChat sections start hidden, and the
        // service row's tag starts at 0 and is set to 1 only when a key 68 reply fills it.
        reportText.setMovementMethod(ScrollingMovementMethod.getInstance());
        reportText.setVisibility(View.GONE);
        wxLayout.setVisibility(View.GONE);
        serviceText.setTag(0);
        // The request carries only the funcid and runs on the shared cached executor with no
        // params. Its reply is handled by the WXCODE_KEY_QRCODE branch below.
        NetworkTask qrCode = new NetworkTask(activity);
        String funcId = String.valueOf(WXCODE_KEY_QRCODE);
        HashMap<String, String> map = new HashMap<>();
        map.put("funcid", funcId);
        qrCode.buildRequest(map);
        qrCode.taskType = 1;
        qrCode.url = "https://api.example/v3/Ufiles/getqcode2";
        String[] params = new String[0];
        qrCode.executeOnExecutor(NetworkTask.cachedExecutor, params);

        contactLayout.setOnClickListener(new ContactUsClickListener(this, 0));
        serviceLayout.setOnClickListener(new ContactUsClickListener(this, 1));
        reportLayout.setOnClickListener(new ContactUsClickListener(this, 2));
    }

    @Override
    public final void onServerResponse(int key, String info, JSONArray jsonArray, String errMsg) {
        // Element 0 is read as an int, defaulting to -1. Only positive values are shown: [12345]
        // sets the text to "12345", the tag to 1 and the arrow up, while 0, negatives or a missing
        // element leave the row unchanged.
        if (key == 68) {
            int respCode = jsonArray.optInt(0, -1);
            if (respCode > 0) {
                serviceText.setText(String.valueOf(respCode));
                serviceText.setTag(1);
                serviceArrowImage.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (key == WXCODE_KEY_QRCODE) {
            // Reply positions are 0 WeChat id, 1 image file name, 2 text encoded into the QR code
            // and 3 email. Any missing element becomes an empty string.
            String wechat = jsonArray.optString(0, "");
            String imageName = jsonArray.optString(1, "");
            String url = jsonArray.optString(2, "");
            String email = jsonArray.optString(3, "");
            wxCodeText.setText(wechat);
            emailText.setText(email);

            Bitmap bitmap = null;
            // The QR image is cached under the server-given name in the app files directory. It is
            // generated only when no file exists, and later replies decode the stored file
            // instead.
            String strPath = MainApp.filesPath + "/" + imageName;
            File codeImage = new File(strPath);
            if (!codeImage.exists()) {
                try {
                    // createNewFile reserves the path first. A 240x240 black-on-white code with
                    // the logo is then written as JPEG at quality 100. A null bitmap or an
                    // IOException deletes the file, so the next reply tries again instead of
                    // decoding an empty file.
                    if (codeImage.createNewFile()) {
                        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bar);
                        bitmap = AppHelper.createQrCode(url,
                                240, 240,
                                "1",
                                Color.BLACK, Color.WHITE, logo);
                        if (bitmap != null) {
                            FileOutputStream fos = new FileOutputStream(codeImage);
                            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        } else {
                            codeImage.delete();
                        }
                    }
                } catch (IOException ioE) {
                    ioE.printStackTrace();
                    codeImage.delete();
                }
            } else {
                // Decoding an unreadable file returns null, which is passed on like a failed
                // generation.
                bitmap = BitmapFactory.decodeFile(strPath);
            }

            // bitmap is still null here when generation failed or createNewFile returned false.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            wxCodeImage.setImageDrawable(drawable);
            // The share listener is attached when ads are enabled, or when they are disabled but
            // the cached settings are expired.
            if (!MainApp.adDisabled || MainApp.cachedSettings.expired) {
                wxCodeImage.setOnClickListener(new ShareClickListener(this));
            }

            contactArrowImage.setImageResource(R.drawable.ic_arrow_up);
            wxLayout.setVisibility(View.VISIBLE);
        } else if (key == ERROR_KEY_REPORTERROR) {
            // A null array leaves the report section hidden. Otherwise element 0 is rendered as
            // HTML and the section is expanded.
            if (jsonArray != null) {
                String msg = jsonArray.optString(0, "");
                reportText.setText(Html.fromHtml(msg));
                reportText.setVisibility(View.VISIBLE);
                reportArrowImage.setImageResource(R.drawable.ic_arrow_up);
            }
        }
    }
}
