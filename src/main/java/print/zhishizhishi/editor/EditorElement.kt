/*
 * Holds one element placed on the editor canvas: its kind, content, position, size, text style,
 * rotation and mirroring.
 */
package print.zhishizhishi.editor

import java.util.UUID

data class EditorElement(
    val id: String = UUID.randomUUID().toString(),
    var type: ElementType,
    var content: String,       // 内容/文字/二维码数据
    var x: Float,
    var y: Float,
    var width: Float,
    var height: Float,
    var textSize: Float = 24f, // 字号
    var bold: Boolean = false, // 加粗
    var rotation: Int = 0,     // 元素旋转角度
    var mirrorHorizontal: Boolean = false, // 元素水平镜像
)
