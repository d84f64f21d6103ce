/*
 * Product information page. It shows the book cover, the book name, a composed user ID, policy and
 * license links, optional product and recommendation rows, an app QR image and an underlined ICP
 * link. One ProductInfoClickListener, built with the fragment, serves the policy, license, product
 * and recommend entries; the two policy texts and their arrow are kept as fields. Images are read
 * from an app folder under MainApp.filesPath, which must exist or be creatable for the page to be
 * filled in. onServerResponse shows an AgreementDialog with returned text for three request codes.
 */
package com.cysaren.xxword.columns.settings;

import app.util.MiscHelper;

import app.click.ClickDispatcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.AgreementDialog;
import com.cysaren.xxword.utilitis.PostLayoutTask;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;

import org.json.JSONArray;

import app.focus.AppHelper;
import app.ui.listeners.ProductInfoClickListener;

public class productInfo extends BaseFragment {

    public TextView policyText, secondPolicyText;
    public ImageView policyArrow;

    /**
     * Ends with a slash, so file names such as the cover label and the QR file name are appended
     * directly.
     */
    public String appDir;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageName = "ProductInfo";
        return inflater.inflate(R.layout.fragment_productinfo, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts(MainApp.cachedSettings.bookName, "产品信息");

        LinearLayout llPolicy = rootView.findViewById(R.id.llPolicy);
        LinearLayout llLicense = rootView.findViewById(R.id.llLicense);
        LinearLayout llProduct = rootView.findViewById(R.id.llProduct);
        LinearLayout llRecommend = rootView.findViewById(R.id.llRecommend);
        TextView tvVersion = rootView.findViewById(R.id.tvVersion);
        policyText = rootView.findViewById(R.id.tvPolicy_1);
        secondPolicyText = rootView.findViewById(R.id.tvPolicy_2);
        policyArrow = rootView.findViewById(R.id.ivPolicyArrow);

        appDir = MiscHelper.appendTwo(new StringBuilder(), MainApp.filesPath, "/app/");
        File applDir = new File(appDir);
        if (!applDir.exists()) {
            // If the folder is missing and cannot be made, the method returns with the views found
            // but no text, images or listeners set.
            if (!applDir.mkdirs()) return;
        }

        tvVersion.setText("版本：1.1.5(10100500)");
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, and a null
        // bitmap leaves the cover image empty.
        Bitmap bm = BitmapFactory.decodeFile(appDir + MainApp.cachedSettings.label);
        ((ImageView) rootView.findViewById(R.id.ivBook)).setImageBitmap(bm);
        String spText = "当前课本：" + MainApp.cachedSettings.bookName + " " + MainApp.cachedSettings.path;
        ((TextView) rootView.findViewById(R.id.tvBook)).setText(spText);
        // The ID joins the channel code, the user ID, "-B" and the book ID with no separators.
        // User ID 42 and book ID 7 give the channel code followed by 42-B7.
        String userText = "用户ID：" + AppHelper.getChannelCode() + MainApp.settings.userId + "-B" +
                MainApp.cachedSettings.bookId;
        ((TextView) rootView.findViewById(R.id.tvUser)).setText(userText);

        ProductInfoClickListener piListener = new ProductInfoClickListener(this);
        llPolicy.setOnClickListener(piListener);
        llLicense.setOnClickListener(piListener);
        policyText.setOnClickListener(piListener);
        secondPolicyText.setOnClickListener(piListener);
        // setFlags replaces the whole flag set and clears anti-aliasing, so anti-aliasing is
        // turned back on right after.
        policyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyText.getPaint().setAntiAlias(true);
        secondPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        secondPolicyText.getPaint().setAntiAlias(true);

        ImageView ivProduct = rootView.findViewById(R.id.ivProduct);
        // A book ID of 0 hides the product image but keeps its space, and the product row gets no
        // click listener.
        if (MainApp.cachedSettings.bookId == 0) {
            ivProduct.setVisibility(View.INVISIBLE);
        } else {
            ivProduct.setVisibility(View.VISIBLE);
            llProduct.setOnClickListener(piListener);
        }

        // The recommend row is removed from the layout only when ads are disabled and the cached
        // settings are not expired; in every other case it is clickable.
        if (!MainApp.adDisabled || MainApp.cachedSettings.expired) {
            llRecommend.setOnClickListener(piListener);
        } else {
            llRecommend.setVisibility(View.GONE);
        }

        TextView tvAppName = rootView.findViewById(R.id.tvAppname);
        tvAppName.setText(getString(R.string.app_name));

        ImageView imageQRCode = rootView.findViewById(R.id.ivQRCode);
        // The QR image stays hidden until a non-empty file is found. Without such a file, the file
        // and the image view go to a PostLayoutTask started with the constant 2.
        imageQRCode.setVisibility(View.INVISIBLE);
        String fileName = "img_appqcode.jpg";
        String imageFile = MiscHelper.appendTwo(new StringBuilder(), appDir, fileName);
        File fImage = new File(imageFile);
        if (fImage.exists() && fImage.length() != 0) {
            imageQRCode.setImageURI(Uri.fromFile(fImage));
            imageQRCode.setVisibility(View.VISIBLE);
        } else {
            new PostLayoutTask(this, fImage, imageQRCode, 2).start();
        }

        TextView textICP = rootView.findViewById(R.id.tvICP);
        textICP.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The ICP text uses a ClickDispatcher with code 20 instead of the shared listener.
        textICP.setOnClickListener(new ClickDispatcher(20, this));
    }

    @Override
    public final void onServerResponse(int reqCode, String rtnString, JSONArray jsonArray, String rtnPara) {
        // Each reply carries its text as the first array entry. Code 102 opens dialog type 1, code
        // 101 type 2 and code 108 type 0; a null array or any other code shows nothing.
        if (reqCode == 102) {
            if (jsonArray != null) {
                String userAgreement = jsonArray.optString(0, "");
                AgreementDialog ad = new AgreementDialog(1,
                        activity, userAgreement);
                ad.show();
            }
        } else if (reqCode == 101) {
            if (jsonArray != null) {
                String userAgreement = jsonArray.optString(0, "");
                AgreementDialog ad = new AgreementDialog(2,
                        activity, userAgreement);
                ad.show();
            }
        } else if (reqCode == 108) {
            if (jsonArray != null) {
                String userAgreement = jsonArray.optString(0, "");
                AgreementDialog ad = new AgreementDialog(0,
                        activity, userAgreement);
                ad.show();
            }
        }
    }

}
