/*
 * Lets the user pick a txt, csv or xlsx file, parses it into rows of cells, and turns those rows
 * into plain-text label bitmaps that are printed one after another over Bluetooth. Parsing,
 * preview rendering and bitmap generation run on a single-thread executor, and their results are
 * posted back to the main thread through a main-looper Handler, so tasks from different buttons
 * run in the order they were submitted. parsedData is the shared state. It is cleared when a new
 * file is picked and set only after a non-empty parse, and preview, print and status refresh all
 * read it. Printing builds every bitmap first, then opens a progress dialog and chains printLabels
 * calls so that only one label is being written at any time.
 */
package print.zhishizhishi.ui.fragments

import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.MainActivity
import print.zhishizhishi.R
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.util.BatchLabelGenerator
import print.zhishizhishi.util.LogStore
import print.zhishizhishi.util.PrintHelper
import print.zhishizhishi.util.PrintHistoryStore
import print.zhishizhishi.util.SettingsManager
import print.zhishizhishi.util.SpreadsheetParser
import java.util.concurrent.Executors
import kotlin.math.ceil

/**
 * 批量打印页面。
 *   1) 选择 txt、csv、xlsx 文件
 *   2) 设置“每个标签打印几条” + “比例”，格式固定为纯文本（plain_text）
 *   3) 预览，批量连续打印
 */
class BatchPrintFragment : Fragment() {

    /**
     * Taken from the application object in onViewCreated. Being lateinit, any use before that
     * throws.
     */
    private lateinit var bleManager: BleManager
    private lateinit var settings: SettingsManager

    private lateinit var btnSelectFile: Button
    private lateinit var tvFileName: TextView
    private lateinit var etItemsPerLabel: EditText
    private lateinit var etRatio: EditText
    private lateinit var cbSkipHeader: CheckBox
    private lateinit var cbFlatten: CheckBox
    private lateinit var etFontScale: EditText
    private lateinit var etPaddingScale: EditText
    private lateinit var spinnerAlign: Spinner
    private lateinit var tvDataPreview: TextView
    private lateinit var btnPreview: Button
    private lateinit var ivPreview: ImageView
    private lateinit var btnPrint: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var tvStatus: TextView

    /**
     * Bound to the main looper: executor results are posted through it because views may only be
     * touched there, and the delayed steps of the print chain are scheduled on it too.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single worker, so parse, preview and generate tasks queue and run strictly one at a time.
     * It is shut down in onDestroy rather than onDestroyView, so it survives view recreation.
     */
    private val executor = Executors.newSingleThreadExecutor()

    // 进度弹窗
    private var progressDialog: AlertDialog? = null
    /**
     * Kept so updateProgressDialog can change the dialog's views. Nulled on dismiss, so later
     * posted updates do nothing.
     */
    private var dialogProgressBar: ProgressBar? = null
    private var dialogProgressText: TextView? = null
    private var dialogProgressPercent: TextView? = null

    // 已解析的文件数据
    private var parsedData: List<List<String>>? = null
    /**
     * Display name of the last picked file, or empty when the name query fails. It is stored with
     * the first printed label in the print history.
     */
    private var selectedFileName: String = ""

    // 文件选择器
    private val filePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { onFileSelected(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_batch_print, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the application class is ByLabelApp. Any other class makes this cast throw.
        val app = requireActivity().application as ByLabelApp
        bleManager = app.bleManager
        settings = app.settings
        // Initialised here, before the first label's write can reach PrintHistoryStore.add.
        PrintHistoryStore.init(requireContext())

        btnSelectFile = view.findViewById(R.id.btnBatchSelectFile)
        tvFileName = view.findViewById(R.id.tvBatchFileName)
        etItemsPerLabel = view.findViewById(R.id.etBatchItemsPerLabel)
        etRatio = view.findViewById(R.id.etBatchRatio)
        cbSkipHeader = view.findViewById(R.id.cbBatchSkipHeader)
        cbFlatten = view.findViewById(R.id.cbBatchFlatten)
        etFontScale = view.findViewById(R.id.etBatchFontScale)
        etPaddingScale = view.findViewById(R.id.etBatchPaddingScale)
        spinnerAlign = view.findViewById(R.id.spinnerBatchAlign)
        tvDataPreview = view.findViewById(R.id.tvBatchDataPreview)
        btnPreview = view.findViewById(R.id.btnBatchPreview)
        ivPreview = view.findViewById(R.id.ivBatchPreview)
        btnPrint = view.findViewById(R.id.btnBatchPrint)
        progressBar = view.findViewById(R.id.batchProgressBar)
        tvStatus = view.findViewById(R.id.tvBatchStatus)

        // 隐藏“标签模板”选择 UI
        view.findViewById<Spinner>(R.id.spinnerBatchTemplate)?.visibility = View.GONE
        // Hidden because the label format is fixed to plain_text in both generate calls.
        view.findViewById<TextView>(R.id.tvBatchTemplateLabel)?.visibility = View.GONE

        // 对齐下拉框
        val alignAdapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.batch_align_labels,
            android.R.layout.simple_spinner_item
        )
        // Spinner positions map to batch_align_keys in readAlignMode, so batch_align_labels must
        // keep the same order and length.
        alignAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAlign.adapter = alignAdapter

        // 事件监听
        btnSelectFile.setOnClickListener { filePicker.launch("*/*") }
        btnPreview.setOnClickListener { generatePreview() }
        btnPrint.setOnClickListener { startBatchPrint() }

        // Safe-call because the layout may not contain a back button.
        view.findViewById<Button>(R.id.btnBatchBack)?.setOnClickListener {
            (activity as? MainActivity)?.showPage(MoreFragment::class.java)
        }

        // 参数变化时刷新状态（跳过表头、展开、对齐、每标签条数、字号、内边距）
        cbSkipHeader.setOnCheckedChangeListener { _, _ -> refreshStatus() }
        // Every parameter change recomputes the status line. etRatio has no listener because the
        // status text does not show the ratio.
        cbFlatten.setOnCheckedChangeListener { _, _ -> refreshStatus() }
        spinnerAlign.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) { refreshStatus() }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        etItemsPerLabel.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { refreshStatus() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        etFontScale.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { refreshStatus() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        etPaddingScale.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { refreshStatus() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        updateStatus("请选择 txt/csv/xlsx 文件")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // dismissProgressDialog only posts the dismissal, so the dialog actually closes on a later
        // main-loop turn.
        dismissProgressDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }

    /** 选择文件后解析数据 */
    private fun onFileSelected(uri: Uri) {
        // queryName returns empty on any failure, in which case the URI string is shown instead.
        selectedFileName = queryName(uri)
        tvFileName.text = selectedFileName.ifEmpty { uri.toString() }
        progressBar.visibility = View.VISIBLE
        updateStatus("正在解析文件...")
        // Clearing the data and disabling both buttons stops the previous file from being
        // previewed or printed while the new one parses. refreshStatus also returns early during
        // this time.
        parsedData = null
        btnPreview.isEnabled = false
        btnPrint.isEnabled = false

        // The context is captured on the main thread. requireContext on the worker would throw if
        // the fragment detached meanwhile.
        val context = requireContext()
        executor.execute {
            val data = SpreadsheetParser.parse(context, uri)
            handler.post {
                progressBar.visibility = View.GONE
                // Three outcomes: a non-empty result is stored and enables the buttons, null means
                // the parse failed, and an empty list means the file is empty. In both failure
                // cases the buttons stay disabled.
                if (data != null && data.isNotEmpty()) {
                    parsedData = data
                    refreshStatus()
                    // Only the first 10 rows are listed. formatPreview appends how many more there
                    // are.
                    tvDataPreview.text = formatPreview(data, 10)
                    btnPreview.isEnabled = true
                    btnPrint.isEnabled = true
                } else if (data == null) {
                    updateStatus("解析失败，请检查文件格式")
                    tvDataPreview.text = ""
                } else {
                    updateStatus("文件为空")
                    tvDataPreview.text = ""
                }
            }
        }
    }

    /** 生成预览 */
    private fun generatePreview() {
        val data = parsedData ?: run { toast("请先选择文件"); return }
        // Blank or non-numeric input falls back to a default, and valid numbers are clamped. For
        // example "25" becomes 10 and "0" becomes 1; a ratio of "1.5" becomes 1.0 and "abc"
        // becomes 0.9.
        val itemsPerLabel = etItemsPerLabel.text.toString().toIntOrNull()?.coerceIn(1, 10) ?: 1
        val ratio = etRatio.text.toString().toFloatOrNull()?.coerceIn(0.3f, 1f) ?: 0.9f
        val skipHeader = cbSkipHeader.isChecked
        val flatten = cbFlatten.isChecked
        val fontScale = readFontScale()
        val paddingScale = readPaddingScale()
        val alignMode = readAlignMode()
        // The header is dropped only when there is more than one row, so a one-row file keeps its
        // single row even with the box checked.
        val items = if (skipHeader && data.size > 1) data.drop(1) else data
        if (items.isEmpty()) { toast("没有可打印的数据"); return }

        progressBar.visibility = View.VISIBLE
        updateStatus("正在生成预览...")
        executor.execute {
            val preview = BatchLabelGenerator.generatePreview(
                items, "plain_text", itemsPerLabel, ratio, settings,
                flatten, fontScale, paddingScale, alignMode
            )
            // With flatten on, each non-blank cell counts as an entry; otherwise each row does.
            // Rows ["a","b",""] and ["c"] give 3 entries flattened and 2 otherwise.
            val totalEntries = if (flatten) items.sumOf { row -> row.count { it.trim().isNotEmpty() } } else items.size
            // Rounded up, so 7 entries at 3 per label give ceil(2.33) = 3 labels, the last one
            // partly filled.
            val count = ceil(totalEntries.toFloat() / itemsPerLabel).toInt()
            handler.post {
                progressBar.visibility = View.GONE
                // A null bitmap is treated as a generation failure and leaves the previous preview
                // image in place.
                if (preview != null) {
                    ivPreview.setImageBitmap(preview)
                    updateStatus("共 $totalEntries 个条目，每标签 $itemsPerLabel 条 → 将打印 $count 张标签；" +
                                 "字号×$fontScale 内边距×$paddingScale ${alignLabel(alignMode)}")
                } else {
                    updateStatus("预览生成失败")
                }
            }
        }
    }

    /** 开始批量打印 */
    private fun startBatchPrint() {
        val data = parsedData ?: run { toast("请先选择文件"); return }
        if (!bleManager.isConnected()) { toast("请先连接打印机"); return }

        val itemsPerLabel = etItemsPerLabel.text.toString().toIntOrNull()?.coerceIn(1, 10) ?: 1
        val ratio = etRatio.text.toString().toFloatOrNull()?.coerceIn(0.3f, 1f) ?: 0.9f
        val skipHeader = cbSkipHeader.isChecked
        val flatten = cbFlatten.isChecked
        val fontScale = readFontScale()
        val paddingScale = readPaddingScale()
        val alignMode = readAlignMode()

        // This uses the same header and flatten rules as generatePreview and refreshStatus, so the
        // count shown before printing matches what is generated.
        val items = if (skipHeader && data.size > 1) data.drop(1) else data
        if (items.isEmpty()) { toast("没有可打印的数据"); return }
        val totalEntries = if (flatten) items.sumOf { row -> row.count { it.trim().isNotEmpty() } } else items.size

        log("开始批量打印 $totalEntries 个条目（字号×$fontScale 内边距×$paddingScale ${alignLabel(alignMode)}）")
        progressBar.visibility = View.VISIBLE
        updateStatus("正在生成标签...")
        // Disabled until the labels are made, so a second tap cannot start a second batch.
        btnPrint.isEnabled = false

        // Every label bitmap is generated in one pass and kept in memory until the whole print
        // chain ends.
        executor.execute {
            // 一次性生成全部标签位图
            val bitmaps = BatchLabelGenerator.generate(
                items, "plain_text", itemsPerLabel, ratio, settings,
                flatten, fontScale, paddingScale, alignMode
            )
            // An empty list means generation failed, so the button is re-enabled and printing
            // never starts.
            if (bitmaps.isEmpty()) {
                handler.post { progressBar.visibility = View.GONE; btnPrint.isEnabled = true; updateStatus("生成标签失败") }
                return@execute
            }
            handler.post {
                progressBar.visibility = View.GONE
                // Re-enabled as soon as the dialog opens. The non-cancelable dialog covers the
                // fragment while it is showing.
                btnPrint.isEnabled = true
                showProgressDialog("批量打印", bitmaps.size, 0)
                printLabels(bitmaps, 0)
            }
        }
    }

    /** 逐张打印（通过蓝牙写入） */
    private fun printLabels(labels: List<Bitmap>, index: Int) {
        // Stops the chain once the fragment is detached, and any remaining labels are not printed.
        if (!isAdded) return
        // End of the chain: the bar is shown full, and the dialog is closed after 500 ms so the
        // final state stays visible briefly.
        if (index >= labels.size) {
            updateProgressDialog(labels.size, labels.size, "批量打印完成")
            handler.postDelayed({ dismissProgressDialog() }, 500)
            log("批量打印完成 ${labels.size} 张", LogStore.Level.OK)
            return
        }

        // Progress counts the labels already handled. While the 2nd of 4 is printing, the bar
        // shows 1/4, which is 25%.
        updateProgressDialog(index, labels.size, "正在打印第 ${index + 1}/${labels.size} 张")
        val bmp = labels[index]
        // A failed conversion is logged and the label is skipped, moving on after 300 ms without
        // writing anything.
        val printData = try { PrintHelper.buildPrintData(bmp, settings) } catch (e: Exception) {
            log("生成打印数据失败（第 ${index + 1} 张）: ${e.message}", LogStore.Level.ERR)
            null
        }
        if (printData == null) {
            handler.postDelayed({ printLabels(labels, index + 1) }, 300)
            return
        }
        // The next label is scheduled 500 ms after this callback whether or not the write
        // succeeded, and failed labels are not retried.
        bleManager.write(printData) { ok ->
            if (!isAdded) return@write
            if (ok) {
                log("打印第 ${index + 1}/${labels.size} 张", LogStore.Level.OK)
                // Only the first label is saved to history, once per batch and only if its write
                // succeeded. History exceptions are swallowed so they cannot stop the chain.
                if (index == 0) { try { PrintHistoryStore.add(labels[0], "batch", selectedFileName) } catch (_: Exception) {} }
            } else log("第 ${index + 1} 张打印失败", LogStore.Level.ERR)
            handler.postDelayed({ printLabels(labels, index + 1) }, 500)
        }
    }

    /** 刷新参数变化后的状态栏提示 */
    private fun refreshStatus() {
        // With no parsed file, the current status text is left as it is.
        val data = parsedData ?: return
        val skipHeader = cbSkipHeader.isChecked
        val flatten = cbFlatten.isChecked
        val itemsPerLabel = etItemsPerLabel.text.toString().toIntOrNull()?.coerceIn(1, 10) ?: 1
        val fontScale = readFontScale()
        val paddingScale = readPaddingScale()
        val alignMode = readAlignMode()
        val items = if (skipHeader && data.size > 1) data.drop(1) else data
        val totalEntries = if (flatten) items.sumOf { row -> row.count { it.trim().isNotEmpty() } } else items.size
        val count = ceil(totalEntries.toFloat() / itemsPerLabel).toInt()
        // For example, 11 rows with the header skipped give 10 rows, and at 3 per label that is 4
        // labels.
        val sb = StringBuilder("解析到 ${data.size} 行")
        if (skipHeader && data.size > 1) sb.append("，跳过表头后 ${items.size} 行")
        if (flatten && totalEntries != items.size) sb.append("，展开后 $totalEntries 个条目")
        sb.append("，每标签 $itemsPerLabel 条 → 将打印 $count 张")
        sb.append("；布局：字号×$fontScale 内边距×$paddingScale ${alignLabel(alignMode)}")
        updateStatus(sb.toString())
    }

    /**
     * Both scales are clamped to 0.5–2.0 and default to 1.0 when the input is blank or invalid.
     */
    private fun readFontScale(): Float = etFontScale.text.toString().toFloatOrNull()?.coerceIn(0.5f, 2.0f) ?: 1.0f
    private fun readPaddingScale(): Float = etPaddingScale.text.toString().toFloatOrNull()?.coerceIn(0.5f, 2.0f) ?: 1.0f

    /** 读取对齐模式，与 batch_align_keys 一一对应 */
    private fun readAlignMode(): String {
        // An out-of-range position, such as -1 when nothing is selected, falls back to center.
        val keys = resources.getStringArray(R.array.batch_align_keys)
        val idx = spinnerAlign.selectedItemPosition
        return if (idx in keys.indices) keys[idx] else "center"
    }

    /**
     * Any mode other than "left" is shown as centered.
     */
    private fun alignLabel(mode: String): String = when (mode) {
        "center" -> "居中"
        "left" -> "左对齐"
        else -> "居中"
    }

    /** 格式化数据预览 */
    private fun formatPreview(data: List<List<String>>, maxRows: Int): String {
        // The header marker reflects the checkbox at the moment of formatting. It is only called
        // after a parse, so later toggles do not update it.
        val sb = StringBuilder()
        val skipHeader = cbSkipHeader.isChecked
        sb.appendLine("共 ${data.size} 行数据：")
        sb.appendLine()
        data.take(maxRows).forEachIndexed { index, row ->
            val headerMark = if (skipHeader && index == 0) " [表头-将跳过]" else ""
            sb.append("第${index + 1}行$headerMark: ")
            // Empty cells are shown as a placeholder so the column positions stay visible.
            sb.appendLine(row.joinToString(" | ") { it.ifEmpty { "(空)" } })
        }
        // For example, 25 rows with maxRows 10 report 15 more rows.
        if (data.size > maxRows) sb.append("\n... 还有 ${data.size - maxRows} 行")
        return sb.toString()
    }

    private fun queryName(uri: Uri): String {
        return try {
            // Reads the display name column from the first cursor row. The cursor is closed by
            // use, and a missing column, empty cursor or exception all yield an empty string.
            requireContext().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx >= 0 && cursor.moveToFirst()) cursor.getString(idx) ?: "" else ""
            } ?: ""
        } catch (_: Exception) { "" }
    }

    private fun showProgressDialog(title: String, total: Int, current: Int) {
        // Guards requireContext below, which throws when the fragment is not attached.
        if (!isAdded) return
        // 立即关闭旧弹窗，避免延后的关闭操作误关新弹窗
        progressDialog?.dismiss()
        progressDialog = null
        val ctx = requireContext()
        val dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_print_progress, null)
        dialogProgressBar = dialogView.findViewById(R.id.progressBar)
        dialogProgressText = dialogView.findViewById(R.id.tvProgressText)
        dialogProgressPercent = dialogView.findViewById(R.id.tvProgressPercent)
        dialogProgressBar?.max = total
        dialogProgressBar?.progress = current
        dialogProgressText?.text = title
        dialogProgressPercent?.text = "0%"
        // Not cancelable, so back or an outside tap cannot close it mid-batch. It closes only
        // through dismissProgressDialog.
        progressDialog = AlertDialog.Builder(ctx).setTitle(title).setView(dialogView).setCancelable(false).create()
        progressDialog?.show()
    }

    /**
     * Changes are posted to the main-looper handler, so the views are touched on the main thread
     * no matter which thread calls this. The percentage uses integer division, so 2 of 3 shows
     * 66%.
     */
    private fun updateProgressDialog(current: Int, total: Int, message: String) {
        if (!isAdded) return
        handler.post {
            dialogProgressBar?.max = total
            dialogProgressBar?.progress = current
            dialogProgressText?.text = message
            dialogProgressPercent?.text = "${if (total > 0) current * 100 / total else 0}%"
        }
    }

    /**
     * Clearing the view references makes any update already posted after this one a no-op.
     */
    private fun dismissProgressDialog() {
        handler.post {
            progressDialog?.dismiss()
            progressDialog = null
            dialogProgressBar = null
            dialogProgressText = null
            dialogProgressPercent = null
        }
    }

    private fun updateStatus(msg: String) { tvStatus.text = msg }
    private fun log(msg: String, level: LogStore.Level = LogStore.Level.INFO) { LogStore.add(msg, level) }
    /**
     * Uses requireContext, so calling it while the fragment is detached throws.
     */
    private fun toast(msg: String) { Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show() }
}
