/*
 * Holds one print-history record with its thumbnail as a Base64 string. toBitmap decodes the
 * thumbnail when called and returns null if the string or image data is invalid.
 */
package print.zhishizhishi.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

data class PrintHistoryEntry(
    val id: String,
    val timestamp: Long,
    val sourceType: String,
    val thumbnailBase64: String,
    val labelName: String?
) {
    fun toBitmap(): Bitmap? {
        return try {
            val bytes = Base64.decode(thumbnailBase64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (_: Exception) {
            null
        }
    }
}
