/*
 * Ends the app when run: modes 0 and 1 both kill the current process at once, and any other mode
 * calls exitApp instead.
 */
package pelvatro;

import com.cysaren.xxword.application.MainApp;

public final class ProcessExitTask implements Runnable {
    public final int imode;

    public ProcessExitTask(int imode) {
        this.imode = imode;
    }

    @Override
    public final void run() {
        switch(this.imode) {
            case 0:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 1:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                MainApp.exitApp();
        }

    }
}
