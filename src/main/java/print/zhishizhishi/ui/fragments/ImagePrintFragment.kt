/*
 * Lets the user pick an image, get connected to a Bluetooth printer and send that image to it. The
 * picker keeps the chosen URI and shows a preview. The scan button opens the device connection
 * screen once permissions are in place. Printing checks for an image and a connection, decodes the
 * image, turns it into printer data using the app's settings and writes it through the shared
 * BleManager. Connection events reach this screen only between onStart and onStop, and every
 * outcome is shown in one status text.
 */
package print.zhishizhishi.ui.fragments

import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.R
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.ui.DeviceConnectionActivity
import print.zhishizhishi.util.PermissionHelper
import print.zhishizhishi.util.PrintHelper
import print.zhishizhishi.util.SettingsManager

class ImagePrintFragment : Fragment(), BleManager.Listener {

    private lateinit var bleManager: BleManager
    private lateinit var settings: SettingsManager
    private lateinit var imagePreview: ImageView
    private var tvStatus: TextView? = null
    private var selectedUri: Uri? = null

    /**
     * The result launchers are registered as property initializers, while the fragment is being
     * constructed, because the Activity Result API must be registered before the fragment is
     * created. A null URI means the picker was cancelled, and the earlier selection is kept.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            selectedUri = uri
            imagePreview.setImageURI(uri)
            updateStatus("已选择图片")
        }
    }

    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.isEmpty()) {
            openDeviceConnection()
            return@registerForActivityResult
        }
        // All requested permissions must be granted; a single denial shows the message and does
        // not open the connection screen.
        if (result.all { it.value }) {
            openDeviceConnection()
        } else {
            updateStatus("需要蓝牙/位置权限才能搜索设备")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_print, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The BleManager and the settings belong to the application object, so every screen shares
        // one connection and one set of settings; the cast fails if the application is not a
        // ByLabelApp.
        val app = requireActivity().application as ByLabelApp
        bleManager = app.bleManager
        settings = app.settings
        imagePreview = view.findViewById(R.id.imagePreview)
        tvStatus = view.findViewById(R.id.tvStatus)

        view.findViewById<Button>(R.id.btnSelectImage).setOnClickListener {
            pickImageLauncher.launch("image/*")
        }
        view.findViewById<Button>(R.id.btnScan).setOnClickListener {
            checkPermissionAndOpenConnection()
        }
        view.findViewById<Button>(R.id.btnDisconnect).setOnClickListener {
            bleManager.disconnect()
        }
        view.findViewById<Button>(R.id.btnPrint).setOnClickListener {
            printImage()
        }

        // This sets the starting status from the current connection state; later changes arrive
        // through the listener callbacks.
        updateStatus(if (bleManager.isConnected()) "已连接" else "未连接")
    }

    override fun onStart() {
        super.onStart()
        // The listener is added here and removed in onStop, so callbacks only reach a started
        // fragment. onViewCreated runs before onStart, so bleManager is already set.
        bleManager.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        bleManager.removeListener(this)
    }

    /**
     * Scan results are not used on this screen.
     */
    override fun onDeviceFound(device: BluetoothDevice) {}

    override fun onConnected() {
        updateStatus("已连接")
    }

    override fun onDisconnected() {
        updateStatus("已断开")
    }

    override fun onError(message: String) {
        updateStatus("错误: $message")
    }

    private fun checkPermissionAndOpenConnection() {
        val context = requireContext()
        if (PermissionHelper.hasPermissions(context)) {
            openDeviceConnection()
            return
        }
        permissionLauncher.launch(PermissionHelper.requiredPermissions())
    }

    private fun openDeviceConnection() {
        val context = requireContext()
        DeviceConnectionActivity.start(context)
    }

    /**
     * Checks run in order: selection, connection, decoding, data building. The first failure shows
     * its message and returns, so nothing is written unless all four pass.
     */
    private fun printImage() {
        val uri = selectedUri
        if (uri == null) {
            updateStatus("请先选择图片")
            return
        }
        if (!bleManager.isConnected()) {
            updateStatus("请先连接打印机")
            return
        }
        val bitmap = loadBitmap(uri)
        if (bitmap == null) {
            updateStatus("无法加载图片")
            return
        }
        val data = PrintHelper.buildPrintData(bitmap, settings)
        if (data == null) {
            updateStatus("生成打印数据失败")
            return
        }
        // The callback's flag picks the success or failure status.
        bleManager.write(data) { ok ->
            updateStatus(if (ok) "发送成功" else "发送失败")
        }
    }

    /**
     * This returns null when openInputStream gives no stream, when BitmapFactory cannot decode it,
     * or when an exception is thrown; use closes the stream either way.
     */
    private fun loadBitmap(uri: Uri): Bitmap? {
        return try {
            requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * tvStatus is null until onViewCreated binds it; the safe call drops any message sent before
     * then.
     */
    private fun updateStatus(msg: String) {
        tvStatus?.text = msg
    }
}
