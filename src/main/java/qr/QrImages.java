package qr;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;

/**
 * Encoder hints of the app's QR images: UTF-8 text and the highest error correction, so the logo
 * drawn over the centre leaves the code readable.
 */
public final class QrImages {
    public static final EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);

    static {
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
    }

    private QrImages() {
    }
}
