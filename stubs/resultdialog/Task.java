// Stand-in for library internals that the served libraries don't expose; only the members this app calls.
package resultdialog;

/**
 * A component whose state a posted task sets back (state 0).
 */
public interface Task {
    void setState(int state);
}
