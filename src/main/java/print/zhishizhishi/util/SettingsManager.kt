/*
 * Exposes the print settings as typed properties backed by one SharedPreferences file. Each getter
 * reads with a fixed default, and each setter clamps where needed and writes through apply().
 * Nothing is cached in the object, so separate instances over the same file see each other's
 * writes. Offsets are stored as a millimetre magnitude plus a direction flag, and the pixel
 * offsets are worked out on every read from those values and density.
 */
package print.zhishizhishi.util

import android.content.Context
import android.content.SharedPreferences

class SettingsManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * The file name and keys are private, so other code reaches the values only through the
     * properties below.
     */
    companion object {
        private const val PREF_NAME = "bylabel_settings"
        private const val KEY_THRESHOLD = "threshold"
        private const val KEY_DENSITY = "density"
        private const val KEY_OFFSET_X = "offset_x"
        private const val KEY_OFFSET_Y = "offset_y"
        private const val KEY_OFFSET_X_MM = "offset_x_mm"
        private const val KEY_OFFSET_Y_MM = "offset_y_mm"
        // These direction flags are only read, by the offset getters, to choose the sign; no
        // setter in this class writes them.
        private const val KEY_OFFSET_X_LEFT = "offset_x_left"
        private const val KEY_OFFSET_Y_UP = "offset_y_up"
        private const val KEY_MIRROR_H = "mirror_h"
        private const val KEY_ROTATE_180 = "rotate_180"
        // The setters for label width, label height and maximum print width clamp to at least 10
        // mm, and the dpi setter clamps to at least 100.
        private const val KEY_LABEL_W = "label_w"
        private const val KEY_LABEL_H = "label_h"
        private const val KEY_DPI = "dpi"
        private const val KEY_MAX_PRINT_WIDTH_MM = "max_print_width_mm"

        /**
         * 每页结束后额外进纸长度 (mm)。
         * 0 表示不额外进纸；正数为指定长度。
         */
        private const val KEY_FEED_AFTER_MM = "feed_after_mm"

        /**
         * 是否进纸到底部。
         */
        private const val KEY_FEED_TO_BOTTOM = "feed_to_bottom"

        /**
         * 图片下发指令类型，默认 "gsv0"。
         */
        private const val KEY_IMAGE_CMD = "image_cmd"
    }

    /**
     * Saved clamped to 0..255 and 128 when unset; for example, 300 is saved as 255.
     */
    var threshold: Int
        get() = prefs.getInt(KEY_THRESHOLD, 128)
        set(value) = prefs.edit().putInt(KEY_THRESHOLD, value.coerceIn(0, 255)).apply()

    /**
     * Clamped to 1..16 with a default of 8; it also serves as the millimetre-to-pixel multiplier
     * in offsetX and offsetY.
     */
    var density: Int
        get() = prefs.getInt(KEY_DENSITY, 8)
        set(value) = prefs.edit().putInt(KEY_DENSITY, value.coerceIn(1, 16)).apply()

    /** 水平偏移毫米数，offset_x_left 为 true 时取负值（向左） */
    var offsetXmm: Float
        get() {
            val prefVal = prefs.getFloat(KEY_OFFSET_X_MM, 0f)
            // A zero offset returns early, so the direction flag is not read.
            if (prefVal == 0f) return 0f
            val isLeft = prefs.getBoolean(KEY_OFFSET_X_LEFT, false)
            // For example, a stored 2.5 with the left flag set reads as -2.5.
            return if (isLeft) -prefVal else prefVal
        }
        set(value) = prefs.edit().putFloat(KEY_OFFSET_X_MM, value).apply()

    /** 垂直偏移毫米数，offset_y_up 为 true 时取负值（向上） */
    var offsetYmm: Float
        get() {
            val prefVal = prefs.getFloat(KEY_OFFSET_Y_MM, 0f)
            if (prefVal == 0f) return 0f
            val isUp = prefs.getBoolean(KEY_OFFSET_Y_UP, false)
            // The up flag flips the sign the same way as the left flag does for X.
            return if (isUp) -prefVal else prefVal
        }
        set(value) = prefs.edit().putFloat(KEY_OFFSET_Y_MM, value).apply()

    /** 像素偏移，由毫米偏移乘以 density 换算 */
    val offsetX: Int
        get() = (offsetXmm * density).toInt()

    /**
     * For example, offsetYmm 3.7 with density 8 gives 29.6, which is truncated toward zero to 29;
     * -3.7 gives -29.
     */
    val offsetY: Int
        get() = (offsetYmm * density).toInt()

    // 镜像、180 旋转
    var mirrorHorizontal: Boolean
        get() = prefs.getBoolean(KEY_MIRROR_H, false)
        set(value) = prefs.edit().putBoolean(KEY_MIRROR_H, value).apply()

    /**
     * Stored as given with no clamping, and false when unset.
     */
    var rotate180: Boolean
        get() = prefs.getBoolean(KEY_ROTATE_180, false)
        set(value) = prefs.edit().putBoolean(KEY_ROTATE_180, value).apply()

    // 标签宽度 mm
    var labelWidthMm: Float
        get() = prefs.getFloat(KEY_LABEL_W, 78f)
        set(value) = prefs.edit().putFloat(KEY_LABEL_W, value.coerceAtLeast(10f)).apply()

    /** 标签高度 mm */
    var labelHeightMm: Float
        get() = prefs.getFloat(KEY_LABEL_H, 130f)   // 默认 130 mm
        set(value) = prefs.edit().putFloat(KEY_LABEL_H, value.coerceAtLeast(10f)).apply()

    // dpi
    var dpi: Int
        get() = prefs.getInt(KEY_DPI, 203)
        set(value) = prefs.edit().putInt(KEY_DPI, value.coerceAtLeast(100)).apply()

    // 最大打印宽度 mm
    var maxPrintWidthMm: Float
        get() = prefs.getFloat(KEY_MAX_PRINT_WIDTH_MM, 78f)
        set(value) = prefs.edit().putFloat(KEY_MAX_PRINT_WIDTH_MM, value.coerceAtLeast(10f)).apply()

    /**
     * 每页结束后的额外进纸长度 (mm)。
     * 0 = 不额外进纸；>0 = 指定长度。
     */
    var feedAfterMm: Float
        get() = prefs.getFloat(KEY_FEED_AFTER_MM, 0f)
        set(value) = prefs.edit().putFloat(KEY_FEED_AFTER_MM, value.coerceAtLeast(0f)).apply()

    /**
     * 是否进纸到底部。
     */
    var feedToBottom: Boolean
        get() = prefs.getBoolean(KEY_FEED_TO_BOTTOM, false)
        set(value) = prefs.edit().putBoolean(KEY_FEED_TO_BOTTOM, value).apply()

    // 图片下发指令，持久化到本地
    var imageCmd: String
        get() = prefs.getString(KEY_IMAGE_CMD, "gsv0") ?: "gsv0"
        set(value) = prefs.edit().putString(KEY_IMAGE_CMD, value).apply()
}
