/*
 * Handles a server reply for the login dialog's link spans in one of three modes, which differ
 * only in which reply type opens an agreement dialog. The body must be a JSON array: index 0 is an
 * error code, 1 a message, 2 a type, and 4 an array whose first entry is a URL. An empty or
 * unparsable body shows a toast, and a nonzero code shows the message. Code 0 may store the
 * message into filePath and opens an AgreementDialog when the type matches the mode.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cysaren.xxword.utilitis.AgreementDialog;
import com.cysaren.xxword.utilitis.LinkClickSpan;
import com.cysaren.xxword.utilitis.ScoreCallback;

import com.cysaren.xxword.utilitis.ResponseModels.ResponseData;

import org.json.JSONArray;
import org.json.JSONException;

public final class ServerResponseCallback implements ScoreCallback {
    private void emptyHandlerB() {
        // Empty implementation - does nothing
    }

	/**
	 * host.owner must be a LoginDialogView whose extra is a Context; every toast and dialog here
	 * uses it.
	 */
	public final LinkClickSpan host;
	public final int mode;
	public ServerResponseCallback(LinkClickSpan init,int mode){
		this.host =init;
        this.mode = mode;
	}
 
	@Override
	public void onScoreResult(ResponseData data) {
        switch(mode){
            case 0:
                    // TextUtils.isEmpty treats null and "" alike, so a missing body gets the same
                    // toast.
                    if (TextUtils.isEmpty(data.body)) {
                        Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, "服务器数据为空。", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray arr;
                        try {
                            arr = new JSONArray(data.body);
                        } catch (JSONException e2) {
                            Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, "解析数据错误。", Toast.LENGTH_LONG).show();
                            // The trace is printed and the method returns, so filePath is left
                            // unchanged.
                            e2.printStackTrace();
                            return;
                        }

                        // The default of -1 makes a reply without a numeric first element count as
                        // an error. Example: [0,"ok",102,null,["u"]] in mode 0 sets filePath to
                        // "ok" if it was empty and opens AgreementDialog 1 with "u".
                        int errcode = arr.optInt(0, -1); 
                        String msg = arr.optString(1, ""); 
                        if (errcode == 0) {
                            // A missing type reads as 0, which matches none of the three expected
                            // types, so no dialog opens.
                            int type = arr.optInt(2, 0);
                            // data.target must be non-null here. It is filled from the reply only
                            // when it is empty.
                            if(data.filePath.equals("")) data.filePath = msg;
                            JSONArray codeArr = arr.optJSONArray(4);
                            // Mode 0 reacts only to type 102; index 3 is never read.
                            if (type == 102 && codeArr != null) {
                                // An empty first entry still opens the dialog, with an empty URL.
                                String url = codeArr.optString(0, "");
                                new AgreementDialog(1,(Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra,url).show();
                            }
                        } else {
                            // The server's message is shown as is; it is empty if index 1 is
                            // absent.
                            Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, msg, Toast.LENGTH_LONG).show();
                        }
                    }  
                    break;
            // Mode 1 repeats mode 0 but expects type 101 and opens AgreementDialog 2.
            case 1:
                    if (TextUtils.isEmpty(data.body)) {
                        Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, "服务器数据为空。", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray arr;
                        try {
                            arr = new JSONArray(data.body);
                        } catch (JSONException e2) {
                            Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, "解析数据错误。", Toast.LENGTH_LONG).show();
                            e2.printStackTrace();
                            return;
                        }

                        int errcode = arr.optInt(0, -1); 
                        String msg = arr.optString(1, ""); 
                        if (errcode == 0) {
                            int type = arr.optInt(2, 0);
                            // filePath keeps its value when already set, so a later success does
                            // not overwrite it.
                            if(data.filePath.equals("")) data.filePath = msg;
                            JSONArray codeArr = arr.optJSONArray(4);
                            if (type == 101 && codeArr != null) {
                                String url = codeArr.optString(0, "");
                                new AgreementDialog(2,(Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra,url).show();
                            }
                        } else {
                            Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, msg, Toast.LENGTH_LONG).show();
                        }
                    }                         
                    break;
            // Every mode other than 0 and 1 expects type 108 and opens AgreementDialog 0.
            default:
                    if (TextUtils.isEmpty(data.body)) {
                        Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, "服务器数据为空。", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray arr;
                        try {
                            arr = new JSONArray(data.body);
                        } catch (JSONException e2) {
                            Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, "解析数据错误。", Toast.LENGTH_LONG).show();
                            e2.printStackTrace();
                            return;
                        }

                        int errcode = arr.optInt(0, -1); 
                        String msg = arr.optString(1, ""); 
                        if (errcode == 0) {
                            int type = arr.optInt(2, 0);
                            if(data.filePath.equals("")) data.filePath = msg;
                            JSONArray codeArr = arr.optJSONArray(4);
                            if (type == 108 && codeArr != null) {
                                String url = codeArr.optString(0, "");
                                new AgreementDialog(0,(Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra,url).show();
                            }
                        } else {
                            Toast.makeText((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) host.owner).extra, msg, Toast.LENGTH_LONG).show();
                        }
                    } 
                    break;
        }

	}
	/**
	 * Network failures are ignored: no toast or retry happens here.
	 */
	@Override
	public void onNetworkError() {
	}

    private void emptyHandlerA() {
    }

    private void emptyHandlerC() {
    }

}
