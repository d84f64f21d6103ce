/*
 * kind picks which home-screen button was pressed, and each branch navigates through the hosting
 * activity's navController. Kinds 0 and 2 first copy a unit from the shared MainApp.cachedSettings
 * into its lastUnit field: nextUnit for the exercise book and currentUnit for the word book. That
 * value is in place before the destination opens. Kinds 0 to 2 also play the click sound; kinds 3
 * and 4 only navigate.
 */
package com.cysaren.xxword.columns;

import android.view.View;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseFragment;

/**
 * 首页功能按钮的点击监听：按序号打开练习册、游戏、单词本、词典、翻译或选书页面。
 */
public final class HomeClickListener implements View.OnClickListener {
   public final int kind;
   public final HomeFragment fragment;

   public HomeClickListener(HomeFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      int destination;
      switch(this.kind) {
      case 0: {
         BaseFragment homeFragment = this.fragment;
         homeFragment.activity.playClickSound();
         app.model.ReaderCache cache = MainApp.cachedSettings;
         // For the exercise book, lastUnit is set from nextUnit before navigating.
         cache.lastUnit = cache.nextUnit;
         homeFragment.activity.navController.navigate(R.id.id_exerbook);
         break;
      }
      case 1: {
         BaseFragment homeFragment = this.fragment;
         homeFragment.activity.playClickSound();
         homeFragment.activity.navController.navigate(R.id.id_gamehome);
         break;
      }
      case 2: {
         BaseFragment homeFragment = this.fragment;
         homeFragment.activity.playClickSound();
         app.model.ReaderCache cache = MainApp.cachedSettings;
         // For the word book, lastUnit is set from currentUnit and not from nextUnit.
         cache.lastUnit = cache.currentUnit;
         homeFragment.activity.navController.navigate(R.id.id_wordbook);
         break;
      }
      case 3:
         this.fragment.activity.navController.navigate(R.id.id_dictionary);
         break;
      case 4:
         this.fragment.activity.navController.navigate(R.id.id_translate);
         break;
      default:
         // Any kind above 4 opens book selection, but only when userId is positive. Otherwise a
         // long Toast warns the user and the app exits, and destination stays 0, so the check
         // below skips navigation.
         if (MainApp.settings.userId > 0) {
            destination = R.id.id_selectBook;
         } else {
            Toast toast = Toast.makeText(this.fragment.activity, "用户信息丢失，请重新打开App。", 1);
            toast.show();
            MainApp.exitApp();
            destination = 0;
         }

         if (destination > 0) {
            this.fragment.activity.navController.navigate(destination);
         }
      }

   }
}
