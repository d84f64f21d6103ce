/*
 * Click handler that picks one of sixteen actions by actionType and casts the stored BaseFragment
 * to the fragment class that action expects. Type 0 opens a point-read dialog for one item of a
 * Diandu2Main section. Types 1 to 13 each send an exercise record through NetworkTask.addExercise
 * and keep its return value on the fragment. Type 14 posts a video record, and any other type
 * requests a word group. The same position value serves as a list index, a request id or a unit
 * index depending on the type.
 */
package com.cysaren.xxword.columns.diandu2;

import android.view.View;
import android.view.Window;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener;
import com.cysaren.xxword.columns.exercise.exerType1;
import com.cysaren.xxword.columns.exercise.exerType11;
import com.cysaren.xxword.columns.exercise.exerType14;
import com.cysaren.xxword.columns.exercise.exerType15;
import com.cysaren.xxword.columns.exercise.exerType16;
import com.cysaren.xxword.columns.exercise.exerType2;
import com.cysaren.xxword.columns.exercise.exerType3;
import com.cysaren.xxword.columns.exercise.exerType4;
import com.cysaren.xxword.columns.exercise.exerType5;
import com.cysaren.xxword.columns.exercise.exerType6;
import com.cysaren.xxword.columns.exercise.exerType7;
import com.cysaren.xxword.columns.exercise.exerType8;
import com.cysaren.xxword.columns.exercise.exerType9;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.columns.word.WordMain;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.callback.CallbackHolder;
import app.util.MiscHelper;

import java.util.HashMap;

public final class ClickListener implements View.OnClickListener {
   public final int actionType;
   public final BaseFragment target;
   /**
    * Meaning depends on actionType: an index into dialogdatalist for type 0, a value sent to the
    * server for types 1 to 14 (ignored unless above zero), and the stored unitIndex for the
    * default case.
    */
   public final int position;

   public ClickListener(BaseFragment target, int position, int actionType) {
      this.actionType = actionType;
      this.target = target;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      switch(this.actionType) {
      case 0:
         Diandu2Main main = (Diandu2Main)this.target;
         Diandu2Main.resetPlayButton(main);
         // Position indexes dialogdatalist directly; an index outside the list throws
         // IndexOutOfBoundsException.
         DialogItemData item = main.section.dialogdatalist.get(this.position);
         // The dialog receives the page's current playback speed and a CallbackHolder tagged 13
         // that carries this listener and the chosen item.
         PointReadDialog readDialog = new PointReadDialog(main.activity, item, main.playbackSpeed, new CallbackHolder(this, item, 13, false));
         // The window is configured and shown only when both the dialog and its window exist;
         // otherwise the click shows nothing.
         if (readDialog.dialog != null && readDialog.dialog.getWindow() != null) {
            Window window = readDialog.dialog.getWindow();
            window.setContentView(readDialog.dialogView);
            // Width is 90% of MainApp.counter, truncated to int, and height -2 is WRAP_CONTENT;
            // e.g. counter 1080 gives width 972.
            window.setLayout((int)(MainApp.counter * 0.9), -2);
            // A transparent window background leaves only the inflated view visible, while the 0.6
            // dim darkens what lies behind it.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0.6F);
            readDialog.dialog.setCancelable(true);
            readDialog.dialog.setCanceledOnTouchOutside(true);
            readDialog.dialog.show();
            // The dismiss listener is attached after show() and receives the dialog object with
            // code 3.
            readDialog.dialog.setOnDismissListener(new ReleaseOnDismissListener(3, readDialog));
         }
         break;
      case 1:
         // A position of zero or below makes no request; the same guard applies to every case from
         // 1 to 14.
         if (this.position > 0) {
            // Sets the shared locked flag on the cached settings before sending; nothing in this
            // class clears it.
            MainApp.cachedSettings.locked = true;
            NetworkTask type1Task = new NetworkTask(((exerType1)this.target).activity);
            exerType1 type1 = (exerType1)this.target;
            // A fresh NetworkTask is built per click from the fragment's activity; addExercise
            // gets function id 132, the position and the unit id, all as strings.
            type1.requestTag = type1Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type1.unit._id));
         }
         break;
      case 2:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            // Cases 2 to 13 repeat case 1 for other exercise fragments, which read the unit id
            // from unitInfo instead of unit.
            NetworkTask type11Task = new NetworkTask(((exerType11)this.target).activity);
            exerType11 type11 = (exerType11)this.target;
            type11.requestTag = type11Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type11.unitInfo._id));
         }
         break;
      case 3:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type14Task = new NetworkTask(((exerType14)this.target).activity);
            exerType14 type14 = (exerType14)this.target;
            type14.requestTag = type14Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type14.unitInfo._id));
         }
         break;
      case 4:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type15Task = new NetworkTask(((exerType15)this.target).activity);
            exerType15 type15 = (exerType15)this.target;
            type15.requestTag = type15Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type15.unitInfo._id));
         }
         break;
      case 5:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type16Task = new NetworkTask(((exerType16)this.target).activity);
            exerType16 type16 = (exerType16)this.target;
            type16.requestTag = type16Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type16.unitInfo._id));
         }
         break;
      case 6:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type2Task = new NetworkTask(((exerType2)this.target).activity);
            exerType2 type2 = (exerType2)this.target;
            type2.requestTag = type2Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type2.unitInfo._id));
         }
         break;
      case 7:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type3Task = new NetworkTask(((exerType3)this.target).activity);
            exerType3 type3 = (exerType3)this.target;
            type3.requestTag = type3Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type3.unitInfo._id));
         }
         break;
      case 8:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type4Task = new NetworkTask(((exerType4)this.target).activity);
            exerType4 type4 = (exerType4)this.target;
            type4.requestTag = type4Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type4.unitInfo._id));
         }
         break;
      case 9:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type5Task = new NetworkTask(((exerType5)this.target).activity);
            exerType5 type5 = (exerType5)this.target;
            type5.requestTag = type5Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type5.unitInfo._id));
         }
         break;
      case 10:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type6Task = new NetworkTask(((exerType6)this.target).activity);
            exerType6 type6 = (exerType6)this.target;
            type6.requestTag = type6Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type6.unitInfo._id));
         }
         break;
      case 11:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type7Task = new NetworkTask(((exerType7)this.target).activity);
            exerType7 type7 = (exerType7)this.target;
            // Cases 11, 12 and 13 keep the addExercise result in differently named fields:
            // pendingRequest, requestKey and tag, rather than requestTag.
            type7.pendingRequest = type7Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type7.unitInfo._id));
         }
         break;
      case 12:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type8Task = new NetworkTask(((exerType8)this.target).activity);
            exerType8 type8 = (exerType8)this.target;
            type8.requestKey = type8Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type8.unitInfo._id));
         }
         break;
      case 13:
         if (this.position > 0) {
            MainApp.cachedSettings.locked = true;
            NetworkTask type9Task = new NetworkTask(((exerType9)this.target).activity);
            exerType9 type9 = (exerType9)this.target;
            type9.tag = type9Task.addExercise(String.valueOf(132), String.valueOf(this.position), String.valueOf(type9.unitInfo._id));
         }
         break;
      case 14:
         if (this.position > 0) {
            // Unlike the exercise cases, the video case builds its request by hand and does not
            // set the locked flag.
            videoMain video = (videoMain)this.target;
            NetworkTask videoTask = new NetworkTask(video.activity);
            String videoFuncId = String.valueOf(106);
            String videoId = String.valueOf(this.position);
            String videoUnitId = String.valueOf(video.unitInfo._id);
            // Sends funcid 106, videoid set to the position and unitid; e.g. position 7 in unit 3
            // gives funcid=106, videoid=7, unitid=3.
            HashMap videoParams = MiscHelper.mapOfPairs("funcid", videoFuncId, "videoid", videoId);
            videoParams.put("unitid", videoUnitId);
            videoTask.buildRequest(videoParams);
            // Parameters, taskType and url are all set before executeOnExecutor starts the task on
            // NetworkTask.cachedExecutor with an empty argument array.
            videoTask.taskType = 1;
            videoTask.url = "https://service.example/v3/userdata/addvideo";
            String[] videoArgs = new String[0];
            videoTask.executeOnExecutor(NetworkTask.cachedExecutor, videoArgs);
         }
         break;
      default:
         // Default case: position is stored as unitIndex, but the group id sent with funcid 74
         // comes from currentWord's unitId, not from position.
         WordMain wordMain = (WordMain)this.target;
         wordMain.unitIndex = this.position;
         MainActivity activity = wordMain.activity;
         String groupId = String.valueOf(wordMain.currentWord.unitId);
         NetworkTask groupTask = new NetworkTask(activity);
         String funcId = String.valueOf(74);
         HashMap params = new HashMap();
         params.put("funcid", funcId);
         params.put("groupid", groupId);
         groupTask.buildRequest(params);
         groupTask.taskType = 1;
         groupTask.url = "https://service.example/v3/bookdata/wordgroup";
         String[] groupArgs = new String[0];
         groupTask.executeOnExecutor(NetworkTask.cachedExecutor, groupArgs);
      }

   }
}
