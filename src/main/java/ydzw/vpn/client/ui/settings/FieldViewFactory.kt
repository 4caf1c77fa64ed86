package ydzw.vpn.client.ui.settings

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.vpn.client.R
import com.google.android.material.materialswitch.MaterialSwitch
import ydzw.vpn.client.core.AppConfig
import ydzw.vpn.client.core.FieldDef
import ydzw.vpn.client.core.FieldKind

/**
 * 按 [FieldDef] 生成字段控件；holder.read() 以 config 保存的类型返回现值：
 * SWITCH Boolean，TEXT/PASSWORD String，COMBO 选项 value，SPIN min..max 内的 Int，
 * LIST 字符串列表，PROXY {cidr, mapped_cidr, allow} 列表，PORTFWD {proto, local, remote} 列表。
 * 策略 "no" 的字段只读。
 */
class FieldViewFactory(private val context: Context) {

    companion object {
        /** 端口转发可选协议（FieldAddListener 的 values）。 */
        private val PORTFWD_PROTOS = listOf("tcp", "udp")

        // FieldToggleListener / FieldAddListener 入口：各自往列表里加一行空行
        @JvmStatic
        fun onListAddClick(factory: FieldViewFactory, enabled: Boolean, container: LinearLayout, rows: ArrayList<() -> Any?>, view: View) {
            factory.addListRow(container, rows, "", enabled)
        }

        @JvmStatic
        fun onProxyAddClick(factory: FieldViewFactory, enabled: Boolean, container: LinearLayout, rows: ArrayList<() -> Any?>, view: View) {
            factory.addProxyRow(container, rows, emptyMap<String, Any?>(), enabled)
        }

        @JvmStatic
        fun onPortfwdAddClick(factory: FieldViewFactory, container: LinearLayout, rows: ArrayList<() -> Any?>, values: List<*>, view: View) {
            factory.addPortfwdRow(container, rows, values, emptyMap<String, Any?>())
        }
    }

    private fun dp(v: Int) = (v * context.resources.displayMetrics.density).toInt()

    fun create(field: FieldDef, current: Any?): FieldViewHolder {
        val editable = field.policy != "no"
        val tag = when (field.policy) {
            "req" -> context.getString(R.string.tag_required)
            "no" -> context.getString(R.string.tag_not_allowed)
            "empty" -> context.getString(R.string.tag_server_issued)
            else -> null
        }
        val title = if (tag != null) "${field.label}  [$tag]" else field.label
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(8), 0, 0)
        }
        if (field.kind != FieldKind.SWITCH) box.addView(TextView(context).apply {
            text = title
            tooltipText = field.description
        })

        val read: () -> Any?
        when (field.kind) {
            FieldKind.SWITCH -> {
                val sw = MaterialSwitch(context).apply {
                    text = title
                    tooltipText = field.description
                    isChecked = current == true
                    isEnabled = editable
                }
                box.addView(sw)
                read = { sw.isChecked }
            }
            FieldKind.TEXT, FieldKind.PASSWORD -> {
                val e = edit(current?.toString() ?: "", field.placeholder, editable)
                if (field.kind == FieldKind.PASSWORD)
                    e.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                box.addView(e)
                read = { e.text.toString().trim() }
            }
            FieldKind.COMBO -> {
                val sp = spinner(field.options.map { it.label }, field.options.indexOfFirst { it.value == current?.toString() }, editable)
                box.addView(sp)
                read = { field.options.getOrNull(sp.selectedItemPosition)?.value ?: current }
            }
            FieldKind.SPIN -> {
                val e = edit(current?.toString() ?: "", "${field.min}..${field.max}", editable)
                e.inputType = InputType.TYPE_CLASS_NUMBER
                box.addView(e)
                // Text that is not a number keeps the value the field opened with.
                read = { (e.text.toString().trim().toIntOrNull() ?: (current as? Number)?.toInt() ?: field.min).coerceIn(field.min, field.max) }
            }
            FieldKind.LIST, FieldKind.PROXY, FieldKind.PORTFWD -> {
                val rowsBox = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
                val rows = ArrayList<() -> Any?>()
                for (item in current as? List<*> ?: emptyList<Any?>()) when (field.kind) {
                    FieldKind.LIST -> addListRow(rowsBox, rows, item?.toString() ?: "", editable)
                    FieldKind.PROXY -> addProxyRow(rowsBox, rows, item as? Map<*, *> ?: mapOf("cidr" to item), editable)
                    else -> addPortfwdRow(rowsBox, rows, PORTFWD_PROTOS, item as? Map<*, *> ?: emptyMap<String, Any?>(), editable)
                }
                box.addView(rowsBox)
                box.addView(Button(context).apply {
                    setText(when (field.kind) {
                        FieldKind.LIST -> R.string.add_item
                        FieldKind.PROXY -> R.string.add_proxy
                        else -> R.string.add_portfwd
                    })
                    isEnabled = editable
                    setOnClickListener(when (field.kind) {
                        FieldKind.LIST -> FieldToggleListener(this@FieldViewFactory, editable, rowsBox, rows, 1)
                        FieldKind.PROXY -> FieldToggleListener(this@FieldViewFactory, editable, rowsBox, rows, 0)
                        else -> FieldAddListener(this@FieldViewFactory, rowsBox, rows, PORTFWD_PROTOS)
                    })
                })
                // Blank proxy and port-forward rows are left out; list rows are kept as typed.
                read = { ArrayList(rows.mapNotNull { it() }) }
            }
        }
        return FieldViewHolder(box, read)
    }

    private fun edit(value: String, hint: String, enabled: Boolean) = EditText(context).apply {
        setText(value)
        this.hint = hint
        isSingleLine = true
        isEnabled = enabled
    }

    private fun spinner(labels: List<String>, selected: Int, enabled: Boolean) = Spinner(context).apply {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, labels)
        setSelection(selected.coerceAtLeast(0))
        isEnabled = enabled
    }

    private fun addListRow(container: LinearLayout, rows: ArrayList<() -> Any?>, value: String, enabled: Boolean) {
        val e = edit(value, "", enabled)
        container.addView(e)
        rows.add { e.text.toString().trim() }
    }

    private fun addProxyRow(container: LinearLayout, rows: ArrayList<() -> Any?>, item: Map<*, *>, enabled: Boolean) {
        val cidr = edit(item["cidr"]?.toString() ?: "", context.getString(R.string.hint_cidr), enabled)
        val mapped = edit(item["mapped_cidr"]?.toString() ?: "", context.getString(R.string.hint_mapped_cidr), enabled)
        // A rule without an allow list allows every protocol.
        val allowed = (item["allow"] as? List<*>)?.map { it.toString() } ?: AppConfig.F_PROXY_ALL
        val checks = AppConfig.F_PROXY_ALL.map { p ->
            CheckBox(context).apply { text = p; isChecked = p in allowed; isEnabled = enabled }
        }
        val checkRow = LinearLayout(context).apply { checks.forEach { addView(it) } }
        listOf(cidr, mapped, checkRow).forEach { container.addView(it) }
        rows.add {
            val c = cidr.text.toString().trim()
            if (c.isEmpty()) null
            else mapOf(
                "cidr" to c,
                "mapped_cidr" to mapped.text.toString().trim(),
                "allow" to checks.filter { it.isChecked }.map { it.text.toString() }
            )
        }
    }

    private fun addPortfwdRow(container: LinearLayout, rows: ArrayList<() -> Any?>, protos: List<*>, item: Map<*, *>, enabled: Boolean = true) {
        val names = protos.map { it.toString() }
        val proto = spinner(names, names.indexOf(item["proto"]?.toString() ?: "tcp"), enabled)
        val local = edit(item["local"]?.toString() ?: "", context.getString(R.string.hint_local), enabled)
        val remote = edit(item["remote"]?.toString() ?: "", context.getString(R.string.hint_remote), enabled)
        listOf(proto, local, remote).forEach { container.addView(it) }
        rows.add {
            val l = local.text.toString().trim()
            val r = remote.text.toString().trim()
            if (l.isEmpty() && r.isEmpty()) null
            else mapOf("proto" to (names.getOrNull(proto.selectedItemPosition) ?: "tcp"), "local" to l, "remote" to r)
        }
    }
}
