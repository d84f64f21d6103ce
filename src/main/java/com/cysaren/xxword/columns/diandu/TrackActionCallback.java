/*
 * Reports a task's outcome to the trackFragment held as a PageGestureListener's target. Modes 0
 * and 1 refresh its mode buttons with 0 on success and report the page done on failure, while
 * other modes refresh with 10 and ignore failure.
 */
package com.cysaren.xxword.columns.diandu;

public final class TrackActionCallback implements TaskCallback {
	public final PageGestureListener owner;
	public final int mode;

	public TrackActionCallback(PageGestureListener owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	private void clearCallback() {}

	@Override
	public void onFinished()
	{
		switch (mode)
		{
			case 0:
			case 1:
				trackFragment.updateModeButtons((trackFragment)(owner.target), 0);
				break;

			default:
				trackFragment.updateModeButtons((trackFragment)(owner.target), 10);
				break;
		}
	}

	@Override
	public void onFailed()
	{
		switch (mode)
		{
			case 0:
			case 1:
				trackFragment.reportPageDone((trackFragment)(owner.target));
				break;

			default:
				break;
		}
	}
}
