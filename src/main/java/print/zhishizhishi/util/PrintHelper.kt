/*
 * Turns an image into data for a label printer. loadBitmapForPrint decodes a content URI,
 * downsampled relative to the label size. buildPrintData and buildPreviewBitmap each work out the
 * same target pixel size from the label millimetres times density, capped at the maximum print
 * width with the aspect ratio kept. Both pass that size to BitmapProcessor with the threshold,
 * mirror and rotation settings. buildPrintData then wraps the raster in ESC/POS commands for
 * position, orientation, feeds and cut.
 */
package print.zhishizhishi.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import print.zhishizhishi.print.BitmapProcessor
import print.zhishizhishi.print.EscPosHelper

/** 打印图片处理：从 URI 加载、缩放、生成预览位图、生成打印数据 */
object PrintHelper {

    /**
     * 从 URI 加载位图，并下采样到不超过「标签尺寸的 2 倍」以内。
     */
    fun loadBitmapForPrint(context: Context, uri: Uri, settings: SettingsManager): Bitmap? {
        return try {
            val density = settings.density
            // Millimetres times density gives pixels, e.g. 40 mm at density 8 gives 320.
            val targetWidthPx = (settings.labelWidthMm * density).toInt().coerceAtLeast(1)
            val targetHeightPx = (settings.labelHeightMm * density).toInt().coerceAtLeast(1)
            val maxLongSide = maxOf(targetWidthPx, targetHeightPx)
            // The decode target is twice the label's longer side: a 40 by 30 mm label at 8 gives
            // 320 by 240, so reqSide is 640.
            val reqSide = maxLongSide * 2

            context.contentResolver.openInputStream(uri)?.use { stream ->
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // This pass only reads the image dimensions and allocates no pixels. It uses up
                // the stream.
                BitmapFactory.decodeStream(stream, null, options)
                val w = options.outWidth.coerceAtLeast(1)
                val h = options.outHeight.coerceAtLeast(1)
                // Takes the smaller of the two integer ratios, at least 1, then rounds it down to
                // a power of two. A 3000 by 2000 image with reqSide 640 gives min(4, 3) = 3, which
                // becomes 2.
                val sampleSize = Integer.highestOneBit(maxOf(1, minOf(w / reqSide, h / reqSide)))

                // The first stream was read through, so a second one is opened for the real
                // decode.
                context.contentResolver.openInputStream(uri)?.use { stream2 ->
                    val options2 = BitmapFactory.Options().apply {
                        inSampleSize = sampleSize
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    }
                    BitmapFactory.decodeStream(stream2, null, options2)
                }
            }
        } catch (e: Exception) {
            // Any exception is printed and gives null. A URI that cannot be opened also gives
            // null.
            e.printStackTrace()
            null
        }
    }

    /** 生成打印用 ESC/POS 数据（缩放到标签尺寸再栅格化） */
    fun buildPrintData(bitmap: Bitmap, settings: SettingsManager): ByteArray? {
        val density = settings.density
        var targetWidthPx = (settings.labelWidthMm * density).toInt()
        var targetHeightPx = (settings.labelHeightMm * density).toInt()
        val maxWidthPx = (settings.maxPrintWidthMm * density).toInt().coerceAtLeast(1)
        // Height is scaled by the same factor so the aspect ratio is kept. A 100 by 50 mm label at
        // 8 against a 72 mm cap goes from 800 by 400 to 576 by 288.
        if (targetWidthPx > maxWidthPx) {
            targetHeightPx = ((targetHeightPx * maxWidthPx).toFloat() / targetWidthPx).toInt().coerceAtLeast(1)
            targetWidthPx = maxWidthPx
        }
        val processed = BitmapProcessor.process(
            bitmap,
            targetWidthPx.coerceAtLeast(1),
            targetHeightPx.coerceAtLeast(1),
            settings.threshold,
            settings.mirrorHorizontal,
            settings.rotate180
        )

        // If rasterizing fails, the whole job returns null.
        val rasterData = EscPosHelper.rasterBitmap(processed) ?: return null
        // Converts the processed height back to millimetres with the same density.
        val contentHeightMm = processed.height / density

        // feedToBottom takes precedence over feedAfterMm. It feeds the rest of the label height,
        // never a negative amount: a 30 mm label whose content is 25 mm feeds 5 mm.
        val tailFeed: ByteArray = when {
            settings.feedToBottom -> {
                val feedMm = (settings.labelHeightMm - contentHeightMm).coerceAtLeast(0f)
                EscPosHelper.feedLinesMm(feedMm, density.toFloat())
            }
            settings.feedAfterMm > 0f -> EscPosHelper.feedLinesMm(settings.feedAfterMm, density.toFloat())
            else -> ByteArray(0)
        }

        // Negative Y offsets are ignored, and positive ones are capped at 255 lines.
        val offsetYLines = if (settings.offsetY > 0) settings.offsetY else 0
        val topFeed = if (offsetYLines > 0) {
            EscPosHelper.feedLines(offsetYLines.coerceAtMost(255))
        } else ByteArray(0)

        val output = ByteArrayOutputStream()
        output.write(EscPosHelper.init())
        // X 偏移：设置绝对位置
        output.write(EscPosHelper.setAbsolutePosition(settings.offsetX))
        // Mirror and rotation go both to BitmapProcessor and to the printer as commands.
        output.write(EscPosHelper.setUpsideDown(settings.rotate180))
        output.write(EscPosHelper.setMirror(settings.mirrorHorizontal))
        output.write(topFeed)
        output.write(rasterData)
        output.write(tailFeed)
        // 打印完后切纸
        output.write(EscPosHelper.cut())

        return output.toByteArray()
    }

    /** 生成预览用位图（与打印数据一致的处理结果） */
    fun buildPreviewBitmap(bitmap: Bitmap, settings: SettingsManager): Bitmap {
        val density = settings.density
        var targetWidthPx = (settings.labelWidthMm * density).toInt()
        var targetHeightPx = (settings.labelHeightMm * density).toInt()
        val maxWidthPx = (settings.maxPrintWidthMm * density).toInt().coerceAtLeast(1)
        if (targetWidthPx > maxWidthPx) {
            targetHeightPx = ((targetHeightPx * maxWidthPx).toFloat() / targetWidthPx).toInt().coerceAtLeast(1)
            targetWidthPx = maxWidthPx
        }
        return BitmapProcessor.process(
            bitmap,
            targetWidthPx.coerceAtLeast(1),
            targetHeightPx.coerceAtLeast(1),
            settings.threshold,
            settings.mirrorHorizontal,
            settings.rotate180
        )
    }

    /** 生成测试打印数据 */
    fun buildTestData(): ByteArray {
        return EscPosHelper.testTextLine()
    }
}
