/*
 * Image view that shows one of a set of drawable resource ids and posts a TaskRunnable on itself.
 * setImageIds chooses and shows the starting image. startAutoSwitch posts the task after a delay,
 * and stopAutoSwitch cancels it.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cysaren.xxword.columns.video.TaskRunnable;

import java.util.Random;

public class AutoSwitchImageView extends AppCompatImageView  {
    public int[] imageIds;
    public int currentIndex;
    public boolean running;
    public boolean randomOrder;
    public TaskRunnable switchTask;

    public AutoSwitchImageView(Context context)
    {
        super(context,null);
    }
    public AutoSwitchImageView(Context context, AttributeSet attrs) {
        super(context,attrs,0);
    }

    public AutoSwitchImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    /**
     * Removing the callback cancels the pending post. Setting switchTask to null makes a repeated
     * call do nothing.
     */
    public final void stopAutoSwitch(){
        if(switchTask != null){
            removeCallbacks(switchTask);
            switchTask = null;
        }
    }

    /**
     * 设置要轮流显示的图片资源 ID 数组
     */
    public final void setImageIds( int[] ids){
        imageIds = ids;
        // With randomOrder on and, say, 4 ids, the start index is 0 to 3. The length check matters
        // because nextInt(0) throws. ids must not be null.
        if(randomOrder && ids.length > 0)
        {
            Random rand = new Random();

            currentIndex = rand.nextInt(ids.length);
        }else
        {
            currentIndex = 0;
        }
        // An empty array leaves the shown image as it was, with currentIndex set to 0.
        if(ids.length > 0)
            setImageResource(ids[currentIndex]);
    }



    /**
     * 开始切换
     */
    public final void startAutoSwitch(){
        // With no ids, this returns before cancelling, so an already pending task stays scheduled.
        if(imageIds == null || imageIds.length == 0){
            return;
        }
        // The earlier task is cancelled first so repeated starts leave only one pending post.
        if(switchTask != null){
            removeCallbacks(switchTask);
            switchTask = null;
        }
        switchTask = new TaskRunnable(3, this);
        this.postDelayed(switchTask, 5500L);

    }

}
