/*
 * Renders labels with BatchLabelGenerator on a 40×30 mm label, giving 320×240 bitmaps. It finds
 * barcodes by counting black pixels along a row, since a row crossed by bars holds many black
 * columns. It also checks what Code128Encoder refuses, and how rows and cells are grouped into
 * labels.
 */
package print.zhishizhishi.util

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import print.zhishizhishi.ByLabelApp
import print.zhishizhishi.print.Code128Encoder

@RunWith(RobolectricTestRunner::class)
class BatchLabelGeneratorTest {
    /**
     * Set when the test instance is built, on the application's shared settings, so every test
     * renders at 40×30 mm.
     */
    private val settings = (RuntimeEnvironment.getApplication() as ByLabelApp).settings.apply {
        labelWidthMm = 40f; labelHeightMm = 30f
    }

    /** Black columns on one row of the label. */
    private fun blackRun(label: Bitmap, y: Int) = (0 until label.width).count { label.getPixel(it, y) == Color.BLACK }

    @Test
    fun warehouseAndExpressLayoutsDrawACode128Barcode() {
        val warehouse = BatchLabelGenerator.generate(listOf(listOf("螺丝", "SKU-0001")), BatchLabelGenerator.TEMPLATE_WAREHOUSE, 1, 1f, settings).single()
        assertEquals(320 to 240, warehouse.width to warehouse.height)
        assertTrue((0 until 240).any { blackRun(warehouse, it) > 40 })

        val express = BatchLabelGenerator.generate(listOf(listOf("张三", "138", "北京", "YT123456")), BatchLabelGenerator.TEMPLATE_EXPRESS, 1, 1f, settings).single()
        // Row 221 is 240 − 10 − 9, a row the express barcode must cross.
        assertTrue(blackRun(express, 240 - 10 - 9) > 40)
    }

    @Test
    fun code128RefusesWhatItCannotEncode() {
        // Empty text and non-ASCII text give null; "A-1" fills the requested 20-pixel height.
        assertNull(Code128Encoder.encode("", 100, 20))
        assertNull(Code128Encoder.encode("条码", 100, 20))
        val bars = Code128Encoder.encode("A-1", 100, 20)!!
        assertEquals(20, bars.height)
        assertTrue(blackRun(bars, 10) > 0)
    }

    @Test
    fun labelsAreCutIntoGroupsOfItemsPerLabel() {
        val rows = listOf(listOf("a", " ", "b"), listOf("c"), listOf("d"), listOf("e"), listOf("f"))
        // Without flattening, each row is one item: 5 rows at 2 per label make 3 labels.
        assertEquals(3, BatchLabelGenerator.generate(rows, BatchLabelGenerator.TEMPLATE_PLAIN_TEXT, 2, 0.9f, settings).size)
        // Flattened, each non-blank cell is an item: 6 items, 4 per label.
        assertEquals(2, BatchLabelGenerator.generate(rows, BatchLabelGenerator.TEMPLATE_PLAIN_TEXT, 4, 0.9f, settings, flatten = true).size)
        // A lone blank cell leaves no items and so no labels.
        assertTrue(BatchLabelGenerator.generate(listOf(listOf(" ")), BatchLabelGenerator.TEMPLATE_PLAIN_TEXT, 1, 0.9f, settings, flatten = true).isEmpty())
    }
}
