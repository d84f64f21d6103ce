/*
 * Routes the main screen's toolbar menu, navigation drawer and OAuth scan result through one
 * listener bound to MainActivity. Toolbar items are matched by their displayed title text. Drawer
 * items are matched by resource id and close the drawer without animation before navigating. A
 * successful OAuth result starts a NetworkTask with the result string, and any other code shows a
 * toast with that code.
 */
package pelvatro;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import app.login.OAuthResultCallback;
import com.google.android.material.navigation.NavigationView;

public final class MainMenuListener implements Toolbar.OnMenuItemClickListener, NavigationView.OnNavigationItemSelectedListener, OAuthResultCallback {
    public final MainActivity activity;

    public MainMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    // Toolbar.OnMenuItemClickListener callback
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MainActivity activity = this.activity;
        activity.playClickSound();
        // Because matching is on title text, a renamed or translated item falls into no case, and
        // an unmatched title only plays the click sound.
        switch (item.getTitle().toString()) {
            case "退出":
                activity.showExitDialog();
                break;
            case "首页":
                activity.navController.navigate(R.id.id_home);
                break;
            case "购买":
                new DialogClickListener(activity).showDialog();
                break;
        }
        // Returning false reports the item as not consumed.
        return false;
    }

    // NavigationView.OnNavigationItemSelectedListener callback
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        MainActivity activity = this.activity;

        activity.playClickSound();
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        // The item is marked checked before its id is examined, so an item that leads nowhere
        // still shows as selected.
        activity.navigationView.setCheckedItem(item);
        int id = item.getItemId();
        if (id == R.id.menu_sysinfo) activity.navController.navigate(R.id.id_sysInfo);
        else if (id == R.id.menu_productinfo) activity.navController.navigate(R.id.id_productInfo);
        else if (id == R.id.menu_selectbook) {
            // With a bookId of 0 the screen stays put, even though the drawer has already closed
            // and the item is checked.
            if (MainApp.cachedSettings.bookId != 0) {
                activity.navController.navigate(R.id.id_selectBook);
            }
        } else if (id == R.id.menu_activateuse) activity.navController.navigate(R.id.id_goBuy);
        else if (id == R.id.menu_market) activity.navController.navigate(R.id.id_AppMarket);
        else if (id == R.id.menu_contactus) activity.navController.navigate(R.id.id_contactus);
        return false;
    }

    // OAuthResultCallback callback
    @Override
    public void onResult(OAuthErrCode code, String result) {
        if (code == OAuthErrCode.WechatAuth_Err_OK) {
            (new NetworkTask( activity)).findWxPay(String.valueOf(96), result);
        } else {
            Toast.makeText( activity, "未正常扫码授权：" + code, Toast.LENGTH_SHORT).show();
        }
    }
}
