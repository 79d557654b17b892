package print.zhishizhishi.print

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/**
 * ESC/POS 指令构建工具。
 * 提供初始化、打印模式、定位、切纸、进纸、栅格图等常用指令。
 */
object EscPosHelper {

    fun init(): ByteArray = byteArrayOf(0x1B, 0x40)   // ESC @ 初始化

    /**
     * n is sent as one byte, so values above 255 wrap, e.g. 300 becomes 44.
     */
    fun feedLines(n: Int): ByteArray = byteArrayOf(0x1B, 0x4A, n.toByte())  // ESC J n 走纸 n 点（按设备定义）

    fun printAndFeedLines(n: Int): ByteArray = byteArrayOf(0x1B, 0x64, n.toByte())  // ESC d n 打印并走纸 n 行

    /**
     * 设置打印模式（加粗 / 倍宽 / 倍高）。
     * bit3: 粗体
     * bit4: 倍高
     * bit5: 倍宽
     */
    fun setPrintMode(
        bold: Boolean,
        doubleWidth: Boolean = false,
        doubleHeight: Boolean = false,
    ): ByteArray {
        var n = 0
        if (bold) n = n or 0x08
        if (doubleHeight) n = n or 0x10
        if (doubleWidth) n = n or 0x20
        return byteArrayOf(0x1B, 0x21, n.toByte())
    }

    /** 设置绝对打印位置（dots，水平方向）。ESC $ nL nH */
    fun setAbsolutePosition(dots: Int): ByteArray {
        val v = dots.coerceAtLeast(0)
        // Low byte then high byte, e.g. 300 dots gives nL 44, nH 1.
        return byteArrayOf(0x1B, 0x24, (v % 256).toByte(), (v / 256).toByte())
    }

    /** 镜像开关（ESC {，部分设备可能不支持）。 */
    fun setMirror(on: Boolean): ByteArray = byteArrayOf(0x1B, 0x7B, (if (on) 1 else 0).toByte())

    /** 翻转开关（ESC V，部分设备支持）。 */
    fun setUpsideDown(on: Boolean): ByteArray = byteArrayOf(0x1B, 0x56, (if (on) 1 else 0).toByte())

    /** 进纸 n mm（粗略换算） */
    fun feedLinesMm(mm: Float, pxPerMm: Float): ByteArray {
        // E.g. 10 mm at 8 px/mm is 80 dots, which is 10 lines; the count is capped at 255 to fit
        // one byte.
        val dots = (mm * pxPerMm / 8f).toInt().coerceAtLeast(0)   // 8 dots/line 大致换算
        return printAndFeedLines(dots.coerceAtMost(255))
    }

    /** 通道测试：通用文本回车 + Feed，验证打印管道。 */
    fun testTextLine(text: String = "通道测试"): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(init())
        out.write(setPrintMode(bold = true))
        // Text is sent in GBK so Chinese characters reach the printer in that encoding.
        val gbk = Charset.forName("GBK")
        out.write(text.toByteArray(gbk))
        out.write(byteArrayOf('\n'.code.toByte()))
        out.write(printAndFeedLines(3))
        return out.toByteArray()
    }

    /**
     * Bitmap 转 ESC/POS 栅格图（GS v 0 m xL xH yL yH [data]）。
     * 黑=1。
     * - m=0：正常密度；m=1：双倍宽；m=2：双倍高；m=3：双倍宽高。此处固定为 0。
     */
    fun rasterBitmap(bitmap: Bitmap): ByteArray? {
        val w = bitmap.width
        val h = bitmap.height
        // An empty bitmap yields null rather than a zero-size raster command.
        if (w == 0 || h == 0) return null

        // ESC/POS GS v 0: 每行对齐到 8 列
        val wBytes = (w + 7) / 8
        val dataSize = wBytes * h
        val header = ByteArray(8)
        header[0] = 0x1D  // GS
        header[1] = 0x76  // v
        header[2] = 0x30  // '0'
        header[3] = 0x00  // mode: 普通密度
        header[4] = (wBytes and 0xFF).toByte()        // xL
        header[5] = ((wBytes shr 8) and 0xFF).toByte() // xH
        header[6] = (h and 0xFF).toByte()             // yL
        header[7] = ((h shr 8) and 0xFF).toByte()    // yH

        val data = ByteArray(dataSize)
        for (y in 0 until h) {
            for (b in 0 until wBytes) {
                var value = 0
                for (bit in 0 until 8) {
                    val x = b * 8 + bit
                    if (x < w) {
                        val pixel = bitmap.getPixel(x, y)
                        if (isBlack(pixel)) {
                            // The most significant bit is the leftmost pixel of each byte.
                            value = value or (0x80 shr bit)
                        }
                    }
                }
                data[y * wBytes + b] = value.toByte()
            }
        }
        // Output is the 8-byte header followed by wBytes * h data bytes.
        return header + data
    }

    private fun isBlack(pixel: Int): Boolean {
        val a = (pixel shr 24) and 0xFF
        // 透明（alpha < 128）按白色（不打印）
        if (a < 128) return false
        val r = (pixel shr 16) and 0xFF
        val g = (pixel shr 8) and 0xFF
        val b = pixel and 0xFF
        // 灰度化后 < 128 视为黑
        val luma = 0.299 * r + 0.587 * g + 0.114 * b
        return luma < 128
    }

    fun cut(): ByteArray = byteArrayOf(0x1D, 0x56, 0x01)   // GS V 1 切纸
}
