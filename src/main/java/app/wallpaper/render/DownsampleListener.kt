package app.wallpaper.render

import android.graphics.ImageDecoder
import app.blocking2.DeviceInfo
import app.platform.UsageApiClient

/**
 * Prepares the decoder and sets its sample size from the source size and the target size, so the
 * bitmap is decoded downsampled rather than at full resolution.
 */
internal class DownsampleListener(
    private val renderer: DeviceInfo,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val crop: CropStrategy,
) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        UsageApiClient.prepareDecoder(decoder)
        val srcWidth = info.size.width
        val srcHeight = info.size.height
        // The sample size is chosen from the header's dimensions before any pixels are decoded, so
        // only the reduced bitmap needs to be allocated.
        decoder.setTargetSampleSize(renderer.calculateInSampleSize(srcWidth, srcHeight, targetWidth, targetHeight, crop))
    }
}
