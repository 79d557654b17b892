package print.zhishizhishi.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One Bluetooth connection to the label printer: BLE scan and classic discovery, a GATT connection
 * to the first writable characteristic, and ESC/POS writes split into chunks that fit the MTU.
 * Listener and write callbacks are delivered on the main thread.
 */
class BleManager(context: Context) {

    interface Listener {
        fun onDeviceFound(device: BluetoothDevice)
        fun onConnected()
        fun onDisconnected()
        fun onError(message: String)
    }

    private class Job(val data: ByteArray, val callback: (Boolean) -> Unit) {
        var offset = 0
    }

    private val appContext = context.applicationContext
    private val adapter: BluetoothAdapter? =
        (appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Listener>()
    private var onDeviceConnected: ((String, String?) -> Unit)? = null

    private val lock = Any()
    @Volatile private var gatt: BluetoothGatt? = null
    @Volatile private var writeCharacteristic: BluetoothGattCharacteristic? = null
    @Volatile private var connected = false
    /** ATT payload per write: the default MTU of 23 less the 3-byte header, until a larger MTU is agreed. */
    @Volatile private var chunkSize = 20
    private val jobs = ArrayDeque<Job>()
    private var receiverRegistered = false

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) = notifyFound(result.device)
        override fun onScanFailed(errorCode: Int) = notifyError("BLE 扫描失败 ($errorCode)")
    }

    private val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { notifyFound(it) }
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            // Events of a connection already dropped or replaced are ignored.
            if (g !== gatt) return
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) fail("服务发现失败")
            } else if (drop()) {
                notify { it.onDisconnected() }
            } else {
                notifyError("连接失败 ($status)")
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            if (g !== gatt) return
            val characteristic = g.services.orEmpty()
                .filter { it.uuid != GENERIC_ACCESS && it.uuid != GENERIC_ATTRIBUTE }
                .flatMap { it.characteristics }
                .firstOrNull { it.properties and WRITABLE != 0 }
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                fail("未找到可写入的打印特征")
                return
            }
            characteristic.writeType =
                if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0)
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            writeCharacteristic = characteristic
            // The connection is reported once the MTU is agreed, or at once when it cannot be asked for.
            if (!g.requestMtu(MTU)) onReady(g)
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            if (g !== gatt) return
            if (status == BluetoothGatt.GATT_SUCCESS) chunkSize = mtu - 3
            if (!connected) onReady(g)
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) sendNext() else failCurrentJob()
        }
    }

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun setOnDeviceConnected(callback: ((String, String?) -> Unit)?) {
        onDeviceConnected = callback
    }

    fun isConnected(): Boolean = connected

    fun startBleScan() {
        val scanner = enabledAdapter()?.bluetoothLeScanner ?: return
        guarded { scanner.startScan(scanCallback) }
    }

    fun startClassicDiscovery() {
        val adapter = enabledAdapter() ?: return
        guarded {
            if (!receiverRegistered) {
                val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    appContext.registerReceiver(discoveryReceiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    appContext.registerReceiver(discoveryReceiver, filter)
                }
                receiverRegistered = true
            }
            adapter.startDiscovery()
        }
    }

    fun stopAllScanning() {
        if (receiverRegistered) {
            appContext.unregisterReceiver(discoveryReceiver)
            receiverRegistered = false
        }
        val adapter = adapter?.takeIf { it.isEnabled } ?: return
        guarded {
            adapter.bluetoothLeScanner?.stopScan(scanCallback)
            adapter.cancelDiscovery()
        }
    }

    fun connect(address: String) {
        val adapter = enabledAdapter() ?: return
        val device = try {
            adapter.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            notifyError("无效的设备地址: $address")
            return
        }
        disconnect()
        guarded {
            gatt = device.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        }
    }

    fun disconnect() {
        if (drop()) notify { it.onDisconnected() }
    }

    /**
     * Sends the data in chunks, one write after another. Jobs queue behind one another, so each
     * callback reports its own data: true once all of it went out, false on any failure.
     */
    fun write(data: ByteArray, callback: (Boolean) -> Unit) {
        if (!connected) {
            mainHandler.post { callback(false) }
            return
        }
        val first = synchronized(lock) {
            jobs.addLast(Job(data, callback))
            jobs.size == 1
        }
        if (first) sendNext()
    }

    private fun sendNext() {
        val g = gatt
        val characteristic = writeCharacteristic
        val chunk = synchronized(lock) {
            var job = jobs.firstOrNull()
            while (job != null && job.offset >= job.data.size) {
                jobs.removeFirst()
                finish(job, true)
                job = jobs.firstOrNull()
            }
            if (job == null || g == null || characteristic == null) null
            else job.data.copyOfRange(job.offset, minOf(job.offset + chunkSize, job.data.size))
                .also { job.offset += it.size }
        }
        if (chunk == null) {
            if (g == null || characteristic == null) failAllJobs()
            return
        }
        @Suppress("DEPRECATION")
        val started = guarded {
            characteristic!!.value = chunk
            g!!.writeCharacteristic(characteristic)
        } == true
        if (!started) failCurrentJob()
    }

    private fun failCurrentJob() {
        val job = synchronized(lock) { jobs.removeFirstOrNull() } ?: return
        finish(job, false)
        sendNext()
    }

    private fun failAllJobs() {
        val failed = synchronized(lock) { jobs.toList().also { jobs.clear() } }
        failed.forEach { finish(it, false) }
    }

    private fun finish(job: Job, success: Boolean) {
        mainHandler.post { job.callback(success) }
    }

    private fun onReady(g: BluetoothGatt) {
        connected = true
        val device = g.device
        val name = guarded { device.name }
        notify { it.onConnected() }
        mainHandler.post { onDeviceConnected?.invoke(device.address, name) }
    }

    /** Closes the current connection; returns whether one was established. */
    private fun drop(): Boolean {
        val g = gatt
        val wasConnected = connected
        gatt = null
        writeCharacteristic = null
        connected = false
        chunkSize = 20
        g?.let {
            guarded { it.disconnect() }
            it.close()
        }
        failAllJobs()
        return wasConnected
    }

    private fun fail(message: String) {
        drop()
        notifyError(message)
    }

    private fun enabledAdapter(): BluetoothAdapter? {
        val adapter = adapter
        when {
            adapter == null -> notifyError("此设备不支持蓝牙")
            !adapter.isEnabled -> notifyError("蓝牙未开启")
            else -> return adapter
        }
        return null
    }

    /** Runs a Bluetooth call, turning a missing runtime permission into an error report. */
    private fun <T> guarded(block: () -> T): T? = try {
        block()
    } catch (e: SecurityException) {
        notifyError("缺少蓝牙权限")
        null
    }

    private fun notifyFound(device: BluetoothDevice) = notify { it.onDeviceFound(device) }

    private fun notifyError(message: String) = notify { it.onError(message) }

    private fun notify(event: (Listener) -> Unit) {
        mainHandler.post { listeners.forEach(event) }
    }

    private companion object {
        const val MTU = 512
        const val WRITABLE =
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        val GENERIC_ACCESS: UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")
        val GENERIC_ATTRIBUTE: UUID = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb")
    }
}
