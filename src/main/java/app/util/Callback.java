/*
 * Defines a no-argument, no-result action that callers invoke through run().
 */
package app.util;

/**
 * 无参数回调接口
 */
public interface Callback {
    void run();
}
