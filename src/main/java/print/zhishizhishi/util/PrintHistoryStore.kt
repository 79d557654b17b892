/*
 * Keeps a newest-first print history as one JSON array string in SharedPreferences. add shrinks
 * the bitmap to a Base64 PNG thumbnail, puts a new entry at the front and trims the list to
 * MAX_ENTRIES. getAll, delete and clear each read or rewrite the whole array. init must run once
 * before any other call, because every read and write goes through ensure, which throws while no
 * preferences are held.
 */
package print.zhishizhishi.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 打印历史存储工具，负责：
 *  - 将标签位图生成缩略图
 *  - 使用 SharedPreferences 持久化最近 N 条记录（这里 N=50）
 *
 * 仅存储打印历史的缩略图、时间、来源类型和标签名称。
 */
object PrintHistoryStore {

    private const val PREF_NAME = "bylabel_print_history"
    private const val KEY_ENTRIES = "entries"

    /**
     * 历史记录最大保留条数。
     */
    private const val MAX_ENTRIES = 50

    /**
     * 缩略图最大宽度（像素）。高度按原图宽高比自动计算。
     */
    private const val THUMB_WIDTH = 200

    /**
     * Stays null until init runs, then stays set for the life of the process because this is a
     * singleton object.
     */
    private var prefs: SharedPreferences? = null

    /**
     * 使用前必须先调用一次，重复调用不会重新初始化。
     */
    fun init(context: Context) {
        // A second init keeps the first preferences, so a later context never replaces them.
        if (prefs != null) return
        // The application context is used, so an activity passed in is not held by this singleton.
        prefs = context.applicationContext
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    private fun ensure(): SharedPreferences =
        prefs ?: throw IllegalStateException("PrintHistoryStore 未初始化，请先调用 init(context)")

    /**
     * 保存一份本次标签位图的缩略图，插入到列表最前面。
     */
    fun add(bitmap: Bitmap, sourceType: String, labelName: String?) {
        val base64 = generateThumbnail(bitmap)
        val entry = PrintHistoryEntry(
            id = UUID.randomUUID().toString(),
            timestamp = System.currentTimeMillis(),
            sourceType = sourceType,
            thumbnailBase64 = base64,
            labelName = labelName
        )

        // getAll returns an empty list for missing or unreadable JSON, so a corrupt stored string
        // is overwritten here instead of raising an error.
        val list = getAll().toMutableList()
        list.add(0, entry)
        // With 50 entries stored, the insert makes 51 and one pass removes the oldest at the end;
        // the loop also shrinks any longer stored list.
        while (list.size > MAX_ENTRIES) {
            list.removeAt(list.lastIndex)
        }
        save(list)
    }

    /**
     * 获取按时间从新到旧排序的历史列表。
     */
    fun getAll(): List<PrintHistoryEntry> {
        // A missing key means no history yet, not an error.
        val json = ensure().getString(KEY_ENTRIES, null) ?: return emptyList()
        // A parse error in any single element discards the whole list, not just that entry.
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { idx ->
                val obj = arr.getJSONObject(idx)
                // labelName is optional: an absent key and a JSON null both map to null, which
                // matches how save writes a missing name.
                PrintHistoryEntry(
                    id = obj.getString("id"),
                    timestamp = obj.getLong("timestamp"),
                    sourceType = obj.getString("sourceType"),
                    thumbnailBase64 = obj.getString("thumbnailBase64"),
                    labelName = if (obj.has("labelName") && !obj.isNull("labelName"))
                        obj.getString("labelName") else null
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * 删除指定 id 的一条历史记录。
     */
    fun delete(id: String) {
        // An unknown id leaves the list unchanged, but the list is still written back.
        val list = getAll().filterNot { it.id == id }
        save(list)
    }

    /**
     * 清空全部历史记录。
     */
    fun clear() {
        // Stores an empty array string instead of removing the key.
        save(emptyList())
    }

    private fun save(list: List<PrintHistoryEntry>) {
        val arr = JSONArray()
        for (e in list) {
            val obj = JSONObject().apply {
                put("id", e.id)
                put("timestamp", e.timestamp)
                put("sourceType", e.sourceType)
                put("thumbnailBase64", e.thumbnailBase64)
                // JSONObject.NULL keeps the key with a null value, while putting a plain null
                // would remove the key from the object.
                put("labelName", e.labelName ?: JSONObject.NULL)
            }
            arr.put(obj)
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next getAll already sees this list.
        ensure().edit().putString(KEY_ENTRIES, arr.toString()).apply()
    }

    /**
     * 基于原位图生成缩略图，并返回 PNG 的 Base64 字符串。
     * 这里限制了最大宽度，并用 PNG 格式；缩放失败时使用原图。
     */
    private fun generateThumbnail(bitmap: Bitmap): String {
        // Clamping to 1 prevents a division by zero in the ratio below.
        val w = bitmap.width.coerceAtLeast(1)
        val h = bitmap.height.coerceAtLeast(1)
        // Bitmaps narrower than 200 px keep their width and are never enlarged.
        val targetW = THUMB_WIDTH.coerceAtMost(w)
        // Height shrinks by the same factor as width: a 400x600 bitmap gives a factor of 2 and a
        // 200x300 thumbnail, never less than 1 px high.
        val targetH = (h / (w.toFloat() / targetW)).toInt().coerceAtLeast(1)

        // If scaling throws, the full-size bitmap is encoded instead.
        val scaled = runCatching {
            Bitmap.createScaledBitmap(bitmap, targetW, targetH, true)
        }.getOrElse { bitmap }

        val baos = ByteArrayOutputStream()
        // The quality value of 100 has no effect for PNG, which is lossless.
        scaled.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        // NO_WRAP gives a single line with no line breaks to store inside the JSON string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
