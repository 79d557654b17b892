/*
 * Tests the app's BleManager against FakePrinter through Robolectric's Bluetooth shadows. A
 * listener added when the test is built records each connection event as a string in events. write
 * collects each job's completion flag in results, so assertions compare whole sequences. Success
 * cases connect through FakePrinter.connected, which turns Bluetooth on, starts the connect and
 * answers it. Failure cases drive the shadow device and GATT directly.
 */
package print.zhishizhishi.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.FakePrinter
import print.zhishizhishi.idleMain

@RunWith(RobolectricTestRunner::class)
class BleManagerTest {
    /**
     * The application's own BleManager; FakePrinter.connected connects this same instance, so
     * events and writes here see that connect.
     */
    private val ble = (RuntimeEnvironment.getApplication() as ByLabelApp).bleManager
    private val events = mutableListOf<String>()

    init {
        // Added in the initializer, so events holds every callback from the first connect of a
        // test on.
        ble.addListener(object : BleManager.Listener {
            override fun onDeviceFound(device: BluetoothDevice) { events += "found ${device.address}" }
            override fun onConnected() { events += "connected" }
            override fun onDisconnected() { events += "disconnected" }
            override fun onError(message: String) { events += "error $message" }
        })
    }

    /**
     * Never cleared: each write call returns every result collected so far, not only those of its
     * own jobs.
     */
    private val results = mutableListOf<Boolean>()

    /** Writes, then lets the main looper deliver the callbacks into results. */
    private fun write(vararg jobs: ByteArray): List<Boolean> {
        // Jobs are all queued first, then one idleMain delivers the callbacks posted to the main
        // looper.
        jobs.forEach { data -> ble.write(data) { results += it } }
        idleMain()
        return results
    }

    @Test
    fun queuedJobsReachThePrinterWholeAndInOrder() {
        // Holds the address and name reported to setOnDeviceConnected; stays null if that callback
        // never fires.
        var device: Pair<String, String?>? = null
        ble.setOnDeviceConnected { address, name -> device = address to name }
        val printer = FakePrinter.connected()
        assertEquals(listOf("connected"), events)
        assertEquals(printer.device.address to "LabelPrinter", device)

        // Larger than one MTU-sized chunk, so each job goes out in several writes.
        val first = ByteArray(1500) { it.toByte() }
        // Counts down where the first job counts up, so a swapped or interleaved order would
        // change the joined bytes.
        val second = ByteArray(700) { (255 - it).toByte() }
        assertEquals(listOf(true, true), write(first, second))
        // The printer must hold both jobs back to back, with nothing lost or duplicated between
        // chunks.
        assertArrayEquals(first + second, printer.bytes())
    }

    @Test
    fun writeFailsWhenNotConnectedOrWhenThePrinterRefuses() {
        // No connect has happened yet, so the single result is false.
        assertEquals(listOf(false), write(byteArrayOf(1, 2, 3)))

        val printer = FakePrinter.connected()
        // The shadow GATT now rejects characteristic writes; results already holds the false from
        // above, so the second false is this write's.
        shadowOf(shadowOf(printer.device).bluetoothGatts.last()).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE)
        assertEquals(listOf(false, false), write(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun aDroppedLinkIsReportedAndPendingWritesFail() {
        val printer = FakePrinter.connected()
        // STATE_DISCONNECTED from the printer's side must reach the listener as onDisconnected.
        printer.dropLink()
        assertFalse(ble.isConnected())
        assertEquals(listOf("connected", "disconnected"), events)
        assertEquals(listOf(false), write(byteArrayOf(9)))
    }

    @Test
    fun aPrinterWithoutWritableCharacteristicIsNotConnected() {
        FakePrinter.bluetoothOn()
        val printer = FakePrinter()
        ble.connect(printer.device.address)
        // Without answerConnect no service is added to the shadow GATT, so discovery finds no
        // writable characteristic.
        shadowOf(printer.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idleMain()
        assertFalse(ble.isConnected())
        // Exactly one event, an error; only its prefix is checked, not its text.
        assertTrue(events.single().startsWith("error "))
    }

    @Test
    fun aBadAddressReportsAnError() {
        FakePrinter.bluetoothOn()
        // Not a valid Bluetooth address: the manager must report an error through the listener
        // instead of throwing.
        ble.connect("not-an-address")
        idleMain()
        assertEquals(listOf("error 无效的设备地址: not-an-address"), events)
    }
}
