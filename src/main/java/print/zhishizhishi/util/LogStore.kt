/*
 * Keeps up to 200 timestamped log entries in memory. After each add or clear, every registered
 * listener gets a fresh snapshot of the whole list. Listeners run on the calling thread, and each
 * gets a copy, so later changes never alter what it received.
 */
package print.zhishizhishi.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/** 简单的内存日志存储，最多保留 200 条 */
object LogStore {

    data class Entry(val time: String, val level: Level, val message: String)

    enum class Level(val display: String) { OK("OK"), ERR("ERR"), WARN("WARN"), INFO("INFO"), DEBUG("DEBUG") }

    private val logs = mutableListOf<Entry>()
    private val listeners = CopyOnWriteArrayList<(List<Entry>) -> Unit>()
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    fun add(message: String, level: Level = Level.INFO) {
        // SimpleDateFormat is not thread-safe, so formatting is done under a lock on the
        // formatter.
        val time = synchronized(timeFormat) { timeFormat.format(Date()) }
        val entry = Entry(time, level, message)
        synchronized(logs) {
            logs.add(entry)
            // When the 201st entry arrives, the oldest is dropped, so the list stays at 200.
            if (logs.size > 200) logs.removeAt(0)
        }
        notifyListeners()
    }

    fun clear() {
        synchronized(logs) { logs.clear() }
        notifyListeners()
    }

    fun getAll(): List<Entry> = synchronized(logs) { logs.toList() }

    fun addListener(listener: (List<Entry>) -> Unit) {
        listeners.add(listener)
        // A new listener is called at once with the current entries.
        listener(getAll())
    }

    fun removeListener(listener: (List<Entry>) -> Unit) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        val entries = getAll()
        // The listeners are called after the logs lock is released.
        listeners.toList().forEach { it(entries) }
    }
}
