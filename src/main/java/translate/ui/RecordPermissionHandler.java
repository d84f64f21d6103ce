/*
 * Drives the translate screen's permission flow for recording and image input. onSizeChanged
 * handles answers to the confirm dialog with request code 11: it asks for the camera permission on
 * choice 1, or for image-reading permission on choice 0, each time through a DeviceHelper built
 * with 9 and this handler. onPermissionResult with code 9 starts a recording on the fragment when
 * the first result is granted, and otherwise shows a toast.
 */
package translate.ui;

import android.os.Build;
import android.widget.Toast;

import app.focus.AppHelper;
import app.util.MiscHelper;

import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.BitmapListener;
import com.cysaren.xxword.utilitis.SingletonHolder;
import com.cysaren.xxword.utilitis.SizeListener;

public final class RecordPermissionHandler implements SizeListener, BitmapListener {
    public final TranslateFragment fragment;

    public RecordPermissionHandler(TranslateFragment translateFragment) {
        this.fragment = translateFragment;
    }

    @Override
    public void onPermissionResult(int[] grantResults, int requestCode) {
        if (requestCode == 9) {
            // A value of 0 is PackageManager.PERMISSION_GRANTED. An empty results array counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                TranslateFragment translateFragment = this.fragment;
                // The flag is 0 when inputLanguage is 1, and 1 for any other value, including 0
                // and 2.
                int languageFlag = translateFragment.inputLanguage == 1 ? 0 : 1;
                translateFragment.lastTimestamp = System.currentTimeMillis();
                // The recorder is taken from SingletonHolder.instance the first time it is needed
                // and kept on the fragment afterwards.
                if (translateFragment.recorder == null) {
                    translateFragment.recorder = SingletonHolder.instance;
                }
                // The 8-character random name is appended to tempDir to form the recording path.
                // The same name and the language flag go to the RecordingTask passed to prepare,
                // which is called before start.
                String randomString = AppHelper.randomString(8);
                translateFragment.recorder.prepare(
                        MiscHelper.appendTwo(new StringBuilder(), translateFragment.tempDir, randomString),
                        new RecordingTask(this, randomString, languageFlag));
                translateFragment.recorder.start();
                return;
            }
            Toast.makeText(this.fragment.activity, "没有录音权限，无法录音。", 0).show();
        }
    }

    @Override
    public void onSizeChanged(int choice, int requestCode) {
        if (requestCode == 11 && choice == 1) {
            BaseFragment baseFragment = this.fragment;
            baseFragment.activity.requestPermissions(7, new pelvatro.DeviceHelper(9, this), "android.permission.CAMERA");
        } else if (requestCode == 11 && choice == 0) {
            BaseFragment baseFragment = this.fragment;
            // From API 33, images are read with READ_MEDIA_IMAGES instead of
            // READ_EXTERNAL_STORAGE, so the requested permission name depends on the running SDK.
            if (Build.VERSION.SDK_INT >= 33) {
                baseFragment.activity.requestPermissions(14, new pelvatro.DeviceHelper(9, this), "android.permission.READ_MEDIA_IMAGES");
            } else {
                baseFragment.activity.requestPermissions(14, new pelvatro.DeviceHelper(9, this), "android.permission.READ_EXTERNAL_STORAGE");
            }
        }
    }
}
