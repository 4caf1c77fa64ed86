/*
 * Holds the client's display names, version strings, license and notice endpoints, built-in server
 * host, port and protocol, and the about-dialog texts assembled from these by string templates.
 * Most entries are compile-time constants; APP_VERSION is a getter, so every text that embeds it
 * is a plain val built once when the object is initialized.
 */
package app.vpn.client

/**
 * 产品品牌常量。
 */
object Branding {
    const val APP_NAME = "异地组网"

    const val APP_FULL_NAME = "异地组网客户端"

    /** 客户端版本号。 */
    val APP_VERSION: String get() = "1.3.0"

    /** EasyTier 引擎版本号。 */
    const val EASYTIER_VERSION = "2.7.0"

    const val APP_ID = "ydzw.vpn.client"

    /** 版权信息。 */
    const val COPYRIGHT_LINE = "Copyright © 2026 示例公司. 保留所有权利。"

    /** 官网。 */
    const val OFFICIAL_WEBSITE = "https://portal.example"

    /** 客服/续费联系方式。 */
    const val SUPPORT_CONTACT = "客服/续费：QQ:12345678 wx:example_support"

    /** 许可证校验公钥（十六进制）。 */
    const val LICENSE_PUBLIC_KEY_HEX = "2dd03f4d7124034676120f83cdbf24f78ea62657203bf3df5d474fb169fc63bb"

    /** 兜底公钥（空串）。 */
    const val FALLBACK_PUBLIC_KEY_HEX = ""

    const val LICENSE_API_BASE = "https://portal.example/api/license"

    const val LICENSE_PRODUCT = ""

    /** 公告接口。 */
    const val LICENSE_NOTICE_URL = "https://portal.example/api/notice"

    const val LICENSE_GRACE_HOURS = 12


    /**
     * 内置组网服务器地址。
     */
    const val BUILTIN_SERVER_HOST = "portal.example"
    const val BUILTIN_SERVER_PORT = 12345
    const val BUILTIN_SERVER_PROTO = "tcp"

    /** 心跳间隔默认值（分钟）。 */
    const val HEARTBEAT_INTERVAL_MIN_DEFAULT = 10

    val ABOUT_BODY = "${Branding.APP_FULL_NAME} 是一款面向企业与个人的安全异地组网工具，\n操作简单、连接稳定，支持多平台安全互联。\n\n客户端版本：v${Branding.APP_VERSION}\n组网内核：EasyTier v${Branding.EASYTIER_VERSION}\n"

    /** 关于 — 公司信息与版权（用到版本号/版权，组合后为完整文案）。 */
    val ABOUT_TEXT =  "$ABOUT_BODY\n官网：${Branding.OFFICIAL_WEBSITE}\n${Branding.SUPPORT_CONTACT}\n\n${Branding.COPYRIGHT_LINE}\n\n${Branding.ATTRIBUTION}"

    /**
     * 关于页的"开源声明"段。
     */
    const val ATTRIBUTION = "本产品的组网内核为 EasyTier（简单、安全、去中心化的异地组网工具），版权归 EasyTier 项目及贡献者所有，基于 GNU LGPL v3.0 许可。\n界面设计参考 QEasyTier（LGPL v3.0），未使用其源代码，特此致谢。"

    /** 配置页"关于"图标弹窗文案。 */
    val CONFIG_ABOUT_TEXT = "${Branding.APP_FULL_NAME} 是一款面向企业与个人的安全异地组网工具，\n操作简单、连接稳定，支持多平台安全互联。\n\n客户端版本：v${Branding.APP_VERSION}\n\n官网：${Branding.OFFICIAL_WEBSITE}\n${Branding.SUPPORT_CONTACT}\n\n${Branding.COPYRIGHT_LINE}"
}
