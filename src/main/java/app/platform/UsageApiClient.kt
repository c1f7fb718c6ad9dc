package app.platform

import android.graphics.ImageDecoder

object UsageApiClient {
    /** Decodes into plain software memory, so the bitmap can be cropped, scaled and compressed. */
    fun prepareDecoder(decoder: ImageDecoder) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
