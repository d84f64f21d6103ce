package common;

/**
 * Start-up work that MainApp runs on its own thread beside initSettings. Nothing in this version
 * of the app needs such work, so it ends at once.
 */
public final class InitRunnable implements Runnable {
    @Override
    public void run() {
    }
}
