/*
 * Walks the image print page through one session in MainActivity's fragment container. It covers
 * print refusals with no image and with no printer, picking an image, the scan button, printing to
 * a FakePrinter and disconnecting. The label is 40 by 30 mm. Each step is checked through the
 * status text, and printing also by decoding the printer's bytes with PrintJob.parseAll.
 */
package print.zhishizhishi.ui.fragments

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.FakePrinter
import print.zhishizhishi.MainActivity
import print.zhishizhishi.PrintJob
import print.zhishizhishi.R
import print.zhishizhishi.idleMain
import print.zhishizhishi.imageUri
import print.zhishizhishi.pick
import print.zhishizhishi.ui.DeviceConnectionActivity
import print.zhishizhishi.util.PermissionHelper

/** The image print screen of another version, shown in MainActivity's container as a host would. */
@RunWith(RobolectricTestRunner::class)
class ImagePrintFragmentTest {

    @Test
    fun selectsScansPrintsAndDisconnects() {
        val app = RuntimeEnvironment.getApplication() as ByLabelApp
        app.settings.apply { labelWidthMm = 40f; labelHeightMm = 30f }
        shadowOf(app).grantPermissions(*PermissionHelper.requiredPermissions())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Replaces the page MainActivity showed; commitNow makes the views findable right after.
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, ImagePrintFragment()).commitNow()
        val status = main.findViewById<TextView>(R.id.tvStatus)
        val print = main.findViewById<Button>(R.id.btnPrint)

        // Both refusals come before any connect, so the order of steps matters.
        print.performClick()
        assertEquals("请先选择图片", status.text)
        main.findViewById<Button>(R.id.btnSelectImage).performClick()
        // imageUri gives an 80 by 40 PNG, black on its left half.
        pick(main, imageUri())
        assertEquals("已选择图片", status.text)
        print.performClick()
        assertEquals("请先连接打印机", status.text)

        main.findViewById<Button>(R.id.btnScan).performClick()
        // The scan button only opens the device screen; the test connects directly instead.
        assertEquals(DeviceConnectionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val printer = FakePrinter.connected()
        // The page's status follows BleManager's connect without any call to the page.
        assertEquals("已连接", status.text)
        print.performClick()
        idleMain()
        assertEquals("发送成功", status.text)
        // One job whose raster is 240 rows high: 30 mm at the same 8 dots per mm as 320 dots
        // across 40 mm.
        assertEquals(240, PrintJob.parseAll(printer.bytes()).single().height)

        main.findViewById<Button>(R.id.btnDisconnect).performClick()
        idleMain()
        assertEquals("已断开", status.text)
        // The page's disconnect also drops the app's BleManager link.
        assertFalse(app.bleManager.isConnected())
    }
}
