// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package androidx.core.app;

import android.content.Intent;

/**
 * Package-level access to JobIntentService's work queue, for the queue-draining task that the app
 * carries (AsyncWorker type 2).
 */
public final class JobWorkAccess {
    private JobWorkAccess() {
    }

    /** The next queued work item, from the job scheduler or the compat queue; null when none is left. */
    public static Object dequeueWork(JobIntentService service) {
        return service.dequeueWork();
    }

    public static Intent getIntent(Object workItem) {
        return ((JobIntentService.GenericWorkItem) workItem).getIntent();
    }

    public static void complete(Object workItem) {
        ((JobIntentService.GenericWorkItem) workItem).complete();
    }

    public static void onHandleWork(JobIntentService service, Intent intent) {
        service.onHandleWork(intent);
    }

    public static void processorFinished(JobIntentService service) {
        service.processorFinished();
    }
}
