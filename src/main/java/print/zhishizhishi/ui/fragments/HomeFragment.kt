/*
 * Lets the user pick an image, loads it on one background thread into SharedImageStore, and shows
 * a processed black-and-white preview above a colored log view. Work happens on the single
 * executor, and results return to the main thread through the handler before any view is touched.
 * updatePreview reads only the shared store, so the preview can be rebuilt whenever the view is
 * recreated or the page resumes. Bluetooth and LogStore listeners are registered in onStart and
 * removed in onStop, so events render only while the page is started. The executor is shut down in
 * onDestroy.
 */
package print.zhishizhishi.ui.fragments

import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.concurrent.Executors
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.MainActivity
import print.zhishizhishi.R
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.util.LogStore
import print.zhishizhishi.util.PrintHelper
import print.zhishizhishi.util.SettingsManager
import print.zhishizhishi.util.SharedImageStore

/**
 * 主页：选择图片 + 预览 + 日志
 */
class HomeFragment : Fragment(), BleManager.Listener {

    /**
     * bleManager and settings are the application-wide instances fetched in onViewCreated, not
     * created by this page.
     */
    private lateinit var bleManager: BleManager
    private lateinit var settings: SettingsManager
    /**
     * One thread runs loads and preview builds in submission order; in selectImage the preview
     * from the direct uri decode is queued first, then the load, whose posted updatePreview queues
     * a second preview.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Bound to the main looper because views may only be changed on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var homePreview: ImageView
    private lateinit var tvPlaceholder: TextView
    private lateinit var tvSizeHint: TextView
    private lateinit var tvLogs: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * GetContent yields null when the user backs out, and then nothing changes.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { selectImage(it) }
    }

    /**
     * Held in a field so the same function instance reaches both addListener and removeListener.
     */
    private val logListener: (List<LogStore.Entry>) -> Unit = { entries ->
        renderLogs(entries)
    }
    /**
     * Only hides or shows DEBUG entries in renderLogs; a new fragment instance starts with it off.
     */
    private var debugMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the application is not a ByLabelApp.
        val app = requireActivity().application as ByLabelApp
        bleManager = app.bleManager
        settings = app.settings

        homePreview = view.findViewById(R.id.homePreview)
        tvPlaceholder = view.findViewById(R.id.tvHomePlaceholder)
        tvSizeHint = view.findViewById(R.id.tvHomeSizeHint)
        tvLogs = view.findViewById(R.id.tvHomeLogs)
        progressBar = view.findViewById(R.id.homeProgressBar)

        view.findViewById<Button>(R.id.btnHomeSelectImage).setOnClickListener {
            pickImageLauncher.launch("image/*")
        }
        view.findViewById<Button>(R.id.btnHomeGoPrint).setOnClickListener {
            (activity as? MainActivity)?.showPage(PrintFragment::class.java)
        }
        view.findViewById<TextView>(R.id.btnHomeClearLog).setOnClickListener { LogStore.clear() }
        view.findViewById<TextView>(R.id.btnHomeDebug).setOnClickListener {
            debugMode = !debugMode
            log("调试模式: ${if (debugMode) "开启" else "关闭"}", LogStore.Level.INFO)
            // Re-renders at once so DEBUG lines appear or vanish without waiting for a new entry.
            renderLogs(LogStore.getAll())
        }

        // Restores the preview from SharedImageStore when the view is recreated.
        updatePreview()
        log("蓝牙状态: ${if (bleManager.isConnected()) "已连接" else "未连接"}", LogStore.Level.INFO)
    }

    override fun onStart() {
        super.onStart()
        bleManager.addListener(this)
        LogStore.addListener(logListener)
    }

    override fun onStop() {
        super.onStop()
        bleManager.removeListener(this)
        LogStore.removeListener(logListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued tasks finish but rejects new ones, which is what the isShutdown
        // check relies on.
        executor.shutdown()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the preview with the current settings whenever the page comes back to the
        // front.
        updatePreview()
    }

    // BleManager.Listener
    override fun onDeviceFound(device: BluetoothDevice) {}
    override fun onConnected() { log("蓝牙已连接", LogStore.Level.OK) }
    override fun onDisconnected() { log("蓝牙已断开", LogStore.Level.WARN) }
    override fun onError(message: String) { log("蓝牙错误: $message", LogStore.Level.ERR) }

    private fun selectImage(uri: Uri) {
        SharedImageStore.selectedUri = uri
        // With the old bitmap cleared, the next updatePreview decodes straight from the new uri.
        SharedImageStore.selectedBitmap = null
        updatePreview()
        progressBar.visibility = View.VISIBLE
        log("正在加载图片...", LogStore.Level.INFO)

        // Taken on the main thread while the fragment is attached, before the background task
        // starts.
        val context = requireContext()
        executor.execute {
            // Falls back to a plain stream decode if PrintHelper returns null.
            var bmp: Bitmap? = PrintHelper.loadBitmapForPrint(context, uri, settings)
            if (bmp == null) {
                bmp = loadBitmapFallback(uri)
            }
            if (bmp != null) {
                SharedImageStore.selectedBitmap = bmp
                handler.post {
                    progressBar.visibility = View.GONE
                    updatePreview()
                    // lastPathSegment can be null, and then the name is left empty.
                    log("已选择图片: ${uri.lastPathSegment ?: ""}", LogStore.Level.OK)
                }
            } else {
                handler.post {
                    progressBar.visibility = View.GONE
                    log("图片加载失败", LogStore.Level.ERR)
                }
            }
        }
    }

    private fun updatePreview() {
        val bmp = SharedImageStore.selectedBitmap
        val uri = SharedImageStore.selectedUri
        // Nothing chosen yet: clear the image and show the fixed default size hint.
        if (bmp == null && uri == null) {
            homePreview.setImageDrawable(null)
            tvPlaceholder.visibility = View.VISIBLE
            tvSizeHint.text = "尺寸: 78×130mm · 203dpi 黑白预览"
            return
        }
        // The early return above ensures uri is non-null whenever bmp is null.
        val src = bmp ?: loadBitmapFallback(uri!!)
        // A load that finishes after the page is destroyed finds the executor shut down: no preview.
        if (src != null && !executor.isShutdown) {
            executor.execute {
                try {
                    val preview = PrintHelper.buildPreviewBitmap(src, settings)
                    handler.post {
                        homePreview.setImageBitmap(preview)
                        tvPlaceholder.visibility = View.GONE
                        // For example, a 576×1040 preview shows as "尺寸: 576×1040px".
                        tvSizeHint.text = "尺寸: ${preview.width}×${preview.height}px · 二值化黑白预览"
                    }
                } catch (e: Exception) {
                    // fall back to showing the unprocessed image
                    handler.post {
                        homePreview.setImageBitmap(src)
                        tvPlaceholder.visibility = View.GONE
                        tvSizeHint.text = "尺寸: ${src.width}×${src.height}px · 原始预览"
                    }
                }
            }
        }
    }

    /**
     * Returns null if the stream cannot be opened, the data cannot be decoded, or any exception is
     * thrown.
     */
    private fun loadBitmapFallback(uri: Uri): Bitmap? {
        return try {
            requireContext().contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun log(msg: String, level: LogStore.Level = LogStore.Level.INFO) {
        LogStore.add(msg, level)
    }

    /**
     * Rebuilds the whole text from the full entry list on each call and skips DEBUG entries unless
     * debugMode is on.
     */
    private fun renderLogs(entries: List<LogStore.Entry>) {
        val spannable = SpannableStringBuilder()
        for (entry in entries) {
            if (entry.level == LogStore.Level.DEBUG && !debugMode) continue
            val color = when (entry.level) {
                LogStore.Level.OK -> ContextCompat.getColor(requireContext(), R.color.log_ok)
                LogStore.Level.ERR -> ContextCompat.getColor(requireContext(), R.color.log_err)
                LogStore.Level.WARN -> ContextCompat.getColor(requireContext(), R.color.log_warn)
                LogStore.Level.INFO -> ContextCompat.getColor(requireContext(), R.color.log_info)
                LogStore.Level.DEBUG -> ContextCompat.getColor(requireContext(), R.color.text_secondary)
            }
            // If the buffer holds 40 chars and the line is 25 long, the span covers [40, 65),
            // newline included. EXCLUSIVE_EXCLUSIVE keeps text appended later from taking that
            // color.
            val start = spannable.length
            spannable.append("[${entry.time}] ${entry.level.display}: ${entry.message}\n")
            val end = spannable.length
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvLogs.text = spannable
    }
}
