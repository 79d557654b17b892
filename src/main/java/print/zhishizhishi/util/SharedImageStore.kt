/*
 * Holds a selected image and a pending template string in process-wide fields that are never
 * persisted.
 */
package print.zhishizhishi.util

import android.graphics.Bitmap
import android.net.Uri

object SharedImageStore {
    var selectedUri: Uri? = null
    var selectedBitmap: Bitmap? = null

    var pendingTemplate: String? = null
}
