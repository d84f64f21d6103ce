// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package packet;

/**
 * The message part of one SDK frame: its major and minor code and the body bytes, which prepare()
 * fills for the message type.
 */
public abstract class PacketHeader {
    public byte majorCode;
    public byte minorCode;
    public byte[] extra;

    public abstract void prepare();
}
