// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the pay SDK's network requests off the calling thread.
 */
public final class NetworkExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private NetworkExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
