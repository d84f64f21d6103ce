/*
 * Holds one mutable string in a public field, with no behaviour of its own.
 */
package translate.model;

public final class TextHolder {
    public String text;
}
