/*
 * Tests the device screen both as reached from MainActivity's settings page and as launched alone.
 * Each test resets the stores, grants the app's required permissions and turns Bluetooth on before
 * any activity is built. FakePrinter devices are fed to the shadow LE scanner and as classic
 * discovery broadcasts. answerConnect then completes the connect that the screen starts. The
 * status pill on MainActivity shows whether the app's BleManager state reaches the host screen.
 */
package print.zhishizhishi.ui

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.FakePrinter
import print.zhishizhishi.MainActivity
import print.zhishizhishi.R
import print.zhishizhishi.idleMain
import print.zhishizhishi.resetStores
import print.zhishizhishi.util.DeviceStore
import print.zhishizhishi.util.PermissionHelper

@RunWith(RobolectricTestRunner::class)
class DeviceConnectionActivityTest {
    /**
     * Used for granting permissions on its shadow and for reading bleManager's connection state.
     */
    private val app = RuntimeEnvironment.getApplication() as ByLabelApp

    @Before
    fun setUp() {
        resetStores()
        shadowOf(app).grantPermissions(*PermissionHelper.requiredPermissions())
        FakePrinter.bluetoothOn()
    }

    /** Settings' connect button, as the user reaches the device screen from the app's start. */
    private fun openDeviceScreen(main: MainActivity): DeviceConnectionActivity {
        // Switches to the settings page so its connect printer button is in the view tree.
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
            .selectedItemId = R.id.nav_settings
        idleMain()
        main.findViewById<Button>(R.id.btnConnectPrinter).performClick()
        // The click only records the intent; the screen is then built from that same intent.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DeviceConnectionActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DeviceConnectionActivity::class.java, intent).setup().get()
    }

    /**
     * Text of MainActivity's connection pill, compared with the string resources.
     */
    private fun pill(main: MainActivity) = main.findViewById<TextView>(R.id.tvBleStatusPill).text.toString()

    @Test
    fun scanListsPrintersOnceAndATapConnectsStoresAndCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val first = FakePrinter("00:11:22:33:44:01", "Printer-A")
        val second = FakePrinter("00:11:22:33:44:02", "Printer-B")
        val scanner = shadowOf(FakePrinter.adapter().bluetoothLeScanner)
        // Both printers are queued as LE scan results, with different signal strengths, before
        // scanning starts.
        scanner.addScanResult(ScanResult(first.device, null, -50, 0))
        scanner.addScanResult(ScanResult(second.device, null, -60, 0))
        val screen = openDeviceScreen(main)

        screen.findViewById<Button>(R.id.btnDeviceScan).performClick()
        // Classic discovery finds the first printer again: it is listed once.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, first.device))
        idleMain()
        val list = screen.findViewById<ListView>(R.id.lvDevices)
        // The same device from two sources is one row, so the list has two rows, not three.
        assertEquals(2, list.adapter.count)

        // Row 1 is Printer-B, as the stored address below confirms; the tap starts the connect
        // that answerConnect then completes.
        shadowOf(list).performItemClick(1)
        second.answerConnect()
        // A successful connect closes the screen and stores the device as the recent one.
        assertTrue(screen.isFinishing)
        assertEquals("00:11:22:33:44:02", DeviceStore.getRecent()!!.address)
        assertEquals(main.getString(R.string.ble_connected), pill(main))

        // Back on the device screen: disconnect, then the recent-device button reconnects.
        val again = openDeviceScreen(main)
        again.findViewById<Button>(R.id.btnDeviceDisconnect).performClick()
        idleMain()
        assertEquals(main.getString(R.string.ble_disconnected), pill(main))
        val recent = again.findViewById<LinearLayout>(R.id.llRecentDevices)
        // The recent-devices row shows the stored device by its name.
        assertEquals("Printer-B", (recent.getChildAt(0) as Button).text)
        recent.getChildAt(0).performClick()
        // answerConnect answers the latest GATT of the device, so it can complete this second
        // connect too.
        second.answerConnect()
        assertTrue(app.bleManager.isConnected())
        assertEquals(main.getString(R.string.ble_connected), pill(main))
    }

    @Test
    fun scanStopsByItselfAfter15Seconds() {
        // Launched on its own, with no intent from settings.
        val screen = Robolectric.buildActivity(DeviceConnectionActivity::class.java).setup().get()
        val scan = screen.findViewById<Button>(R.id.btnDeviceScan)
        scan.performClick()
        assertEquals(screen.getString(R.string.ble_stop_scan), scan.text)
        // Pressing scan also starts classic discovery on the adapter.
        assertTrue(FakePrinter.adapter().isDiscovering)

        val looper = shadowOf(Looper.getMainLooper())
        // At 14 s the scan still runs; one more second reaches the 15 s limit and the button label
        // returns to scan.
        looper.idleFor(Duration.ofSeconds(14))
        assertEquals(screen.getString(R.string.ble_stop_scan), scan.text)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(screen.getString(R.string.ble_scan), scan.text)
        assertEquals("扫描已停止", screen.findViewById<TextView>(R.id.tvDeviceStatus).text)
        // The timed stop also cancels classic discovery.
        assertFalse(FakePrinter.adapter().isDiscovering)
    }

    @Test
    fun bluetoothOffShowsAnError() {
        // Turns the adapter off after setUp turned it on, before the screen is built.
        FakePrinter.bluetoothOn(false)
        val screen = Robolectric.buildActivity(DeviceConnectionActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.btnDeviceScan).performClick()
        idleMain()
        assertEquals("错误: 蓝牙未开启", screen.findViewById<TextView>(R.id.tvDeviceStatus).text)
    }
}
