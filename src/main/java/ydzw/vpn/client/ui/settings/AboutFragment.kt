package ydzw.vpn.client.ui.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import app.vpn.client.Branding
import ydzw.vpn.client.core.VpnController
import ydzw.vpn.client.databinding.FragmentAboutBinding

/**
 * 「关于」页：自动连接、开机启动、节点表开关，心跳间隔，关于文本。
 * 开关与间隔改动即写入 config（其 setter 自行落盘）。
 */
class AboutFragment : Fragment() {

    companion object {
        fun newInstance(): AboutFragment = AboutFragment()

        // SettingsSwitchListener 入口（0 / 1 / 2）
        @JvmStatic
        fun onAutoConnectChanged(button: CompoundButton, checked: Boolean) {
            VpnController.config.autoConnect = checked
        }

        @JvmStatic
        fun onStartOnBootChanged(button: CompoundButton, checked: Boolean) {
            VpnController.config.startOnBoot = checked
        }

        @JvmStatic
        fun onShowNodeTableChanged(button: CompoundButton, checked: Boolean) {
            VpnController.config.showNodeTable = checked
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentAboutBinding.inflate(inflater, parent, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentAboutBinding.bind(view)
        val config = VpnController.config

        // The checked state is set before the listener, so showing it writes nothing back.
        binding.swAutoConnect.isChecked = config.autoConnect
        binding.swAutoConnect.setOnCheckedChangeListener(SettingsSwitchListener(0))
        binding.swStartOnBoot.isChecked = config.startOnBoot
        binding.swStartOnBoot.setOnCheckedChangeListener(SettingsSwitchListener(1))
        binding.swShowNodeTable.isChecked = config.showNodeTable
        binding.swShowNodeTable.setOnCheckedChangeListener(SettingsSwitchListener(2))

        binding.etHeartbeat.setText(config.heartbeatIntervalMinutes.toString())
        binding.etHeartbeat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // A number is stored as typed (the setter clamps it to 1..1440); other text is ignored.
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.trim()?.toIntOrNull()?.let { config.heartbeatIntervalMinutes = it }
            }
        })

        binding.tvAboutText.text = Branding.ABOUT_TEXT
    }
}
