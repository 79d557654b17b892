/*
 * Shows a screen for finding and connecting to a Bluetooth printer: it runs a BLE scan and a
 * classic discovery through the app-wide BleManager, lists each device found once, and offers
 * buttons for devices stored in DeviceStore. Tapping a listed device or a stored button goes
 * through connectTo, which remembers the choice so that onConnected can save it before closing the
 * screen. The activity registers as a BleManager listener only between onStart and onStop, and
 * stopping also ends any scan. A main-thread Handler ends each scan after 15 seconds unless it is
 * stopped sooner.
 */
package print.zhishizhishi.ui

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.R
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.util.DeviceStore
import print.zhishizhishi.util.PermissionHelper

class DeviceConnectionActivity : AppCompatActivity(), BleManager.Listener {

    private lateinit var bleManager: BleManager
    private lateinit var tvStatus: TextView
    private lateinit var btnScan: Button
    private lateinit var btnDisconnect: Button
    private lateinit var deviceList: ListView
    private lateinit var tvRecentTitle: TextView
    private lateinit var svRecentDevices: View
    private lateinit var llRecentDevices: LinearLayout
    private val devices = mutableListOf<BluetoothDevice>()
    private lateinit var adapter: DeviceAdapter
    private val handler = Handler(Looper.getMainLooper())
    private var isScanning = false
    private var lastClickedAddress: String? = null
    private var lastClickedName: String? = null

    /**
     * Scanning starts only when every requested permission was granted or the result map is empty.
     * Otherwise a status message explains why no search runs.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.all { it.value } || result.isEmpty()) {
            startScanning()
        } else {
            updateStatus("需要蓝牙/位置权限才能搜索设备")
        }
    }

    /**
     * This is one shared instance so that removeCallbacks can cancel the exact pending auto-stop
     * that was posted earlier.
     */
    private val stopScanRunnable = Runnable { stopScanning() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_connection)

        val app = application as ByLabelApp
        bleManager = app.bleManager
        DeviceStore.init(this)

        tvStatus = findViewById(R.id.tvDeviceStatus)
        btnScan = findViewById(R.id.btnDeviceScan)
        btnDisconnect = findViewById(R.id.btnDeviceDisconnect)
        deviceList = findViewById(R.id.lvDevices)
        tvRecentTitle = findViewById(R.id.tvRecentTitle)
        svRecentDevices = findViewById(R.id.svRecentDevices)
        llRecentDevices = findViewById(R.id.llRecentDevices)

        adapter = DeviceAdapter(this, devices)
        deviceList.adapter = adapter

        deviceList.setOnItemClickListener { _, _, position, _ ->
            val device = devices.getOrNull(position) ?: return@setOnItemClickListener
            val addr = device.address
            val name = device.name ?: device.address
            connectTo(addr, name)
        }

        btnScan.setOnClickListener {
            if (isScanning) {
                stopScanning()
            } else {
                checkPermissionAndScan()
            }
        }

        btnDisconnect.setOnClickListener {
            bleManager.disconnect()
            updateStatus("已断开连接")
        }

        // Entries with an empty address are not stored, but the recent row is still rebuilt. The
        // callback is cleared in onDestroy, so the manager stops referring to this activity.
        bleManager.setOnDeviceConnected { deviceAddress, deviceName ->
            runOnUiThread {
                if (deviceAddress.isNotEmpty()) {
                    DeviceStore.add(deviceAddress, deviceName)
                }
                refreshRecent()
            }
        }

        refreshRecent()
        updateConnectionStatus()
    }

    override fun onStart() { super.onStart(); bleManager.addListener(this) }
    /**
     * Stopping the scan here keeps the radio from searching after the screen is left.
     */
    override fun onStop() { super.onStop(); bleManager.removeListener(this); stopScanning() }
    override fun onDestroy() { super.onDestroy(); bleManager.setOnDeviceConnected(null) }

    private fun checkPermissionAndScan() {
        if (PermissionHelper.hasPermissions(this)) startScanning()
        else permissionLauncher.launch(PermissionHelper.requiredPermissions())
    }

    private fun startScanning() {
        // The previous results are dropped so that each scan lists only the devices it finds
        // itself.
        devices.clear(); adapter.notifyDataSetChanged()
        isScanning = true; btnScan.text = getString(R.string.ble_stop_scan)
        updateStatus("正在搜索设备...")
        bleManager.startBleScan(); bleManager.startClassicDiscovery()
        // Removing before posting keeps a single pending stop, so pressing scan again restarts the
        // full 15000 ms window.
        handler.removeCallbacks(stopScanRunnable)
        handler.postDelayed(stopScanRunnable, 15000)
    }

    private fun stopScanning() {
        handler.removeCallbacks(stopScanRunnable)
        // The isScanning guard turns repeated calls, such as the timer followed by onStop, into
        // no-ops after the first. The stopped message is skipped when connected so it does not
        // overwrite the connected status.
        if (isScanning) { bleManager.stopAllScanning(); isScanning = false
            btnScan.text = getString(R.string.ble_scan)
            if (!bleManager.isConnected()) updateStatus("扫描已停止")
        }
    }

    private fun connectTo(address: String, name: String) {
        // These values are read by onConnected to decide which device to save.
        lastClickedAddress = address
        lastClickedName = name
        bleManager.stopAllScanning()
        updateStatus("正在连接 ${name}...")
        bleManager.connect(address)
    }

    private fun refreshRecent() {
        // The buttons are rebuilt from scratch on each call, and the title and scroll area are
        // hidden when the store is empty.
        llRecentDevices.removeAllViews()
        val all = DeviceStore.getAll()
        if (all.isEmpty()) {
            tvRecentTitle.visibility = View.GONE
            svRecentDevices.visibility = View.GONE
            return
        }
        tvRecentTitle.visibility = View.VISIBLE
        svRecentDevices.visibility = View.VISIBLE
        for (d in all) {
            val btn = Button(this).apply {
                text = d.name
                setBackgroundResource(R.drawable.more_item_bg)
                setTextColor(getColor(R.color.text_primary))
                textSize = 12f
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.marginEnd = dpToPx(8)
                layoutParams = params
                setOnClickListener { connectTo(d.address, d.name) }
            }
            llRecentDevices.addView(btn)
        }
    }

    /**
     * The result is rounded to the nearest pixel; for example, 8 dp at density 1.33 gives 10.64 +
     * 0.5 = 11.14, which becomes 11.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    // BleManager.Listener
    override fun onDeviceFound(device: BluetoothDevice) {
        // Devices are deduplicated by address, because both scan types can report the same device.
        // Only the adapter refresh is posted to the UI thread.
        if (devices.any { it.address == device.address }) return
        devices.add(device); runOnUiThread { adapter.notifyDataSetChanged() }
    }

    override fun onConnected() { 
        updateStatus("已连接")
        // Save this device to the device store
        lastClickedAddress?.let { addr ->
            DeviceStore.add(addr, lastClickedName)
            refreshRecent()
        }
        Toast.makeText(this, "蓝牙已连接", Toast.LENGTH_SHORT).show()
        // The screen closes as soon as any connection succeeds.
        finish()
    }
    override fun onDisconnected() { updateStatus("已断开") }
    override fun onError(message: String) { updateStatus("错误: $message") }

    private fun updateConnectionStatus() = updateStatus(if (bleManager.isConnected()) "已连接" else "未连接")
    /**
     * The update is posted through runOnUiThread, so listener callbacks can call this from any
     * thread.
     */
    private fun updateStatus(msg: String) { runOnUiThread { tvStatus.text = msg } }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DeviceConnectionActivity::class.java))
        }
    }

    /**
     * The adapter holds the activity's own devices list, so changes to that list appear after
     * notifyDataSetChanged. Recycled rows are reused, and a device with no name shows a fallback
     * label.
     */
    private class DeviceAdapter(context: Context, private val items: List<BluetoothDevice>) :
        ArrayAdapter<BluetoothDevice>(context, android.R.layout.simple_list_item_2, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
            val device = items[position]
            view.findViewById<TextView>(android.R.id.text1).text = device.name ?: "未知设备"
            view.findViewById<TextView>(android.R.id.text2).text = device.address
            return view
        }
    }
}
