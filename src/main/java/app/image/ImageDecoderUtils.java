package app.image;

import android.graphics.ImageDecoder;

/**
 * Decoder settings for pictures the app draws on or re-encodes.
 */
public final class ImageDecoderUtils {

    /**
     * A software, mutable bitmap can be compressed to a file and drawn on with a Canvas; the
     * default hardware bitmap can be neither.
     */
    public static void configureDecoder(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        decoder.setMutableRequired(true);
    }
}
