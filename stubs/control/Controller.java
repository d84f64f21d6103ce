// Stand-in for library internals that the served libraries don't expose; only the members this app calls.
package control;

/**
 * A controller whose pending request a posted task cancels through its callback.
 */
public class Controller {
    public Callback callback;

    public interface Callback {
        void cancelRequest();
    }
}
