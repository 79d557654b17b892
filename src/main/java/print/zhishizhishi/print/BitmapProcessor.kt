/*
 * Turns a source bitmap into a pure black-and-white bitmap for printing. process scales it to the
 * target size and thresholds each pixel to black or white. It can then mirror it left to right and
 * rotate it 180 degrees. Each step passes its result to the next, and the source bitmap is never
 * drawn into. Thresholding runs before the flips, so the flips move pixels that are already black
 * or white.
 */
package print.zhishizhishi.print

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint

object BitmapProcessor {

    /**
     * 转为 1-bit 黑白：阈值以下为黑，以上为白。
     */
    fun toBinary(src: Bitmap, threshold: Int = 128): Bitmap {
        val w = src.width
        val h = src.height
        // A new ARGB_8888 bitmap receives the grayscale copy, so the caller's bitmap stays
        // unchanged.
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)

        // 第一步：去色（灰度化）
        val paint = Paint().apply {
            colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
            isAntiAlias = false
            isDither = false
        }
        canvas.drawBitmap(src, 0f, 0f, paint)

        // 第二步：逐像素按阈值判定
        val pixels = IntArray(w * h)
        out.getPixels(pixels, 0, w, 0, 0, w, h)
        // Out-of-range thresholds are clamped, so 300 becomes 255 and -5 becomes 0.
        val t = threshold.coerceIn(0, 255)
        for (i in pixels.indices) {
            // Reads only the blue byte, which is valid because the filter made all channels equal.
            // Transparent pixels (alpha below 128) are blank paper, as in EscPosHelper.isBlack.
            val gray = pixels[i] and 0xFF
            // Example with t=128: an opaque pixel of gray 127 becomes black and one of gray 128
            // becomes white. A pixel with alpha 100 becomes white whatever its gray.
            pixels[i] = if (pixels[i] ushr 24 >= 128 && gray < t) Color.BLACK else Color.WHITE
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /**
     * No filtering is used, so each output pixel copies one source pixel and no blended edges
     * appear before thresholding.
     */
    fun resize(src: Bitmap, targetW: Int, targetH: Int): Bitmap =
        Bitmap.createScaledBitmap(src, targetW, targetH, false)

    /** 水平镜像：左右翻转 */
    fun mirrorHorizontal(src: Bitmap): Bitmap {
        // A -1 x-scale about the centre swaps left and right while the result keeps the same width
        // and height.
        val m = Matrix().apply { preScale(-1f, 1f, src.width / 2f, src.height / 2f) }
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
    }

    /** 垂直镜像：上下翻转 */
    fun mirrorVertical(src: Bitmap): Bitmap {
        val m = Matrix().apply { preScale(1f, -1f, src.width / 2f, src.height / 2f) }
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
    }

    /** 旋转 180 度 */
    fun rotate180(src: Bitmap): Bitmap {
        // Rotating 180 degrees about the centre equals a horizontal plus a vertical mirror, and
        // the size stays the same.
        val m = Matrix().apply { postRotate(180f, src.width / 2f, src.height / 2f) }
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
    }

    /**
     * 完整处理：resize + 二值化 + 可选水平镜像/180 度旋转。
     * 输出 1-bit（黑白）位图。
     */
    fun process(
        src: Bitmap,
        targetW: Int,
        targetH: Int,
        threshold: Int = 128,
        mirrorH: Boolean = false,
        rotate180: Boolean = false,
    ): Bitmap {
        var b = resize(src, targetW, targetH)
        // Thresholding at the target size means the cutoff is applied to the final printed pixel
        // grid.
        b = toBinary(b, threshold)
        if (mirrorH) b = mirrorHorizontal(b)
        // The object qualifier makes the call mean the method, not the Boolean parameter of the
        // same name.
        if (rotate180) b = BitmapProcessor.rotate180(b)
        return b
    }
}
