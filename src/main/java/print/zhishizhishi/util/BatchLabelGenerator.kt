/*
 * Renders rows of string cells into white ARGB label bitmaps, stacking several rows per label in
 * equal horizontal slots separated by cut lines. generate and generatePreview share the same
 * setup: they clamp ratio, font, padding and alignment, optionally flatten rows to one cell per
 * item, and convert label and printable widths from millimetres to pixels, shrinking height in
 * proportion when the label is wider than the printable width. Both then call renderLabel, which
 * clips each slot and dispatches on the template string to the warehouse, express or plain-text
 * drawer. Within one label the drawers share a single text Paint, so each sets its size and bold
 * state before drawing text. Barcode and QR bitmaps come from Code128Encoder and QrGenerator; when
 * one returns null that element is skipped, except an express tracking number, which is drawn as
 * text instead.
 */
package print.zhishizhishi.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import print.zhishizhishi.print.Code128Encoder
import print.zhishizhishi.print.QrGenerator

/**
 * 批量标签位图生成器。
 * 将每页的文本数据按分割比例压缩到一张标签位图中。
 *
 * 列映射:
 *   warehouse:    [name, sku, qr]
 *   plain_text:   [任意列均渲染为文字]
 *   express:      [receiver, phone, address, tracking_no]
 */
object BatchLabelGenerator {

    /**
     * These are the keys drawItem matches; any other string, including TEMPLATE_PLAIN_TEXT, falls
     * to the plain-text drawer.
     */
    const val TEMPLATE_WAREHOUSE = "warehouse"
    const val TEMPLATE_PLAIN_TEXT = "plain_text"
    const val TEMPLATE_EXPRESS = "express"

    /**
     * Returns one bitmap per group of perLabel items, so 7 items with itemsPerLabel 3 give three
     * labels holding 3, 3 and 1 items, the last with its lower slots left blank.
     */
    fun generate(
        data: List<List<String>>,
        template: String,
        itemsPerLabel: Int,
        ratio: Float,
        settings: SettingsManager,
        flatten: Boolean = false,
        fontScale: Float = 1f,
        paddingScale: Float = 1f,
        alignMode: String = "center"
    ): List<Bitmap> {
        if (data.isEmpty()) return emptyList()

        // A zero or negative count becomes 1, which keeps the slot division in renderLabel nonzero
        // and makes the loop below advance.
        val perLabel = itemsPerLabel.coerceAtLeast(1)
        val clampedRatio = ratio.coerceIn(0.30f, 1.0f)
        val clampedFont = fontScale.coerceIn(0.5f, 2.0f)
        val clampedPad = paddingScale.coerceIn(0.5f, 2.0f)
        // Any alignMode other than "left" is treated as centred.
        val align = if (alignMode == "left") "left" else "center"

        val items: List<List<String>> =
            if (flatten) flattenToSingleItems(data) else data
        // Flattening can yield nothing when every cell is blank.
        if (items.isEmpty()) return emptyList()

        // The density is multiplied by millimetre sizes, so it acts as pixels per millimetre.
        val dpm = settings.density
        val labelW = (settings.labelWidthMm * dpm).toInt().coerceAtLeast(1)
        var labelH = (settings.labelHeightMm * dpm).toInt().coerceAtLeast(1)
        val printW = (settings.maxPrintWidthMm * dpm).toInt().coerceAtLeast(1)
        val scaledW: Int
        // Example: a 60×40 mm label, 48 mm print width and density 8 give labelW 480, labelH 320
        // and printW 384, so labelH becomes 320×384/480 = 256 and scaledW 384, keeping the aspect
        // ratio.
        if (labelW > printW) {
            labelH = ((labelH * printW).toFloat() / labelW).toInt().coerceAtLeast(1)
            scaledW = printW
        } else {
            scaledW = labelW
        }

        val bitmaps = mutableListOf<Bitmap>()
        var i = 0
        while (i < items.size) {
            val chunk = mutableListOf<List<String>>()
            for (j in 0 until perLabel) {
                val idx = i + j
                if (idx >= items.size) break
                chunk.add(items[idx])
            }
            val bmp = renderLabel(
                scaledW, labelH, chunk, perLabel, clampedRatio, template,
                clampedFont, clampedPad, align
            )
            bitmaps.add(bmp)
            i += perLabel
        }
        return bitmaps
    }

    /**
     * Renders only the first label (the first perLabel items) at full print size, then scales it
     * down; returns null in the cases where generate returns an empty list.
     */
    fun generatePreview(
        data: List<List<String>>,
        template: String,
        itemsPerLabel: Int,
        ratio: Float,
        settings: SettingsManager,
        flatten: Boolean = false,
        fontScale: Float = 1f,
        paddingScale: Float = 1f,
        alignMode: String = "center"
    ): Bitmap? {
        if (data.isEmpty()) return null
        val perLabel = itemsPerLabel.coerceAtLeast(1)
        val clampedRatio = ratio.coerceIn(0.30f, 1.0f)
        val clampedFont = fontScale.coerceIn(0.5f, 2.0f)
        val clampedPad = paddingScale.coerceIn(0.5f, 2.0f)
        val align = if (alignMode == "left") "left" else "center"
        val items = if (flatten) flattenToSingleItems(data) else data
        if (items.isEmpty()) return null

        val dpm = settings.density
        val labelW = (settings.labelWidthMm * dpm).toInt().coerceAtLeast(1)
        var labelH = (settings.labelHeightMm * dpm).toInt().coerceAtLeast(1)
        val printW = (settings.maxPrintWidthMm * dpm).toInt().coerceAtLeast(1)
        val scaledW: Int
        if (labelW > printW) {
            labelH = ((labelH * printW).toFloat() / labelW).toInt().coerceAtLeast(1)
            scaledW = printW
        } else {
            scaledW = labelW
        }

        // Caps preview width at 300 px; for scaledW 384 the scale is 0.78125 and a 256 px height
        // becomes 200.
        val maxPx = 300
        val scale = if (scaledW > maxPx) maxPx.toFloat() / scaledW else 1.0f
        val previewW = (scaledW * scale).toInt().coerceAtLeast(1)
        val previewH = (labelH * scale).toInt().coerceAtLeast(1)

        val bmp = renderLabel(
            scaledW,
            labelH,
            ArrayList(items.take(perLabel)),
            perLabel,
            clampedRatio,
            template,
            clampedFont,
            clampedPad,
            align
        )
        return Bitmap.createScaledBitmap(bmp, previewW, previewH, true)
    }

    /**
     * Each trimmed non-empty cell becomes its own one-cell row, so [["a"," ","b"],["c"]] becomes
     * [["a"],["b"],["c"]], and each cell gets its own slot.
     */
    private fun flattenToSingleItems(data: List<List<String>>): List<List<String>> {
        val out = mutableListOf<List<String>>()
        for (row in data) {
            for (cell in row) {
                val t = cell.trim()
                if (t.isNotEmpty()) {
                    out.add(listOf(t))
                }
            }
        }
        return out
    }

    private fun renderLabel(
        widthPx: Int, heightPx: Int,
        chunk: List<List<String>>,
        itemsPerLabel: Int,
        itemRatio: Float,
        template: String,
        fontScale: Float,
        paddingScale: Float,
        textAlign: String
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        // slotH is each item's float share of the height; the cell takes itemRatio of it and is
        // centred by topPad. Example: height 256, 3 items, ratio 0.8 give slotH 85.33, cellH 68,
        // gapTotal 17 and topPad 8, so item 1 draws from y 93 to 161.
        val slotH = heightPx.toFloat() / itemsPerLabel
        val cellH = (slotH * itemRatio).toInt().coerceAtLeast(1)
        val gapTotal = (slotH - cellH).toInt().coerceAtLeast(0)
        val topPad = gapTotal / 2

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
        }
        val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            strokeWidth = 2f  // 2px cut line
        }

        for (i in chunk.indices) {
            val slotTop = (i * slotH).toInt() + topPad
            val slotBottom = slotTop + cellH

            // Clipping confines each item's text and barcodes to its cell; restoring before the
            // cut line keeps that line from being clipped away.
            canvas.save()
            canvas.clipRect(0, slotTop, widthPx, slotBottom)
            drawItem(canvas, widthPx, slotTop, slotBottom, chunk[i],
                template, textPaint, fontScale, paddingScale, textAlign)
            canvas.restore()

            // Draw a horizontal cut line (2px black) between slots
            if (i < itemsPerLabel - 1) {
                val lineY = ((i + 1) * slotH).toInt()
                if (lineY < heightPx) {
                    canvas.drawLine(0f, lineY.toFloat(), widthPx.toFloat(), lineY.toFloat(), barPaint)
                }
            }
        }
        return bitmap
    }

    private fun drawItem(
        canvas: Canvas, widthPx: Int, top: Int, bottom: Int,
        row: List<String>, template: String, paint: Paint,
        fontScale: Float, paddingScale: Float, textAlign: String
    ) {
        // h is the clipped cell height, while top is passed on so the drawers work in absolute
        // canvas coordinates.
        val h = bottom - top
        when (template) {
            TEMPLATE_WAREHOUSE ->
                drawWarehouse(canvas, widthPx, h, top, row, paint)
            TEMPLATE_EXPRESS ->
                drawExpress(canvas, widthPx, h, top, row, paint)
            else ->
                drawPlainText(canvas, widthPx, h, top, row, paint, fontScale, paddingScale, textAlign)
        }
    }

    // ---------- warehouse: [name, sku, qr] ----------
    private fun drawWarehouse(
        canvas: Canvas, widthPx: Int, height: Int, top: Int,
        row: List<String>, paint: Paint
    ) {
        // Padding is 3% of the width, at least 2 px.
        val pad = (widthPx * 0.03f).toInt().coerceAtLeast(2)

        val name = row.getOrNull(0).orEmpty().trim()
        // Only the sku is filtered to printable ASCII before Code 128 encoding; the name and QR
        // content keep all characters.
        val sku = row.getOrNull(1).orEmpty().trim().let { sanitizeBarcode(it) }
        val qr = row.getOrNull(2).orEmpty().trim()

        var y = top.toFloat() + pad

        if (name.isNotEmpty()) {
            val nameSize = (height * 0.15f).toInt().coerceAtLeast(10)
            paint.textSize = nameSize.toFloat()
            paint.isFakeBoldText = true
            // The first baseline sits one text size below the padding; the returned y is the
            // baseline one line below the name's last line.
            y = drawWrappedText(canvas, paint, name, pad.toFloat(), y + nameSize,
                (widthPx - pad * 2).toFloat())
        }

        // Space left under the name, but never less than a quarter of the cell, so the codes can
        // extend past the cell and be clipped. Example: height 68, name ending 40 px down, pad 11
        // gives max(17, 17) = 17.
        val bottomSpace = (height - (y - top).toInt() - pad).coerceAtLeast(height / 4)

        val hasSku = sku.isNotEmpty()
        val hasQr = qr.isNotEmpty()

        if (hasSku && hasQr) {
            // The QR square is capped at a third of the width, and the barcode gets what remains
            // after three paddings. Example: width 384, pad 11, bottomSpace 60 give qrSize 60,
            // barW 291 and barH 36.
            val qrSize = bottomSpace.coerceAtMost(widthPx / 3)
            val barH = (bottomSpace * 0.6f).toInt().coerceAtLeast(10)

            val barW = widthPx - pad * 2 - qrSize - pad
            Code128Encoder.encode(sku, barW, barH)?.let {
                // Centres the barcode vertically in bottomSpace using the encoded bitmap's actual
                // height.
                canvas.drawBitmap(it, pad.toFloat(), y + (bottomSpace - it.height).coerceAtLeast(0) * 0.5f, paint)
            }

            QrGenerator.generate(qr, qrSize, 1)?.let {
                canvas.drawBitmap(it, (widthPx - qrSize - pad).toFloat(),
                    y + (bottomSpace - qrSize).coerceAtLeast(0) * 0.5f, paint)
            }
        } else if (hasSku) {
            val barH = (bottomSpace * 0.6f).toInt().coerceAtLeast(10)
            Code128Encoder.encode(sku, widthPx - pad * 2, barH)?.let {
                canvas.drawBitmap(it, pad.toFloat(), y + (bottomSpace - it.height).coerceAtLeast(0) * 0.5f, paint)
            }
        } else if (hasQr) {
            // With no sku, the QR may take up to half the width and is centred horizontally.
            val qrSize = bottomSpace.coerceAtMost(widthPx / 2)
            QrGenerator.generate(qr, qrSize, 1)?.let {
                canvas.drawBitmap(it, (widthPx - qrSize) / 2f,
                    y + (bottomSpace - qrSize).coerceAtLeast(0) * 0.5f, paint)
            }
        }
    }

    // ---------- express: [receiver, phone, address, tracking_no] ----------
    private fun drawExpress(
        canvas: Canvas, widthPx: Int, height: Int, top: Int,
        row: List<String>, paint: Paint
    ) {
        val pad = (widthPx * 0.03f).toInt().coerceAtLeast(2)

        val receiver = row.getOrNull(0).orEmpty().trim()
        val phone = row.getOrNull(1).orEmpty().trim()
        val address = row.getOrNull(2).orEmpty().trim()
        val trackingNo = row.getOrNull(3).orEmpty().trim().let { sanitizeBarcode(it) }

        // Receiver text uses 13% of the cell height; the address below uses 10%.
        val baseSize = height * 0.13f
        var y = top.toFloat() + pad

        if (receiver.isNotEmpty() || phone.isNotEmpty()) {
            val recSize = baseSize.toInt().coerceAtLeast(10)
            paint.textSize = recSize.toFloat()
            paint.isFakeBoldText = true
            // Receiver and phone share one wrapped block; with only a phone, the text begins with
            // the two separating spaces.
            val recText = buildString {
                if (receiver.isNotEmpty()) append("收件人: $receiver")
                if (phone.isNotEmpty()) append("  电话: $phone")
            }
            y = drawWrappedText(canvas, paint, recText, pad.toFloat(), y + recSize,
                (widthPx - pad * 2).toFloat())
        }

        if (address.isNotEmpty()) {
            val addrSize = (height * 0.10f).toInt().coerceAtLeast(8)
            paint.textSize = addrSize.toFloat()
            paint.isFakeBoldText = false
            val addrText = "地址: $address"
            // The address baseline gets an extra half padding below the receiver block.
            y = drawWrappedText(canvas, paint, addrText, pad.toFloat(), y + addrSize + pad * 0.5f,
                (widthPx - pad * 2).toFloat())
        }

        if (trackingNo.isNotEmpty()) {
            // The barcode is pinned to the cell's bottom padding but never placed above the cursor
            // left by the text, so after long text it starts lower and is clipped.
            val barH = (height * 0.25f).toInt().coerceAtLeast(20)
            Code128Encoder.encode(trackingNo, widthPx - pad * 2, barH)?.let {
                canvas.drawBitmap(it, pad.toFloat(),
                    (top + height - barH - pad).coerceAtLeast(y.toInt()).toFloat(), paint)
            } ?: run {
                // barcode encode failed — draw tracking number as plain text as fallback
                val txtSize = (height * 0.10f).toInt().coerceAtLeast(8)
                paint.textSize = txtSize.toFloat()
                paint.isFakeBoldText = false
                // The fallback baseline sits one padding above the cell bottom, regardless of
                // where the text above ended.
                canvas.drawText("运单号: $trackingNo", pad.toFloat(), top + height - pad.toFloat(), paint)
            }
        }
    }

    // ---------- plain_text: 所有列合并渲染 ----------
    private fun drawPlainText(
        canvas: Canvas, widthPx: Int, height: Int, top: Int,
        row: List<String>, paint: Paint,
        fontScale: Float, paddingScale: Float, textAlign: String
    ) {
        // Padding is 8% of the width times the padding scale, at least 2 px.
        val pad = (widthPx * 0.08f * paddingScale.coerceIn(0.5f, 2.0f)).toInt().coerceAtLeast(2)
        val text = row.joinToString(" ").trim()
        if (text.isEmpty()) return
        val maxWidth = (widthPx - pad * 2).toFloat()
        val clampedFont = fontScale.coerceIn(0.5f, 2.0f)
        // Starts at half the cell height times the font scale, at least 14 px, then shrinks in 1
        // px steps until the whole text fits on one line or reaches the 8 px floor.
        val idealSize = (height * 0.50f * clampedFont).coerceAtLeast(14f)
        var textSize = idealSize
        paint.textSize = textSize
        while (paint.measureText(text) > maxWidth && textSize > 8f) {
            textSize -= 1f
            paint.textSize = textSize
        }
        val lines = breakText(text, paint, maxWidth)
        val lineHeight = textSize * 1.2f
        val totalHeight = lines.size * lineHeight
        // If the wrapped lines at 1.2× spacing are taller than the cell, the size is scaled by
        // height/totalHeight with a 0.95 margin, never below 8 px.
        if (totalHeight > height) {
            val ratio = height.toFloat() / totalHeight
            textSize = (textSize * ratio * 0.95f).coerceAtLeast(8f)
            paint.textSize = textSize
        }
        paint.isFakeBoldText = true
        // Lines are broken again after the final size and bold are set, since both change measured
        // widths.
        val lines2 = breakText(text, paint, maxWidth)
        val lh = textSize * 1.2f
        // Centres the block vertically: 2 lines at size 20 give lh 24 and a 48 px block, so in a
        // 68 px cell the first baseline is top + 10 + 20.
        var y = top.toFloat() + ((height - lines2.size * lh) / 2f) + textSize
        val isLeft = textAlign == "left"
        for ((idx, l) in lines2.withIndex()) {
            val tw = paint.measureText(l)
            // Centring uses each line's own width, so lines of different lengths are centred
            // separately.
            val x = if (isLeft) pad.toFloat() else (widthPx - tw) / 2f
            canvas.drawText(l, x, y + idx * lh, paint)
        }
    }

    private fun sanitizeBarcode(content: String): String {
        if (content.isEmpty()) return ""
        // Keeps only codes 32 to 126, dropping CJK characters and control characters such as tabs;
        // input with none of these becomes empty and its barcode is skipped.
        return content.filter { it.code >= 32 && it.code < 127 }.trim()
    }

    /**
     * Draws the lines from baseline y at 1.2× the text size and returns the baseline one line
     * below the last; blank text returns y unchanged.
     */
    private fun drawWrappedText(
        canvas: Canvas,
        paint: Paint,
        text: String,
        x: Float,
        y: Float,
        maxWidth: Float
    ): Float {
        if (text.isBlank()) return y
        val lines = breakText(text, paint, maxWidth)
        var cursorY = y
        for (line in lines) {
            canvas.drawText(line, x, cursorY, paint)
            cursorY += paint.textSize * 1.2f
        }
        return cursorY
    }

    /**
     * Greedy per-character wrapping with no word boundaries. When a character pushes the line past
     * maxWidth, the earlier characters become a line and that character starts the next one; a
     * single character wider than maxWidth goes on a line of its own. Example: 10 px characters,
     * maxWidth 25, "ABCD" gives "AB" and "CD".
     */
    private fun breakText(
        text: String,
        paint: Paint,
        maxWidth: Float
    ): List<String> {
        val lines = mutableListOf<String>()
        val line = StringBuilder()
        for (ch in text) {
            line.append(ch)
            val width = paint.measureText(line.toString())
            if (width > maxWidth) {
                if (line.length > 1) {
                    lines.add(line.substring(0, line.length - 1))
                    line.setLength(0)
                    line.append(ch)
                } else {
                    lines.add(line.toString())
                    line.setLength(0)
                }
            }
        }
        if (line.isNotEmpty()) lines.add(line.toString())
        return lines
    }
}
