// Stand-in for AndroidX core/collection internals that the served library doesn't expose; only the members this app calls.
package reading;

/**
 * The outcome of one font request (androidx core's TypefaceResult): kind 0 means success and
 * text holds the Typeface; any other kind is the failure reason.
 */
public final class ReadItem {
    public final int kind;
    public final Object text;

    public ReadItem(int kind, Object text) {
        this.kind = kind;
        this.text = text;
    }
}
