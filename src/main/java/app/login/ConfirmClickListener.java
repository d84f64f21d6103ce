/*
 * Click handler for the payment-record dialog: mode 0 confirms and any other mode cancels. On
 * confirm with a record selected, it saves the record's count as the user id and its total as the
 * current book, then sends a save request on the cached executor. With no records or no selection
 * it shows a toast instead. Both modes dismiss the dialog if it is still showing.
 */
package app.login;

import android.view.View;
import android.widget.Toast;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ClickListener;

import app.util.MiscHelper;
import app.model.ReaderCache;

import java.util.HashMap;

public final class ConfirmClickListener implements View.OnClickListener {
    public final int mode;
	public ConfirmClickListener(PayBookSelectDialog moved,int mode){
        this.mode =mode;
		this.holder = moved;
	}
	
	@Override
	public void onClick(View v) {
        switch(mode){
            case 0: {
                    PayBookSelectDialog fragment = this.holder;
                    boolean hasRecords = fragment.hasItems;
                    MainActivity activity = fragment.activity;
                    if(hasRecords&&fragment.selectedItem!=null){
                        MainActivity mainAct =  (MainActivity)MainApp.activities.get("com.cysaren.xxword.MainActivity");
                        // Nothing is saved or sent unless MainActivity is registered in
                        // MainApp.activities, yet the dialog is still dismissed below.
                        if(mainAct!=null){
                            int userId = fragment.selectedItem.count;
                            MainApp.settings.saveUserId(activity, userId);
                            ReaderCache.saveCurBook(activity,fragment.selectedItem.total);
                            // The task's result goes to a ClickListener made with code 2 and this
                            // listener.
                            NetworkTask task = new NetworkTask(new ClickListener(2,this));
                            // Sends funcid 151 and the device UUID; the second put needs
                            // singletonMap to return a mutable map.
                            HashMap<String, String> params = MiscHelper.singletonMap("funcid", String.valueOf(151));
                            params.put("deviceid", MainApp.getDeviceUuid());
                            task.buildRequest(params);
                            task.taskType = 1;
                            task.url = "https://app.example/v3/Serve/saveuserinfo";
                            task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
                        }
                        
                    }else{
                        Toast.makeText(activity, "您没有选择付费记录，登录失败。", Toast.LENGTH_LONG).show();	  
                    }
                    
                    // Checking isShowing first avoids dismissing a dialog that is already closed.
                    if (fragment.dialog.isShowing()) {
                        fragment.dialog.dismiss();
                    }
                    
                    break;
            }
            default: {
                    PayBookSelectDialog fragment = this.holder;
                    if (fragment.dialog.isShowing()) {
                        fragment.dialog.dismiss();
                    }                         
                    break;
            }
        }

	}

    public final PayBookSelectDialog holder;
}
