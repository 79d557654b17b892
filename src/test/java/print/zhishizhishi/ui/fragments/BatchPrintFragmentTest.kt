/*
 * Drives the batch print page that MoreFragment's batch item opens in MainActivity, with the label
 * set to 40 by 30 mm. Files enter through TestFiles and the picker's answer. waitUntil then runs
 * the main looper until the progress bar is gone, since parsing ends later than the pick. Tests
 * check the status line's counts of rows, items and labels. They decode a FakePrinter's bytes with
 * PrintJob.parseAll to count and measure the printed labels.
 */
package print.zhishizhishi.ui.fragments

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.FakePrinter
import print.zhishizhishi.MainActivity
import print.zhishizhishi.PrintJob
import print.zhishizhishi.R
import print.zhishizhishi.TestFiles
import print.zhishizhishi.idleMain
import print.zhishizhishi.pick
import print.zhishizhishi.rebuildPageView
import print.zhishizhishi.resetStores
import print.zhishizhishi.util.PrintHistoryStore
import print.zhishizhishi.waitUntil
import print.zhishizhishi.xlsx

@RunWith(RobolectricTestRunner::class)
class BatchPrintFragmentTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        resetStores()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.application as ByLabelApp).settings.apply { labelWidthMm = 40f; labelHeightMm = 30f }
        main.showPage(MoreFragment::class.java)
        idleMain()
        // The batch item opens the batch page in the same container that showPage filled.
        view<View>(R.id.itemBatchPrint).performClick()
        idleMain()
    }

    private fun <T : View> view(id: Int): T = main.findViewById(id)
    private fun status() = view<TextView>(R.id.tvBatchStatus).text.toString()

    /** A finger's tap: down and up on the view, which a disabled button ignores. */
    private fun tap(button: View) {
        val now = SystemClock.uptimeMillis()
        // A dispatched touch, unlike performClick, is ignored by a disabled view, so it tests
        // whether print is disabled while a batch runs.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Picks the file and waits for the page to finish parsing it. */
    private fun load(name: String, bytes: ByteArray) {
        view<Button>(R.id.btnBatchSelectFile).performClick()
        pick(main, TestFiles.uri(name, bytes))
        // The progress bar going GONE marks the end of parsing.
        waitUntil { view<View>(R.id.batchProgressBar).visibility == View.GONE }
    }

    @Test
    fun csvRowsOptionsPreviewAndPrint() {
        val printer = FakePrinter.connected()
        // Four lines with a header, and one quoted field holding a comma that must stay a single
        // cell.
        load("goods.csv", "name,qty\n苹果,1\n\"香蕉, 大\",2\n梨,3\n".toByteArray())
        assertTrue(view<TextView>(R.id.tvBatchDataPreview).text.contains("第3行: 香蕉, 大 | 2"))
        assertEquals("解析到 4 行，每标签 1 条 → 将打印 4 张；布局：字号×1.0 内边距×1.0 居中", status())

        // Header skipped leaves 3 rows; flattening their two cells gives 6 items; at 4 per label
        // that is ceil(6 / 4) = 2 labels.
        view<CheckBox>(R.id.cbBatchSkipHeader).isChecked = true
        view<CheckBox>(R.id.cbBatchFlatten).isChecked = true
        view<EditText>(R.id.etBatchItemsPerLabel).setText("4")
        view<EditText>(R.id.etBatchFontScale).setText("1.5")
        view<EditText>(R.id.etBatchPaddingScale).setText("0.5")
        view<Spinner>(R.id.spinnerBatchAlign).setSelection(1)
        // The status reflects the changed options only after the main looper runs.
        idleMain()
        assertEquals("解析到 4 行，跳过表头后 3 行，展开后 6 个条目，每标签 4 条 → 将打印 2 张；布局：字号×1.5 内边距×0.5 左对齐", status())

        view<Button>(R.id.btnBatchPreview).performClick()
        // The preview is made asynchronously; the image view gets a drawable once it is ready.
        waitUntil { view<ImageView>(R.id.ivBatchPreview).drawable != null }
        assertEquals("共 6 个条目，每标签 4 条 → 将打印 2 张标签；字号×1.5 内边距×0.5 左对齐", status())

        // A second tap while the labels are being made starts no second batch.
        view<Button>(R.id.btnBatchPrint).performClick()
        tap(view(R.id.btnBatchPrint))
        // Printing and recording history both finish asynchronously, so the wait covers both.
        waitUntil { PrintJob.parseAll(printer.bytes()).size == 2 && PrintHistoryStore.getAll().isNotEmpty() }
        val entry = PrintHistoryStore.getAll().single()
        // One history entry for the whole batch, named after the picked file.
        assertEquals("batch" to "goods.csv", entry.sourceType to entry.labelName)
        assertEquals(40, PrintJob.parseAll(printer.bytes()).first().widthBytes)
        // Once the dialog closes the batch is over; still only two jobs were sent, so the second
        // tap started nothing.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(2, PrintJob.parseAll(printer.bytes()).size)
    }

    @Test
    fun xlsxAndTxtLoadBrokenAndEmptyFilesSaySo() {
        // A1 is shared string 0, B1 is missing and C1 holds 7. The rows sit in the sheet reached
        // through the workbook's relationships, while the other sheet file holds different text.
        load("stock.xlsx", xlsx("""<row r="1"><c r="A1" t="s"><v>0</v></c><c r="C1"><v>7</v></c></row>""", listOf("螺丝")))
        assertTrue(view<TextView>(R.id.tvBatchDataPreview).text.contains("第1行: 螺丝 | (空) | 7"))
        assertTrue(status().startsWith("解析到 1 行"))

        // The page still reads files once the host has rebuilt its view.
        rebuildPageView(main)
        load("list.txt", "一\n二\n".toByteArray())
        assertTrue(status().startsWith("解析到 2 行"))

        // An xlsx name whose bytes are not a zip: parsing fails and print stays disabled.
        load("broken.xlsx", "PK not really".toByteArray())
        assertEquals("解析失败，请检查文件格式", status())
        assertTrue(!view<Button>(R.id.btnBatchPrint).isEnabled)

        // Zero bytes give the empty-file status, not the parse failure.
        load("empty.csv", ByteArray(0))
        assertEquals("文件为空", status())
    }

    @Test
    fun printingWithoutPrinterSaysConnectFirst() {
        // No printer is connected in this test, so print only shows a toast and records no
        // history.
        load("list.txt", "一\n".toByteArray())
        view<Button>(R.id.btnBatchPrint).performClick()
        assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast())
        assertTrue(PrintHistoryStore.getAll().isEmpty())
    }
}
