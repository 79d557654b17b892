/*
 * Shows a print-effect preview of the shared image and sends it to a BLE printer in three modes:
 * one copy, a batch, or repeated copies while a button is held. The image comes from
 * SharedImageStore, preferring the in-memory bitmap over decoding the stored URI. Preview and
 * print-data building run on a single background thread, and results come back to the main thread
 * through a main-looper handler. Every send goes through doPrint, which writes via BleManager and
 * records history only on success. All modes share one progress dialog, and hold mode runs until
 * stopHoldPrint clears its flag and removes its scheduled rerun.
 */
package print.zhishizhishi.ui.fragments

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.R
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.util.LogStore
import print.zhishizhishi.util.PrintHelper
import print.zhishizhishi.util.PrintHistoryStore
import print.zhishizhishi.util.SettingsManager
import print.zhishizhishi.util.SharedImageStore

/**
 * 打印界面：显示预览图、支持单发/批量/长按连打三种模式。
 */
class PrintFragment : Fragment() {

    /**
     * Assigned in onViewCreated from the application object; using either before that throws
     * because they are lateinit.
     */
    private lateinit var bleManager: BleManager
    private lateinit var settings: SettingsManager

    private lateinit var printPreview: ImageView
    private lateinit var tvPlaceholder: TextView
    private lateinit var etCopies: EditText
    private lateinit var etInterval: EditText
    private lateinit var progressBar: ProgressBar

    /**
     * Bound to the main looper, so every view update and every batch or hold rerun posted here
     * runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One worker thread, so preview building and print sends run strictly one after another, and a
     * slow send delays later ones.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** 长按连打标志，松开后置 false 以终止打印任务 */
    private var holdActive = false
    /** 长按连打已完成次数 */
    private var holdCount = 0
    /** 长按连打的定时任务，ACTION_UP 时移除 */
    private var holdRunnable: Runnable? = null
    /**
     * The dialog and its three child views are set together in showProgressDialog and nulled
     * together in dismissProgressDialog, so updates through safe calls do nothing while no dialog
     * is shown.
     */
    private var progressDialog: AlertDialog? = null
    private var dialogProgressBar: ProgressBar? = null
    private var progressText: TextView? = null
    private var progressPercent: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_print, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 从 Application 获取全局单例 BleManager 和 SettingsManager
        val app = requireActivity().application as ByLabelApp
        bleManager = app.bleManager
        settings = app.settings

        PrintHistoryStore.init(requireContext())

        printPreview = view.findViewById(R.id.printPreview)
        tvPlaceholder = view.findViewById(R.id.tvPrintPlaceholder)
        etCopies = view.findViewById(R.id.etPrintCopies)
        etInterval = view.findViewById(R.id.etPrintInterval)
        progressBar = view.findViewById(R.id.printProgressBar)

        view.findViewById<Button>(R.id.btnPrintOnce).setOnClickListener { printOnce() }

        view.findViewById<Button>(R.id.btnPrintBatch).setOnClickListener { printBatch() }

        // 长按连打：按下变色 + 启动定时打印，松开恢复原色 + 停止打印
        val btnHold = view.findViewById<Button>(R.id.btnPrintHold)
        // Captured before any touch so that releasing the button restores the theme tint instead
        // of a fixed colour.
        val originalTint = btnHold.backgroundTintList
        val pressedTint = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), R.color.primary_dark)
        )
        // Returning true for every action consumes the whole gesture; without consuming
        // ACTION_DOWN the button would not receive the matching UP or CANCEL.
        btnHold.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    btnHold.backgroundTintList = pressedTint
                    startHoldPrint()
                    true
                }
                // CANCEL is handled like UP, so a gesture taken over by a parent still stops the
                // loop and restores the tint.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    btnHold.backgroundTintList = originalTint
                    stopHoldPrint()
                    true
                }
                else -> true
            }
        }

        updatePreview()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the preview on every resume so it follows the current SharedImageStore image
        // and settings.
        updatePreview()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the hold loop and removes its pending rerun.
        stopHoldPrint()
        dismissProgressDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shut down here rather than in onDestroyView, so the executor survives view recreation;
        // tasks already queued still run.
        executor.shutdown()
    }

    /** 更新预览图：获取原图后异步生成打印效果预览 */
    private fun updatePreview() {
        val bitmap = currentBitmap()
        if (bitmap != null) {
            progressBar.visibility = View.VISIBLE
            // The bitmap is read on the main thread before the task starts, so the worker only
            // renders it.
            executor.execute {
                try {
                    val preview = PrintHelper.buildPreviewBitmap(bitmap, settings)
                    handler.post {
                        printPreview.setImageBitmap(preview)
                        tvPlaceholder.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // 预览生成失败就降级显示原图
                    handler.post {
                        // Reached when buildPreviewBitmap throws; the original image is shown so
                        // the screen never stays blank with a spinner.
                        printPreview.setImageBitmap(bitmap)
                        tvPlaceholder.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                }
            }
        } else {
            // 两种方式都取不到图片，显示占位提示
            printPreview.setImageDrawable(null)
            tvPlaceholder.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
    }

    /** 从 URI 读取位图 */
    private fun loadBitmap(uri: Uri): Bitmap? {
        return try {
            // A null stream from the resolver yields null through the safe call, and use closes
            // the stream even if decoding fails.
            requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** 获取当前可用的图片位图：优先内存中裁切好的图，回退到 URI 重新读取 */
    private fun currentBitmap(): Bitmap? = SharedImageStore.selectedBitmap ?: SharedImageStore.selectedUri?.let { loadBitmap(it) }

    /** 单发打印：发送一次，成功后才保存历史 */
    private fun printOnce() {
        val bitmap = currentBitmap()
        if (bitmap == null) { toast("请先选择图片"); return }
        if (!bleManager.isConnected()) { toast("请先连接打印机"); return }
        // Max is 100, so the bar only jumps to 100 on success or stays at 0 on failure.
        showProgressDialog("打印中", 100, 0)
        executor.execute {
            doPrint(bitmap) { success ->
                handler.post {
                    updateProgressDialog(if (success) 100 else 0, 100, if (success) "打印完成" else "打印失败")
                    // The short delay keeps the final status readable before the dialog closes.
                    handler.postDelayed({ dismissProgressDialog() }, 300)
                }
            }
        }
    }

    /** 批量打印：按用户输入的份数和间隔依次发送，中途失败会立即停止 */
    private fun printBatch() {
        val bitmap = currentBitmap()
        if (bitmap == null) { toast("请先选择图片"); return }
        if (!bleManager.isConnected()) { toast("请先连接打印机"); return }
        // Bad or small input is clamped: "abc" or "0" gives 1 copy, an interval of "50" becomes
        // 100, and an empty interval field becomes 500 ms.
        val copies = etCopies.text.toString().toIntOrNull()?.coerceAtLeast(1) ?: 1
        val interval = etInterval.text.toString().toIntOrNull()?.coerceAtLeast(100) ?: 500
        log("开始批量打印 $copies 份，间隔 ${interval}ms")
        showProgressDialog("批量打印", copies, 0)

        // 递归式定时打印：每次发送后延迟 interval 再发下一份，用 posted Runnable 实现
        var printed = 0
        val task = object : Runnable {
            override fun run() {
                // Also ends the batch when the fragment has been detached between scheduled runs.
                if (printed >= copies || !isAdded) {
                    dismissProgressDialog()
                    return
                }
                updateProgressDialog(printed, copies, "正在打印第 ${printed + 1}/${copies} 份")
                // The next copy is scheduled only from a success callback, so the interval counts
                // from the end of each send; 3 copies at 500 ms means send, wait 500, send, wait
                // 500, send.
                executor.execute {
                    doPrint(bitmap) { success ->
                        if (success) {
                            printed += 1
                            log("批量打印进度 $printed/$copies", LogStore.Level.OK)
                            // Here this refers to the anonymous Runnable, so the same task is
                            // rescheduled.
                            if (printed < copies) handler.postDelayed(this, interval.toLong())
                            else {
                                handler.post {
                                    updateProgressDialog(printed, copies, "批量打印完成")
                                    handler.postDelayed({ dismissProgressDialog() }, 400)
                                }
                                log("批量打印完成", LogStore.Level.OK)
                            }
                        } else {
                            log("批量打印失败，已停止", LogStore.Level.ERR)
                            handler.post {
                                updateProgressDialog(printed, copies, "批量打印失败")
                                handler.postDelayed({ dismissProgressDialog() }, 400)
                            }
                        }
                    }
                }
            }
        }
        handler.post(task)
    }

    /** 启动长按连打：按设定的间隔发送一份，直到松开停止 */
    private fun startHoldPrint() {
        // Ignores a second ACTION_DOWN while a loop is already running, so two loops never
        // overlap.
        if (holdActive) return
        val bitmap = currentBitmap()
        if (bitmap == null) { toast("请先选择图片"); return }
        if (!bleManager.isConnected()) { toast("请先连接打印机"); return }
        holdActive = true
        holdCount = 0
        showProgressDialog("长按连打", 100, 0)
        // Parsed the same way as in batch mode: below 100 becomes 100, and unparsable input
        // becomes 500 ms.
        val interval = etInterval.text.toString().toIntOrNull()?.coerceAtLeast(100) ?: 500
        // 循环 Runnable：每次触发时打印一份，动态重新调度自己
        holdRunnable = object : Runnable {
            override fun run() {
                if (!holdActive || !isAdded) {
                    dismissProgressDialog()
                    return
                }
                holdCount += 1
                // The bar wraps every 100 copies: copy 150 shows 50 of 100, or "50%".
                updateProgressDialog(holdCount % 100, 100, "已连打 ${holdCount} 份，松开停止")
                // Unlike batch mode, failures are only logged and do not stop the loop.
                executor.execute {
                    doPrint(bitmap) { success ->
                        if (success) log("长按连打", LogStore.Level.OK)
                        else log("长按连打失败", LogStore.Level.ERR)
                    }
                }
                // Rescheduled from the start of this run, not after the send finishes, so sends
                // slower than the interval pile up in the executor queue.
                handler.postDelayed(this, interval.toLong())
            }
        }
        handler.post(holdRunnable!!)
        log("开始长按连打")
    }

    /** 停止长按连打：置标志 false 并移除定时任务 */
    private fun stopHoldPrint() {
        // The flag stops a run that is already executing or was posted before removal; sends
        // already queued on the executor still run.
        holdActive = false
        holdRunnable?.let { handler.removeCallbacks(it) }
        holdRunnable = null
        dismissProgressDialog()
    }

    /**
     * 执行一次打印的核心流程：
     * 生成打印数据 → 通过 BLE 发送 → 回调结果 → 成功则保存打印历史。
     */
    private fun doPrint(bitmap: Bitmap, callback: ((Boolean) -> Unit)? = null) {
        // Runs on the executor thread in every caller, keeping data building off the UI thread.
        val bytes = PrintHelper.buildPrintData(bitmap, settings)
        if (bytes == null) {
            callback?.invoke(false)
            log("生成打印数据失败", LogStore.Level.ERR)
            return
        }
        bleManager.write(bytes) { success ->
            callback?.invoke(success)
            if (success) {
                // 发送成功才保存历史，发送失败不留垃圾记录
                PrintHistoryStore.add(bitmap, "image", null)
                log("已保存打印历史", LogStore.Level.OK)
            } else {
                log("发送打印数据失败", LogStore.Level.ERR)
            }
        }
    }

    private fun showProgressDialog(title: String, max: Int, progress: Int) {
        if (!isAdded) return
        // The previous dialog is closed at once so only one progress dialog is ever on screen.
        progressDialog?.dismiss()
        val context = requireContext()
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_print_progress, null)
        dialogProgressBar = dialogView.findViewById(R.id.progressBar)
        progressText = dialogView.findViewById(R.id.tvProgressText)
        progressPercent = dialogView.findViewById(R.id.tvProgressPercent)

        dialogProgressBar?.max = max
        dialogProgressBar?.progress = progress
        progressText?.text = title
        // Always starts at "0%", whatever initial progress was passed.
        progressPercent?.text = "0%"

        progressDialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        progressDialog?.show()
    }

    private fun updateProgressDialog(progress: Int, max: Int, text: String) {
        // isAdded is checked at call time; the change itself is posted, so this can be called from
        // the worker thread.
        if (!isAdded) return
        handler.post {
            dialogProgressBar?.max = max
            dialogProgressBar?.progress = progress
            progressText?.text = text
            // Integer division rounds down: 2 of 3 gives 66%; a max of 0 shows 0% instead of
            // dividing by zero.
            val percent = if (max > 0) (progress * 100 / max) else 0
            progressPercent?.text = "$percent%"
        }
    }

    private fun dismissProgressDialog() {
        // Posted to the main thread so it is safe from worker callbacks; nulling the views makes
        // later updates do nothing.
        handler.post {
            progressDialog?.dismiss()
            progressDialog = null
            dialogProgressBar = null
            progressText = null
            progressPercent = null
        }
    }

    /**
     * Entries default to INFO when no level is given.
     */
    private fun log(text: String, level: LogStore.Level = LogStore.Level.INFO) = LogStore.add(text, level)
    private fun toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
}
