/*
 * Drives the main activity through Robolectric as a user would: picking an image on Home, printing
 * once, in batches and by holding a button, browsing history, and rebuilding views. It then checks
 * the bytes a fake printer received, decoded with PrintJob, against the history store. Each test
 * starts from reset stores and a fresh activity whose label is set to 40×30 mm, so every job here
 * is 320 dots wide (40 bytes per row) and 240 high. Printing runs off the main thread, so the
 * tests mix idleMain, which runs posted UI work, with waitUntil, which polls for a result.
 */
package print.zhishizhishi.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.FakePrinter
import print.zhishizhishi.MainActivity
import print.zhishizhishi.PrintJob
import print.zhishizhishi.R
import print.zhishizhishi.TestFiles
import print.zhishizhishi.idleMain
import print.zhishizhishi.imageUri
import print.zhishizhishi.pick
import print.zhishizhishi.rebuildPageView
import print.zhishizhishi.resetStores
import print.zhishizhishi.util.LogStore
import print.zhishizhishi.util.PrintHistoryStore
import print.zhishizhishi.util.SharedImageStore
import print.zhishizhishi.waitUntil

@RunWith(RobolectricTestRunner::class)
class PrintFlowTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Reset before the activity is built, so it starts with no selected image, history or log
        // left by an earlier test.
        resetStores()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A 40×30 mm label at 8 dots/mm: 320×240 dots.
        (main.application as ByLabelApp).settings.apply { labelWidthMm = 40f; labelHeightMm = 30f }
        idleMain()
    }

    private fun <T : View> view(id: Int): T = main.findViewById(id)

    /**
     * Picks an 80×60 image whose left 20 columns are black. It then waits until Home hides its
     * placeholder, the sign that the image has been loaded and shown.
     */
    private fun pickOnHome(background: Int = Color.WHITE) {
        view<Button>(R.id.btnHomeSelectImage).performClick()
        pick(main, imageUri(width = 80, height = 60, blackWidth = 20, background = background))
        waitUntil { view<TextView>(R.id.tvHomePlaceholder).visibility == View.GONE }
    }

    /** The progress dialog just opened, and each "text percent" it shows from now on while it is up. */
    private fun progressDialog(): Pair<Dialog, List<String>> {
        // The latest dialog is the one the print click just opened, so this must be called
        // straight after that click and before waitUntil lets the print progress.
        val dialog = ShadowDialog.getLatestDialog()
        val seen = mutableListOf<String>()
        val text = dialog.findViewById<TextView>(R.id.tvProgressText)
        dialog.findViewById<TextView>(R.id.tvProgressPercent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Pairs the caption with the new percent, e.g. "打印完成 100%"; changes made after the
            // dialog hides are ignored.
            override fun afterTextChanged(s: Editable) { if (dialog.isShowing) seen += "${text.text} $s" }
        })
        return dialog to seen
    }

    @Test
    fun homeLogIsColouredClearedAndShowsDebugOnlyInDebugMode() {
        // One OK and one DEBUG entry go straight into the store, and the Home log already shows
        // them without an idle step.
        LogStore.add("打印完成", LogStore.Level.OK)
        LogStore.add("细节", LogStore.Level.DEBUG)
        val logs = view<TextView>(R.id.tvHomeLogs)
        val text = logs.text as Spanned
        val at = text.indexOf("OK: 打印完成")
        // Exactly one colour span covers the start of the OK line, and its colour is the log_ok
        // resource.
        assertEquals(ContextCompat.getColor(main, R.color.log_ok), text.getSpans(at, at, ForegroundColorSpan::class.java).single().foregroundColor)
        assertFalse(text.contains("细节"))

        // Turning debug mode on reveals the DEBUG line with its level prefix; clearing then leaves
        // the view empty.
        view<TextView>(R.id.btnHomeDebug).performClick()
        assertTrue(logs.text.contains("DEBUG: 细节"))
        view<TextView>(R.id.btnHomeClearLog).performClick()
        assertEquals("", logs.text.toString())
    }

    @Test
    fun imagePickedOnHomePrintsOnceAndIsKeptInHistory() {
        val printer = FakePrinter.connected()
        // The background is transparent, so the raster must print see-through pixels as blank
        // rather than black.
        pickOnHome(background = Color.TRANSPARENT)
        assertNotNull(view<ImageView>(R.id.homePreview).drawable)
        // The hint gives the label's 320×240 dots, not the image's 80×60 pixels.
        assertEquals("尺寸: 320×240px · 二值化黑白预览", view<TextView>(R.id.tvHomeSizeHint).text)

        view<Button>(R.id.btnHomeGoPrint).performClick()
        idleMain()
        view<Button>(R.id.btnPrintOnce).performClick()
        val (dialog, seen) = progressDialog()
        // History gains the entry once the copy is sent, and the dialog is still up at that
        // moment.
        waitUntil { PrintHistoryStore.getAll().size == 1 }
        // The dialog stays up until the copy has gone out, shows the result, then closes.
        assertEquals(listOf("打印完成 100%"), seen)
        assertTrue(dialog.isShowing)
        waitUntil { !dialog.isShowing }

        // widthBytes 40 is 320 dots at 8 per byte. The 80×60 image is scaled 4× to fill the label,
        // so its 20 black columns become dots 0–79.
        val job = PrintJob.parseAll(printer.bytes()).single()
        assertEquals(40, job.widthBytes)
        assertEquals(240, job.height)
        // The left quarter of the image is black and the rest transparent: only the left quarter
        // of the raster is black, the transparent part is left blank.
        assertTrue(job.black(0, 0) && job.black(79, 239))
        assertTrue(!job.black(80, 0) && !job.black(319, 239))
        assertEquals("image", PrintHistoryStore.getAll().single().sourceType)
    }

    @Test
    fun homeAndPrintWorkAgainAfterTheirViewsAreRebuilt() {
        val printer = FakePrinter.connected()
        pickOnHome()
        // The placeholder hides again without a new pick, so the rebuilt Home view takes the image
        // from the shared store.
        rebuildPageView(main)
        waitUntil { view<TextView>(R.id.tvHomePlaceholder).visibility == View.GONE }
        main.showPage(PrintFragment::class.java)
        idleMain()
        // The Print page's views are rebuilt too before the click, and exactly one job must reach
        // the printer.
        rebuildPageView(main)
        view<Button>(R.id.btnPrintOnce).performClick()
        waitUntil { PrintHistoryStore.getAll().size == 1 }
        assertEquals(1, PrintJob.parseAll(printer.bytes()).size)
    }

    @Test
    fun imageStillLoadsWhenHomeIsLeftWhileItLoads() {
        // A slow document provider: the loads wait while the user picks again and leaves Home.
        TestFiles.gate = CountDownLatch(1)
        view<Button>(R.id.btnHomeSelectImage).performClick()
        pick(main, imageUri(name = "first.png"))
        view<Button>(R.id.btnHomeSelectImage).performClick()
        // The second pick is made while the first load is still blocked by the gate.
        pick(main, imageUri(width = 100, height = 50, name = "second.png"))
        // Home is left before either load can finish.
        main.showPage(PrintFragment::class.java)
        idleMain()
        TestFiles.gate!!.countDown()
        // Only the second image is 100 wide, so the later pick must be the one stored, even though
        // Home was left before it loaded.
        waitUntil { SharedImageStore.selectedBitmap?.width == 100 }
    }

    @Test
    fun batchSendsEachCopyAndHoldPrintsUntilReleased() {
        val printer = FakePrinter.connected()
        pickOnHome()
        main.showPage(PrintFragment::class.java)
        idleMain()
        view<EditText>(R.id.etPrintCopies).setText("3")
        view<EditText>(R.id.etPrintInterval).setText("400")
        view<Button>(R.id.btnPrintBatch).performClick()
        // Percents are copies done out of 3, truncated: 0, then 1/3 → 33, then 2/3 → 66, then 100
        // once all are sent.
        val (batchDialog, seen) = progressDialog()
        waitUntil { PrintHistoryStore.getAll().size == 3 }
        assertEquals(3, PrintJob.parseAll(printer.bytes()).size)
        // One dialog follows the copies and closes after the last.
        assertEquals(listOf("正在打印第 1/3 份 0%", "正在打印第 2/3 份 33%", "正在打印第 3/3 份 66%", "批量打印完成 100%"), seen)
        waitUntil { !batchDialog.isShowing }

        val hold = view<Button>(R.id.btnPrintHold)
        val now = SystemClock.uptimeMillis()
        // A raw ACTION_DOWN starts continuous printing, which goes on until the matching ACTION_UP
        // below.
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val (holdDialog, held) = progressDialog()
        // Five entries means at least two held copies after the three batch ones.
        waitUntil { PrintHistoryStore.getAll().size >= 5 }
        assertTrue(holdDialog.isShowing && "已连打 2 份，松开停止 2%" in held)
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idleMain()
        assertFalse(holdDialog.isShowing)
        // A copy in flight at release may still arrive, so the count is taken only once the
        // printer and history agree.
        waitUntil { PrintJob.parseAll(printer.bytes()).size == PrintHistoryStore.getAll().size }
        // Released: no further copies.
        val sent = PrintHistoryStore.getAll().size
        // Two seconds of main-looper time and a real 100 ms sleep for off-thread work give any
        // further copy the chance to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(100)
        idleMain()
        assertEquals(sent, PrintHistoryStore.getAll().size)
    }

    @Test
    fun historyReopensDeletesAndClears() {
        FakePrinter.connected()
        pickOnHome()
        main.showPage(PrintFragment::class.java)
        idleMain()
        view<EditText>(R.id.etPrintCopies).setText("2")
        view<Button>(R.id.btnPrintBatch).performClick()
        waitUntil { PrintHistoryStore.getAll().size == 2 }

        main.showPage(PrintHistoryFragment::class.java)
        idleMain()
        val list = view<RecyclerView>(R.id.rvPrintHistory)
        // Robolectric lays nothing out by itself; measure and layout make the RecyclerView create
        // rows, so getChildAt returns one.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals(main.getString(R.string.history_source_image), row.findViewById<TextView>(R.id.tvHistorySource).text)
        assertNotNull(row.findViewById<ImageView>(R.id.ivHistoryThumb).drawable)

        row.findViewById<Button>(R.id.btnDeleteHistory).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        // Cleared so the assert below proves that the row click loads the image back from history.
        SharedImageStore.selectedBitmap = null
        // Laid out again so that child 0 is a row for the entry left after the deletion.
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        idleMain()
        assertEquals(PrintFragment::class.java, main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass)
        assertNotNull(SharedImageStore.selectedBitmap)

        main.showPage(PrintHistoryFragment::class.java)
        idleMain()
        // Clearing replaces the list with the empty-state text.
        view<Button>(R.id.btnClearHistory).performClick()
        assertEquals(View.VISIBLE, view<TextView>(R.id.tvHistoryEmpty).visibility)
        assertEquals(View.GONE, view<RecyclerView>(R.id.rvPrintHistory).visibility)
    }

    @Test
    fun withoutImageOrPrinterNothingIsSent() {
        main.showPage(PrintFragment::class.java)
        idleMain()
        // With neither an image nor a printer, the image check comes first.
        view<Button>(R.id.btnPrintOnce).performClick()
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast())

        main.showPage(HomeFragment::class.java)
        idleMain()
        pickOnHome()
        main.showPage(PrintFragment::class.java)
        idleMain()
        // With an image but still no printer, the printer message appears instead.
        view<Button>(R.id.btnPrintOnce).performClick()
        assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast())
        // Idled so any work posted later would show up in history before the final check.
        idleMain()
        assertTrue(PrintHistoryStore.getAll().isEmpty())
    }
}
