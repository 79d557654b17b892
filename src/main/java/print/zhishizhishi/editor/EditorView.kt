/*
 * A custom Android View that shows and edits label elements (text, barcodes, QR codes, horizontal
 * lines and rectangles) on a label whose size is given in millimetres at a chosen dpi. Elements
 * live in one mutable list that the editing methods snapshot onto a bounded undo stack before
 * changing it; they then invalidate and fire the selection and history callbacks. Both onDraw and
 * renderToBitmap draw each element through drawElement, but only onDraw adds padding, grid, border
 * and selection marks. Touch handling saves a snapshot on ACTION_DOWN and commits it to history on
 * ACTION_UP only if some move step exceeded one pixel.
 */
package print.zhishizhishi.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.min
import print.zhishizhishi.print.Code128Encoder
import print.zhishizhishi.print.QrGenerator

class EditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * List order is z-order: later elements are drawn on top, and findElementAt scans from the
     * end, so the topmost element wins a touch.
     */
    private val elements = mutableListOf<EditorElement>()
    /**
     * Selection is held as an id and resolved against the current list by selectedElement, which
     * yields null once no element has that id.
     */
    private var selectedId: String? = null

    /**
     * Each entry is a whole list of element copies made with copy(); pushHistory and the drag
     * commit on ACTION_UP drop the oldest entry once 50 are stored.
     */
    private val undoStack = mutableListOf<List<EditorElement>>()
    /**
     * Filled only by undo and emptied whenever a new state is pushed onto the undo stack.
     */
    private val redoStack = mutableListOf<List<EditorElement>>()

    /**
     * Called through notifySelection, which logs and swallows any exception the listener throws.
     */
    var onSelectionChanged: ((EditorElement?) -> Unit)? = null
    var onHistoryChanged: (() -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint().apply {
        color = Color.parseColor("#1976D2")
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    private val gridPaint = Paint().apply {
        color = Color.LTGRAY
        strokeWidth = 1f
    }
    private val handlePaint = Paint().apply {
        color = Color.RED
        style = Paint.Style.FILL
    }

    var labelWidthMm: Float = 40f
    var labelHeightMm: Float = 30f
    var dpi: Int = 203

    /**
     * At the default 203 dpi this is 203 / 25.4 ≈ 7.992 pixels per millimetre.
     */
    private val pxPerMm get() = dpi / 25.4f
    /**
     * At 40 mm and 203 dpi: 40 × 7.992 = 319.7, truncated to 319 px; the lower bound of 1 keeps
     * Bitmap.createBitmap from getting a zero size.
     */
    val labelWidthPx get() = (labelWidthMm * pxPerMm).toInt().coerceAtLeast(1)
    /**
     * At 30 mm and 203 dpi: 30 × 7.992 = 239.8, truncated to 239 px.
     */
    val labelHeightPx get() = (labelHeightMm * pxPerMm).toInt().coerceAtLeast(1)

    init {
        setBackgroundColor(Color.WHITE)
    }

    /**
     * requestLayout is needed because onMeasure derives the view size from the label size;
     * existing elements keep their pixel coordinates and are not rescaled.
     */
    fun setLabelSize(wMm: Float, hMm: Float, dpiValue: Int) {
        labelWidthMm = wMm.coerceAtLeast(1f)
        labelHeightMm = hMm.coerceAtLeast(1f)
        dpi = dpiValue.coerceAtLeast(1)
        requestLayout()
        invalidate()
    }

    /**
     * The returned list is new, but it holds the same element objects, so changing them from
     * outside changes the view without a history entry.
     */
    fun getElements(): List<EditorElement> = elements.toList()

    /**
     * The current state is pushed first, so the replacement can be undone; the input is copied, so
     * later changes to the caller's elements do not reach the view.
     */
    fun setElements(list: List<EditorElement>) {
        pushHistory()
        this.elements.clear()
        this.elements.addAll(list.map { it.copy() })
        selectedId = null
        invalidate()
        notifySelection()
        notifyHistoryChanged()
    }

    /**
     * The element is stored by reference and becomes the selection.
     */
    fun addElement(el: EditorElement) {
        pushHistory()
        elements.add(el)
        selectedId = el.id
        invalidate()
        notifySelection()
        notifyHistoryChanged()
    }

    /**
     * Returns false when nothing is selected or the selected id no longer matches an element;
     * history is pushed only when something is actually removed.
     */
    fun removeSelected(): Boolean {
        val id = selectedId ?: return false
        val idx = elements.indexOfFirst { it.id == id }
        if (idx >= 0) {
            pushHistory()
            elements.removeAt(idx)
            selectedId = null
            invalidate()
            notifySelection()
            notifyHistoryChanged()
            return true
        }
        return false
    }

    /**
     * The early return keeps an empty canvas from adding a useless undo entry.
     */
    fun clearCanvas() {
        if (elements.isEmpty()) return
        pushHistory()
        elements.clear()
        selectedId = null
        invalidate()
        notifySelection()
        notifyHistoryChanged()
    }

    /**
     * Stores the current list, so it must be called before a change, not after; at 50 entries the
     * oldest is dropped, and any redo state is discarded.
     */
    fun pushHistory() {
        if (undoStack.size >= 50) undoStack.removeAt(0)
        undoStack.add(elements.map { it.copy() })
        redoStack.clear()
    }

    fun canUndo(): Boolean = undoStack.isNotEmpty()
    fun canRedo(): Boolean = redoStack.isNotEmpty()

    /**
     * The current state moves to the redo stack and the newest undo entry is restored as fresh
     * copies, so stack entries never alias the live elements.
     */
    fun undo(): Boolean {
        if (!canUndo()) return false
        redoStack.add(elements.map { it.copy() })
        elements.clear()
        elements.addAll(undoStack.removeAt(undoStack.lastIndex).map { it.copy() })
        selectedId = null
        invalidate()
        notifySelection()
        notifyHistoryChanged()
        return true
    }

    /**
     * Mirror of undo: the current state goes back onto the undo stack and the newest redo entry is
     * restored as copies.
     */
    fun redo(): Boolean {
        if (!canRedo()) return false
        undoStack.add(elements.map { it.copy() })
        elements.clear()
        elements.addAll(redoStack.removeAt(redoStack.lastIndex).map { it.copy() })
        selectedId = null
        invalidate()
        notifySelection()
        notifyHistoryChanged()
        return true
    }

    /**
     * Leaves the elements as they are; only the ability to step back or forward is lost.
     */
    fun clearHistory() {
        undoStack.clear()
        redoStack.clear()
        notifyHistoryChanged()
    }

    fun selectedElement(): EditorElement? = selectedId?.let { id -> elements.find { it.id == id } }

    fun clearSelection() {
        if (selectedId == null) return
        selectedId = null
        invalidate()
        notifySelection()
    }

    /**
     * Positions and sizes are in millimetres times pxPerMm, so at 203 dpi x = 5 * mm is about
     * 39.96 px. A type string that matches no constant leaves the canvas empty, like the blank
     * template, and still records an undo entry.
     */
    fun loadTemplate(type: String) {
        pushHistory()
        elements.clear()
        val mm = pxPerMm

        when (type) {
            TEMPLATE_LOGISTICS -> {
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u4ed3\u50a8\u7269\u6d41\u6807\u7b7e", x = 5 * mm, y = 3 * mm, width = 30 * mm, height = 6 * mm, textSize = 5 * mm, bold = true))
                elements.add(EditorElement(type = ElementType.BARCODE, content = "SN12345678", x = 5 * mm, y = 12 * mm, width = 30 * mm, height = 8 * mm))
                elements.add(EditorElement(type = ElementType.QRCODE, content = "LOGISTIC-001", x = 32 * mm, y = 3 * mm, width = 10 * mm, height = 10 * mm))
                elements.add(EditorElement(type = ElementType.HLINE, content = "", x = 3 * mm, y = 22 * mm, width = 34 * mm, height = 1 * mm))
                // Because the frame RECT is added last, it is drawn last, and since findElementAt
                // scans from the end, a touch inside it selects the frame before the elements it
                // encloses.
                elements.add(EditorElement(type = ElementType.RECT, content = "", x = 3 * mm, y = 2 * mm, width = 39 * mm, height = 26 * mm))
            }
            TEMPLATE_EXPRESS -> {
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u6536\u4ef6\u4eba\uff1a\u5f20\u4e09 138****1234", x = 5 * mm, y = 4 * mm, width = 35 * mm, height = 5 * mm, textSize = 3 * mm))
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u5730\u5740\uff1a\u5317\u4eac\u5e02\u6d77\u6dc0\u533a\u67d0\u67d0\u8857\u9053", x = 5 * mm, y = 10 * mm, width = 35 * mm, height = 5 * mm, textSize = 2.5f * mm))
                elements.add(EditorElement(type = ElementType.BARCODE, content = "EXP123456789", x = 5 * mm, y = 18 * mm, width = 30 * mm, height = 6 * mm))
                elements.add(EditorElement(type = ElementType.QRCODE, content = "EXP123456789", x = 32 * mm, y = 16 * mm, width = 8 * mm, height = 8 * mm))
                elements.add(EditorElement(type = ElementType.RECT, content = "", x = 3 * mm, y = 2 * mm, width = 39 * mm, height = 26 * mm))
            }
            TEMPLATE_EXPIRY -> {
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u54c1\u540d\uff1a\u9c9c\u725b\u5976", x = 5 * mm, y = 3 * mm, width = 30 * mm, height = 5 * mm, textSize = 3.5f * mm, bold = true))
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u751f\u4ea7\u65e5\u671f\uff1a2024-07-01", x = 5 * mm, y = 9 * mm, width = 30 * mm, height = 4 * mm, textSize = 2.5f * mm))
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u4fdd\u8d28\u671f\uff1a7 \u5929", x = 5 * mm, y = 14 * mm, width = 30 * mm, height = 4 * mm, textSize = 2.5f * mm))
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u5230\u671f\u65e5\uff1a2024-07-08", x = 5 * mm, y = 19 * mm, width = 30 * mm, height = 4 * mm, textSize = 2.8f * mm, bold = true))
                elements.add(EditorElement(type = ElementType.HLINE, content = "", x = 3 * mm, y = 24 * mm, width = 34 * mm, height = 1 * mm))
                elements.add(EditorElement(type = ElementType.RECT, content = "", x = 3 * mm, y = 2 * mm, width = 39 * mm, height = 26 * mm))
            }
            TEMPLATE_ASSET -> {
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u67d0\u67d0\u79d1\u6280\u6709\u9650\u516c\u53f8", x = 5 * mm, y = 3 * mm, width = 25 * mm, height = 5 * mm, textSize = 3.5f * mm, bold = true))
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u8d44\u4ea7\u7f16\u53f7\uff1aZC-2024-0001", x = 5 * mm, y = 9 * mm, width = 25 * mm, height = 4 * mm, textSize = 2.5f * mm))
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u4f7f\u7528\u4eba\uff1a\u5f20\u4e09", x = 5 * mm, y = 14 * mm, width = 25 * mm, height = 4 * mm, textSize = 2.5f * mm))
                elements.add(EditorElement(type = ElementType.QRCODE, content = "ASSET-ZC-2024-0001", x = 30 * mm, y = 5 * mm, width = 10 * mm, height = 10 * mm))
                elements.add(EditorElement(type = ElementType.RECT, content = "", x = 3 * mm, y = 2 * mm, width = 39 * mm, height = 26 * mm))
            }
            TEMPLATE_PRICE -> {
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u00a59.90", x = 5 * mm, y = 3 * mm, width = 30 * mm, height = 10 * mm, textSize = 9 * mm, bold = true))
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u5546\u54c1\u540d\u79f0", x = 5 * mm, y = 13 * mm, width = 30 * mm, height = 4 * mm, textSize = 3 * mm))
                elements.add(EditorElement(type = ElementType.BARCODE, content = "200123456789", x = 5 * mm, y = 18 * mm, width = 30 * mm, height = 7 * mm))
                elements.add(EditorElement(type = ElementType.RECT, content = "", x = 3 * mm, y = 2 * mm, width = 39 * mm, height = 26 * mm))
            }
            TEMPLATE_SHELF -> {
                elements.add(EditorElement(type = ElementType.TEXT, content = "A-12", x = 5 * mm, y = 3 * mm, width = 30 * mm, height = 10 * mm, textSize = 9 * mm, bold = true))
                elements.add(EditorElement(type = ElementType.BARCODE, content = "SHELF-A-12", x = 5 * mm, y = 14 * mm, width = 30 * mm, height = 7 * mm))
                elements.add(EditorElement(type = ElementType.TEXT, content = "\u533a\u57df\uff1a\u65e5\u7528\u54c1\u533a", x = 5 * mm, y = 22 * mm, width = 30 * mm, height = 4 * mm, textSize = 2.5f * mm))
                elements.add(EditorElement(type = ElementType.RECT, content = "", x = 3 * mm, y = 2 * mm, width = 39 * mm, height = 26 * mm))
            }
            TEMPLATE_BLANK -> {
            }
        }

        // The old ids no longer exist, so the selection is cleared.
        selectedId = null
        invalidate()
        notifySelection()
        notifyHistoryChanged()
    }

    /**
     * Draws at the bitmap origin with no grid, border or selection marks; at the defaults the
     * result is 319 × 239 px on white.
     */
    fun renderToBitmap(): Bitmap {
        val w = labelWidthPx
        val h = labelHeightPx
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        elements.forEach { drawElement(canvas, it, false) }
        return bitmap
    }

    /**
     * The preferred size is the label in pixels plus padding; resolveSize then applies the
     * parent's constraints.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minW = labelWidthPx + paddingLeft + paddingRight
        val minH = labelHeightPx + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(minW, widthMeasureSpec),
            resolveSize(minH, heightMeasureSpec)
        )
    }

    /**
     * Everything is offset by the padding, and the canvas is translated so element coordinates
     * stay relative to the label's top-left corner.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = left + labelWidthPx
        val bottom = top + labelHeightPx

        // One grid line every 5 mm, about 39.96 px at 203 dpi; the positive check keeps the loops
        // below from never ending if dpi is set to zero or below through its public property.
        val gridStep = 5 * pxPerMm
        if (gridStep > 0) {
            var x = left
            // At 319 px width, lines fall at offsets 0, 39.96, up to 279.7 (eight lines); the next
            // step, 319.7, is past the right edge.
            while (x <= right) {
                canvas.drawLine(x, top, x, bottom, gridPaint)
                x += gridStep
            }
            var y = top
            while (y <= bottom) {
                canvas.drawLine(left, y, right, y, gridPaint)
                y += gridStep
            }
        }

        // Drawn after the grid so the label border sits on top of it.
        canvas.drawRect(left, top, right, bottom, borderPaint)

        canvas.save()
        canvas.translate(left, top)
        elements.forEach { drawElement(canvas, it, it.id == selectedId) }
        canvas.restore()
    }

    /**
     * The save count taken before rotating lets the catch block unwind to exactly this point even
     * if drawing failed after further saves.
     */
    private fun drawElement(canvas: Canvas, el: EditorElement, selected: Boolean) {
        val saveCount = canvas.save()
        try {
            val cx = el.x + el.width / 2
            val cy = el.y + el.height / 2
            // A non-finite centre would make the rotation invalid, so such an element is drawn
            // unrotated.
            if (!cx.isInfinite() && !cx.isNaN() && !cy.isInfinite() && !cy.isNaN()) {
                canvas.rotate(el.rotation.toFloat(), cx, cy)
            }

            when (el.type) {
                ElementType.TEXT -> drawTextElement(canvas, el)
                ElementType.BARCODE -> drawBarcodeElement(canvas, el)
                ElementType.QRCODE -> drawQrElement(canvas, el)
                ElementType.HLINE -> drawLineElement(canvas, el)
                ElementType.RECT -> drawRectElement(canvas, el)
            }

            // Drawn inside the rotated canvas, so the selection frame and the red corner handle
            // turn with the element.
            if (selected) {
                canvas.drawRect(el.x, el.y, el.x + el.width, el.y + el.height, borderPaint)
                canvas.drawCircle(el.x, el.y, 8f, handlePaint)
            }

            canvas.restore()
        } catch (e: Exception) {
            e.printStackTrace()
            // Undoes this element's rotation, so it does not reach the elements drawn after it.
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * The paint is shared by all element kinds, so every field this drawing relies on is set again
     * here.
     */
    private fun drawTextElement(canvas: Canvas, el: EditorElement) {
        paint.textSize = el.textSize.coerceAtLeast(1f)
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.typeface = if (el.bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        paint.textAlign = Paint.Align.LEFT
        // fontMetrics.top is negative (distance above the baseline), so subtracting it places the
        // top of the text box at el.y; the text is one line and is not clipped to the element
        // width.
        val baseline = el.y - paint.fontMetrics.top
        canvas.drawText(el.content, el.x, baseline, paint)
    }

    /**
     * A new bitmap is encoded on every draw; a null result from the encoder draws nothing.
     */
    private fun drawBarcodeElement(canvas: Canvas, el: EditorElement) {
        val w = el.width.toInt().coerceAtLeast(1)
        val h = el.height.toInt().coerceAtLeast(1)
        val bitmap = Code128Encoder.encode(el.content, w, h) ?: return
        canvas.drawBitmap(bitmap, el.x, el.y, null)
    }

    private fun drawQrElement(canvas: Canvas, el: EditorElement) {
        // The code is forced square using the shorter side, so a 10 × 8 px box gets an 8 px code
        // anchored at the top-left.
        val size = min(el.width, el.height).toInt().coerceAtLeast(1)
        val bitmap = QrGenerator.generate(el.content, size) ?: return
        canvas.drawBitmap(bitmap, el.x, el.y, null)
    }

    /**
     * Only the vertical middle of the element box is used; the height does not change the 4 px
     * stroke.
     */
    private fun drawLineElement(canvas: Canvas, el: EditorElement) {
        paint.color = Color.BLACK
        paint.strokeWidth = 4f
        val midY = el.y + el.height / 2
        canvas.drawLine(el.x, midY, el.x + el.width, midY, paint)
    }

    /**
     * Leaves the shared paint in STROKE style; drawTextElement sets FILL again before drawing
     * text.
     */
    private fun drawRectElement(canvas: Canvas, el: EditorElement) {
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 3f
        canvas.drawRect(el.x, el.y, el.x + el.width, el.y + el.height, paint)
    }

    private var dragStartSnapshot: List<EditorElement>? = null
    private var hasDragged = false

    /**
     * Any exception from the handler is logged and the event falls back to the default View
     * handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return try {
            handleTouchEvent(event)
        } catch (e: Exception) {
            e.printStackTrace()
            super.onTouchEvent(event)
        }
    }

    /**
     * Touch coordinates are shifted by the padding into the same label-relative space as the
     * elements.
     */
    private fun handleTouchEvent(event: MotionEvent): Boolean {
        val x = event.x - paddingLeft
        val y = event.y - paddingTop

        when (event.action) {
            // A touch on empty space clears the selection; returning true makes the view receive
            // the following MOVE and UP events.
            MotionEvent.ACTION_DOWN -> {
                val found = findElementAt(x, y)
                selectedId = found?.id
                lastTouchX = x
                lastTouchY = y
                // Save snapshot at drag start for smart history
                dragStartSnapshot = elements.map { it.copy() }
                hasDragged = false
                notifySelection()
                invalidate()
                return true
            }
            // Each move applies the delta since the previous event, with no clamping to the label
            // bounds.
            MotionEvent.ACTION_MOVE -> {
                val el = selectedElement() ?: return true
                val dx = x - lastTouchX
                val dy = y - lastTouchY
                if (dx.isInfinite() || dx.isNaN() || dy.isInfinite() || dy.isNaN()) return true
                el.x += dx
                el.y += dy
                lastTouchX = x
                lastTouchY = y
                // A step of, say, 0.5 px in both axes still moves the element but does not mark a
                // drag, so such slow movement alone adds no undo entry.
                if (abs(dx) > 1f || abs(dy) > 1f) hasDragged = true
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP -> {
                // Smart history: only save if element actually moved
                val snapshot = dragStartSnapshot
                // The committed snapshot is the state from before the drag, so one undo returns
                // the element to where the touch began.
                if (hasDragged && snapshot != null) {
                    if (undoStack.size >= 50) undoStack.removeAt(0)
                    undoStack.add(snapshot.map { it.copy() })
                    redoStack.clear()
                    notifyHistoryChanged()
                }
                dragStartSnapshot = null
                hasDragged = false
                // Reports the tap as a click, which also triggers accessibility click handling.
                performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Last touch position in label coordinates, used to compute move deltas.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    /**
     * Tests the unrotated box; min and max make negative widths or heights still form a valid
     * range.
     */
    private fun findElementAt(x: Float, y: Float): EditorElement? {
        if (x.isInfinite() || x.isNaN() || y.isInfinite() || y.isNaN()) return null
        for (i in elements.indices.reversed()) {
            val el = elements[i]
            val left = minOf(el.x, el.x + el.width)
            val right = maxOf(el.x, el.x + el.width)
            val top = minOf(el.y, el.y + el.height)
            val bottom = maxOf(el.y, el.y + el.height)
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return el
            }
        }
        return null
    }

    /**
     * Listener errors are logged and not rethrown, so a failing callback cannot abort an edit
     * halfway through.
     */
    private fun notifySelection() {
        try {
            onSelectionChanged?.invoke(selectedElement())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyHistoryChanged() {
        try {
            onHistoryChanged?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keys accepted by loadTemplate; any other string yields an empty canvas.
     */
    companion object {
        const val TEMPLATE_BLANK = "blank"
        const val TEMPLATE_LOGISTICS = "logistics"
        const val TEMPLATE_EXPRESS = "express"
        const val TEMPLATE_EXPIRY = "expiry"
        const val TEMPLATE_ASSET = "asset"
        const val TEMPLATE_PRICE = "price"
        const val TEMPLATE_SHELF = "shelf"
    }
}
