package com.cysaren.xxword.columns.tingxie;

import android.os.CountDownTimer;

import com.cysaren.xxword.columns.countdown.DispatchTimer;

/**
 * Kind 0 replays a DtTextOnline item and any other kind a DtWordOnline word. The timer must be a
 * DispatchTimer whose target matches the kind, or the cast throws.
 */
public final class DelayedCallRunnable implements Runnable
{
    public final int kind;
    public final CountDownTimer timer;
    public final int arg;
    public final boolean flag;

    public DelayedCallRunnable(CountDownTimer timer, int arg, boolean flag, int kind)
    {
        this.kind = kind;
        this.timer = timer;
        this.arg = arg;
        this.flag = flag;
    }


    @Override
    public final void run()
    {
        switch (kind)
        {
            default:
            {
                DtWordOnline.playWordAt((DtWordOnline) ((DispatchTimer) timer).target, arg, flag);
                break;
            }
            case 0:
            {
                DtTextOnline.playItem((DtTextOnline) ((DispatchTimer) timer).target, arg, flag);
                break;
            }
        }
    }
}
