package ydzw.vpn.client.core

/** 字段定义 */
data class FieldDef(
    val key: String,
    val tab: String,
    val card: String,
    val kind: FieldKind,
    val label: String,
    val description: String = "",
    val placeholder: String = "",
    val cli: String = "",
    val short: String? = null,
    val env: String? = null,
    val invertedFlag: String? = null,
    val cliOnly: Boolean = false,
    val multiline: Boolean = false,
    val min: Int = 0,
    val max: Int = 0,
    val options: List<ComboOption> = emptyList(),
    val default: Any? = null,
    /** 策略（默认 "opt"） */
    val policy: String = "opt",
)
