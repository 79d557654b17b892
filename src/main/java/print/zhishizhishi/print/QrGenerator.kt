/*
 * Encodes a string as a QR code with ZXing and paints the bit matrix into a bitmap, black for set
 * cells and white for the rest. Blank content, or any exception while encoding, returns null.
 */
package print.zhishizhishi.print

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

/**
 * 用 ZXing 把字符串转二维码 Bitmap。
 */
object QrGenerator {

    fun generate(content: String, size: Int, margin: Int = 1): Bitmap? {
        if (content.isBlank()) return null
        return try {
            // MARGIN sets the quiet-zone width in modules around the code.
            val hints = mapOf(EncodeHintType.MARGIN to margin)
            val matrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            // ZXing can return a matrix larger than the requested size, so the bitmap takes its
            // size from the matrix.
            val w = matrix.width
            val h = matrix.height
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    bmp.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            bmp
        } catch (e: Exception) {
            e.printStackTrace(); null
        }
    }
}
