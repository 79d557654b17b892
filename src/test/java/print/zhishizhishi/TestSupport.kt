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
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.fragment.app.FragmentActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.Robolectric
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
    TestFiles.gate = null
    LogStore.clear()
    DeviceStore.init(app)
    DeviceStore.clear()
    PrintHistoryStore.init(app)
    PrintHistoryStore.clear()
}

/** A picked PNG of the given size, black left of x = blackWidth and the background colour right of it. */
fun imageUri(width: Int = 80, height: Int = 40, blackWidth: Int = width / 2, background: Int = Color.WHITE, name: String = "label.png"): Uri {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, if (x < blackWidth) Color.BLACK else background)
    return TestFiles.uri(name, ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
}

/** The host destroys the shown page's view and builds it again on the same fragment, as on a return from the back stack. */
fun rebuildPageView(activity: FragmentActivity) {
    val fragments = activity.supportFragmentManager
    val page = fragments.findFragmentById(R.id.fragment_container)!!
    fragments.beginTransaction().detach(page).commitNow()
    fragments.beginTransaction().attach(page).commitNow()
    idleMain()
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

/**
 * Serves files of the app's cache folder as content://test.files/<name> with their display names,
 * as the system's document picker does.
 */
class TestFiles : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // A slow provider: reads off the main thread wait until the test opens the gate.
        if (Looper.myLooper() != Looper.getMainLooper()) gate?.await()
        return ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        var gate: CountDownLatch? = null

        /** Stores the bytes as a picked file and returns its content Uri. */
        fun uri(name: String, bytes: ByteArray): Uri {
            Robolectric.setupContentProvider(TestFiles::class.java, "test.files")
            File(RuntimeEnvironment.getApplication().cacheDir, name).writeBytes(bytes)
            return Uri.parse("content://test.files/$name")
        }
    }
}

/** A workbook whose first sheet (sheet2.xml, through the relationships) holds the given cells XML. */
fun xlsx(rowsXml: String, sharedStrings: List<String>): ByteArray {
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip ->
        fun put(name: String, xml: String) { zip.putNextEntry(ZipEntry(name)); zip.write(xml.toByteArray()); zip.closeEntry() }
        put("xl/workbook.xml", """<workbook xmlns:r="r"><sheets><sheet name="A" sheetId="1" r:id="rId7"/><sheet name="B" sheetId="2" r:id="rId1"/></sheets></workbook>""")
        put("xl/_rels/workbook.xml.rels", """<Relationships><Relationship Id="rId1" Target="worksheets/sheet1.xml"/><Relationship Id="rId7" Target="worksheets/sheet2.xml"/></Relationships>""")
        put("xl/worksheets/sheet1.xml", """<worksheet><sheetData><row r="1"><c r="A1" t="inlineStr"><is><t>wrong sheet</t></is></c></row></sheetData></worksheet>""")
        put("xl/worksheets/sheet2.xml", "<worksheet><sheetData>$rowsXml</sheetData></worksheet>")
        put("xl/sharedStrings.xml", "<sst>" + sharedStrings.joinToString("") { "<si><t>$it</t></si>" } + "</sst>")
    }
    return out.toByteArray()
}

/** The canvas capture as the page returns it to evaluateJavascript: a JSON-quoted PNG data URL. */
fun canvasCapture(): String {
    val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE); setPixel(0, 0, Color.BLACK) }
    val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    return "\"data:image/png;base64," + android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP) + "\""
}
