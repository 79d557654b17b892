/*
 * Exercises EditorView without attaching it to a window: templates, rendering to a bitmap, undo
 * history and touch dragging. blackPixels counts pure black pixels of a render, so render checks
 * only ask whether anything was drawn in a region. touch sends synthetic single-pointer events
 * straight into onTouchEvent, skipping dispatch.
 */
package print.zhishizhishi.editor

import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The native label canvas of another version. */
@RunWith(RobolectricTestRunner::class)
class EditorViewTest {
    private val view = EditorView(RuntimeEnvironment.getApplication())

    private fun blackPixels(bitmap: Bitmap): Int {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Only pixels exactly equal to opaque black count, so grey edges from anti-aliasing do
        // not.
        return pixels.count { it == Color.BLACK }
    }

    private fun touch(action: Int, x: Float, y: Float) = view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun templatesLoadAndRender() {
        // Expected element count for each template name; blank has none.
        val counts = mapOf("blank" to 0, "logistics" to 5, "express" to 5, "expiry" to 6, "asset" to 5, "price" to 4, "shelf" to 4)
        for ((template, count) in counts) {
            view.loadTemplate(template)
            // The template name is the failure message, so a wrong count names its template.
            assertEquals(template, count, view.getElements().size)
        }
        view.loadTemplate(EditorView.TEMPLATE_LOGISTICS)
        val label = view.renderToBitmap()
        assertEquals(319 to 239, label.width to label.height)
        // Its barcode and QR code are drawn in black.
        assertTrue(blackPixels(label) > 100)
        view.loadTemplate(EditorView.TEMPLATE_BLANK)
        // With no elements the render holds no black pixel at all.
        assertEquals(0, blackPixels(view.renderToBitmap()))
    }

    @Test
    fun barcodeAndQrElementsRender() {
        view.addElement(EditorElement(type = ElementType.BARCODE, content = "SN-42", x = 0f, y = 0f, width = 200f, height = 40f))
        view.addElement(EditorElement(type = ElementType.QRCODE, content = "QR-42", x = 220f, y = 0f, width = 80f, height = 80f))
        val label = view.renderToBitmap()
        // Each crop covers exactly one element's box, so black inside it belongs to that element.
        assertTrue(blackPixels(Bitmap.createBitmap(label, 0, 0, 200, 40)) > 0)
        assertTrue(blackPixels(Bitmap.createBitmap(label, 220, 0, 80, 80)) > 0)
    }

    @Test
    fun addRemoveUndoRedoAndDrag() {
        view.addElement(EditorElement(type = ElementType.RECT, content = "", x = 10f, y = 10f, width = 50f, height = 30f))
        // Succeeds without any tap, so addElement leaves the new element selected.
        assertTrue(view.removeSelected())
        assertTrue(view.getElements().isEmpty())
        assertTrue(view.undo())
        assertEquals(1, view.getElements().size)
        assertTrue(view.redo())
        assertTrue(view.getElements().isEmpty())
        // Restores the rectangle at (10, 10) for the drag.
        view.undo()

        // A drag in several moves is one undo step back to where it began.
        touch(MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(MotionEvent.ACTION_MOVE, 30f, 25f)
        touch(MotionEvent.ACTION_MOVE, 60f, 40f)
        touch(MotionEvent.ACTION_UP, 60f, 40f)
        // The pointer went from (20, 20) to (60, 40), so the element moves 40 right and 20 down,
        // from (10, 10) to (50, 30).
        assertEquals(50f to 30f, view.getElements().single().let { it.x to it.y })
        assertTrue(view.undo())
        assertEquals(10f to 10f, view.getElements().single().let { it.x to it.y })

        // A tap only selects: no history step.
        touch(MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(MotionEvent.ACTION_UP, 20f, 20f)
        // This undo reverts the add, the last step left; afterwards nothing remains, showing the
        // tap recorded no step.
        assertTrue(view.undo())
        assertFalse(view.canUndo())
    }
}
