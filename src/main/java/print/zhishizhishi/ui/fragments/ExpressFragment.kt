/*
 * Hosts a local HTML label page in a WebView and drives its express-label page from native
 * buttons. Once the page loads, the code sets a flag, injects CSS, and then, on a timed chain of
 * main-thread callbacks, switches the page and asks it to build a preview. Print and save both
 * check for a preview on the page's canvas, request one if it is missing, wait, and then read the
 * canvas as a PNG data URL. That URL either goes to the bridge for printing or is decoded into a
 * Bitmap and handed to the print page through SharedImageStore.
 */
package print.zhishizhishi.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.MainActivity
import print.zhishizhishi.R
import print.zhishizhishi.bridge.AndroidBridge
import print.zhishizhishi.util.SharedImageStore

class ExpressFragment : Fragment() {

    private lateinit var webView: WebView
    private lateinit var tvExpressStatus: TextView
    private lateinit var bridge: AndroidBridge

    /**
     * Every delayed step is posted here, so it runs on the UI thread, and onDestroyView can cancel
     * all of them at once.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_express, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = requireActivity().application as ByLabelApp
        // Messages from the bridge end up in the status line through this lambda.
        bridge = AndroidBridge(app.bleManager, app.settings) { msg ->
            updateStatus(msg)
        }

        webView = view.findViewById(R.id.webViewExpress)
        tvExpressStatus = view.findViewById(R.id.tvExpressStatus)

        // JavaScript and DOM storage must be on for the page script and the evaluateJavascript
        // calls below to work.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The fixed delays give each step time to finish first: switchPage runs about 500
                // ms after load, and preview generation about 1000 ms after load. The isAdded
                // checks stop the chain if the fragment was detached in the meantime.
                view?.evaluateJavascript("window.isAndroidApp = true;", null)
                injectExpressStyles()
                handler.postDelayed({
                    if (!isAdded) return@postDelayed
                    webView.evaluateJavascript("switchPage('express')", null)
                    handler.postDelayed({
                        if (!isAdded) return@postDelayed
                        autoGeneratePreview()
                    }, 500)
                }, 500)
            }

            // Returning false lets the WebView itself load every navigation instead of passing it
            // to another app.
            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?
            ): Boolean = false
        }
        // The interface is registered before loadUrl, so the page can see AndroidBridge from its
        // first script.
        webView.addJavascriptInterface(bridge, "AndroidBridge")
        webView.loadUrl("file:///android_asset/snbc_label_print_mobile.html?android=1")

        view.findViewById<Button>(R.id.btnPrintExpress).setOnClickListener {
            printCurrentExpress()
        }
        view.findViewById<Button>(R.id.btnSaveExpressToPrint).setOnClickListener {
            captureCanvasBitmap { bmp ->
                SharedImageStore.selectedBitmap = bmp
                // The URI is cleared so the print page takes this bitmap, not an image picked
                // earlier.
                SharedImageStore.selectedUri = null
                (activity as? MainActivity)?.showPage(PrintFragment::class.java)
            }
        }

        updateStatus(if (app.bleManager.isConnected()) "已连接" else "未连接")
    }

    private fun injectExpressStyles() {
        val styles = ".app-header, .bottom-nav { display: none !important; }\n.page { padding-bottom: 12px !important; }"
        // Backticks in the CSS are escaped so they cannot end the JavaScript template literal
        // early.
        val css = """
            (function(){
                var style = document.createElement('style');
                style.innerHTML = `${styles.replace("`", "\\`")}`;
                document.head.appendChild(style);
            })();
        """.trimIndent()
        webView.evaluateJavascript(css, null)
    }

    /** 切换页面后自动触发快递预览生成。 */
    private fun autoGeneratePreview() {
        webView.evaluateJavascript("""
(function(){
    try {
        if (typeof autoGenerateExpressPreview === 'function') {
            autoGenerateExpressPreview();
        } else if (typeof generateExpressLabel === 'function') {
            generateExpressLabel();
        }
    } catch(e) {}
})()
        """.trimIndent(), null)
    }

    private fun printCurrentExpress() {
        // The script returns '1' only when the canvas is at least 10 px wide and the preview box
        // is visible. Otherwise it starts generation and returns '0'.
        webView.evaluateJavascript("""
(function(){
    var c = document.getElementById('expressCanvas');
    var box = document.getElementById('expressPreviewBox');
    var hasPreview = c && c.width >= 10 && box && box.style.display !== 'none';
    if (!hasPreview) {
        try {
            if (typeof autoGenerateExpressPreview === 'function') autoGenerateExpressPreview();
            else if (typeof generateExpressLabel === 'function') generateExpressLabel();
        } catch(e) {}
    }
    return hasPreview ? '1' : '0';
})()
        """.trimIndent()) { hasPreviewStr ->
            val hasPreview = hasPreviewStr?.trim()?.removeSurrounding("\"") == "1"
            // evaluateJavascript hands back a JSON-encoded value, so a '1' arrives with quotes
            // around it and they are removed first. After a '0', the wait is 400 ms so the new
            // preview can be drawn; when a preview already exists, capture happens at once.
            val delay = if (hasPreview) 0L else 400L
            handler.postDelayed({
                if (!isAdded) return@postDelayed
                captureCanvas { dataUrl ->
                    if (dataUrl.isNotBlank() && dataUrl.length >= 100) {
                        bridge.printExpressLabel(dataUrl)
                    } else {
                        updateStatus("请先填写快递单信息并生成预览")
                    }
                }
            }, delay)
        }
    }

    private fun captureCanvas(callback: (String) -> Unit) {
        // The script returns an empty string when there is no usable canvas or the box is hidden.
        // In that case the status line is set and the callback is never called.
        webView.evaluateJavascript("""
(function(){
    var c = document.getElementById('expressCanvas');
    if (!c || c.width < 10) return '';
    var box = document.getElementById('expressPreviewBox');
    if (box && box.style.display === 'none') return '';
    return c.toDataURL('image/png');
})()
        """.trimIndent()) { value ->
            val dataUrl = value?.trim()?.removeSurrounding("\"") ?: ""
            if (dataUrl.isBlank() || dataUrl.length < 100) {
                updateStatus("请先填写快递单信息并生成预览")
                return@evaluateJavascript
            }
            callback(dataUrl)
        }
    }

    /**
     * Checks and waits the same way as printCurrentExpress, but decodes the capture into a Bitmap
     * instead of sending the string on.
     */
    private fun captureCanvasBitmap(callback: (Bitmap) -> Unit) {
        webView.evaluateJavascript("""
(function(){
    var c = document.getElementById('expressCanvas');
    var box = document.getElementById('expressPreviewBox');
    var hasPreview = c && c.width >= 10 && box && box.style.display !== 'none';
    if (!hasPreview) {
        try {
            if (typeof autoGenerateExpressPreview === 'function') autoGenerateExpressPreview();
            else if (typeof generateExpressLabel === 'function') generateExpressLabel();
        } catch(e) {}
    }
    return hasPreview ? '1' : '0';
})()
        """.trimIndent()) { hasPreviewStr ->
            val hasPreview = hasPreviewStr?.trim()?.removeSurrounding("\"") == "1"
            val delay = if (hasPreview) 0L else 400L
            handler.postDelayed({
                if (!isAdded) return@postDelayed
                captureCanvas { dataUrl ->
                    val bitmapBytes = Base64.decode(dataUrl.substringAfter("base64,", dataUrl), Base64.DEFAULT)
                    // decodeByteArray returns null when the bytes are not a readable image, and
                    // that case goes to the status message.
                    val bmp = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
                    if (bmp != null) {
                        callback(bmp)
                    } else {
                        updateStatus("请先填写快递单信息并生成预览")
                    }
                }
            }, delay)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the pending callbacks stops them from calling a WebView that has already been
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        if (::webView.isInitialized) {
            webView.stopLoading()
            webView.destroy()
        }
    }

    private fun updateStatus(msg: String) {
        // The guard covers bridge messages that arrive before the view is set up.
        if (::tvExpressStatus.isInitialized) tvExpressStatus.text = msg
    }
}
