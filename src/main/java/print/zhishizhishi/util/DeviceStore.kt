/*
 * Keeps up to ten saved devices, newest first, as one JSON array string in private
 * SharedPreferences. init must run before any other call, because every read and write goes
 * through ensure, which throws until prefs is set. add reads the whole list with getAll, changes
 * it and writes it back with save, so getRecent returns the device added most recently.
 */
package print.zhishizhishi.util

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object DeviceStore {
    private const val PREF_NAME = "bylabel_devices"
    private const val KEY_DEVICES = "devices"
    private const val MAX_DEVICES = 10

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Repeat calls are ignored, so the first context wins. The application context is stored
        // so that this singleton holds no Activity.
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    private fun ensure(): SharedPreferences {
        return prefs ?: throw IllegalStateException("DeviceStore 未初始化，请先调用 init(context)")
    }

    fun add(address: String, name: String?) {
        val all = getAll().toMutableList()
        // Removing any entry with the same address first keeps addresses unique and moves a
        // reconnected device to the front: adding B to [A, B, C] gives [B, A, C].
        all.removeAll { it.address == address }
        all.add(0, SavedDevice(address, name ?: address, System.currentTimeMillis()))
        // Trims from the end, so the oldest entries go. With ten saved, a new address drops the
        // last one.
        while (all.size > MAX_DEVICES) all.removeAt(all.lastIndex)
        save(all)
    }

    fun getAll(): List<SavedDevice> {
        val json = ensure().getString(KEY_DEVICES, null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                SavedDevice(
                    address = o.getString("address"),
                    name = o.optString("name", o.getString("address")),
                    lastConnected = o.getLong("lastConnected")
                )
            }
        } catch (_: Exception) {
            // Unparseable JSON, or an entry without address or lastConnected, gives an empty list
            // instead of an error. The next add then overwrites the stored value.
            emptyList()
        }
    }

    fun getRecent(): SavedDevice? = getAll().firstOrNull()

    fun clear() = save(emptyList())

    private fun save(list: List<SavedDevice>) {
        val array = JSONArray()
        list.forEach { d ->
            array.put(JSONObject().apply {
                put("address", d.address)
                put("name", d.name)
                put("lastConnected", d.lastConnected)
            })
        }
        ensure().edit().putString(KEY_DEVICES, array.toString()).apply()
    }
}
