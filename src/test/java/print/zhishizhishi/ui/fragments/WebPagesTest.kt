/*
 * Exercises the Editor, Express and Templates pages without running any page script. The shadow
 * WebView records the URL and scripts the fragments send, and the helpers play the page's part by
 * firing onPageFinished and answering the latest evaluateJavascript callback. Looper time is
 * advanced by set amounts after each step, because the fragments act after delays. Results are
 * read from status text, the fake printer's jobs, the page shown and the shared image store.
 */
package print.zhishizhishi.ui.fragments

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import print.zhishizhishi.FakePrinter
import print.zhishizhishi.MainActivity
import print.zhishizhishi.PrintJob
import print.zhishizhishi.R
import print.zhishizhishi.canvasCapture
import print.zhishizhishi.idleMain
import print.zhishizhishi.resetStores
import print.zhishizhishi.util.SharedImageStore

/** Editor, Express and Templates: the pages around the label web page, which Robolectric's WebView does not run. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        resetStores()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleMain()
    }

    private fun <T : View> view(id: Int): T = main.findViewById(id)
    private fun page() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    private fun later(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The page finished loading: the fragment's client runs its set-up scripts. */
    private fun pageLoaded(web: WebView) {
        // Replays the loaded URL to the fragment's own client, then runs a second of posted work
        // so that delayed set-up scripts get evaluated.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        later(1000)
    }

    /** The page answers the script the fragment evaluated last. */
    private fun answer(web: WebView, value: String) {
        // Values are JSON-encoded, as evaluateJavascript returns them, so strings are passed
        // quoted, e.g. "\"1\"". Only the latest callback is answered, so answers must follow the
        // order the scripts were sent.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(value)
        later(500)
    }

    @Test
    fun eachTemplateTileOpensTheEditorWithItsTemplate() {
        // Four of the tiles open the blank template.
        val expected = mapOf(R.id.tplBlank to "blank", R.id.tplLogistics to "warehouse", R.id.tplExpress to "express",
            R.id.tplPrice to "blank", R.id.tplAsset to "blank", R.id.tplExpiry to "blank", R.id.tplShelf to "blank")
        for ((tile, template) in expected) {
            // Each pass goes back through the More page and its template item, so every tile is
            // opened from the same place.
            main.showPage(MoreFragment::class.java)
            idleMain()
            view<View>(R.id.itemTemplate).performClick()
            idleMain()
            view<View>(tile).performClick()
            idleMain()
            assertTrue(page() is EditorFragment)
            val web = view<WebView>(R.id.webViewEditor)
            assertEquals("file:///android_asset/snbc_label_print_mobile.html?android=1#editor", shadowOf(web).lastLoadedUrl)
            pageLoaded(web)
            // Once loaded, the editor page is told which template to open.
            assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("loadEditorTemplate('$template',true)"))
        }
    }

    @Test
    fun editorPrintsAndSavesTheCapturedCanvas() {
        val printer = FakePrinter.connected()
        main.showPage(EditorFragment::class.java)
        idleMain()
        val web = view<WebView>(R.id.webViewEditor)
        val status = view<TextView>(R.id.tvEditorStatus)

        view<Button>(R.id.btnEditorPrint).performClick()
        // 200 ms lets the click's capture script be evaluated before it is answered.
        later(200)
        // An empty JSON string stands for an empty canvas: the status asks for elements and
        // nothing is printed.
        answer(web, "\"\"")
        assertEquals("请先在画布上添加元素", status.text)

        view<Button>(R.id.btnEditorPrint).performClick()
        later(200)
        answer(web, canvasCapture())
        assertEquals("快递单发送成功", status.text)
        assertEquals(1, PrintJob.parseAll(printer.bytes()).size)

        // Saving takes the same capture but opens the Print page with it, and the 64-pixel width
        // comes from that capture.
        view<Button>(R.id.btnEditorSave).performClick()
        later(200)
        answer(web, canvasCapture())
        assertTrue(page() is PrintFragment)
        assertEquals(64, SharedImageStore.selectedBitmap!!.width)
    }

    @Test
    fun expressPrintsAndSavesThePreview() {
        val printer = FakePrinter.connected()
        main.showPage(ExpressFragment::class.java)
        idleMain()
        val web = view<WebView>(R.id.webViewExpress)
        pageLoaded(web)
        // Loading the page triggers a script that generates the express preview.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("autoGenerateExpressPreview"))

        view<Button>(R.id.btnPrintExpress).performClick()
        // "1" reports that a preview already exists, so the capture is requested and answered
        // next.
        answer(web, "\"1\"")
        answer(web, canvasCapture())
        assertEquals("快递单发送成功", view<TextView>(R.id.tvExpressStatus).text)
        assertEquals(1, PrintJob.parseAll(printer.bytes()).size)

        // No preview yet: the page is asked to draw one, and the capture follows 400 ms later.
        view<Button>(R.id.btnSaveExpressToPrint).performClick()
        // "0" takes the no-preview path, and answer's 500 ms covers the 400 ms before the capture
        // is requested.
        answer(web, "\"0\"")
        answer(web, canvasCapture())
        assertTrue(page() is PrintFragment)
        assertEquals(48, SharedImageStore.selectedBitmap!!.height)
    }

    @Test
    fun bridgeReportsWhatItCannotPrint() {
        // As on a device, bytes that are no image decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        main.showPage(EditorFragment::class.java)
        idleMain()
        // The bridge is called directly, as the page's script would call it.
        val bridge = (page() as EditorFragment).bridge
        val status = view<TextView>(R.id.tvEditorStatus)
        fun print(data: String): CharSequence { bridge.printExpressLabel(data); idleMain(); return status.text }

        // Checks run in order: empty data is refused before the printer check, and a good capture
        // is still refused without a printer. trim strips the capture's JSON quotes.
        assertEquals("快递单数据为空", print(""))
        assertEquals("请先连接打印机", print(canvasCapture().trim('"')))
        FakePrinter.connected()
        // Once connected, an empty base64 payload, one that fails to decode and one that decodes
        // but is no image each get their own message.
        assertEquals("base64 数据无效", print("data:image/png;base64,"))
        assertEquals("base64 解码失败", print("data:image/png;base64,A"))
        assertEquals("无法解析快递单图片", print("data:image/png;base64,aGVsbG8gd29ybGQ="))
        // The page's log call writes its text to the status line.
        bridge.log("页面消息")
        idleMain()
        assertEquals("页面消息", status.text)
    }
}
