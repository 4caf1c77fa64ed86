package ydzw.vpn.client.core

/** 可选项：value 为真实值，label 为显示文本。 */
data class ComboOption(
    val label: String,
    val value: String,
)
