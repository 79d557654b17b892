package print.zhishizhishi.print

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

/**
 * 用 ZXing 把字符串转 Code 128 条码 Bitmap。
 */
object Code128Encoder {

    /**
     * Returns null for empty content or content that Code 128 cannot hold. The bitmap is at least
     * width wide; ZXing widens it when the code needs more modules.
     */
    fun encode(content: String, width: Int, height: Int): Bitmap? {
        if (content.isEmpty()) return null
        return try {
            val hints = mapOf(EncodeHintType.MARGIN to 0)
            val matrix = MultiFormatWriter().encode(
                content, BarcodeFormat.CODE_128, width.coerceAtLeast(1), height.coerceAtLeast(1), hints
            )
            val w = matrix.width
            val h = matrix.height
            val pixels = IntArray(w * h) { i -> if (matrix[i % w, i / w]) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
        } catch (e: Exception) {
            e.printStackTrace(); null
        }
    }
}
