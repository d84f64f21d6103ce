package translate.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.BitmapListener;

/**
 * Buttons of the image browsing dialog: kind 0 closes it, kind 1 saves the image on show to the
 * gallery, asking for storage access first where the system needs it.
 */
public final class ScaleImageClickListener implements View.OnClickListener, BitmapListener {
    public final ImageScaleDialog dialog;
    public final int kind;

    public ScaleImageClickListener(ImageScaleDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 0) {
            this.dialog.dialog.dismiss();
            return;
        }
        // From Android 10 the gallery takes new pictures without a storage permission.
        if (Build.VERSION.SDK_INT >= 29) {
            saveImage();
        } else {
            ((BaseActivity) this.dialog.activity).requestPermissions(16, this, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    @Override
    public final void onPermissionResult(int[] grantResults, int requestCode) {
        if (grantResults.length > 0 && grantResults[0] == 0) {
            saveImage();
        } else {
            Toast.makeText(this.dialog.activity, "没有存储权限，无法保存图片。", Toast.LENGTH_SHORT).show();
        }
    }

    public final void saveImage() {
        int index = this.dialog.viewPager.getCurrentItem();
        Bitmap bitmap = (Bitmap) this.dialog.images.get(index);
        String title = System.currentTimeMillis() + ".jpg";
        if (MediaStore.Images.Media.insertImage(this.dialog.activity.getContentResolver(), bitmap, title, null) != null) {
            Toast.makeText(this.dialog.activity, "图片已保存到相册。", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.dialog.activity, "图片保存失败。", Toast.LENGTH_SHORT).show();
        }
    }
}
