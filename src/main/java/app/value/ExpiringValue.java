/*
 * Carries a string value with an integer code and an expiry time, which toString renders on one
 * line.
 */
package app.value;

public final class ExpiringValue {
    public String value;
    public int code;
    public long expiredTime;

    public ExpiringValue() {
    }

    @Override
    public final String toString() {
        return "ValueData{value='" + value + '\'' + ", code=" + code + ", expired=" + expiredTime + '}';
    }
}
