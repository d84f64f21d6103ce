/*
 * Image decoder header callback that passes each decoder to ImageDecoderUtils.configureDecoder and
 * ignores the image info and the source.
 */
package translate.ui;

import android.graphics.ImageDecoder;

public final class ClickListener implements ImageDecoder.OnHeaderDecodedListener {

    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        app.image.ImageDecoderUtils.configureDecoder(imageDecoder);
    }
}
