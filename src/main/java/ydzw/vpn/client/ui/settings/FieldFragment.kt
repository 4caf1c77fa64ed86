/*
 * Builds the settings cards for one tab, whose key comes from the fragment arguments, inside the
 * cardsContainer layout. onViewCreated sets the container and then calls render. For the "conn"
 * tab, render first adds a server choice card that writes its changes straight through
 * SettingsBridge. It then turns each FieldSchema field into a FieldViewHolder through
 * FieldViewFactory and keeps that holder by key. collect later calls each holder's read lambda, so
 * it returns what the views show at that moment rather than what was loaded.
 */
package ydzw.vpn.client.ui.settings

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView
import app.vpn.client.R
import ydzw.vpn.client.core.FieldSchema

/**
 * Holds one page of the settings screen; SettingsPagerAdapter creates it and calls collect when
 * saving.
 */
class FieldFragment : Fragment() {

    /**
     * Kept in insertion order and filled only by render, so collect returns an empty map until the
     * view exists; a second field with the same key replaces the earlier holder.
     */
    private val holders = LinkedHashMap<String, FieldViewHolder>()

    /**
     * Assigned in onViewCreated before render runs, since render adds every card to it.
     */
    private lateinit var container: LinearLayout

    companion object {
        private const val ARG_TAB = "arg_tab"

        /**
         * The tab key travels in the arguments Bundle, so a fragment recreated by the system still
         * knows which tab to render.
         */
        fun newInstance(tabKey: String): FieldFragment {
            val f = FieldFragment()
            val args = Bundle()
            args.putString(ARG_TAB, tabKey)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tab_fields, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view.findViewById(R.id.cardsContainer)
        // With no tab argument nothing is rendered and collect stays empty.
        arguments?.getString(ARG_TAB)?.let { render(it) }
    }

    /** 服务器选择卡：内置 / 第三方代理（协议、主机、端口）。 */
    private fun buildServerCard(ctx: Context, dp: (Int) -> Int): View {
        val card = MaterialCardView(ctx).apply {
            radius = dp(12).toFloat()
            strokeColor = ctx.getColor(R.color.border)
            strokeWidth = dp(1)
            setContentPadding(dp(16), dp(14), dp(16), dp(16))
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(6) }
            cardElevation = 0f
        }
        val col = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        col.addView(TextView(ctx).apply {
            text = ctx.getString(R.string.server_choice)
            setTextAppearance(R.style.SettingsCardTitle)
        })
        // Both values are read once when the card is built; on a read error SettingsBridge falls
        // back to "builtin" and to ("tcp", "", 11010).
        val mode = SettingsBridge.serverMode()
        val (thirdProto, thirdHost, thirdPort) = SettingsBridge.thirdParty()

        val rbBuiltin = RadioButton(ctx).apply {
            id = View.generateViewId(); text = ctx.getString(R.string.server_use_builtin)
        }
        val rbThird = RadioButton(ctx).apply {
            id = View.generateViewId(); text = ctx.getString(R.string.server_use_thirdparty)
        }
        val group = RadioGroup(ctx).apply {
            orientation = RadioGroup.HORIZONTAL; addView(rbBuiltin); addView(rbThird)
        }
        col.addView(group)

        val thirdPanel = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL; visibility = if (mode == "thirdparty") View.VISIBLE else View.GONE
        }
        val eProto = EditText(ctx).apply { setText(thirdProto); hint = ctx.getString(R.string.third_proto) }
        val eHost = EditText(ctx).apply { setText(thirdHost); hint = ctx.getString(R.string.third_host) }
        val ePort = EditText(ctx).apply { setText(thirdPort.toString()); hint = ctx.getString(R.string.third_port); inputType = InputType.TYPE_CLASS_NUMBER }
        listOf(eProto, eHost, ePort).forEach { thirdPanel.addView(it) }
        col.addView(thirdPanel)

        // Choosing a button stores the mode at once; choosing third party also stores the three
        // fields.
        group.setOnCheckedChangeListener { _, id ->
            val isThird = id == rbThird.id
            thirdPanel.visibility = if (isThird) View.VISIBLE else View.GONE
            SettingsBridge.setServerMode(if (isThird) "thirdparty" else "builtin")
            if (isThird) persistThird(eProto, eHost, ePort, thirdPort)
        }
        // The listener is already attached, so this initial check fires it and writes the stored
        // mode back; in "thirdparty" mode it also persists the fields.
        group.check(if (mode == "thirdparty") rbThird.id else rbBuiltin.id)

        // Each edit is stored when its field loses focus, not through the Save button.
        listOf(eProto, eHost, ePort).forEach { e ->
            e.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) persistThird(eProto, eHost, ePort, thirdPort) }
        }
        card.addView(col)
        return card
    }

    private fun persistThird(eProto: EditText, eHost: EditText, ePort: EditText, cur: Int) {
        // A blank protocol becomes "tcp" and a blank host stays "".
        val proto = eProto.text?.toString()?.trim()?.ifEmpty { "tcp" } ?: "tcp"
        val host = eHost.text?.toString()?.trim() ?: ""
        // An empty or non-numeric port such as "abc" falls back to cur, which is the port read
        // when the card was built.
        val port = ePort.text?.toString()?.trim()?.toIntOrNull() ?: cur
        SettingsBridge.setThirdParty(proto, host, port)
    }

    /** 按卡片渲染该 tab 的字段（字段循环 FieldDef → FieldViewFactory）。 */
    private fun render(tab: String) {
        val ctx = requireContext()
        val density = ctx.resources.displayMetrics.density
        // Truncates toward zero: with density 2.75, dp(12) = 33.
        fun dp(v: Int) = (v * density).toInt()
        // A null result means net() threw; every field then shows its schema default.
        val net = runCatching { SettingsBridge.net() }.getOrNull()
        val factory = FieldViewFactory(ctx)

        // Only the "conn" tab gets the server card, placed above the schema cards.
        if (tab == "conn") container.addView(buildServerCard(ctx, ::dp))

        FieldSchema.cardsOf(tab).forEach { (cardTitle, fields) ->
            val card = MaterialCardView(ctx).apply {
                radius = dp(12).toFloat()
                strokeColor = ctx.getColor(R.color.border)
                strokeWidth = dp(1)
                setContentPadding(dp(16), dp(14), dp(16), dp(16))
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(6) }
                cardElevation = 0f
            }
            val inner = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
            inner.addView(TextView(ctx).apply {
                text = cardTitle
                setTextAppearance(R.style.SettingsCardTitle)
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            })
            fields.forEach { f ->
                val cur = net?.get(f.key) ?: f.default
                val holder = factory.create(f, cur)
                holders[f.key] = holder
                inner.addView(holder.view)
            }
            card.addView(inner)
            container.addView(card)
        }
    }

    /** 收集本 tab 所有字段现值。 */
    fun collect(): Map<String, Any?> = buildMap {
        // Each read runs now, so the values reflect any edits made since render.
        holders.forEach { (key, h) -> put(key, h.read()) }
    }
}
