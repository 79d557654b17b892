package print.zhishizhishi

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import print.zhishizhishi.util.DeviceStore
import print.zhishizhishi.util.LogStore
import print.zhishizhishi.util.PrintHistoryStore
import print.zhishizhishi.util.SharedImageStore

/**
 * Plays the label printer through Robolectric's Bluetooth shadows: it answers BleManager's GATT
 * connect with a service holding one writable characteristic, and keeps every byte written to it.
 */
class FakePrinter(address: String = "00:11:22:33:44:55", name: String = "LabelPrinter") {
    val device: BluetoothDevice = adapter().getRemoteDevice(address).also { shadowOf(it).setName(name) }
    val received = ByteArrayOutputStream()

    /** Answers the connect that BleManager just started: the link comes up and the service is found. */
    fun answerConnect() {
        val gatt = shadowOf(device).bluetoothGatts.last()
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(printerService())
        val app = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = app.onConnectionStateChange(g, status, state)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                received.write(shadow.latestWrittenBytes)
                app.onCharacteristicWrite(g, c, status)
            }
        })
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idleMain()
    }

    /** The link drops from the printer's side. */
    fun dropLink() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        idleMain()
    }

    fun bytes(): ByteArray = received.toByteArray()

    companion object {
        fun adapter(): BluetoothAdapter =
            (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        fun bluetoothOn(on: Boolean = true) =
            shadowOf(adapter()).setState(if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)

        /** Turns Bluetooth on and connects the app's BleManager to a new printer. */
        fun connected(): FakePrinter {
            bluetoothOn()
            val printer = FakePrinter()
            (RuntimeEnvironment.getApplication() as ByLabelApp).bleManager.connect(printer.device.address)
            printer.answerConnect()
            return printer
        }

        private fun printerService() = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        }
    }
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Runs the main looper, its clock 50 ms further each round, until the condition holds: for work
 * that fragments hand to their executors or post with a delay.
 */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** The stores are process-wide objects; each test starts them empty. */
fun resetStores() {
    val app = RuntimeEnvironment.getApplication()
    SharedImageStore.selectedUri = null
    SharedImageStore.selectedBitmap = null
    SharedImageStore.pendingTemplate = null
    LogStore.clear()
    DeviceStore.init(app)
    DeviceStore.clear()
    PrintHistoryStore.init(app)
    PrintHistoryStore.clear()
}

/** A PNG file of the given size, black left of x = blackWidth and white right of it. */
fun imageUri(width: Int = 80, height: Int = 40, blackWidth: Int = width / 2, name: String = "label.png"): Uri {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, if (x < blackWidth) Color.BLACK else Color.WHITE)
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Answers the GetContent picker that the activity (or one of its fragments) just opened. */
fun pick(activity: Activity, uri: Uri) {
    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    idleMain()
}

/** One label job as PrintHelper lays it out, read back from the bytes the printer received. */
class PrintJob(
    val offsetDots: Int, val upsideDown: Int, val mirror: Int, val topFeedDots: Int?,
    val widthBytes: Int, val height: Int, val raster: ByteArray, val tailFeedLines: Int?
) {
    /** Whether the dot at (x, y) of the raster is black. */
    fun black(x: Int, y: Int) = raster[y * widthBytes + x / 8].toInt() and (0x80 shr (x % 8)) != 0

    companion object {
        /** ESC @, ESC $, ESC V, ESC {, [ESC J], GS v 0 raster, [ESC d], GS V 1 — repeated for each job. */
        fun parseAll(bytes: ByteArray): List<PrintJob> {
            val jobs = mutableListOf<PrintJob>()
            var i = 0
            fun u(k: Int) = bytes[i + k].toInt() and 0xFF
            fun expect(vararg b: Int) {
                check(b.indices.all { u(it) == b[it] }) { "expected ${b.joinToString { "%02X".format(it) }} at $i" }
                i += b.size
            }
            while (i < bytes.size) {
                expect(0x1B, 0x40)
                expect(0x1B, 0x24); val offset = u(0) + 256 * u(1); i += 2
                expect(0x1B, 0x56); val upsideDown = u(0); i++
                expect(0x1B, 0x7B); val mirror = u(0); i++
                val topFeed = if (u(0) == 0x1B && u(1) == 0x4A) u(2).also { i += 3 } else null
                expect(0x1D, 0x76, 0x30, 0x00)
                val w = u(0) + 256 * u(1); val h = u(2) + 256 * u(3); i += 4
                val raster = bytes.copyOfRange(i, i + w * h); i += w * h
                val tail = if (u(0) == 0x1B && u(1) == 0x64) u(2).also { i += 3 } else null
                expect(0x1D, 0x56, 0x01)
                jobs += PrintJob(offset, upsideDown, mirror, topFeed, w, h, raster, tail)
            }
            return jobs
        }
    }
}
