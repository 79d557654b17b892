/*
 * Changes each setting through the Settings page's own widgets, saves, then prints a grey image
 * from the Print page to a fake printer. It reads the decoded PrintJob to check that label size,
 * dot density, ink threshold, offsets, mirror, rotation and feed all took effect. Reopening the
 * page afterwards checks that the widgets come back as saved. The last test covers the connect
 * button and the channel test, with and without a printer.
 */
package print.zhishizhishi.ui.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.FakePrinter
import print.zhishizhishi.MainActivity
import print.zhishizhishi.PrintJob
import print.zhishizhishi.R
import print.zhishizhishi.idleMain
import print.zhishizhishi.resetStores
import print.zhishizhishi.util.PrintHelper
import print.zhishizhishi.util.PrintHistoryStore
import print.zhishizhishi.util.SharedImageStore
import print.zhishizhishi.waitUntil

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private lateinit var main: MainActivity
    /**
     * A getter rather than a stored value, because main is only assigned in setUp and a field
     * initializer would run before it.
     */
    private val settings get() = (main.application as ByLabelApp).settings

    @Before
    fun setUp() {
        resetStores()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Every test starts on the Settings page.
        openSettings()
    }

    private fun <T : View> view(id: Int): T = main.findViewById(id)

    private fun openSettings() {
        main.showPage(SettingsFragment::class.java)
        idleMain()
    }

    /**
     * Idles after selecting, so the page has reacted to the choice before the next step.
     */
    private fun choose(spinner: Int, position: Int) {
        view<Spinner>(spinner).setSelection(position)
        idleMain()
    }

    /** Prints a grey image (level 150) from the Print page; returns the job received. */
    private fun printOnce(printer: FakePrinter): PrintJob {
        // The image goes straight into the shared store, skipping Home. A flat grey of 150 prints
        // white or black depending on the ink threshold.
        SharedImageStore.selectedBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.rgb(150, 150, 150))
        }
        // Counting from the current size lets printOnce be called more than once in a test.
        val before = PrintHistoryStore.getAll().size
        main.showPage(PrintFragment::class.java)
        idleMain()
        view<Button>(R.id.btnPrintOnce).performClick()
        waitUntil { PrintHistoryStore.getAll().size > before }
        // The printer keeps every byte it received, so the newest job is the last one parsed.
        return PrintJob.parseAll(printer.bytes()).last()
    }

    @Test
    fun savedSettingsShapeTheNextPrint() {
        val printer = FakePrinter.connected()
        choose(R.id.spinnerLabelSize, 1)       // 50×30 mm
        choose(R.id.spinnerDensity, 1)         // 12 dots/mm
        view<SeekBar>(R.id.seekInkDensity).progress = 100
        view<SeekBar>(R.id.seekOffsetX).progress = 4   // 2 mm
        view<SeekBar>(R.id.seekOffsetY).progress = 2   // 1 mm
        view<CheckBox>(R.id.swMirror).isChecked = true
        view<CheckBox>(R.id.swRotate).isChecked = true
        choose(R.id.spinnerFeedAfter, 2)       // 10 mm
        assertEquals("打印浓度（阈值）: 100", view<TextView>(R.id.tvInkDensity).text)
        assertEquals("X 偏移: 2 mm", view<TextView>(R.id.tvOffsetX).text)
        view<Button>(R.id.btnSaveSettings).performClick()

        // 50×30 mm at 12 dots/mm is 600×360 dots, 75 bytes per row. The 2 mm X offset is 24 dots,
        // the 1 mm Y offset is 12 dots, and rotation shows up as upsideDown.
        val job = printOnce(printer)
        assertEquals(600 / 8, job.widthBytes)
        assertEquals(360, job.height)
        assertEquals(24, job.offsetDots)
        assertEquals(12, job.topFeedDots)
        assertEquals(1, job.upsideDown)
        assertEquals(1, job.mirror)
        assertEquals(15, job.tailFeedLines)   // 10 mm × 12 dots / 8 dots per line

        // Reopening the tab shows what was saved.
        main.showPage(HomeFragment::class.java)
        idleMain()
        openSettings()
        assertEquals(1, view<Spinner>(R.id.spinnerLabelSize).selectedItemPosition)
        assertEquals(1, view<Spinner>(R.id.spinnerDensity).selectedItemPosition)
        assertEquals(2, view<Spinner>(R.id.spinnerFeedAfter).selectedItemPosition)
        assertEquals(4, view<SeekBar>(R.id.seekOffsetX).progress)
        assertTrue(view<CheckBox>(R.id.swMirror).isChecked && view<CheckBox>(R.id.swRotate).isChecked)
    }

    @Test
    fun customSizesAndFeedToTheLabelBottom() {
        val printer = FakePrinter.connected()
        choose(R.id.spinnerLabelSize, 5)       // custom
        assertEquals(View.VISIBLE, view<View>(R.id.customSizeBox).visibility)
        view<EditText>(R.id.etCustomWidth).setText("60")
        // Only the width is filled, so the apply is refused and the label width keeps its earlier
        // 78 mm.
        view<Button>(R.id.btnApplyCustomSize).performClick()
        assertEquals("请输入有效的尺寸（mm）", ShadowToast.getTextOfLatestToast())
        assertEquals(78f, settings.labelWidthMm)

        view<EditText>(R.id.etCustomHeight).setText("20")
        view<Button>(R.id.btnApplyCustomSize).performClick()
        // A 40 mm maximum width is narrower than the 60 mm label, which forces the scaling checked
        // below.
        choose(R.id.spinnerMaxWidth, 4)        // custom
        view<EditText>(R.id.etCustomMaxWidth).setText("40")
        view<Button>(R.id.btnApplyCustomMaxWidth).performClick()
        choose(R.id.spinnerFeedAfter, 4)       // to the label bottom
        view<SeekBar>(R.id.seekInkDensity).progress = 200
        view<Button>(R.id.btnSaveSettings).performClick()
        assertTrue(settings.feedToBottom)

        // 60×20 mm at 8 dots/mm is 480×160, scaled into 40 mm (320 dots): 320×106.
        val job = printOnce(printer)
        assertEquals(40, job.widthBytes)
        assertEquals(106, job.height)
        assertEquals(7, job.tailFeedLines)   // 20 mm less the 13 mm of content, at 8 dots per line
        // Grey 150 is below the threshold of 200: printed black (the default 128 would leave it white).
        assertTrue(job.black(0, 0) && job.black(319, 105))

        // Reopening restores the custom entry and the typed width.
        openSettings()
        assertEquals(5, view<Spinner>(R.id.spinnerLabelSize).selectedItemPosition)
        assertEquals("60", view<EditText>(R.id.etCustomWidth).text.toString())
    }

    @Test
    fun connectOpensTheDeviceScreenAndChannelTestSendsTheTestLine() {
        // Without a printer, the channel test only shows a toast.
        view<Button>(R.id.btnChannelTest).performClick()
        assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast())

        view<Button>(R.id.btnConnectPrinter).performClick()
        // Connecting only launches the device screen, checked by the started activity's class
        // name.
        assertEquals("print.zhishizhishi.ui.DeviceConnectionActivity",
            org.robolectric.Shadows.shadowOf(main).nextStartedActivity.component!!.className)

        val printer = FakePrinter.connected()
        view<Button>(R.id.btnChannelTest).performClick()
        idleMain()
        // The printer holds exactly the test data and nothing else.
        assertArrayEquals(PrintHelper.buildTestData(), printer.bytes())
        assertEquals("测试数据已发送", ShadowToast.getTextOfLatestToast())
    }
}
