/*
 * Hosts a bundled HTML label editor in a WebView and links it to native printing and the print
 * page. On view creation it builds an AndroidBridge on the app's BLE manager and settings, takes
 * the one-shot template key from SharedImageStore, and loads the page. When loading finishes it
 * injects styles and, after a short delay, opens the editor with the mapped template. Print and
 * save both re-render the canvas, wait briefly, then read it as a PNG data URL: print passes the
 * URL to the bridge, while save stores a decoded Bitmap in SharedImageStore and opens
 * PrintFragment.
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

class EditorFragment : Fragment() {

    private lateinit var webView: WebView
    /**
     * All delayed JavaScript steps go through this main-looper handler, and its queue is cleared
     * in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var tvEditorStatus: TextView? = null
    private var pendingTemplateKey: String? = null

    /**
     * Assigned only in onViewCreated, so reading it earlier throws.
     */
    lateinit var bridge: AndroidBridge
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_editor, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = requireActivity().application as ByLabelApp
        bridge = AndroidBridge(app.bleManager, app.settings) { status ->
            updateStatus(status)
        }

        // Reading and then clearing makes the request one-shot, so a later view with no new
        // request loads the "blank" template.
        pendingTemplateKey = SharedImageStore.pendingTemplate
        SharedImageStore.pendingTemplate = null

        webView = view.findViewById(R.id.webViewEditor)
        tvEditorStatus = view.findViewById(R.id.tvEditorStatus)

        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Set after every finished load so page script can tell it is running inside the
                // app.
                view?.evaluateJavascript("window.isAndroidApp = true;", null)
                injectEditorStyles()
                // Give the page time to set up before switching to the editor and loading the template
                handler.postDelayed({
                    // The fragment may have been detached during the 300 ms wait, and the steps
                    // below would then touch a view that is gone.
                    if (!isAdded) return@postDelayed
                    webView.evaluateJavascript("switchPage('editor')", null)
                    val tpl = mapTemplateToHtml(pendingTemplateKey)
                    pendingTemplateKey = null
                    // Each call is checked with typeof and wrapped in try/catch, so missing
                    // functions or script errors are ignored silently; $tpl is always one of the
                    // three fixed names from mapTemplateToHtml.
                    webView.evaluateJavascript(
                        "(function(){try{if(typeof editorInitCanvas==='function')editorInitCanvas();" +
                            "if(typeof loadEditorTemplate==='function')loadEditorTemplate('$tpl',true);" +
                            "if(typeof renderEditorCanvas==='function')renderEditorCanvas();}catch(e){}})()",
                        null
                    )
                }, 300)
            }

            // Returning false keeps every navigation inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = false
        }
        // Registered before loadUrl so the page load that follows can see the interface.
        webView.addJavascriptInterface(bridge, "AndroidBridge")
        webView.loadUrl("file:///android_asset/snbc_label_print_mobile.html?android=1#editor")

        view.findViewById<Button>(R.id.btnEditorPrint).setOnClickListener {
            printCurrentLabel()
        }
        view.findViewById<Button>(R.id.btnEditorSave).setOnClickListener {
            captureCanvasBitmap { bitmap ->
                SharedImageStore.selectedBitmap = bitmap
                SharedImageStore.selectedUri = null
                (activity as? MainActivity)?.showPage(PrintFragment::class.java)
            }
        }

        updateStatus(if (app.bleManager.isConnected()) "已连接" else "未连接")
    }

    /**
     * A null or unknown key falls back to "blank"; for example, "logistics" loads the "warehouse"
     * template.
     */
    private fun mapTemplateToHtml(key: String?): String = when (key) {
        "logistics" -> "warehouse"
        "express" -> "express"
        else -> "blank"
    }

    private fun injectEditorStyles() {
        val styles = ".app-header, .bottom-nav { display: none !important; }\n.page { padding-bottom: 12px !important; }"
        val css = """
            (function(){
                var style = document.createElement('style');
                style.innerHTML = `${styles.replace("`", "\\`")}`;
                document.head.appendChild(style);
            })();
        """.trimIndent()
        webView.evaluateJavascript(css, null)
    }

    private fun printCurrentLabel() {
        webView.evaluateJavascript("""
            (function(){try{if(typeof renderEditorCanvas==='function')renderEditorCanvas();}catch(e){}})()
        """.trimIndent(), null)
        // The 150 ms wait gives the render call time to draw before the canvas is read.
        handler.postDelayed({
            if (!isAdded) return@postDelayed
            captureCanvas { dataUrl ->
                if (dataUrl.isNotBlank() && dataUrl.length >= 100) {
                    bridge.printExpressLabel(dataUrl)
                } else {
                    updateStatus("请先在画布上添加元素")
                }
            }
        }, 150)
    }

    private fun captureCanvas(callback: (String) -> Unit) {
        // The script returns '' when the canvas is missing, narrower than 10 pixels, or has an
        // empty element list; otherwise it returns a PNG data URL.
        webView.evaluateJavascript("""
            (function(){
                var c = document.getElementById('editorCanvas');
                if (!c || c.width < 10) return '';
                try {
                    if (typeof gEditorState !== 'undefined' && gEditorState && gEditorState.elements && gEditorState.elements.length === 0) return '';
                } catch(e) {}
                return c.toDataURL('image/png');
            })()
        """.trimIndent()) { result ->
            val dataUrl = result?.trim()?.removeSurrounding("\"") ?: ""
            // Anything under 100 characters counts as no image, so an empty canvas shows the hint
            // and the callback never runs.
            if (dataUrl.isBlank() || dataUrl.length < 100) {
                updateStatus("请先在画布上添加元素")
            } else {
                callback(dataUrl)
            }
        }
    }

    private fun captureCanvasBitmap(callback: (Bitmap) -> Unit) {
        webView.evaluateJavascript("""
            (function(){try{if(typeof renderEditorCanvas==='function')renderEditorCanvas();}catch(e){}})()
        """.trimIndent(), null)
        handler.postDelayed({
            if (!isAdded) return@postDelayed
            captureCanvas { dataUrl ->
                val base64 = dataUrl.substringAfter("base64,", dataUrl)
                val bytes = Base64.decode(base64, Base64.DEFAULT)
                // decodeByteArray returns null for undecodable bytes, and that case gets the same
                // hint.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bitmap != null) {
                    callback(bitmap)
                } else {
                    updateStatus("请先在画布上添加元素")
                }
            }
        }, 150)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        // The guard is needed because webView is lateinit and is set only in onViewCreated.
        if (::webView.isInitialized) {
            webView.stopLoading()
            webView.destroy()
        }
    }

    /**
     * The status label is looked up as nullable, so this does nothing if the layout lacks it.
     */
    fun updateStatus(message: String) {
        tvEditorStatus?.text = message
    }
}
