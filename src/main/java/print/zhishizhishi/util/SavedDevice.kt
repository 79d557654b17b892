package print.zhishizhishi.util

/**
 * 已连接过的设备记录，保存设备地址、设备名称和最后一次连接时间。
 */
data class SavedDevice(
    val address: String,
    val name: String,
    val lastConnected: Long
)
