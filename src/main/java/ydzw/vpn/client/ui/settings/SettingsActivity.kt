package ydzw.vpn.client.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayoutMediator
import ydzw.vpn.client.core.FieldSchema
import ydzw.vpn.client.core.VpnController
import ydzw.vpn.client.databinding.ActivitySettingsBinding
import ydzw.vpn.client.ui.dialog.PasswordDialog

/**
 * 设置页：Toolbar + TabLayout + ViewPager2 + 保存按钮。
 * 各 tab 按 [FieldSchema] 渲染；设有密码时先经密码框校验（在 onCreate）。
 */
class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding
    private var adapter: SettingsPagerAdapter? = null
    /**
     * Makes renderContent run once. A repeat call would reinflate the layout and replace the
     * adapter.
     */
    private var rendered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started by its intent (also after the process was restarted), the config must exist
        // before SettingsBridge reads it, or the password check would read as "none set".
        VpnController.init(applicationContext)

        if (!SettingsBridge.hasPassword()) {
            renderContent()
            return
        }
        // Until the success callback runs, no content view or adapter exists; cancelling closes
        // the page.
        PasswordDialog.show(
            this,
            { renderContent() },
            { finish() }
        )
    }

    private fun renderContent() {
        if (rendered) return
        rendered = true

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener(SettingsClickListener(this, 0))

        adapter = SettingsPagerAdapter(this)
        binding.viewPager.adapter = adapter

        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { tab, position ->
            tab.text = FieldSchema.TABS[position].second
        }.attach()

        binding.btnSave.setOnClickListener(SettingsClickListener(this, 1))
    }

    private fun onSave() {
        // A null adapter means the content was never rendered, so there is nothing to save.
        val collected = adapter?.collectAll() ?: return
        runCatching {
            // SettingsBridge.net() 返回内部 MutableMap：写入后 save()
            val net = SettingsBridge.net()
            // The map is shared with the controller's config, so writes hold its lock.
            synchronized(net) {
                collected.forEach { (k, v) -> net[k] = v }
            }
            // Failures from net(), the map writes or save() all reach onFailure.
            SettingsBridge.save()
        }.onSuccess {
            Toast.makeText(this, "已保存，若已连接需重连生效", Toast.LENGTH_LONG).show()
            finish()
        }.onFailure {
            Toast.makeText(this, it.message ?: "保存失败", Toast.LENGTH_LONG).show()
        }
    }

    // SettingsClickListener 入口
    companion object {
        @JvmStatic
        fun onBackClick(activity: SettingsActivity, view: View) = activity.finish()

        @JvmStatic
        fun onSaveClick(activity: SettingsActivity, view: View) = activity.onSave()
    }
}
