/*
 * Receives calls from WebView JavaScript and prints an express label image over BLE.
 * printExpressLabel checks the input and connection, decodes the base64 into a bitmap, converts it
 * with the saved settings and writes it. Every outcome is reported as a status string on the main
 * thread.
 */
package print.zhishizhishi.bridge

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.JavascriptInterface
import print.zhishizhishi.ble.BleManager
import print.zhishizhishi.util.PrintHelper
import print.zhishizhishi.util.SettingsManager

class AndroidBridge(
    private val bleManager: BleManager,
    private val settings: SettingsManager,
    private val onStatus: (String) -> Unit
) {
    /**
     * JavascriptInterface methods run off the main thread, so onStatus is only ever invoked via
     * this main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun printExpressLabel(base64Data: String) {
        if (base64Data.isBlank()) {
            postStatus("快递单数据为空")
            return
        }

        if (!bleManager.isConnected()) {
            postStatus("请先连接打印机")
            return
        }

        // 去掉 data URL 前缀（若有）
        val pureBase64 = base64Data.substringAfter(",").trim()
        if (pureBase64.isBlank()) {
            postStatus("base64 数据无效")
            return
        }

        val bytes = try {
            Base64.decode(pureBase64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            postStatus("base64 解码失败")
            return
        }

        // Returns null when the bytes are not a decodable image.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (bitmap == null) {
            postStatus("无法解析快递单图片")
            return
        }

        val data = PrintHelper.buildPrintData(bitmap, settings)
        if (data == null) {
            postStatus("生成打印数据失败")
            return
        }

        bleManager.write(data) { success ->
            postStatus(if (success) "快递单发送成功" else "快递单发送失败")
        }
    }

    @JavascriptInterface
    fun log(message: String) {
        postStatus(message)
    }

    // 回调切回主线程
    private fun postStatus(message: String) {
        handler.post {
            onStatus(message)
        }
    }
}
