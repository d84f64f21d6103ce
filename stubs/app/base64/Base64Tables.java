// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.base64;

/**
 * The alphabet tables of the SDK's Base64 codec. DECODE_TABLE maps a byte to its 6-bit value, -1
 * for whitespace (skipped), -2 for the '=' pad and -3 for anything else (rejected).
 */
public final class Base64Tables {
    public static final byte[] ENCODE_TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    public static final int[] DECODE_TABLE = new int[256];

    static {
        java.util.Arrays.fill(DECODE_TABLE, -3);
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = i;
        }
        DECODE_TABLE[' '] = -1;
        DECODE_TABLE['\t'] = -1;
        DECODE_TABLE['\n'] = -1;
        DECODE_TABLE['\r'] = -1;
        DECODE_TABLE['\f'] = -1;
        DECODE_TABLE[0x0b] = -1;
        DECODE_TABLE['='] = -2;
    }

    private Base64Tables() {
    }
}
