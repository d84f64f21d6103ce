/*
 * Handles the server's reply to a request and turns it into user-facing actions. The kind value
 * picks how target is read: 0 as an activity, 1 as a TaskRunnable holding a fragment, and any
 * other value as a confirm listener holding an activity. Each branch parses the body as a JSON
 * array and shows a toast on an empty body, a parse error or a nonzero status. On success it reads
 * a pid code: 152 shows a device-change dialog for the first two kinds, and 151 saves the chosen
 * user index and restarts at Advert for the last. Network errors are ignored for every kind.
 */
package com.cysaren.xxword.utilitis;

import app.support.MultiTaskHelper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The kind and the runtime type of target must agree; for example, kind 1 with an activity as
 * target fails with a ClassCastException at the cast in onScoreResult.
 */
public final class ClickListener implements ScoreCallback {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void clearState() {
    }

    private final void cancelRequest() {
    }

    private final void resetState() {
    }

    @Override
    public final void onScoreResult(final ResponseModels.ResponseData result) {
        switch (this.kind) {
            case 0: {
                final BaseActivity activity = (BaseActivity) this.target;
                // A finishing or destroyed activity ends the call early, so no toast or dialog is
                // shown on a screen that is going away.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // TextUtils.isEmpty treats both a null body and an empty string as missing data.
                if (TextUtils.isEmpty(result.body)) {
                    Toast.makeText(activity, "服务器数据为空。", 1).show();
                    return;
                } else {
                    JSONArray jo;
                    try {
                        jo = new JSONArray(result.body);
                    } catch (JSONException e) {
                        Toast.makeText(activity, "解析数据错误。", 1).show();
                        return;
                    }
                    // A missing or non-numeric status defaults to -1 and counts as a failure; for
                    // example, [] gives status -1 and message "", so an empty toast is shown.
                    final int status = jo.optInt(0, -1);
                    final String message = jo.optString(1, "");
                    if (status != 0) {
                        Toast.makeText(activity, message, 1).show();
                        return;
                    } else {
                        final int pid = jo.optInt(2, 0);
                        // filePath must be non-null here, because isEmpty is called on it; it
                        // takes the server message only when it has no value yet.
                        if (result.filePath.isEmpty()) {
                            result.filePath = message;
                        }
                        // optJSONArray gives null when index 4 is absent or not an array, which
                        // the null check below guards against.
                        final JSONArray args = jo.optJSONArray(4);
                        switch (pid) {
                            case 152: {
                                // The account is now bound to another device
                                if (args != null) {
                                    final int uid = args.optInt(0, 0);
                                    final int state = args.optInt(1, 0);
                                    // The dialog appears only for the signed-in user with state 2;
                                    // for example, args [1001, 2] with settings.userId 1001 shows
                                    // it, while [1001, 1] or [1002, 2] does nothing.
                                    if ((uid == MainApp.settings.userId) && (state == 2)) {
                                        // The MultiCallback gets kind 20 here and 21 in the
                                        // fragment branch, and this listener is passed along as
                                        // well.
                                        final MultiTaskHelper ad = new MultiTaskHelper(activity, "系统检测到您的设备信息变化，可能您已从其他设备登录。您重新打开App后，可在个人中心选择“重新登录”，以取回您的账号。", true, new MultiCallback(20, this));
                                        ad.showDialog();
                                    }
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
                return;
            }
            case 1: {
                // Two casts are needed because the fragment sits in the TaskRunnable's target
                // field, not in target itself.
                final BaseFragment fragment = (BaseFragment) (((com.cysaren.xxword.columns.video.TaskRunnable) this.target).target);
                // A null activity means the fragment is not attached, and nothing can be shown
                // without a context.
                if (fragment.getActivity() == null) {
                    return;
                }
                if (TextUtils.isEmpty(result.body)) {
                    Toast.makeText(fragment.getActivity(), "服务器数据为空。", 1).show();
                    return;
                } else {
                    JSONArray jo;
                    try {
                        jo = new JSONArray(result.body);
                    } catch (JSONException e) {
                        Toast.makeText(fragment.getActivity(), "解析数据错误。", 1).show();
                        return;
                    }
                    final int status = jo.optInt(0, -1);
                    final String message = jo.optString(1, "");
                    if (status != 0) {
                        Toast.makeText(fragment.getActivity(), message, 1).show();
                        return;
                    } else {
                        final int pid = jo.optInt(2, 0);
                        if (result.filePath.isEmpty()) {
                            result.filePath = message;
                        }
                        final JSONArray args = jo.optJSONArray(4);
                        switch (pid) {
                            case 152: {
                                // The account is now bound to another device
                                if (args != null) {
                                    final int uid = args.optInt(0, 0);
                                    final int state = args.optInt(1, 0);
                                    if ((uid == MainApp.settings.userId) && (state == 2)) {
                                        final MultiTaskHelper ad = new MultiTaskHelper(fragment.getActivity(), "系统检测到您的设备信息变化，可能您已从其他设备登录。您重新打开App后，可在个人中心选择“重新登录”，以取回您的账号。", true, new MultiCallback(21, this));
                                        ad.showDialog();
                                    }
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
                return;
            }
            default: {
                // This branch makes no finishing check before it uses ho.holder.activity.
                final app.login.ConfirmClickListener ho = (app.login.ConfirmClickListener) this.target;
                if (TextUtils.isEmpty(result.body)) {
                    Toast.makeText(ho.holder.activity, "服务器数据为空。", 1).show();
                    return;
                } else {
                    JSONArray jo;
                    try {
                        jo = new JSONArray(result.body);
                    } catch (JSONException e) {
                        Toast.makeText(ho.holder.activity, "解析数据错误。", 1).show();
                        // This is the only parse failure that is also written to the log, under
                        // the SelectUserDialog tag.
                        Log.e("SelectUserDialog", "SAVEUSERINFO ERROR");
                        return;
                    }
                    final int status = jo.optInt(0, -1);
                    final String message = jo.optString(1, "");
                    if (status != 0) {
                        Toast.makeText(ho.holder.activity, message, 1).show();
                        return;
                    } else {
                        final int pid = jo.optInt(2, 0);
                        if (result.filePath.isEmpty()) {
                            result.filePath = message;
                        }
                        final JSONArray args = jo.optJSONArray(4);
                        switch (pid) {
                            // Code 151 confirms a user switch; args[0] must match the current user
                            // id and args[1] is the chosen index.
                            case 151: {
                                // Store the selected user and restart the app
                                if (args != null) {
                                    final int uid = args.optInt(0, 0);
                                    if (uid == MainApp.settings.userId) {
                                        final int uIndex = args.optInt(1, 0);
                                        // Mode 0 is Context.MODE_PRIVATE, so the SZWSFiles store
                                        // is visible only to this app.
                                        final SharedPreferences sp = ho.holder.activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0);
                                        final SharedPreferences.Editor editor = sp.edit();
                                        editor.putInt("UserIndex", uIndex);
                                        // apply updates the in-memory preferences at once and
                                        // writes to disk later, so UserIndex is already set before
                                        // the activities are finished and Advert starts.
                                        editor.apply();
                                        MainApp.finishAllActivities();
                                        Intent intent = new Intent(MainApp.instance, Advert.class);
                                        // A hasadv value of 0 goes to Advert together with the
                                        // restart.
                                        intent.putExtra("hasadv",0);
                                        ho.holder.activity.startActivity(intent);
                                    }
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public final void onNetworkError() {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

}
