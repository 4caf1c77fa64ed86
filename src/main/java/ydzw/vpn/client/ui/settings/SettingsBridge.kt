package ydzw.vpn.client.ui.settings

import ydzw.vpn.client.core.VpnController

/**
 * 设置页 UI 与 VpnController 配置之间的桥梁；读写出错时返回默认值或忽略。
 */
object SettingsBridge {

    fun checkPassword(pw: String): Boolean =
        runCatching { VpnController.config.checkPassword(pw) }.getOrDefault(false)

    /** 是否已设过密码。 */
    fun hasPassword(): Boolean =
        runCatching { VpnController.config.hasPassword() }.getOrDefault(false)

    /** 修改密码。 */
    fun changePassword(newPw: String) {
        runCatching { VpnController.config.changePassword(newPw) }
    }

    /**
     * Like save() and unlike the other members, this is not wrapped, so exceptions reach the caller.
     */
    fun net(): MutableMap<String, Any?> = VpnController.config.net

    /** 服务器模式（"builtin" / "thirdparty"），读取失败时为 "builtin"。*/
    fun serverMode(): String =
        runCatching { VpnController.config.serverMode }.getOrDefault("builtin")
    /**
     * Setters drop any failure, so callers get no sign that a value was not stored.
     */
    fun setServerMode(mode: String) {
        runCatching { VpnController.config.serverMode = mode }
    }

    /** 第三方代理参数（协议、主机、端口）。*/
    fun thirdParty(): Triple<String, String, Int> =
        runCatching { Triple(VpnController.config.thirdProto, VpnController.config.thirdHost, VpnController.config.thirdPort) }
            .getOrDefault(Triple("tcp", "", 11010))
    fun setThirdParty(proto: String, host: String, port: Int) {
        runCatching { VpnController.config.setThirdParty(proto, host, port) }
    }

    /**
     * This is not wrapped either, so a failed write reaches the caller.
     */
    fun save() {
        VpnController.config.save()
    }
}
