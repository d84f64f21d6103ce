package com.cysaren.xxword.utilitis;

/**
 * Receives the outcome of a runtime permission request made through
 * BaseActivity.requestPermissions.
 */
public interface BitmapListener {
    void onPermissionResult(int[] grantResults, int requestCode);
}
