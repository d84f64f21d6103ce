/*
 * Holds one queued cache event's arguments, which may be null, and its revealInfo.
 */
package app.proxy.logging;

import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

public final class LogRecord {

    public Object[] args;

    public RevealInfo revealInfo;
}
