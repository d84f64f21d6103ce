/*
 * Draws a loading ring as two stacked child views: a static grey full circle, and a cyan arc
 * pattern that a Handler timer rotates. play builds both views and starts the timer. StartSec adds
 * a countdown drawn in the ring's centre; when it falls below 500 ms the timer stops itself and
 * sends code 1 to the given handler. stop ends the timer, sends the caller's code and removes the
 * ring views. StartSec and stop use mFrontView, so play must run first.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;

import java.util.Random;

public class WaitAnimate extends RelativeLayout
{
    /**
     * Degrees in a full circle; also the point where mBeginAngle wraps.
     */
    private static final int iRound = 360;

    private RectF mRect;
    private int mRate;//转速
    private long mInterval;//更新间隔（毫秒）
    /**
     * Start angle shared by both children; ShadeView draws a full circle, so only the front view
     * shows the rotation.
     */
    private int mBeginAngle = 0;
    /**
     * Total degrees of arc drawn by the front view, split evenly across the arcs in styles 0 and
     * 1.
     */
    private int mSweepAngle;
    private Paint.Style mFrontStyle = Paint.Style.STROKE;
    private Paint.Style mShadeStyle = Paint.Style.STROKE;

    private SplashActivity.WeakHandler hand;
    private Context mContext;
    private int mStyle;// 取值0-3，决定前景环的绘制方式
    private FrontView mFrontView;
    private long SecRecord = 16 * 1000;//倒计时剩余时间（毫秒），小于500时停止动画

    private class ShadeView extends View
    {
        private Paint paint;

        public ShadeView(Context ctx)
        {
            super(ctx);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(0xFF555555);
            paint.setStrokeWidth(3);
            paint.setStyle(mShadeStyle);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            canvas.drawArc(mRect, mBeginAngle, iRound, false, paint);
        }
    }

    private class FrontView extends View
    {
        private Paint paint;
        private Handler handler;
        private Paint paintText;
        private float textX;
        private float textY;
        boolean starSec=false;//倒计时开始
        public FrontView(Context ctx)
        {
            super(ctx);
            handler = new Handler();

            paint = new Paint();
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            paint.setDither(true);//设置是否使用抖动效果
            paint.setColor(0xFF00FFFF);
            paint.setStrokeWidth(5);
            paint.setStyle(mFrontStyle);

            paintText = new Paint();
            paintText.setAntiAlias(true);// 设置画笔的锯齿效果
            paintText.setDither(true);//设置是否使用抖动效果
            int fontSize = getResources().getDimensionPixelSize(R.dimen.font_size_small);
            paintText.setTextSize(fontSize);
            paintText.setColor(0xFF000000);
            paintText.setTextAlign(Paint.Align.CENTER);
            paintText.setStrokeWidth(3);
            paintText.setStyle(Paint.Style.FILL);

            //计算文字基线坐标点
            post(new Runnable()
            {
                @Override
                public void run() {
                    Paint.FontMetrics fm = paintText.getFontMetrics();
                    textX = getWidth() / 2;
                    textY = (getHeight() - fm.ascent) / 2 -1;
                }
            });


        }

        //自绘环形  .draw=false 画环   .draw=true 画圆
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            // Style 0 draws two arcs of sweep/2 placed 180 degrees apart, style 1 draws three arcs
            // of sweep/3 placed 120 apart, and styles 2 and 3 draw one arc. For example, sweep 90
            // in style 1 gives three 30-degree arcs at begin, begin+120 and begin+240.
            switch (mStyle)
            {
                case 0:
                    canvas.drawArc(mRect, mBeginAngle, mSweepAngle / 2, false, paint);
                    canvas.drawArc(mRect, mBeginAngle + iRound / 2, mSweepAngle / 2, false, paint);
                    break;
                case 1:
                    canvas.drawArc(mRect, mBeginAngle, mSweepAngle / 3, false, paint);
                    canvas.drawArc(mRect, mBeginAngle + iRound / 3, mSweepAngle / 3, false, paint);
                    canvas.drawArc(mRect, mBeginAngle + iRound / 3 * 2, mSweepAngle / 3, false, paint);
                    break;
                default:
                    canvas.drawArc(mRect, mBeginAngle, mSweepAngle, false, paint);
                    break;
            }
            if (starSec) {
                // Shifting right by 10 divides by 1024 and gives roughly whole seconds: 16000 ms
                // shows as 15.
                canvas.drawText(String.valueOf(SecRecord>>10), textX, textY, paintText);
            }
        }
        //每隔 mInterval 毫秒转动指定角度并重绘视图

        public void invalidateView()
        {
            // Starts the loop with no delay; drawRunnable then reposts itself every mInterval ms.
            handler.postDelayed(drawRunnable, 0);//启动刷新
        }

        boolean m_stop=false;
        private Runnable drawRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                // On reaching 360 the angle restarts at mRate; with rate 10 the sequence runs
                // …350, 360, 10.
                if (mBeginAngle >= iRound)
                {
                    mBeginAngle = mRate;
                }
                else
                {
                    mBeginAngle += mRate;
                }
                // The countdown only advances after StartSec. With interval 100 from 16000 ms,
                // tick 155 leaves exactly 500 and tick 156 leaves 400, which stops it.
                if (starSec) {
                    SecRecord -= mInterval;
                    if (SecRecord < 500) {
                        stop(1);
                    }
                }
                // Once m_stop is set the runnable no longer reposts, but this last pass still
                // redraws once.
                if (!m_stop)
                handler.postDelayed(drawRunnable, mInterval);
                postInvalidate();//可以在非UI线程使用。
            }
        };

        /**
         * Sends code to the handler with no delay; the countdown path uses code 1.
         */
        private void stop(int code)
        {
            starSec=false;
            m_stop=true;
            handler.removeCallbacks(drawRunnable);// 停止刷新
            if (hand != null)
            {
                hand.sendEmptyMessageDelayed(code, 0);
            }
        }

        private void startSec()
        {
            starSec=true;
        }
    }

    /**
     * rate is degrees per tick and interval is the tick length in ms. The ring is inset 5 px on
     * each side so the 5-px front stroke stays inside the view.
     */
    public WaitAnimate(Context ctx, int rate, int interval, int sweepAngle, SplashActivity.WeakHandler hand, int width, int height)
    {
        super(ctx);
        this.hand = hand;
        mContext = ctx;
        mRate = rate;
        mInterval = interval;
        mSweepAngle = sweepAngle;
        mRect = new RectF(5, 5, width - 5, height - 5);
    }
    // 播放环形动画方法
    public void play()
    {
        // Clears the rings from any earlier play so repeated calls do not stack them.
        this.removeAllViews();
        this.addView(new ShadeView(mContext));//添加底层静止环
        mFrontView = new FrontView(mContext);
        this.addView(mFrontView);//添加前景动态环
        // Chooses a style from 0 to 3; styles 2 and 3 both draw a single arc.
        mStyle = new Random().nextInt(4);// 随机选择绘制方式
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mFrontView.invalidateView();
    }

    /**
     * sec is in milliseconds, the same unit as SecRecord and mInterval.
     */
    public void StartSec(int sec)
    {
        SecRecord=sec;
        mFrontView.startSec();
    }

    /**
     * Stops the timer and reports code, then removes both rings and drops the hardware layer that
     * play set.
     */
    public void stop(int code)
    {

        mFrontView.stop(code);
        this.removeAllViews();
        this.setLayerType(View.LAYER_TYPE_NONE, null);
    }

}
