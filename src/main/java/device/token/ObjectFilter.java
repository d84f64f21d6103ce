/*
 * A single-method predicate over any object that answers with a boxed Boolean.
 */
package device.token;

public interface ObjectFilter {
    Boolean test(Object reference);
}
