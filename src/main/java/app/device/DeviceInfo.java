/*
 * Builds one comma-separated record: the current timestamp, device model, appName, a fixed SDK
 * name and version, then transactionId, utdid and extra, each of the last three cut to at most 20
 * characters. Callers fill the public fields first, and each toString call stamps a fresh time.
 */
package app.device;

import app.util.CommonUtils;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DeviceInfo {
    public String appName;
    public String utdid;
    public String transactionId;
    public String extra;
    private static final String sdkName = "APPSecuritySDK-ALIPAYSDK";
    private static final String sdkVersion = "3.4.0.202507280853";

    public DeviceInfo() {
    }

    /** @noinspection StringBufferReplaceableByString*/
    @Override
    public final String toString() {
        // Gives a 17-digit local timestamp to the millisecond, and a new formatter is made on
        // every call.
        final DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        StringBuffer stringBuffer = new StringBuffer(format.format(Calendar.getInstance().getTime())).append(",");
        stringBuffer.append("" + Build.MODEL).append(",");
        stringBuffer.append("" + appName).append(",");
        stringBuffer.append("" + sdkName).append(",");
        stringBuffer.append("" + sdkVersion).append(",");
        String safeResultKey = transactionId;
        // A 25-character value keeps only its first 20 characters, and one of 19 or fewer is
        // written whole. The "" + concatenation writes a null reference as the text null.
        if (CommonUtils.isBlank(safeResultKey) || safeResultKey.length() < 20) {
            stringBuffer.append("" + safeResultKey);
        } else {
            stringBuffer.append("" + safeResultKey.substring(0, 20));
        }

        stringBuffer = stringBuffer.append(",");

        String utdid = this.utdid;
        if (!CommonUtils.isBlank(utdid) && utdid.length() >= 20) {
            utdid = utdid.substring(0, 20);
        }

        stringBuffer.append("" + utdid);

        stringBuffer = stringBuffer.append(",");

        String productName = this.extra;
        if (!CommonUtils.isBlank(productName) && productName.length() >= 20) {
            productName = productName.substring(0, 20);
        }

        stringBuffer.append("" + productName);
        return stringBuffer.toString();
    }
}
