package print.zhishizhishi.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.R
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.databinding.FragmentSettingsBinding
import print.zhishizhishi.ui.DeviceConnectionActivity
import print.zhishizhishi.util.DeviceStore
import print.zhishizhishi.util.PrintHelper
import print.zhishizhishi.util.SettingsManager

/**
 * 设置页：标签尺寸、最大打印宽度、密度、浓度、偏移、镜像/旋转、进纸、图片指令；连接打印机与通道测试。
 * 控件改动在点「保存设置」后才写入 SettingsManager；自定义尺寸可用「应用」单独写入。
 */
class SettingsFragment : Fragment() {

    private lateinit var binding: FragmentSettingsBinding
    private lateinit var bleManager: BleManager
    private lateinit var settings: SettingsManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val app = requireActivity().application as ByLabelApp
        bleManager = app.bleManager
        settings = app.settings
        DeviceStore.init(requireContext())

        onSelected(binding.spinnerLabelSize) {
            binding.customSizeBox.visibility = visibleIf(selectedValue(binding.spinnerLabelSize, R.array.label_size_values) == CUSTOM)
        }
        onSelected(binding.spinnerMaxWidth) {
            binding.customMaxWidthBox.visibility = visibleIf(selectedValue(binding.spinnerMaxWidth, R.array.max_width_values) == CUSTOM)
        }
        onProgress(binding.seekInkDensity) { binding.tvInkDensity.text = "打印浓度（阈值）: $it" }
        onProgress(binding.seekOffsetX) { binding.tvOffsetX.text = "X 偏移: ${mm(it / 2f)} mm" }
        onProgress(binding.seekOffsetY) { binding.tvOffsetY.text = "Y 偏移: ${mm(it / 2f)} mm" }

        binding.btnApplyCustomSize.setOnClickListener {
            val size = readCustomSize() ?: return@setOnClickListener
            settings.labelWidthMm = size.first
            settings.labelHeightMm = size.second
            toast("已应用自定义尺寸 ${mm(settings.labelWidthMm)}×${mm(settings.labelHeightMm)} mm")
        }
        binding.btnApplyCustomMaxWidth.setOnClickListener {
            val width = readMm(binding.etCustomMaxWidth) ?: return@setOnClickListener
            settings.maxPrintWidthMm = width
            toast("已应用最大打印宽度 ${mm(settings.maxPrintWidthMm)} mm")
        }
        binding.btnSaveSettings.setOnClickListener { save() }
        binding.btnConnectPrinter.setOnClickListener { DeviceConnectionActivity.start(requireContext()) }
        binding.btnChannelTest.setOnClickListener { channelTest() }

        showSettings()
    }

    override fun onResume() {
        super.onResume()
        // The device screen may have connected or disconnected meanwhile.
        showPrinterName()
    }

    private fun showSettings() {
        val sizeKey = "${mm(settings.labelWidthMm)}x${mm(settings.labelHeightMm)}"
        if (!select(binding.spinnerLabelSize, R.array.label_size_values, sizeKey)) {
            select(binding.spinnerLabelSize, R.array.label_size_values, CUSTOM)
            binding.etCustomWidth.setText(mm(settings.labelWidthMm))
            binding.etCustomHeight.setText(mm(settings.labelHeightMm))
        }
        if (!select(binding.spinnerMaxWidth, R.array.max_width_values, mm(settings.maxPrintWidthMm))) {
            select(binding.spinnerMaxWidth, R.array.max_width_values, CUSTOM)
            binding.etCustomMaxWidth.setText(mm(settings.maxPrintWidthMm))
        }
        select(binding.spinnerDensity, R.array.density_values, settings.density.toString())
        binding.seekInkDensity.progress = settings.threshold
        binding.seekOffsetX.progress = (settings.offsetXmm * 2).roundToInt()
        binding.seekOffsetY.progress = (settings.offsetYmm * 2).roundToInt()
        binding.swMirror.isChecked = settings.mirrorHorizontal
        binding.swRotate.isChecked = settings.rotate180
        select(binding.spinnerFeedAfter, R.array.feed_after_values, if (settings.feedToBottom) FEED_TO_BOTTOM else mm(settings.feedAfterMm))
        select(binding.spinnerImageCmd, R.array.image_cmd_values, settings.imageCmd)
    }

    /** Writes every control to the settings; a custom size that does not parse stops the save. */
    private fun save() {
        val size = when (val key = selectedValue(binding.spinnerLabelSize, R.array.label_size_values)) {
            CUSTOM -> readCustomSize() ?: return
            else -> key.split("x").let { it[0].toFloat() to it[1].toFloat() }
        }
        val maxWidth = when (val key = selectedValue(binding.spinnerMaxWidth, R.array.max_width_values)) {
            CUSTOM -> readMm(binding.etCustomMaxWidth) ?: return
            else -> key.toFloat()
        }
        val feed = selectedValue(binding.spinnerFeedAfter, R.array.feed_after_values)

        settings.labelWidthMm = size.first
        settings.labelHeightMm = size.second
        settings.maxPrintWidthMm = maxWidth
        settings.density = selectedValue(binding.spinnerDensity, R.array.density_values).toInt()
        settings.threshold = binding.seekInkDensity.progress
        settings.offsetXmm = binding.seekOffsetX.progress / 2f
        settings.offsetYmm = binding.seekOffsetY.progress / 2f
        settings.mirrorHorizontal = binding.swMirror.isChecked
        settings.rotate180 = binding.swRotate.isChecked
        settings.feedToBottom = feed == FEED_TO_BOTTOM
        settings.feedAfterMm = if (feed == FEED_TO_BOTTOM) 0f else feed.toFloat()
        settings.imageCmd = selectedValue(binding.spinnerImageCmd, R.array.image_cmd_values)
        toast("设置已保存")
    }

    private fun channelTest() {
        if (!bleManager.isConnected()) {
            toast("请先连接打印机")
            return
        }
        bleManager.write(PrintHelper.buildTestData()) { ok ->
            if (isAdded) toast(if (ok) "测试数据已发送" else "测试数据发送失败")
        }
    }

    private fun showPrinterName() {
        val recent = DeviceStore.getRecent()
        binding.tvPrinterName.text = when {
            bleManager.isConnected() -> "打印机: ${recent?.name ?: getString(R.string.ble_connected)}"
            recent != null -> "最近使用: ${recent.name}（${getString(R.string.ble_disconnected)}）"
            else -> "打印机: ${getString(R.string.ble_disconnected)}"
        }
    }

    private fun readCustomSize(): Pair<Float, Float>? {
        val width = readMm(binding.etCustomWidth) ?: return null
        val height = readMm(binding.etCustomHeight) ?: return null
        return width to height
    }

    /** A positive number of millimetres, or null after telling the user. */
    private fun readMm(field: EditText): Float? {
        val value = field.text.toString().trim().toFloatOrNull()
        if (value == null || value <= 0f) {
            toast("请输入有效的尺寸（mm）")
            return null
        }
        return value
    }

    private fun selectedValue(spinner: Spinner, valuesRes: Int): String =
        resources.getStringArray(valuesRes)[spinner.selectedItemPosition.coerceAtLeast(0)]

    /** Selects the entry whose value is given; returns false when there is none. */
    private fun select(spinner: Spinner, valuesRes: Int, value: String): Boolean {
        val index = resources.getStringArray(valuesRes).indexOf(value)
        if (index >= 0) spinner.setSelection(index)
        return index >= 0
    }

    private fun onSelected(spinner: Spinner, action: () -> Unit) {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = action()
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun onProgress(seekBar: SeekBar, show: (Int) -> Unit) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = show(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        show(seekBar.progress)
    }

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    /** 78.0 -> "78", 2.5 -> "2.5": the form the value arrays use. */
    private fun mm(value: Float): String = if (value % 1f == 0f) value.toInt().toString() else value.toString()

    private fun toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()

    private companion object {
        const val CUSTOM = "custom"
        const val FEED_TO_BOTTOM = "bottom"
    }
}
