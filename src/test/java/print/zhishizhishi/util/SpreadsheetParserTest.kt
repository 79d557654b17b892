/*
 * Feeds CSV, XLSX and plain-text bytes to SpreadsheetParser through TestFiles URIs, with the
 * format chosen by file name, and compares the rows it returns. Null marks a file that could not
 * be read, and an empty list marks a readable but empty one.
 */
package print.zhishizhishi.util

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import print.zhishizhishi.TestFiles
import print.zhishizhishi.xlsx

@RunWith(RobolectricTestRunner::class)
class SpreadsheetParserTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun parse(name: String, bytes: ByteArray) = SpreadsheetParser.parse(app, TestFiles.uri(name, bytes))

    @Test
    fun csvQuotesBomAndLineEnds() {
        // The BOM and CRLF endings are dropped, doubled quotes become one, and the blank line is
        // skipped. A quoted newline stays inside its cell, and the trailing ",," keeps two empty
        // cells.
        val csv = "\uFEFFname,note\r\n\"Smith, J\",\"say \"\"hi\"\"\"\r\n\r\n\"two\nlines\",,\nlast,x"
        assertEquals(
            listOf(listOf("name", "note"), listOf("Smith, J", "say \"hi\""), listOf("two\nlines", "", ""), listOf("last", "x")),
            parse("data.csv", csv.toByteArray())
        )
    }

    @Test
    fun xlsxReadsTheFirstSheetWithItsStringsNumbersAndGaps() {
        // Shared-string indexes 1 and 0 resolve to the second and first strings. Cell references
        // place each value, gaps become "", and rows are not padded to the widest row.
        val rows = """<row r="1"><c r="A1" t="s"><v>1</v></c><c r="C1" t="inlineStr"><is><t>inline</t></is></c></row>""" +
            """<row r="2"><c r="B2"><v>42.5</v></c></row><row r="3"><c r="A3" t="s"><v>0</v></c></row>"""
        assertEquals(
            listOf(listOf("苹果", "", "inline"), listOf("", "42.5"), listOf("名称")),
            parse("book.xlsx", xlsx(rows, listOf("名称", "苹果")))
        )
    }

    @Test
    fun textLinesEmptyFilesAndUnreadableFiles() {
        // Blank and whitespace-only lines are dropped, and text lines are not split at commas.
        assertEquals(listOf(listOf("第一行"), listOf("a,b")), parse("list.txt", "第一行\n\n  \na,b\n".toByteArray()))
        assertEquals(emptyList<List<String>>(), parse("empty.csv", ByteArray(0)))
        assertNull(parse("broken.xlsx", "not a zip".toByteArray()))
        assertNull(SpreadsheetParser.parse(app, Uri.parse("content://test.files/missing.csv")))
    }
}
