/*
 * Lists the five kinds of element an EditorElement can be.
 */
package print.zhishizhishi.editor

enum class ElementType { TEXT, BARCODE, QRCODE, HLINE, RECT }
