/*
 * Plain mutable holder of response fields with a success flag; all fields are public and default
 * to null or false.
 */
package net.rentarex;

public final class ResponseInfo {

    public String resultMessage;
    public String payData;
    public String returnCode;
    public String appId;
    public String orderId;
    public String token;
    public String sign;
    public String nonce;
    public String memo;
    public String statusText;
    public boolean success;

}
