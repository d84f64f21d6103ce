/*
 * Base activity for the app's screens. On creation it checks the app-wide settings, and if they
 * are missing or the user id is not positive it closes every activity and restarts at the splash
 * screen. Otherwise it registers itself in MainApp.activities and prepares five sound players from
 * files under MainApp.filesPath. Server replies arrive through onScoreResult, which unpacks a JSON
 * array and passes the payload to the overridable handleServerResponse. Permission requests go
 * through requestPermissions, which shows a rationale popup, asks through the EasyPermissions
 * helper and reports to the static permissionCallback. The popup is dismissed when results arrive
 * or the activity is destroyed.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.MediaErrorListener;
import com.cysaren.xxword.qcode.Qcodepay;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.MiscHelper;
import app.focus.AppHelper;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;
import androidx.core.content.ContextCompat;

public abstract class BaseActivity extends AppCompatActivity implements ScoreCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Static, so one callback is shared by all activities; each requestPermissions call replaces
     * it, and the all-granted path and the denial path both report through it.
     */
    public static BitmapListener permissionCallback;
    /**
     * Text shown in the permission popup and used as the rationale. requestPermissions sets it
     * according to the kind of permission and clears it to empty when nothing needs asking.
     */
    public String rationaleMessage;
    /**
     * Set to false when onCreate sends the user to the splash screen, so onDestroy skips
     * unregistering and releasing players that were never created.
     */
    public boolean isActive = true;
    /**
     * Makes the device check in onResume run once per resume; onPause clears it.
     */
    public boolean hasResumed = false;
    /**
     * Holds 0, 1 or 2 while the home page counts back presses.
     */
    public int backPressCount;
    public BaseFragment viewState;
    public MediaPlayer clickPlayer, wrongPlayer, rightPlayer, successPlayer, failPlayer;
    public PopupWindow permissionPopup;
    /**
     * Set to the number of permissions passed to requestPermissions.
     */
    public int pendingPermissionCount;
    public NavController navController;

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Any exception thrown by the framework call is caught and printed, so a focus change
        // cannot end the activity with that exception.
        try {
            super.onWindowFocusChanged(hasFocus);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Splash and advert screens are exempt. Any other screen needs settings with a positive
        // userId and non-null cached settings; otherwise the session is treated as lost.
        if(!(this instanceof SplashActivity || this instanceof Advert) && (MainApp.settings==null || MainApp.settings.userId<=0 || MainApp.cachedSettings==null)){//失效了
            finish();
            MainApp mainApp = (MainApp)this.getApplication();
            // Every registered activity is closed and the settings are set up again before the
            // splash screen starts, so the user re-enters the app from its start.
            MainApp.finishAllActivities();
            mainApp.initSettings();
            Intent intent = new Intent(mainApp.getApplicationContext(), SplashActivity.class);
            startActivity(intent);
            isActive=false;
            return;
        }
        String name = this.getClass().getName();
        // Keyed by class name, so a second instance of the same class replaces the first entry.
        MainApp.activities.put(name,this);

        backPressCount = 0;

        // Each player is created and given its error listener before any file is loaded, so the
        // field is non-null for onDestroy even if loading fails.
        clickPlayer = new MediaPlayer();
        clickPlayer.setOnErrorListener(new MediaErrorListener(2));
        wrongPlayer = new MediaPlayer();
        wrongPlayer.setOnErrorListener(new MediaErrorListener(3));
        rightPlayer = new MediaPlayer();
        rightPlayer.setOnErrorListener(new MediaErrorListener(4));
        successPlayer = new MediaPlayer();
        successPlayer.setOnErrorListener(new MediaErrorListener(5));
        failPlayer = new MediaPlayer();
        failPlayer.setOnErrorListener(new MediaErrorListener(6));
        // Files are prepared synchronously in this order. One IOException skips the remaining
        // players, which stay created but unprepared. The wrong and fail clips play at volume 0.1
        // and the others at 0.3.
        try {
            clickPlayer.setDataSource(MainApp.filesPath + "/click.mp3");
            clickPlayer.prepare();
            clickPlayer.setVolume(0.3f, 0.3f);

            wrongPlayer.setDataSource(MainApp.filesPath + "/wrong.mp3");
            wrongPlayer.prepare();
            wrongPlayer.setVolume(0.1f, 0.1f);

            rightPlayer.setDataSource(MainApp.filesPath + "/right.mp3");
            rightPlayer.prepare();
            rightPlayer.setVolume(0.3f, 0.3f);

            successPlayer.setDataSource(MainApp.filesPath + "/sucess.mp3");
            successPlayer.prepare();
            successPlayer.setVolume(0.3f, 0.3f);

            failPlayer.setDataSource(MainApp.filesPath + "/fail.mp3");
            failPlayer.prepare();
            failPlayer.setVolume(0.1f, 0.1f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before the isActive check, so a showing popup is dismissed in every case.
        dismissPermissionPopup();
        if(isActive) {
            // Removes by value, so this activity's entry is dropped whatever key it was stored
            // under.
            MainApp.activities.values().remove(this);
            // Each player is stopped if it is playing, then released and set to null. The play
            // methods check for null, so calls made after destroy do nothing.
            if (clickPlayer != null) {
                if (clickPlayer.isPlaying()) {
                    clickPlayer.stop();
                }
                clickPlayer.release();
                clickPlayer = null;
            }
            if (wrongPlayer != null) {
                if (wrongPlayer.isPlaying()) {
                    wrongPlayer.stop();
                }
                wrongPlayer.release();
                wrongPlayer = null;
            }
            if (rightPlayer != null) {
                if (rightPlayer.isPlaying()) {
                    rightPlayer.stop();
                }
                rightPlayer.release();
                rightPlayer = null;
            }
            if (successPlayer != null) {
                if (successPlayer.isPlaying()) {
                    successPlayer.stop();
                }
                successPlayer.release();
                successPlayer = null;
            }
            if (failPlayer != null) {
                if (failPlayer.isPlaying()) {
                    failPlayer.stop();
                }
                failPlayer.release();
                failPlayer = null;
            }
        }
    }
    /**
     * Back key. Other activities finish, while Qcodepay keeps the default handling. MainActivity
     * swallows the key while its popup is showing. On HOME it counts presses: the first only arms
     * the counter, the second shows a toast and the third opens the exit dialog and resets. Other
     * pages go up as the toolbar's up button does (onSupportNavigateUp).
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            String clsName = this.getClass().getName();
            // Compared by exact class name, so only MainActivity itself gets the home-page
            // handling, not a subclass of it.
            if(!clsName.equals("com.cysaren.xxword.MainActivity")){
                if(this instanceof Qcodepay){
                    return super.onKeyDown(keyCode, event);
                }
                finish();
                return true;
            }
            MainActivity mainActivity = (MainActivity)this;
            if(mainActivity.viewState.loadingPopup!=null && mainActivity.viewState.loadingPopup.isShowing()){
                return true;
            }
            playClickSound();
            if("HOME".equals(mainActivity.viewState.pageName)){
                if(backPressCount==0){
                    backPressCount = 1;
                    return false;
                }
                if(backPressCount==1){
                    Toast.makeText(this, "再按一次返回键将退出程序。", Toast.LENGTH_LONG).show();
                    backPressCount = 2;
                    return false;
                }
                if(backPressCount==2){
                    mainActivity.showExitDialog();
                    backPressCount = 0;
                }
                return false;
            }
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(hasResumed)
            return;
        hasResumed = true;
        // Screens other than splash and advert ask the server for the last device, using the
        // UserIndex stored in the SZWSFiles preferences (0 if absent). The reply goes to a
        // ClickListener built with code 0.
        if(!(this instanceof SplashActivity || this instanceof Advert)) {
            SharedPreferences sharedInfo = this.getApplicationContext().getSharedPreferences("SZWSFiles", MODE_PRIVATE);
            int userIndex = sharedInfo.getInt("UserIndex", 0);
            ClickListener responseHandler = new ClickListener(0, this);
            NetworkTask networkTask = new NetworkTask(responseHandler);
            networkTask.getLastDevice(String.valueOf(152), String.valueOf(userIndex));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hasResumed = false;
    }

    @Override
    public final void onScoreResult(ResponseModels.ResponseData publicResponse) {
        // Expected body: a JSON array of [status, message, code, result, payload array]. A missing
        // or non-numeric status is read as -1, so it takes the error toast path.
        int res;
        if(TextUtils.isEmpty(publicResponse.body)){
            Toast.makeText(this, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray response;
        try {
            // This literal reply is not JSON, so it is checked before parsing and gets its own
            // toast.
            if(publicResponse.body.equals("wxappid error")){
                Toast.makeText(this, "暂时无法使用微信，请尝试其他方式。", Toast.LENGTH_LONG).show();
                return;
            }
            response = new JSONArray(publicResponse.body);
        } catch (JSONException e) {
            Toast.makeText(this, "解析数据错误。", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        res = response.optInt( 0, -1);
        String msg = response.optString( 1, "");
        if(res!=0)
        {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }
        res = response.optInt( 2, 0);
        String result = response.optString( 3, "");
        // An empty filePath is replaced by the message at index 1. Example: body
        // [0,"login",0,"ok",[]] with an empty filePath calls handleServerResponse(0, "ok", [],
        // "login").
        if(publicResponse.filePath.equals("")){
            publicResponse.filePath = msg;
        }
        // optJSONArray gives null when index 4 is missing or is not an array, so the handler must
        // accept a null array.
        handleServerResponse(res, result, response.optJSONArray(4), publicResponse.filePath);
    }

    /**
     * Empty here, so successful replies from onScoreResult are dropped unless a subclass overrides
     * this method.
     */
    public void handleServerResponse(int errNumber, String msg, JSONArray jsonArray, String apiName){
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Final and empty, so subclasses cannot react to network errors through this callback.
     */
    @Override
    public final void onNetworkError() {

    }

    /**
     * Each play method rewinds to the start before playing, so a quick repeat replays the whole
     * clip. Sound plays only while the settings' vibrate flag is on.
     */
    public final void playRightSound(){
        if(rightPlayer!=null && MainApp.settings.vibrate) {
            rightPlayer.seekTo(0);
            rightPlayer.start();
        }
    }

    public final void playSuccessSound(){
        if(successPlayer!=null && MainApp.settings.vibrate) {
            successPlayer.seekTo(0);
            successPlayer.start();
        }
    }

    public final void playWrongSound(){
        if(wrongPlayer!=null && MainApp.settings.vibrate) {
            wrongPlayer.seekTo(0);
            wrongPlayer.start();
        }
    }

    public final void playClickSound(){
        if(clickPlayer!=null && MainApp.settings.vibrate) {
            clickPlayer.seekTo(0);
            clickPlayer.start();
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The rationale popup is removed first. The results then go to the framework and to
        // AppHelper.dispatchPermissionResult, with this activity as receiver.
        dismissPermissionPopup();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppHelper.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }

    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        dismissPermissionPopup();
        // If any denied permission is the install-packages one and a callback is set, the callback
        // gets an empty result array and nothing else happens.
        for (int i=0;i<perms.size();i++) {
            if (perms.get(i).contains("REQUEST_INSTALL_PACKAGES")) {
                if (permissionCallback != null) {
                    permissionCallback.onPermissionResult(new int [0], requestCode);
                    return;
                }
            }
        }
        // For the first denied permission whose rationale would no longer be shown, an
        // app-settings dialog opens and the method returns. If every denied permission can still
        // show a rationale, the callback gets an empty result array.
        PermissionHelper<? extends android.app.Activity> permissionRequest = PermissionHelper.newInstance(this);
        for (String perm : perms) {
            if (permissionRequest.shouldShowRequestPermissionRationale(perm)) {
                continue;
            }
            // The fixed suffix is appended to rationaleMessage; the string resource is used only
            // if the combined text comes out empty.
            String rationale = MiscHelper.appendTwo(new StringBuilder(), rationaleMessage, "\r\n您已拒绝此权限 , 需要手动前往设置界面为应用进行授权。");
            if (TextUtils.isEmpty(rationale))
                rationale = getString(R.string.rationale_ask_again);
            String title = "需要手动设置权限";
            if (TextUtils.isEmpty(title))
                title = getString(R.string.title_settings_dialog);
            String positiveButtonText = "前往设置界面";
            if (TextUtils.isEmpty(positiveButtonText))
                positiveButtonText = getString(android.R.string.ok);
            String negativeButtonText = "不使用该功能";
            if (TextUtils.isEmpty(negativeButtonText))
                negativeButtonText = getString(android.R.string.cancel);
            new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title)
                    .setPositiveButton(positiveButtonText).setNegativeButton(negativeButtonText)
                    .setRequestCode(16061).build().show();
            return;
        }
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(new int [0], requestCode);
        }
    }

    /**
     * Permissions already granted are skipped. The first one not granted chooses the rationale
     * text by substring match, shows the popup, starts the request for the whole permissions
     * array, and then returns.
     */
    public final void requestPermissions(int requestCode, BitmapListener callback, String... permissions) {
        permissionCallback = callback;
        pendingPermissionCount = permissions.length;

        for (String perm : permissions) {
            if(ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED)
                continue;
            // A permission that matches none of these keeps the previous rationaleMessage.
            if(perm.contains("RECORD_AUDIO")){
                rationaleMessage = "系统需要麦克风权限，才能完成录音功能。\r\n麦克风权限用于录制、回放您的语音，并为您的口语进行测评，拒绝权限将无法使用该功能。";
            }else if(perm.contains("REQUEST_INSTALL_PACKAGES")){
                rationaleMessage = "系统需要安装权限，才能自动下载安装软件更新包。您也可以在应用市场自行下载更新本APP。";
            }else if(perm.contains("CAMERA")){
                rationaleMessage = "系统需要摄像头权限，才能完成拍照。\r\n摄像头权限用于拍摄照片，完成照片图片的翻译。";
            }else if(perm.contains("WRITE_EXTERNAL_STORAGE")){
                rationaleMessage = "系统需要存储权限，以存储图片。\r\n存储权限用于存储您拍摄和上传的图片。";
            }else if(perm.contains("READ_EXTERNAL_STORAGE")|| perm.contains("READ_MEDIA_IMAGES")){
                rationaleMessage = "系统需要存储权限，以读取相册图片。\r\n存储权限用于读取您相册的图片，以便完成图片翻译功能。";
            }

            dismissPermissionPopup();
            // Full width and anchored at the top of the decor view, with a transparent background.
            // It stays up until dismissPermissionPopup runs or a touch lands outside it.
            permissionPopup = new PopupWindow(BaseActivity.this);
            View popupContent= LayoutInflater.from(BaseActivity.this).inflate(R.layout.popwindow_permission,(ViewGroup)permissionPopup.getContentView(),false);
            permissionPopup.setContentView(popupContent);
            permissionPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            permissionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            permissionPopup.setFocusable(true);

            ColorDrawable dw = new ColorDrawable(0);
            permissionPopup.setBackgroundDrawable(dw);
            permissionPopup.setOutsideTouchable(true);
            View rootView = getWindow().getDecorView();
            permissionPopup.showAtLocation(rootView, Gravity.TOP, 0, 0);
            TextView tvPermission=popupContent.findViewById(R.id.tvPermission);
            tvPermission.setText(rationaleMessage);

            PermissionHelper<? extends android.app.Activity> permissionRequest = PermissionHelper.newInstance(this);
            String rationale = rationaleMessage;
            // The library's rationale string is used only when rationaleMessage is null, not when
            // it is empty.
            if (rationale == null)
                rationale = permissionRequest.getContext().getString(R.string.rationale_ask);
            String[] perms = permissions.clone();
            // hasPermissions returns true below API 23. In that case every permission is reported
            // to AppHelper as granted, and the system is never asked.
            boolean hasAll = hasPermissions(permissionRequest.getContext(), perms);
            if(hasAll) {
                int [] results = new int [perms.length];
                for(int i=0;i<perms.length;i++){
                    results[i] = PackageManager.PERMISSION_GRANTED;
                }
                AppHelper.dispatchPermissionResult(requestCode, perms, results, permissionRequest.getHost());
            }else {
                boolean showRationale = false;
                // If any permission in the array should show a rationale, the library's rationale
                // dialog with these button texts appears first; otherwise the system prompt is
                // requested directly.
                for (String permission : perms.clone()) {
                    if (permissionRequest.shouldShowRequestPermissionRationale(permission)) {
                        showRationale = true;
                        break;
                    }
                }
                if (showRationale) {
                    String negativeButton = "取消";
                    String positiveButton = "去授权";

                    permissionRequest.showRequestPermissionRationale(rationale, positiveButton, negativeButton, -1, requestCode, perms.clone());
                }else {
                    permissionRequest.directRequestPermissions(requestCode, perms);
                }
            }
            return;
        }
        // Reached when every permission is already granted, or when the array is empty. The
        // callback then gets one GRANTED entry whatever the count: asking for CAMERA and
        // RECORD_AUDIO, both granted, yields [PERMISSION_GRANTED].
        this.rationaleMessage = "";
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(new int []{PackageManager.PERMISSION_GRANTED}, requestCode);
        }
    }

    /**
     * Returns true below API 23 and throws on a null context. Otherwise it returns false at the
     * first permission that is not granted.
     */
    private boolean hasPermissions(Context context, String[] perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w("EasyPermissions", "hasPermissions: API version < M, returning true by default");
            return true;
        } else if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        } else {
            for (String perm : perms) {
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Does nothing when no popup exists or it is no longer showing; the field is cleared only
     * after an actual dismiss.
     */
    public final void dismissPermissionPopup(){
        if(permissionPopup!=null && permissionPopup.isShowing()) {
            permissionPopup.dismiss();
            permissionPopup = null;
        }
    }
}
