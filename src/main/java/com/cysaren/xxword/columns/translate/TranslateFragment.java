/*
 * Runs a translation chat screen that sends typed text, recorded audio or a cropped photo to a
 * remote service and lists the results. Each request goes out through a NetworkTask, and replies
 * come back through onServerResponse, which switches on the same funcid numbers used when sending
 * (156, 158, 159, 160, plus 157). Every entry shown, whether user-side or reply, is a
 * TranslateRecord appended to the static TextViewUtils.listenerList, which chatAdapter renders, so
 * each append is followed by notifyDataSetChanged. Photos move through three activity results in
 * order: 15 creates a target file and crops the picked image into photoUri, 6 decodes that crop,
 * saves it under tempDir, shrinks it and uploads it. State shared across these steps is tempDir,
 * photoUri and inputLanguage, and each reply swaps the logo animation for a positive or negative
 * one.
 */
package com.cysaren.xxword.columns.translate;

import app.callback.CallbackHolder;
import app.request.ImageFetchCallback;
import app.focus.AppHelper;
import app.ui.textcompat.TextViewUtils;

import translate.ui.TranslateRecord;
import translate.ui.TranslateLoadingCallback;
import translate.ui.ClickListener;
import translate.ui.SendButtonClickListener;
import translate.ui.TranslateSettingsClickListener;
import translate.ui.HistoryItemLongClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.MultiTypeAdapter;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.GifView;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ResourceTables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateFragment extends BaseFragment {
    /**
     * Label views are found in onViewCreated and filled by updateLanguageLabels; they must exist
     * before that method is called.
     */
    public TextView titleView;
    public TextView inputLabel;
    public TextView outputLabel;

    public MediaPlayer mediaPlayer;
    public LayoutInflater layoutInflater;
    /**
     * Renders the shared static record list with mode 4; any code that appends a TranslateRecord
     * must call notifyDataSetChanged on it.
     */
    public MultiTypeAdapter chatAdapter;
    /**
     * Shows a random positive animation at start, then one chosen by each server reply's outcome.
     */
    public GifView logoView;
    public EditText inputEdit;
    /**
     * Target of the crop output; set in the request-15 branch and read by cropImage and the
     * request-6 branch, which both do nothing useful while it is null.
     */
    public Uri photoUri;
    /**
     * Hidden at creation; its touches go to a GameTouchListener built with code 14.
     */
    public Button speakButton;
    public long lastTimestamp;
    /**
     * 0 means automatic, 1 Chinese input, 2 English input, as updateLanguageLabels maps it; loaded
     * from preferences with 0 as the default.
     */
    public int inputLanguage;
    public AudioRecorder recorder;
    /**
     * Ends with a slash, so file names are appended directly, e.g. tempDir + name.
     */
    public String tempDir;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        pageName = "Translate";
        return inflater.inflate(R.layout.fragment_translate, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Recording is stopped before the reference is dropped so the recorder does not keep
        // running after the view is gone.
        if (recorder != null) {
            // 释放资源，确保没有泄露
            recorder.stopRecording();
            recorder = null;
        }
        // 释放MediaPlayer资源
        if(mediaPlayer != null){
            // Stop is called only while playing; release always follows, and the field is cleared
            // so no later call reaches a released player.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every step below needs tempDir; if the folder cannot be created the method returns
        // before mediaPlayer, views or listeners are set up.
        activity.setTitleTexts(MainApp.cachedSettings.bookName,"翻译");
        tempDir = MainApp.filesPath+"/usertemp/";
        File folder = new File(tempDir);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return;
            }
        }
        mediaPlayer = new MediaPlayer();
        ListView listView = rootView.findViewById(R.id.lvContent);
        View sendButton = rootView.findViewById(R.id.vInput);
        inputEdit = rootView.findViewById(R.id.edInput);
        speakButton = rootView.findViewById(R.id.btSay);
        View voiceButton = rootView.findViewById(R.id.vSend);
        View sendTextButton = rootView.findViewById(R.id.btSend);
        // Preference file and key are shared by name, so any other code changing the input
        // language must write the same "InputLanguage" key.
        SharedPreferences prefs = this.activity.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        inputLanguage = prefs.getInt("InputLanguage",0);
        logoView = rootView.findViewById(R.id.ivLogo);
        Random random = new Random();
        int selectedAnim = random.nextInt(ResourceTables.SHORT_POSITIVE_ANIMATIONS.length);
        logoView.setMovieResource(ResourceTables.SHORT_POSITIVE_ANIMATIONS[selectedAnim]);

        // The three SendButtonClickListener instances get modes 0, 1 and 2 for the vInput, vSend
        // and btSend views respectively.
        sendButton.setTag(0);
        sendButton.setOnClickListener(new SendButtonClickListener(this,0));
        speakButton.setVisibility(View.GONE);
        speakButton.setOnTouchListener(new GameTouchListener(14,this));
        sendTextButton.setOnClickListener(new SendButtonClickListener(this,2));
        // The list is static and created only once, so history outlives this view and is shown
        // again when the fragment is recreated in the same process.
        if(TextViewUtils.listenerList == null)TextViewUtils.listenerList = new ArrayList<>();
        chatAdapter = new MultiTypeAdapter(this,TextViewUtils.listenerList, 4);
        listView.setAdapter(chatAdapter);
        listView.setOnItemClickListener(new ItemClickListener(9,this));
        listView.setOnItemLongClickListener(new HistoryItemLongClickListener(this));
        voiceButton.setOnClickListener(new SendButtonClickListener(this, 1));
        titleView = rootView.findViewById(R.id.tvTitle);
        inputLabel = rootView.findViewById(R.id.tvInput);
        outputLabel = rootView.findViewById(R.id.tvOutput);
        updateLanguageLabels();
        ImageView settingImageView = rootView.findViewById(R.id.ivSetting);
        settingImageView.setOnClickListener(new TranslateSettingsClickListener(this));


        // The photo button (vSend) is shown only when some installed activity answers the crop
        // intent, because the image flow cannot finish without cropping.
        Context context = this.activity;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size()>0){
            voiceButton.setVisibility(View.VISIBLE);
        }
        else{
            voiceButton.setVisibility(View.GONE);
        }
    }
    /**
     * Any value other than 1 or 2 shows the automatic labels, so an unknown stored value falls
     * back to "auto".
     */
    public final void updateLanguageLabels() {
        titleView.setText("翻译");
        // 根据输入语言设置输入和输出语言
        if (inputLanguage == 2) {
            inputLabel.setText("输入：英语");
            outputLabel.setText("输出：汉语");
        } else if (inputLanguage == 1) {
            inputLabel.setText("输入：汉语");
            outputLabel.setText("输出：英语");
        } else {
            inputLabel.setText("输入：自动");
            outputLabel.setText("输出：自动");
        }
    }
    /**
     * Measures the text at size 48, then scales the size so its width fits the given span.
     * Example: width 300, text 150 px wide at 48 gives 300 * 43.2 / 150 = 86.4, at which the text
     * spans about 270 px; with inputLanguage 2 the factor 28.8 gives 57.6. Empty text measures 0
     * wide, and float division then yields an infinite size.
     */
    public final void fitTextSize(Paint paint,float width, String text){
        paint.setTextSize(48);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        float textWidth;
        if(inputLanguage == 2){
            textWidth = (float) (width * 28.799999999999997 / rect.width());
        }
        else{
            textWidth = (float) (width * 43.2 / rect.width());
        }
        paint.setTextSize(textWidth);
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 crops the image already at photoUri, writing the result back to the same URI.
        if (requestCode == 5) {
            // 确认后裁剪 photoUri 指向的图片
            if (resultCode == Activity.RESULT_OK) {
                if (photoUri != null) {
                    cropImage(photoUri);
                }
            }
        }
        else if (requestCode == 6) {
            // 裁剪完成，读取裁剪结果
            if (resultCode == Activity.RESULT_OK && photoUri!=null) {
                Bitmap bitmap = null;
                try {
                    // ImageDecoder is used from API 28 on, a plain stream decode below; an
                    // IOException only logs, leaving bitmap null so nothing is added or uploaded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ImageDecoder.Source source = ImageDecoder.createSource(activity.getContentResolver(), photoUri);
                        bitmap = ImageDecoder.decodeBitmap(source, new ClickListener());
                    }
                    else {
                        try (InputStream in = activity.getContentResolver().openInputStream(photoUri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                } catch (IOException e) {
                    Log.e("TranslateFragment", "IOException", e);
                }
                if(bitmap!=null){
                    // Type 0 marks this user-side picture entry; every record built in
                    // onServerResponse uses type 1.
                    TranslateRecord record = new TranslateRecord();
                    record.type = 0;
                    record.status = 2;
                    record.sourceText = "";
                    record.image = bitmap;
                    TextViewUtils.listenerList.add(record);
                    chatAdapter.notifyDataSetChanged();
                    // The file name is the time as MMdd_HHmmss plus six random characters with no
                    // extension, and the same name is passed to the upload.
                    String timestamp = new SimpleDateFormat("MMdd_HHmmss", Locale.getDefault()).format(new Date());

                    StringBuilder builderStringBuilder = new StringBuilder();
                    builderStringBuilder.append(timestamp).append(AppHelper.randomString(6));
                    String newName = builderStringBuilder.toString();
                    String savePath = tempDir + newName;
                    try {
                        FileOutputStream out = new FileOutputStream(savePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (IOException e) {
                        Log.e("TranslateFragment", "IOException", e);
                    }
                    File file = new File(savePath);
                    if (file.exists() && file.isFile()) {
                        // 获取文件大小
                        long fileSize = file.length();

                        // 如果文件大小超过3M，进行压缩
                        while (fileSize > 3000 * 1000) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = 2; // 将图片缩小到原来的1/2

                            bitmap = BitmapFactory.decodeFile(savePath, options);
                            if (bitmap == null) break;
                            File compressedImageFile = new File(savePath);
                            try {
                                try (FileOutputStream out = new FileOutputStream(compressedImageFile)) {
                                    // 以质量90重新压缩
                                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                                        out.flush();
                                        out.close();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // 再次获取文件大小
                            if (file.exists() && file.isFile()) {
                                fileSize = file.length();
                            } else {
                                break;
                            }
                        }
                    }
                    // Uploads the final file with funcid 159, which onServerResponse handles by
                    // reading tempDir plus the returned name. Only inputLanguage 2 sends en to zh;
                    // 1, automatic and any other value send zh to en.
                    NetworkTask networkTask = new NetworkTask(activity);
                    HashMap<String,String> params = new HashMap<>();
                    int param1 = inputLanguage;
                    networkTask.url = "https://api.translate.example/v3/Ufiles2/translateimg";
                    networkTask.taskType = 3;
                    params.put("funcid",String.valueOf(159));
                    params.put("format","jpg");
                    if (param1 == 2) {
                        params.put("source", "en");
                        params.put("target", "zh");
                    } else if (param1 == 1) {
                        params.put("source", "zh");
                        params.put("target", "en");
                    } else {
                        params.put("source", "zh");
                        params.put("target", "en");
                    }
                    networkTask.buildRequest(params);
                    networkTask.setParams("ImgTranslate",newName,"",savePath);
                    networkTask.executeOnExecutor(NetworkTask.cachedExecutor);
                    MainApp.instance.maybeShowAd(activity,5);
                }
            }
        }
        else if (requestCode == 15) {
            // Request 15 carries the picked image in data; with no data, or if no target file can
            // be made, nothing happens.
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
                File outFile = null;
                try {
                    outFile = createImageFile(activity);
                } catch (IOException e) {
                    Log.e("TranslateFragment", "IOException", e);
                }
                if (outFile != null && outFile.exists()) {
                    // From API 24 a content URI from FileProvider is needed to share the file with
                    // the crop app, since file URIs cannot be passed to other apps there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(activity, "com.cysaren.xxword.fileprovider", outFile);
                    } else {
                        photoUri = Uri.fromFile(outFile);
                    }
                    cropImage(uri);
                }
            }
        }
    }
    /**
     * photoUri must be set first, as it is both the output target and the URI granted. Each
     * activity that answers gets read and write permission on it so the crop app can write the
     * result; when none answers, no activity starts and request 6 never arrives.
     */
    public final void cropImage(Uri sourceUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("circleCrop", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : list) {
            String packageName = resInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        if(!list.isEmpty()){
            startActivityForResult(intent, 6);
        }
    }
    /**
     * From API 24 the app's own external Pictures folder is used, returning null if it is
     * unavailable or cannot be created; below that the shared Pictures folder is used.
     * createTempFile adds random digits before ".jpg", so two calls in the same second do not
     * collide; its IOException reaches the caller.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if(storageDir == null){
                Log.e("StorageError", "外部存储目录获取失败，可能是存储不可用");
                return null;
            }
            if (!storageDir.exists() && !storageDir.mkdirs()) {
                Log.e("DirCreateError", "Download 目录创建失败");
                return null;
            }
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        else{
            storageDir =  new File(Environment.getExternalStorageDirectory(), "Pictures");
        }
        if (storageDir != null && (storageDir.exists() || storageDir.mkdir())) {
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        }
        return null;
    }

    @Override
    public final void onServerResponse(int command,String requestTag,JSONArray extraValue,String filePath) {
        boolean needRecord = true;
        boolean resultState = false;
        String content = "";
        String path = "";
        int status = 3;
        switch (command){
            // Same flow as cases 158 and 160: with text, a tip path and a name that resolves
            // inside tempDir, the text and save path go to an AsyncWorker callback and no record
            // is added here; otherwise a record is added with filePath only if that file exists
            // and is non-empty. Example: errCode 0, text "hello", empty tip path, 10 KB filePath
            // gives status 3 with resultText set to filePath.
            case 156: {
                String text = "不知道你在说什么。";
                int errCode = extraValue.optInt(0,-1);
                if(errCode == 0) {
                    text = extraValue.optString(1,"");
                    if(!text.trim().isEmpty()) {
                        String name = extraValue.optString(2, "");
                        String tipPath = extraValue.optString(3, "");
                        String savePath = resolveTempPath(name);
                        if (!tipPath.trim().isEmpty() && savePath != null) {
                            new AsyncWorker(0,new TranslateLoadingCallback(this,text,savePath)).executeOnExecutor(NetworkTask.cachedExecutor, tipPath,savePath);
                            needRecord = false;
                        }
                        else{
                            File file = new File(filePath);
                            if (file.exists() && file.length() > 0) {
                                path = filePath;
                            }
                            else{
                                status = 0;
                            }
                        }
                        resultState = true;
                    }
                    else{
                        text = "没理解你说的意思。";
                        status = 0;
                    }
                }
                else{
                    status = 0;
                }
                if(needRecord) {
                    TranslateRecord record = new TranslateRecord();
                    record.type = 1;
                    record.status = status;
                    record.sourceText = text;
                    record.resultText = path;
                    TextViewUtils.listenerList.add(record);
                    chatAdapter.notifyDataSetChanged();
                }
            }
            break;
            case 157: {
                // Without keyReady the case adds no record, and resultState stays false, so a
                // negative animation plays.
                if(!activity.keyReady) break;
                int errCode = extraValue.optInt(0,-1);
                if(errCode == 0) {
                    String text = extraValue.optString(1,"");
                    if(!text.trim().isEmpty()) {
                        text = text.replace("小鱿","XIAOYOU");
                        // The callback object is created and not stored, so any work it does
                        // starts from its constructor.
                        new ImageFetchCallback(activity.accessToken, activity.deviceCode, 0, text,new CallbackHolder(this, text, ""));
                        needRecord = false;
                        resultState = true;
                    }
                    else{
                        content = "没理解你说的意思。";
                    }
                }
                else{
                    content = "不知道你在说什么。";
                }

                if(needRecord) {
                    TranslateRecord record = new TranslateRecord();
                    record.type = 1;
                    record.status = 0;
                    record.sourceText = content;
                    TextViewUtils.listenerList.add(record);
                    chatAdapter.notifyDataSetChanged();
                }

            }
            break;
            case 158:{
                String text;
                int errCode = extraValue.optInt(0,-1);
                if(errCode == 0) {
                    text = extraValue.optString(1,"");
                    if(!text.trim().isEmpty()) {
                        String name = extraValue.optString(2, "");
                        String tipPath = extraValue.optString(3, "");
                        String savePath = resolveTempPath(name);
                        if (!tipPath.trim().isEmpty() && savePath != null) {
                            new AsyncWorker(0,new TranslateLoadingCallback(this,text,savePath)).executeOnExecutor(NetworkTask.cachedExecutor, tipPath,savePath);
                            needRecord = false;
                        }
                        else{
                            File file = new File(filePath);
                            if (file.exists() && file.length() > 0) {
                                path = filePath;
                            }
                            else{
                                status = 0;
                            }
                        }
                        resultState = true;
                    }
                    else{
                        text = "抱歉，我没听清楚，您可以再试试";
                        status = 0;
                    }
                }
                else{
                    text = "抱歉，我没听出来，您可以再试试";
                    status = 0;
                }
                if(needRecord) {
                    TranslateRecord record = new TranslateRecord();
                    record.type = 1;
                    record.status = status;
                    record.sourceText = text;
                    record.resultText = path;
                    TextViewUtils.listenerList.add(record);
                    chatAdapter.notifyDataSetChanged();
                }
            }
            break;
            // Draws each returned box and its translation over the saved photo, then adds the
            // marked-up picture (on success) and a text record.
            case 159: {
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(getResources().getColor(R.color.colorRed));
                Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                boxPaint.setStyle(Paint.Style.STROKE);
                boxPaint.setColor(Color.GREEN);
                int errCode = extraValue.optInt(0,-1);
                TranslateRecord record = new TranslateRecord();
                if(errCode == 0) {
                    JSONArray resultArray = extraValue.optJSONArray(1);
                    String name = extraValue.optString(2, "");
                    Bitmap image = BitmapFactory.decodeFile(tempDir + name);
                    Bitmap newImg = Bitmap.createBitmap(image).copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(newImg);
                    // Box stroke grows with the shorter side. Example: a 1080x1920 image has minWH
                    // 1080, below 1200, giving stroke 4 and corner radius 8.
                    int minWH = Math.min(canvas.getWidth(), canvas.getHeight());
                    float boxStrokeWidth;
                    if (minWH < 200) {
                        boxStrokeWidth = 1;
                    } else if (minWH < 500) {
                        boxStrokeWidth = 2;
                    } else if (minWH < 800) {
                        boxStrokeWidth = 3;
                    } else if (minWH < 1200) {
                        boxStrokeWidth = 4;
                    } else if (minWH < 1600) {
                        boxStrokeWidth = 5;
                    } else {
                        boxStrokeWidth = 6;
                    }
                    boxPaint.setStrokeWidth(boxStrokeWidth);
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each item supplies TargetText and X, Y, W, H, each defaulting to 0; all
                    // texts are joined with spaces for the text record.
                    for (int ii = 0; ii < resultArray.length(); ii++) {
                        JSONObject jsonObject = resultArray.optJSONObject(ii);
                        String text = jsonObject.optString("TargetText", "");
                        stringBuilder.append(text).append(" ");
                        int x = jsonObject.optInt("X", 0);
                        int y = jsonObject.optInt("Y", 0);
                        int w = jsonObject.optInt("W", 0);
                        int h = jsonObject.optInt("H", 0);

                        canvas.drawRoundRect(new RectF(x, y, x + w, y + h)
                                , boxStrokeWidth * 2, boxStrokeWidth * 2, boxPaint);
                        // Boxes more than 1.5 times taller than wide get rotated text. After
                        // rotate(90), canvas point (y, −x−w) lands on screen at (x+w, y), so the
                        // baseline starts at the box's top-right corner and runs down; rotating
                        // back keeps later items unrotated.
                        if (h > 1.5 * w) {
                            // 竖排文字：旋转画布后绘制
                            fitTextSize(textPaint,h, text);
                            canvas.rotate(90);
                            Rect rect = new Rect(y, -x - w, y + h, -x);
                            textPaint.getTextBounds(text, 0, text.length(), rect);
                            canvas.drawText(text, y, -x-w, textPaint);
                            canvas.rotate(-90);
                        } else {
                            fitTextSize(textPaint,w, text);

                            Rect rect = new Rect(x, y, x + w, y + h);
                            textPaint.getTextBounds(text, 0, text.length(), rect);
                            // The baseline is placed on the box's top edge, so glyphs rise above
                            // the box.
                            canvas.drawText(text, x, y, textPaint);

                        }
                    }
                    if(!stringBuilder.toString().trim().isEmpty()) {
                        record.sourceText = stringBuilder.toString();
                        resultState = true;
                    }
                    else{
                        record.sourceText = "抱歉，我可能有点看不清楚，您可以再试试。";
                        resultState = false;
                    }
                    // The picture record is added before the text record, so it appears first in
                    // the list.
                    if(resultState){
                        TranslateRecord picRecord = new TranslateRecord();
                        picRecord.type = 1;
                        picRecord.status = 2;
                        picRecord.sourceText = "";
                        picRecord.image = newImg;
                        TextViewUtils.listenerList.add(picRecord);
                    }
                }
                else if(errCode == 1){
                    // Error code 1 carries only recognised text, whose full stops become Chinese
                    // ones inside a fixed message; this always counts as a failure.
                    String text = extraValue.optString(1,"");
                    if(!text.trim().isEmpty()) {
                        text = "这好像是"+text.replace(".","。")+"我不知道怎么翻译，您可以再试试。";
                        record.sourceText = text;
                    }
                    else{
                        record.sourceText = "抱歉，我可能有点看不清楚，您可以再试试。";
                    }
                    resultState = false;
                }
                else{
                    resultState = false;
                    content = "抱歉，我也没看懂，您可以再试试";
                    record.sourceText = content;
                }
                // Every branch of this case ends by adding a status-0 text record.
                record.type = 1;
                record.status = 0;
                TextViewUtils.listenerList.add(record);
                chatAdapter.notifyDataSetChanged();
            }
            break;
            case 160: {
                String text = "抱歉，我也没看懂，您可以再试试";
                int errCode = extraValue.optInt(0,-1);
                if(errCode == 0) {
                    String result = extraValue.optString(1,"");
                    if(!result.trim().isEmpty()) {
                        // Full stops are replaced with Chinese ones before the text is shown or
                        // handed on.
                        text = result.replace(".","。");
                        String name = extraValue.optString(2, "");
                        String tipPath = extraValue.optString(3, "");
                        String savePath = resolveTempPath(name);
                        if (!tipPath.trim().isEmpty() && savePath != null) {
                            new AsyncWorker(0,new TranslateLoadingCallback(this,text,savePath)).executeOnExecutor(NetworkTask.cachedExecutor, tipPath,savePath);
                            needRecord = false;
                        }
                        else{
                            File file = new File(filePath);
                            if (file.exists() && file.length() > 0) {
                                path = filePath;
                            }
                            else{
                                status = 0;
                            }
                        }
                        resultState = true;
                    }
                    else{
                        text = "抱歉，我看不清楚，您可以再试试。";
                        status = 0;
                    }
                }
                else{
                    status = 0;
                }

                if(needRecord) {
                    TranslateRecord record = new TranslateRecord();
                    record.type = 1;
                    record.status = status;
                    record.sourceText = text;
                    record.resultText = path;
                    TextViewUtils.listenerList.add(record);
                    chatAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                resultState = false;
                break;

        }
        // A new random animation is chosen from the positive or negative set on every reply,
        // including unknown commands.
        if(resultState){
            Random random = new Random();
            int selectedAnim = random.nextInt(ResourceTables.SHORT_POSITIVE_ANIMATIONS.length);
            logoView.setMovieResource(ResourceTables.SHORT_POSITIVE_ANIMATIONS[selectedAnim]);
        }
        else{
            Random random = new Random();
            int selectedAnim = random.nextInt(ResourceTables.SHORT_NEGATIVE_ANIMATIONS.length);
            logoView.setMovieResource(ResourceTables.SHORT_NEGATIVE_ANIMATIONS[selectedAnim]);
        }
    }

    /**
     * Returns tempDir + name only when the canonical path lies strictly inside tempDir. An empty
     * name resolves to tempDir itself and "../x" resolves outside it; both return null, as does a
     * canonicalisation error.
     */
    private String resolveTempPath(String name) {
        try {
            String base = new File(tempDir).getCanonicalPath();
            String target = new File(tempDir + name).getCanonicalPath();
            if (target.startsWith(base + File.separator)) {
                return tempDir + name;
            }
        } catch (IOException e) {
            Log.e("TranslateFragment", "IOException", e);
        }
        return null;
    }

    /**
     * Sends funcid 156, handled by case 156 of onServerResponse; the save path is tempDir itself
     * rather than a file.
     */
    public static void translateText(TranslateFragment fragment,String source,String target,String content){
        NetworkTask networkTask = new NetworkTask(fragment.activity);
        String funcid = String.valueOf(156);
        String savePath = fragment.tempDir;
        HashMap<String,String> params = new HashMap<>();
        params.put("funcid",funcid);
        params.put("source",source);
        params.put("target",target);
        params.put("usrtext",content);
        networkTask.buildRequest(params);
        networkTask.taskType = 2;
        networkTask.url = "https://api.translate.example/v3/Ufiles2/translatetext";
        networkTask.setParams("","","",savePath);
        networkTask.executeOnExecutor(NetworkTask.cachedExecutor);
    }
    /**
     * Expects a recording at tempDir + name + ".wav". Here language 1 means en to zh, and any
     * other value means zh to en; the result is handled by case 158.
     */
    public static void translateAudio(TranslateFragment fragment,int language,String name){
        NetworkTask networkTask = new NetworkTask(fragment.activity);
        String funcid = String.valueOf(158);
        String savePath = fragment.tempDir+name+".wav";
        HashMap<String,String> params = new HashMap<>();
        params.put("funcid",funcid);
        params.put("format","pcm");
        if(language == 1){
            params.put("source","en");
            params.put("target","zh");
        }
        else{
            params.put("source","zh");
            params.put("target","en");
        }
        networkTask.buildRequest(params);
        networkTask.taskType = 4;
        networkTask.url = "https://api.translate.example/v3/Ufiles2/translateaudio";
        networkTask.setParams("AudioTranslate",name,"",savePath);
        networkTask.executeOnExecutor(NetworkTask.cachedExecutor);
    }
}
