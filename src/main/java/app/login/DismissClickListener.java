/*
 * Close-button handler for the login dialog view: it dismisses the owner's anchor dialog and,
 * unless restartApp is set, exits the app.
 */
package app.login;

import android.app.Dialog;
import android.view.View;

import com.cysaren.xxword.application.MainApp;

public final class DismissClickListener implements View.OnClickListener {
    public final com.cysaren.xxword.columns.textbook.LoginDialogView owner;
    public final boolean restartApp;

	public DismissClickListener(com.cysaren.xxword.columns.textbook.LoginDialogView owner,boolean _restartApp){
		this.owner=owner;
        this.restartApp = _restartApp;
	}

    @Override
    public void onClick(View v) {
        com.cysaren.xxword.columns.textbook.LoginDialogView service = owner;
        // anchor must be a Dialog or this cast throws.
        if (((Dialog) service.anchor).isShowing()) {
            ((Dialog) service.anchor).dismiss();
        }  
        if(!restartApp) MainApp.exitApp(); 
	}
}
