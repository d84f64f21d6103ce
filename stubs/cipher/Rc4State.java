// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package cipher;

/**
 * The state of one RC4 stream: the permutation s (an int[256]) and the two indices.
 */
public final class Rc4State {
    public Object s;
    public int i;
    public int j;
}
