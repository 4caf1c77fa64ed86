/*
 * Supplies one page for each FieldSchema.TABS entry: an about page for key "about" and a
 * FieldFragment for every other key. Each fragment is kept by position so that collectAll can
 * merge the values from the field pages.
 */
package ydzw.vpn.client.ui.settings

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import ydzw.vpn.client.core.FieldSchema

/**
 * 设置页 ViewPager2 适配器：key 为 "about" 的 tab 为「关于」页，其余为字段页。
 * 页序与 [FieldSchema.TABS] 一致。
 */
class SettingsPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    // 已创建的页面，按位置记录，供 collectAll 收集。
    private val created = mutableMapOf<Int, Fragment>()

    override fun getItemCount(): Int = FieldSchema.TABS.size

    override fun createFragment(position: Int): Fragment {
        val key = FieldSchema.TABS[position].first
        val f = if (key == "about") AboutFragment.newInstance()
        else FieldFragment.newInstance(key)
        // When a page is recreated, its new fragment replaces the old one at the same position, so
        // only the newest fragment for each page is collected.
        created[position] = f
        return f
    }

    /** 收集所有字段页（about 不产出字段）的现值。 */
    fun collectAll(): Map<String, Any?> = buildMap {
        created.values.forEach {
            if (it is FieldFragment) putAll(it.collect())
        }
    }
}
