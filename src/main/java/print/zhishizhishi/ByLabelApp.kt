/*
 * Application holding one lazily created BleManager and SettingsManager, shared by everything that
 * reaches them through it.
 */
package print.zhishizhishi

import android.app.Application
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.util.SettingsManager

class ByLabelApp : Application() {

    val bleManager: BleManager by lazy { BleManager(this) }
    val settings: SettingsManager by lazy { SettingsManager(this) }

    override fun onCreate() {
        super.onCreate()
    }
}
