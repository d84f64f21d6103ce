/*
 * Shows one picture-choice exercise from the current unit's exercise list, picking the entry at
 * the unit's StudyingIndex. onViewCreated builds the whole screen: the counter and navigation
 * buttons, the question text, an audio button, and a two-per-row grid of images read from the
 * book's image folder. If the entry already holds an answer, it draws result marks onto the image
 * bitmaps; if not, it plays the question audio once. Taps, touches, audio events and the timer go
 * to listener objects that get this fragment and a numeric code and read its public fields.
 * onServerResponse reports the outcome of the add/remove request that carries requestTag, and
 * onDestroyView releases the player and timer.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;

import app.util.MiscHelper;
import app.focus.AppHelper;
import app.model.ReadProgress;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

public class exerType2 extends BaseFragment {
    /**
     * Read once from MainApp.cachedSettings.lastUnit in the constructor and final after that, so
     * the fragment keeps the unit that was current when it was created.
     */
    public final BookInfo.UnitInfo unitInfo;
    public LinearLayout questionContainer;
    public ReadProgress currentItem;
    public String[] imageNames;
    public String imageDir;
    public MediaPlayer mediaPlayer;
    public ImageView resultIcon;
    public ImageView audioIcon;
    public TextView tipsView;
    public Button prevButton;
    public Button nextButton;
    public int clickCount;
    public int answeredCount;
    /**
     * Index of the image chosen earlier, parsed from currentItem.timestamp; -1 means no choice is
     * known.
     */
    public int answerIndex;
    /**
     * The add/remove result toast is shown only when a response arrives with a tag equal to this
     * value.
     */
    public String requestTag;
    public DispatchTimer countdownTimer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "ExerType2";
        return inflater.inflate(R.layout.fragment_exertype2, container, false);
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The player is stopped only while it is playing, then released and set to null so a
        // second teardown skips it. It stays null when onViewCreated left early.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (countdownTimer != null) countdownTimer.cancel();
    }

    /**
     * Picks the destination from the bookId of the entry at the given index, not from
     * StudyingIndex. Codes 11 and 13 share one destination, and any code not listed (10, 12, or
     * above 16) navigates nowhere.
     */
    public static void navigateToExercise(exerType2 obj, int index) {
        switch(obj.unitInfo.m_exerlist.get(index).bookId) {
            case 1:
                obj.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                obj.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                obj.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                obj.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                obj.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                obj.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                obj.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                obj.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                obj.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 13:
            case 11:
                obj.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                obj.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                obj.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                obj.activity.navController.navigate(R.id.id_exertype16);
                break;
        }
    }

    public exerType2() {
        unitInfo = MainApp.cachedSettings.lastUnit;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(unitInfo._id == -400) {
            activity.setTitleTexts("错题本", "选图题");
        }else{
            activity.setTitleTexts("同步练习", "选图题");
        }

        // Guard: when StudyingIndex is past the end of the list or the entry is null, leave for
        // the start screen (or the -400 destination) before any player or listener is created.
        if(unitInfo.StudyingIndex >= unitInfo.m_exerlist.size()
                || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            if(unitInfo._id == -400) activity.navController.navigate(R.id.id_exerbook);
            else activity.navController.navigate(R.id.id_exerstart);
            return;
        }

        // 音频播放器
        mediaPlayer = new MediaPlayer();
        // 监听已准备就绪的事件，监听播放完成事件
        mediaPlayer.setOnPreparedListener(new SwitchPreparedListener(4, this));
        // Listener codes 4 and 8 select the behaviour inside the shared listener classes, which
        // receive this fragment.
        mediaPlayer.setOnCompletionListener(new CompletionHandler(8, this));

        TextView titleText = this.rootView.findViewById(R.id.tvTitle);
        prevButton = this.rootView.findViewById(R.id.btPre);
        nextButton = this.rootView.findViewById(R.id.btNxt);
        Button goBackButton = this.rootView.findViewById(R.id.btGoback);
        resultIcon = this.rootView.findViewById(R.id.ivIfdo);
        // Per-screen answer state is reset on every view creation, so returning to the fragment
        // starts with no known choice.
        clickCount = 0;
        answeredCount = 0;
        answerIndex = -1;
        // Used as a plain prefix: each image name from the list is appended to it directly in the
        // image loop.
        imageDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/img/");

        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType2ClickListener(this, 0));
        this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType2ClickListener(this, 5));

        // 练习数量
        int size = unitInfo.m_exerlist.size();
        // Shows the 1-based position, e.g. StudyingIndex 0 in a list of 5 gives "1/5".
        titleText.setText(String.format(Locale.CHINESE, "同步测验（图片选择题） %d/%d", unitInfo.StudyingIndex + 1, size));
        prevButton.setText("上一题");
        // 是否显示“上一题”按钮
        if(unitInfo.StudyingIndex == 0) prevButton.setVisibility(View.INVISIBLE);
        else prevButton.setVisibility(View.VISIBLE);
        // 是否显示“继续”或“结束”
        if(unitInfo.StudyingIndex == size - 1) {
            nextButton.setText("结束");
        }else{
            nextButton.setText("继续");
        }

        Space gobackSpace = this.rootView.findViewById(R.id.spGoback);

        // When m_Exerstate is 0 the go-back button and its spacer are both removed from layout,
        // and only the other branch attaches a click handler to the button.
        if(unitInfo.m_Exerstate == 0) {
            // 不显示返回按钮
            goBackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        }else{
            // 显示返回按钮
            goBackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);

            goBackButton.setOnClickListener(new ExerType2ClickListener(this, 1));
        }

        // 题目音频
        String phoneticFile = currentItem.phonetic; // 发音音频文件

        // 点击音频播放按钮时
        ExerType2ClickListener listener_Media = new ExerType2ClickListener(this, 3);

        audioIcon = this.rootView.findViewById(R.id.ivAudio);
        String fullPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + phoneticFile;    // 题目音频文件
        File file = new File(fullPath);
        // The audio button becomes active (level 1, path stored as the view's tag, click handler
        // set) only for an existing file longer than zero bytes. Otherwise it shows level 0 and
        // has no click handler.
        if(file.exists() && file.isFile() && file.length() > 0) {
            // 有发音文件
            audioIcon.setTag(fullPath);
            audioIcon.setImageLevel(1);
            audioIcon.setOnClickListener(listener_Media);
        } else {
            audioIcon.setImageLevel(0);
        }

        // 题干
        TextView questionTitle = this.rootView.findViewById(R.id.tvQuestion);
        String question = currentItem.unitName; // 用于描述选择图片的题干信息

        // unitName holds the question text followed by a '^' and more data; only the part before
        // the first '^' is shown, e.g. "Pick the cat^x" shows "Pick the cat". Tapping the text
        // uses the same handler as the audio button.
        if(!TextUtils.isEmpty(question)){
            // 题干文本
            questionTitle.setText(question.substring(0, question.indexOf("^")));
            questionTitle.setOnClickListener(listener_Media);
        }

        TextView exerciseInfoText = this.rootView.findViewById(R.id.tvExerciseInfo);
        exerciseInfoText.setText("    请根据题干，选出正确的图片。");

        tipsView = this.rootView.findViewById(R.id.tvTips);
        tipsView.setOnClickListener(new ExerType2ClickListener(this, 4));

        this.questionContainer = this.rootView.findViewById(R.id.llQuestions);

        // title lists the image file names separated by CRLF; a null or blank value builds no
        // grid, so the marking loop below finds no rows.
        String allImage = currentItem.title;
        if(allImage != null && allImage.trim().length() > 0) {
            // 图片列表
            imageNames = allImage.split("\r\n");

            GameTouchListener imageTouchListener = new GameTouchListener(2, this);
            LinearLayout elementLayout = null;
            ImageView element;

            int index = 0;
            for (String imageName : imageNames) {
                // Every even index starts a new horizontal row, so images 0 and 1 fill row 0,
                // images 2 and 3 fill row 1, and so on. The marking loop relies on this layout
                // through j * 2 + r.
                if (index % 2 == 0) {
                    elementLayout = new LinearLayout(activity);
                    LinearLayout.LayoutParams layoutParams = MiscHelper.createLinearParams(elementLayout, LinearLayout.HORIZONTAL, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    elementLayout.setLayoutParams(layoutParams);

                    // 将行布局加入容器
                    questionContainer.addView(elementLayout);
                }

                element = new ImageView(activity);
                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp128), getResources().getDimensionPixelSize(R.dimen.App_size_dp96));
                imageParam.gravity = Gravity.CENTER;
                imageParam.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                element.setLayoutParams(imageParam);
                element.setBackgroundResource(R.drawable.gradual_bluefull);

                File imageFile = new File(imageDir + imageName);
                // A missing file gets a generated placeholder at the same 128x96 dp size, so the
                // grid keeps its shape.
                if(imageFile.exists()) {
                    element.setImageURI(Uri.fromFile(imageFile));
                }else{
                    element.setImageBitmap(AppHelper.createIconBitmap(activity, R.drawable.img_load_failure, getResources().getDimensionPixelSize(R.dimen.App_size_dp128), getResources().getDimensionPixelSize(R.dimen.App_size_dp96), false));
                }

                element.setScaleType(ImageView.ScaleType.FIT_XY);
                element.setOnTouchListener(imageTouchListener);
                // The tag holds the image's position in imageNames; all images share one touch
                // listener, which can tell them apart by this tag.
                element.setTag(index);
                elementLayout.addView(element);

                index++;
            }
        }

        // lastIndex of 0 or more means the exercise was answered before. Values from 3 upward
        // choose result-icon level 1, and 0 to 2 choose level 0.
        if(currentItem.lastIndex >= 0) {
            // 已经做过：在图片上绘制标记图标
            if(currentItem.lastIndex >= 3) {
                resultIcon.setImageLevel(1);
            }else{
                resultIcon.setImageLevel(0);
            }

            // 标记对错
            answerIndex = Integer.parseInt(currentItem.timestamp);

            int numRows = questionContainer.getChildCount();
            for (int j = 0; j < numRows; j++) {
                LinearLayout rowView = (LinearLayout) questionContainer.getChildAt(j);
                int numItems = rowView.getChildCount();
                
                for (int r = 0; r < numItems; r++) {
                    // meaning holds the correct image index before its first '^'. A null value
                    // becomes "-1", which matches no image, so no key mark is drawn. The value is
                    // parsed again for every image.
                    String orderNum = currentItem.meaning;

                    if(orderNum != null)
                        orderNum = orderNum.substring(0, orderNum.indexOf("^"));     // 正确答案的ID
                    else
                        orderNum = "-1";

                    // Rebuilds the image index from the two-per-row layout, e.g. row 1, item 0
                    // gives 2, matching the tag set when the grid was built.
                    int indexItem = j * 2 + r;

                    // The chosen image gets a right or wrong mark. Because this branch is tested
                    // first, a correct choice gets only the right mark and no key.
                    if (indexItem == answerIndex) {
                        // 选中的图片，用对或错的图标做标记
                        ImageView imageItem = (ImageView) rowView.getChildAt(r);
                        Bitmap ivBitmap = ((BitmapDrawable) imageItem.getDrawable()).getBitmap();

                        int ivWidth = ivBitmap.getWidth();
                        int ivHeight = ivBitmap.getHeight();
                        int bigbase = getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                        int smallbase = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                        // Reduces to about one sixth of the bitmap width, and to the bitmap height
                        // scaled by bigbase/smallbase/6. E.g. with bigbase 120, smallbase 88 and a
                        // 240x176 bitmap, the icon is 40x40.
                        int iconWidth = (int) (ivWidth * 1.0 / bigbase * ((double) bigbase / 6));
                        int iconHeight = (int) (ivHeight * 1.0 / smallbase * ((double) bigbase / 6));

                        Bitmap iconBitmap;

                        if (Integer.parseInt(orderNum) == answerIndex) {
                            iconBitmap = AppHelper.createIconBitmap(activity, R.drawable.ic_right, iconWidth, iconHeight, false);
                        } else {
                            iconBitmap = AppHelper.createIconBitmap(activity, R.drawable.ic_wrong, iconWidth, iconHeight, false);
                        }

                        if (iconBitmap != null) {
                            // A Canvas can only draw into a mutable bitmap, so an immutable one is
                            // first copied as ARGB_8888. The copy is what gets set back on the
                            // view.
                            if(!ivBitmap.isMutable()) {
                                ivBitmap = ivBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }

                            Canvas canvas = new Canvas(ivBitmap);
                            canvas.save();
                            // The mark is drawn 4 pixels in from the top-left corner of the image.
                            canvas.drawBitmap(iconBitmap, 4, 4, new Paint());
                        }

                        imageItem.setImageBitmap(ivBitmap);

                    }else if (indexItem == Integer.parseInt(orderNum)) {
                        // 正确答案的图片，用钥匙小标志
                        ImageView imageItem = (ImageView) rowView.getChildAt(r);
                        Bitmap ivBitmap = ((BitmapDrawable) imageItem.getDrawable()).getBitmap();

                        int ivWidth = ivBitmap.getWidth();
                        int ivHeight = ivBitmap.getHeight();
                        int bigbase = getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                        int smallbase = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                        // Same formula as the right/wrong mark but with a divisor of 4, giving a
                        // larger icon: with the numbers above, 60x60.
                        int iconWidth = (int) (ivWidth * 1.0 / bigbase * ((double) bigbase / 4));
                        int iconHeight = (int) (ivHeight * 1.0 / smallbase * ((double) bigbase / 4));

                        Bitmap iconBitmap = AppHelper.createIconBitmap(activity, R.drawable.ic_key_answer, iconWidth, iconHeight, false);

                        if (iconBitmap != null) {
                            if(!ivBitmap.isMutable()) {
                                ivBitmap = ivBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }

                            Canvas canvas = new Canvas(ivBitmap);
                            canvas.save();
                            // The key mark sits flush in the top-left corner, and only the image
                            // whose index equals the parsed correct answer gets it.
                            canvas.drawBitmap(iconBitmap, 0, 0, new Paint());
                        }

                        imageItem.setImageBitmap(ivBitmap);

                    }
                }
            }
        }else{
            // 未做过
            resultIcon.setImageLevel(2);

            // 自动播放一遍音频
            listener_Media.onClick(this.audioIcon);
        }

        // 加入错题本
        int orderNum = currentItem.pageIndex;
        Button addExerciseButton = rootView.findViewById(R.id.btAddexercise);
        Drawable dr;

        // The same -400 check as the title chooses between the remove and add label and icon.
        if(unitInfo._id == -400) {
            addExerciseButton.setText("移出错题本");
            dr = getResources().getDrawable(R.drawable.ic_remove_word);
        }else{
            addExerciseButton.setText("加入错题本");
            dr = getResources().getDrawable(R.drawable.ic_add_word);
        }

        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
        // first, here to a 24 dp square.
        dr.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addExerciseButton.setCompoundDrawables(null, dr, null, null);
        addExerciseButton.setOnClickListener(new ClickListener(this, orderNum, 6));

        // 点击上一页或下一页
        ExerType2ClickListener listener = new ExerType2ClickListener(this, 2);
        // The previous and next buttons share one listener instance.
        prevButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);

        // The timer is created last, after every view it might touch has been set up.
        // onDestroyView cancels it.
        countdownTimer = new DispatchTimer(6, this);
    }

    @Override
    public final void onServerResponse(int responseID, String requestTag, JSONArray response, String status) {
        // Only response 132 with a tag equal to this.requestTag is handled; every other response
        // is ignored.
        if (responseID == 132 && requestTag.equals(this.requestTag)) {
            String result;
            String msg;

            if (unitInfo._id == -400) {
                msg = "移出";
            } else {
                msg = "添加";
            }

            // Only status "OK" counts as success. Any other status gives the try-again message,
            // and the verb follows the same -400 check as the button label.
            if (status.equals("OK")) {
                result = msg + "错题本成功。";
            } else {
                result = MiscHelper.concatThree("未能正确", msg, "错题本，请稍后再试。");
            }

            Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
        }
    }
}
