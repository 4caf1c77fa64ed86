/*
 * Declares the settings form as data: the tab list, the choice lists for drop-down fields, and one
 * FieldDef per option carrying its tab, card, kind, label, CLI flag, optional short letter or env
 * name, range and default. The declared list is passed through a final map that gives each field a
 * policy string taken from three key sets. ofTab filters FIELDS by tab string, cardsOf groups
 * those fields by card name, BY_KEY indexes them by key, and defaultValues builds a fresh
 * key-to-default map on each call. The option lists and key sets sit above FIELDS because an
 * object's properties initialize top to bottom and FIELDS reads them while being built.
 */
package ydzw.vpn.client.core

/**
 * 字段模型:每个可配置项一行声明。
 *
 *  - 策略由键集合派生:REQUIRED → "req",NOT_ALLOWED → "no",SERVER_ISSUED → "empty",其余保持 "opt"。
 *  - 默认值是表单初始显示。
 */
object FieldSchema {

    /** 分组页签:(id, 标题, 段名),共 7 个。 */
    val TABS: List<Triple<String, String, String>> = listOf(
        Triple("conn", "连接设置", "conn"),
        Triple("net", "网络与子网", "net"),
        Triple("trans", "传输与加密", "trans"),
        Triple("p2p", "P2P 与打洞", "p2p"),
        Triple("listen", "监听与高级", "listen"),
        Triple("secure", "安全模式", "secure"),
        Triple("about", "关于", "about"),
    )

    /**
     * Each entry pairs the text shown in the drop-down with the value string. The first entry's
     * value equals the encryption_algorithm default, and the remaining values name specific
     * algorithms. This list must stay declared before FIELDS, or it would still be null when
     * FIELDS is built.
     */
    private val ENC_ALGOS = listOf(
        ComboOption("默认 (AES-GCM)", ""),
        ComboOption("AES-GCM", "aes-gcm"),
        ComboOption("AES-GCM-256", "aes-gcm-256"),
        ComboOption("ChaCha20", "chacha20"),
        ComboOption("XOR（不推荐）", "xor"),
        ComboOption("OpenSSL AES-128-GCM", "openssl-aes128-gcm"),
        ComboOption("OpenSSL AES-256-GCM", "openssl-aes256-gcm"),
        ComboOption("OpenSSL ChaCha20", "openssl-chacha20"),
    )
    /**
     * Only raw strings; default_protocol maps each one to a ComboOption whose text and value are
     * the same. udp, that field's default, is the second entry.
     */
    private val PROTOCOLS = listOf("tcp", "udp", "ws", "wss", "quic", "wg")
    /**
     * Only two choices; the compression field's default none equals the value of the first entry.
     */
    private val COMPRESSION = listOf(
        ComboOption("不压缩", "none"),
        ComboOption("Zstd", "zstd"),
    )
    /**
     * Ordered from quietest to most verbose. Both log-level fields map this list into their own
     * option list, and their defaults info and off are both present in it.
     */
    private val LOG_LEVELS = listOf("off", "error", "warn", "info", "debug", "trace")

    // policy 策略键:req=必填;no=不允许;其余未列出的字段为 opt。
    private val REQUIRED = setOf("dhcp", "enable_encryption", "encryption_algorithm", "default_protocol")
    /**
     * Each name must equal a FieldDef key exactly, or it matches nothing and the field silently
     * stays opt. The final when checks REQUIRED before this set, so a key added to both would
     * become req instead of no. The same holds for SERVER_ISSUED, which is checked after this set.
     */
    private val NOT_ALLOWED = setOf(
        "no_tun", "mapped_listeners",
        "vpn_portal", "vpn_portal_private_key", "vpn_portal_clients", "vpn_portal_client_groups",
        "disable_relay_kcp", "disable_relay_quic", "enable_relay_foreign_kcp", "enable_relay_foreign_quic",
        "relay_all_peer_rpc", "relay_network_whitelist", "foreign_relay_bps",
        "instance_recv_bps",
        "ipv6_public_provider", "ipv6_public_auto", "ipv6_public_prefix",
        "proxy_forward_by_system",
        "secure_mode", "local_private_key", "local_public_key", "credential", "credential_file",
        "private_mode",
    )
    // server_issued 策略键:策略为 empty。
    private val SERVER_ISSUED = setOf("network_name", "network_secret")

    /**
     * Declaration order is display order: ofTab filters without sorting, and cardsOf keeps cards
     * in the order of their first field, so moving an add moves the field on screen. Tab and card
     * are matched as plain strings, so a typo in a card name starts a new card, and a typo in a
     * tab leaves the field outside every TABS entry. Keys must be unique, because BY_KEY and
     * defaultValues keep only the last field when a key repeats.
     */
    val FIELDS: List<FieldDef> = buildList {
        // ===== conn 连接设置 ===================================================
        add(
            FieldDef(
                "hostname", "conn", "网络身份", FieldKind.TEXT,
                label = "节点主机名", description = "节点在虚拟网内的名字，魔法 DNS 靠该域名访问机器，例如 node1.et.net；留空则使用系统设备名。",
                placeholder = "留空使用系统设备名", cli = "hostname",
                default = ""
            )
        )
        // Listed in SERVER_ISSUED, so the final map gives it the policy empty. Its form default is
        // also empty text.
        add(
            FieldDef(
                "network_name", "conn", "网络身份", FieldKind.TEXT,
                label = "网络名称", description = "虚拟局域网名字，必须与同网所有节点一致；名称不同的节点不能互相加入。留空时为 default。",
                placeholder = "留空时为 default", cli = "network-name",
                default = ""
            )
        )
        // Also server-issued, with policy empty. Besides the cli flag it carries an env name, as
        // the portal private key, both static keys and the credential also do.
        add(
            FieldDef(
                "network_secret", "conn", "网络身份", FieldKind.PASSWORD,
                label = "网络密钥", description = "组网密码，同网络所有节点必须一致，用于校验节点合法性，防止外人入网。",
                placeholder = "同一网络需一致", cli = "network-secret", env = "ET_NETWORK_SECRET",
                default = ""
            )
        )
        // In REQUIRED, so its derived policy is req; the switch starts on.
        add(
            FieldDef(
                "dhcp", "conn", "网络身份", FieldKind.SWITCH,
                label = "内置 DHCP 自动分配虚拟 IP",
                description = "无需手动填写虚拟 IPv4，EasyTier 自动分配虚拟 IP；网络 IP 冲突时 IP 会自动变化。推荐开启。",
                cli = "dhcp", default = true
            )
        )
        // Carries short letter i. The short letters used across FIELDS (i, e, p, n, l, m, w, c, r)
        // are all distinct.
        add(
            FieldDef(
                "ipv4", "conn", "网络身份", FieldKind.TEXT,
                label = "节点虚拟 IPv4 地址/CIDR",
                description = "节点在虚拟局域网内的内网 IP，如 10.14.14.2/24；关闭 DHCP 时需手动指定，留空则不创建 TUN 网卡、仅做流量转发。",
                placeholder = "如 10.0.0.2", cli = "ipv4", short = "i",
                default = ""
            )
        )
        // TEXT like ipv4, so the schema applies no address or prefix-length check to what is
        // typed.
        add(
            FieldDef(
                "ipv6", "conn", "网络身份", FieldKind.TEXT,
                label = "节点虚拟 IPv6 地址",
                description = "为虚拟网卡分配 IPv6，开启双栈组网；留空则不使用 IPv6 虚拟地址。",
                placeholder = "留空不使用", cli = "ipv6",
                default = ""
            )
        )
        // Defaults to on but is in NOT_ALLOWED, so its policy becomes no while defaultValues still
        // reports true for it.
        add(
            FieldDef(
                "private_mode", "conn", "网络身份", FieldKind.SWITCH,
                label = "私有模式",
                description = "拒绝网络名称/密码不一致的节点通过本机握手或中继，防止陌生网络借用本节点做中转。推荐开启。",
                cli = "private-mode", default = true
            )
        )
        // A single TEXT value, unlike extra_peers, which is a LIST under its own card in the same
        // tab.
        add(
            FieldDef(
                "external_node", "conn", "网络身份", FieldKind.TEXT,
                label = "公共共享节点",
                description = "接入公共中继节点，靠公共节点发现其他对等节点，适合家庭/异地等无公网 IP 场景；可不填。",
                placeholder = "如 tcp://public.easytier.cn:11010", cli = "external-node", short = "e",
                default = ""
            )
        )
        // The flag comes from cli, and here it differs from the key (peers versus extra_peers).
        // Its card string differs from the fields above, so cardsOf puts it in a separate second
        // card of conn.
        add(
            FieldDef(
                "extra_peers", "conn", "额外初始节点（高级，可选）", FieldKind.LIST,
                label = "初始对等节点列表",
                description = "手动填写其他节点的连接地址，启动时主动连接；可添加多个地址，格式 proto://host:port。",
                placeholder = "proto://host:port", cli = "peers", short = "p",
                multiline = true, default = emptyList<String>()
            )
        )

        // ===== net 网络与子网 ==================================================
        add(
            FieldDef(
                "proxy_networks", "net", "子网代理", FieldKind.PROXY,
                label = "代理子网",
                description = "把本机所在局域网（如 192.168.1.0/24）共享给虚拟网所有节点，其他节点即可访问本机内网设备；支持网段映射。",
                cli = "proxy-networks", short = "n", default = emptyList<String>()
            )
        )
        // Its card name is used by no other field, so cardsOf yields a one-field card for it.
        add(
            FieldDef(
                "manual_routes", "net", "路由", FieldKind.LIST,
                label = "手动路由 CIDR 列表",
                description = "关闭自动子网路由同步，仅手动填写的网段走 EasyTier 虚拟网，子网代理自动路由不再生效。",
                placeholder = "如 192.168.0.0/16", cli = "manual-routes",
                multiline = true, default = emptyList<String>()
            )
        )
        // A multiline LIST kept in entry order. The description makes position a priority, so
        // reordering entries changes meaning.
        add(
            FieldDef(
                "exit_nodes", "net", "出口节点", FieldKind.LIST,
                label = "出口节点虚拟 IP 列表",
                description = "指定本节点使用的出口节点（虚拟 IP），本机外网流量全部转发到该出口节点上网；多个按顺序作为优先级。",
                placeholder = "如 10.0.0.1", cli = "exit-nodes",
                multiline = true, default = emptyList<String>()
            )
        )
        // Shares the 出口节点 card with exit_nodes only because both carry the same card string; the
        // switch starts off.
        add(
            FieldDef(
                "enable_exit_node", "net", "出口节点", FieldKind.SWITCH,
                label = "允许本节点作为出口节点",
                description = "开启后其他节点可把全部互联网流量经本机转发出去，本机充当上网网关。",
                cli = "enable-exit-node", default = false
            )
        )
        // Defaults to on yet is listed in NOT_ALLOWED, so the derived policy is no while the form
        // default stays true.
        add(
            FieldDef(
                "no_tun", "net", "设备与转发", FieldKind.SWITCH,
                label = "不创建 TUN 设备（无 TUN 模式）",
                description = "不生成系统虚拟网卡，无需 root/管理员权限；本机不能主动访问其他虚拟 IP，但可被访问、做子网代理，常搭配 Socks5/端口转发使用。",
                cli = "no-tun", default = true
            )
        )
        // In NOT_ALLOWED, so its policy is no; it defaults to off.
        add(
            FieldDef(
                "proxy_forward_by_system", "net", "设备与转发", FieldKind.SWITCH,
                label = "子网代理交由系统内核转发",
                description = "关闭 EasyTier 内置 NAT，子网流量交给操作系统内核转发；适合 Linux 网关，需手动开启系统 IP 转发。",
                cli = "proxy-forward-by-system", default = false
            )
        )
        // Not in any key set, so like bind_device it keeps policy opt. In this card only no_tun
        // and proxy_forward_by_system are derived as no.
        add(
            FieldDef(
                "use_smoltcp", "net", "设备与转发", FieldKind.SWITCH,
                label = "使用用户态协议栈（smoltcp）",
                description = "为子网代理和 KCP 代理启用 smoltcp 用户态协议栈（内置 Rust TCP/IP 栈），不依赖系统内核协议栈，兼容性更强。",
                cli = "use-smoltcp", default = true
            )
        )
        // Defaults to on and keeps policy opt.
        add(
            FieldDef(
                "bind_device", "net", "设备与转发", FieldKind.SWITCH,
                label = "套接字绑定物理网卡",
                description = "将连接器的套接字绑定到物理网卡，避免子网代理网段与某对端网段冲突时出现路由错乱。",
                cli = "bind-device", default = true
            )
        )
        // A port number entered as TEXT rather than SPIN, so no min or max range is applied by the
        // schema.
        add(
            FieldDef(
                "socks5", "net", "网络服务", FieldKind.TEXT,
                label = "开启 Socks5 代理服务",
                description = "本机开启 Socks5 端口后，浏览器或软件配置该代理即可访问虚拟网资源；无 TUN 模式下最常用，留空则关闭。",
                placeholder = "如 1080", cli = "socks5",
                default = ""
            )
        )
        // Uses its own kind, PORTFWD. The cli flag port-forward is singular while the key is
        // plural.
        add(
            FieldDef(
                "port_forwards", "net", "端口转发", FieldKind.PORTFWD,
                label = "端口转发", description = "把本机端口流量转发到虚拟网内某个 IP+端口，例如 udp://0.0.0.0:12345/10.14.14.2:22。",
                cli = "port-forward",
                multiline = true, default = emptyList<String>()
            )
        )
        // All four fields of the VPN 门户 card are in NOT_ALLOWED, so the whole card is derived as
        // no.
        add(
            FieldDef(
                "vpn_portal", "net", "VPN 门户", FieldKind.TEXT,
                label = "VPN 门户监听 URL",
                description = "WireGuard VPN 门户监听地址，WireGuard 客户端可用该地址接入本节点的虚拟网络；留空不启用。",
                placeholder = "wg://0.0.0.0:51820", cli = "vpn-portal",
                default = ""
            )
        )
        // A PASSWORD field that also names an env variable; its policy is no.
        add(
            FieldDef(
                "vpn_portal_private_key", "net", "VPN 门户", FieldKind.PASSWORD,
                label = "WireGuard 门户服务端私钥（Base64）",
                description = "VPN 门户 WireGuard 服务端私钥，留空时自动生成；固定私钥可保证重启后客户端接入配置不变。",
                cli = "vpn-portal-private-key", env = "ET_VPN_PORTAL_PRIVATE_KEY",
                default = ""
            )
        )
        // Each entry is kept as one plain NAME=CIDR string; the schema does not split or parse it.
        // The flag name is singular, unlike the key.
        add(
            FieldDef(
                "vpn_portal_clients", "net", "VPN 门户", FieldKind.LIST,
                label = "门户客户端 NAME=CIDR",
                description = "预置可接入门户的客户端，格式为 名称=虚拟IP网段，例如 alice=10.144.0.5/16，可添加多条。",
                placeholder = "alice=10.144.0.5/16", cli = "vpn-portal-client",
                multiline = true, default = emptyList<String>()
            )
        )
        // Same NAME= pattern as the client list, here pairing a client name with a group name.
        add(
            FieldDef(
                "vpn_portal_client_groups", "net", "VPN 门户", FieldKind.LIST,
                label = "门户客户端分组 NAME=GROUP",
                description = "为门户客户端指定分组，格式为 名称=组名（例如 alice=default），可添加多条。",
                placeholder = "alice=default", cli = "vpn-portal-client-group",
                multiline = true, default = emptyList<String>()
            )
        )
        // Starts off. tld_dns_zone below shares the card only by its card string; nothing in the
        // schema links the two.
        add(
            FieldDef(
                "accept_dns", "net", "魔法 DNS", FieldKind.SWITCH,
                label = "启用魔法 DNS（Magic DNS）",
                description = "开启后直接用「主机名.et.net」访问节点，无需记忆虚拟 IP；Windows/macOS 会自动修改系统 DNS，Linux 需手动配置。",
                cli = "accept-dns", default = false
            )
        )
        // The placeholder writes the suffix with a trailing dot, while the description writes it
        // without one.
        add(
            FieldDef(
                "tld_dns_zone", "net", "魔法 DNS", FieldKind.TEXT,
                label = "魔法 DNS 顶级域名后缀",
                description = "自定义魔法 DNS 的域名后缀，默认 et.net。",
                placeholder = "默认 et.net.", cli = "tld-dns-zone",
                default = ""
            )
        )
        // Each entry is a single port or a dash range such as 8000-9000, stored as a string with
        // no validation.
        add(
            FieldDef(
                "tcp_whitelist", "net", "TCP/UDP 端口白名单", FieldKind.LIST,
                label = "TCP 端口白名单",
                description = "子网代理转发时仅放行列表内 TCP 端口（支持单端口或 8000-9000 这样的范围），其余拒绝。",
                placeholder = "80 或 8000-9000", cli = "tcp-whitelist",
                multiline = true, default = emptyList<String>()
            )
        )
        // Mirrors tcp_whitelist for UDP, with the same string-only entries.
        add(
            FieldDef(
                "udp_whitelist", "net", "TCP/UDP 端口白名单", FieldKind.LIST,
                label = "UDP 端口白名单",
                description = "子网代理转发时仅放行列表内 UDP 端口（支持单端口或端口范围）。",
                placeholder = "53 或 5000-6000", cli = "udp-whitelist",
                multiline = true, default = emptyList<String>()
            )
        )
        // Starts off and keeps policy opt.
        add(
            FieldDef(
                "enable_udp_broadcast_relay", "net", "局域网游戏（UDP 广播）", FieldKind.SWITCH,
                label = "转发物理网卡 UDP 广播（仅 Windows）",
                description = "仅 Windows：捕获本机物理网卡上发出的 UDP 广播包并转发给组网对端，帮助局域网游戏自动发现房间；需要管理员权限。",
                cli = "enable-udp-broadcast-relay", default = false
            )
        )

        // ===== trans 传输与加密 ===============================================
        add(
            FieldDef(
                "enable_encryption", "trans", "加密", FieldKind.SWITCH,
                label = "对等节点加密",
                description = "关闭后节点间流量明文传输；所有节点必须统一开或关，仅建议在内网可信环境关闭，公网切勿关闭。推荐开启。",
                cli = "disable-encryption", invertedFlag = "disable-encryption", default = true
            )
        )
        // A COMBO backed by ENC_ALGOS and listed in REQUIRED, so its policy is req.
        // enable_encryption just above is also req; its key names the enabled state, while cli and
        // invertedFlag both hold the disable flag, and it defaults to on.
        add(
            FieldDef(
                "encryption_algorithm", "trans", "加密", FieldKind.COMBO,
                label = "加密算法",
                description = "节点通信加密算法，默认 aes-gcm；可选 xor / chacha20 / aes-gcm-256 / openssl 系列，全网节点需保持一致。",
                cli = "encryption-algorithm", options = ENC_ALGOS,
                default = ""
            )
        )
        // Lives in the 加密 card because of its card string. Its default none is the value of the
        // first COMPRESSION entry.
        add(
            FieldDef(
                "compression", "trans", "加密", FieldKind.COMBO,
                label = "流量压缩算法",
                description = "可选 none / zstd；zstd 压缩数据包可节省带宽，但会提升 CPU 占用。",
                cli = "compression", options = COMPRESSION,
                default = "none"
            )
        )
        // In REQUIRED, so its policy is req. Its options are built once at initialization by
        // mapping PROTOCOLS, so label and value are the same string, such as udp/udp.
        add(
            FieldDef(
                "default_protocol", "trans", "连接协议", FieldKind.COMBO,
                label = "对等节点默认连接协议",
                description = "尝试与其他节点建立连接时优先使用的协议：tcp / udp / ws / wss / quic / wg。推荐 udp，打洞成功率最高。",
                cli = "default-protocol",
                options = PROTOCOLS.map { ComboOption(it, it) }, default = "udp"
            )
        )
        // SPIN range 576 to 1500; the default 1360 lies inside it.
        add(
            FieldDef(
                "mtu", "trans", "接口与性能", FieldKind.SPIN,
                label = "TUN 网卡最大传输单元",
                description = "虚拟网卡单个数据包的最大大小；加密场景推荐 1360，不加密 1380；设置不当会出现丢包。",
                cli = "mtu", min = 576, max = 1500, default = 1360
            )
        )
        // Free text with policy opt and no placeholder given.
        add(
            FieldDef(
                "dev_name", "trans", "接口与性能", FieldKind.TEXT,
                label = "TUN 设备名称",
                description = "自定义虚拟网卡名，即系统内显示的网卡名称；留空则随机生成。",
                cli = "dev-name",
                default = ""
            )
        )
        // Starts on. multi_thread_count below only matters when this is on, but the schema does
        // not link the two fields.
        add(
            FieldDef(
                "multi_thread", "trans", "接口与性能", FieldKind.SWITCH,
                label = "启用多线程运行时",
                description = "开启后使用多线程并行处理数据包，多核机器吞吐更高；关闭则使用单线程运行时。",
                cli = "multi-thread", default = true
            )
        )
        // The minimum of 3 matches the description's rule of greater than 2. The default 4 lies
        // inside 3..64.
        add(
            FieldDef(
                "multi_thread_count", "trans", "接口与性能", FieldKind.SPIN,
                label = "多线程线程数量",
                description = "多线程模式下的工作线程数，内核要求取值必须大于 2（即至少 3），内核自身默认 2；仅在开启多线程运行时后生效。",
                cli = "multi-thread-count", min = 3, max = 64, default = 4
            )
        )
        // Inverted like enable_encryption: the key means enabled, cli and invertedFlag both hold
        // disable-ipv6, and the default is on.
        add(
            FieldDef(
                "enable_ipv6", "trans", "接口与性能", FieldKind.SWITCH,
                label = "IPv6 协议",
                description = "关闭后整个 EasyTier 进程不使用 IPv6 协议。推荐开启。",
                cli = "disable-ipv6", invertedFlag = "disable-ipv6", default = true
            )
        )
        // Starts off with policy opt. The three KCP/QUIC switches after it in this card also start
        // off.
        add(
            FieldDef(
                "enable_kcp_proxy", "trans", "KCP / QUIC 加速", FieldKind.SWITCH,
                label = "启用 KCP 代理 TCP 流",
                description = "将 TCP 流量封装为 KCP 传输，在弱网、高 UDP 丢包环境下可降低延迟、提升流畅度。",
                cli = "enable-kcp-proxy",
                default = false
            )
        )
        // An input-side refusal switch for KCP; it is independent of enable_kcp_proxy in the
        // schema.
        add(
            FieldDef(
                "disable_kcp_input", "trans", "KCP / QUIC 加速", FieldKind.SWITCH,
                label = "禁止其他节点 KCP 代理接入",
                description = "不允许其他节点使用 KCP 代理 TCP 流连到本机；开启 KCP 代理的节点访问本机时仍走原始 TCP 连接。",
                cli = "disable-kcp-input",
                default = false
            )
        )
        // The QUIC counterpart of enable_kcp_proxy; it starts off.
        add(
            FieldDef(
                "enable_quic_proxy", "trans", "KCP / QUIC 加速", FieldKind.SWITCH,
                label = "启用 QUIC 代理 TCP 流",
                description = "让 TCP 流量运行在 QUIC 协议上，抗丢包，适合移动网络。",
                cli = "enable-quic-proxy",
                default = false
            )
        )
        // The QUIC counterpart of disable_kcp_input; it starts off.
        add(
            FieldDef(
                "disable_quic_input", "trans", "KCP / QUIC 加速", FieldKind.SWITCH,
                label = "禁止其他节点 QUIC 代理接入",
                description = "不让远端节点通过 QUIC 代理访问本机 TCP 服务。",
                cli = "disable-quic-input",
                default = false
            )
        )
        // This and the next three relay switches are all in NOT_ALLOWED, so the whole KCP / QUIC
        // 中继 card is derived as no.
        add(
            FieldDef(
                "disable_relay_kcp", "trans", "KCP / QUIC 中继", FieldKind.SWITCH,
                label = "禁止转发 KCP 数据包",
                description = "不转发他人的 KCP 流量，避免中继节点流量占用过高。",
                cli = "disable-relay-kcp",
                default = false
            )
        )
        // Mirrors disable_relay_kcp for QUIC.
        add(
            FieldDef(
                "disable_relay_quic", "trans", "KCP / QUIC 中继", FieldKind.SWITCH,
                label = "禁止转发 QUIC 数据包",
                description = "不转发他人的 QUIC 流量，避免中继节点流量占用过高。",
                cli = "disable-relay-quic",
                default = false
            )
        )
        // The cli flag inserts network into the name (enable-relay-foreign-network-kcp), so the
        // key and the flag differ.
        add(
            FieldDef(
                "enable_relay_foreign_kcp", "trans", "KCP / QUIC 中继", FieldKind.SWITCH,
                label = "允许转发外部网络 KCP 流量",
                description = "公共共享节点开启后可转发其他独立虚拟网的 KCP 流量；默认关闭。",
                cli = "enable-relay-foreign-network-kcp",
                default = false
            )
        )
        // Same key-versus-flag difference as the KCP variant.
        add(
            FieldDef(
                "enable_relay_foreign_quic", "trans", "KCP / QUIC 中继", FieldKind.SWITCH,
                label = "允许转发外部网络 QUIC 流量",
                description = "公共共享节点开启后可转发其他独立虚拟网的 QUIC 流量；默认关闭。",
                cli = "enable-relay-foreign-network-quic",
                default = false
            )
        )
        // Belongs to tab p2p even though it is declared after the trans header. Membership comes
        // only from the tab string, so it is the first p2p field, and 路径选择 is that tab's first
        // card.
        add(
            FieldDef(
                "latency_first", "p2p", "路径选择", FieldKind.SWITCH,
                label = "延迟优先路由模式",
                description = "选路时优先挑选延迟最低的链路；关闭则按跳数最短优先。",
                cli = "latency-first", default = true
            )
        )
        // Starts off with policy opt.
        add(
            FieldDef(
                "p2p_only", "p2p", "P2P 策略", FieldKind.SWITCH,
                label = "仅 P2P 直连模式",
                description = "不走中继，只能与已成功 P2P 打通的节点通信，打不通即断流。默认关闭：打洞失败自动走中继兜底，综合连通性更高。",
                cli = "p2p-only",
                default = false
            )
        )
        // Starts on; need_p2p below also starts on.
        add(
            FieldDef(
                "lazy_p2p", "p2p", "P2P 策略", FieldKind.SWITCH,
                label = "懒 P2P（按需打洞）",
                description = "平时不主动打洞，仅在实际流量需要访问某对端时才尝试建立 P2P，减少无效打洞包与电量消耗；被标记为 need-p2p 的节点仍会主动连接。",
                cli = "lazy-p2p", default = true
            )
        )
        // Starts off; the schema puts no constraint between it and lazy_p2p or p2p_only.
        add(
            FieldDef(
                "disable_p2p", "p2p", "P2P 策略", FieldKind.SWITCH,
                label = "禁用自动 P2P",
                description = "关闭自动 NAT 打洞，默认全部走中继；仅被标记为 need-p2p 的节点才尝试直连。",
                cli = "disable-p2p",
                default = false
            )
        )
        // Starts on with policy opt.
        add(
            FieldDef(
                "need_p2p", "p2p", "P2P 策略", FieldKind.SWITCH,
                label = "要求对端主动与本机建立 P2P",
                description = "声明即使其他节点开启了懒 P2P，也应主动与本机建立 P2P 连接；适合需要优先直连的服务器节点。",
                cli = "need-p2p", default = true
            )
        )
        // The flag adds -punching to the key's wording, so the key is not a direct transform of
        // the cli string.
        add(
            FieldDef(
                "disable_udp_hole", "p2p", "打洞 / NAT 穿透", FieldKind.SWITCH,
                label = "禁用 UDP 打洞",
                description = "关闭 UDP NAT 穿透后，UDP 只能走中继。",
                cli = "disable-udp-hole-punching",
                default = false
            )
        )
        // Same naming gap as disable_udp_hole.
        add(
            FieldDef(
                "disable_tcp_hole", "p2p", "打洞 / NAT 穿透", FieldKind.SWITCH,
                label = "禁用 TCP 打洞",
                description = "关闭 TCP 协议 NAT 穿透，仅保留 UDP 打洞。",
                cli = "disable-tcp-hole-punching",
                default = false
            )
        )
        // Same naming gap as disable_udp_hole.
        add(
            FieldDef(
                "disable_sym_hole", "p2p", "打洞 / NAT 穿透", FieldKind.SWITCH,
                label = "禁用对称 NAT UDP 打洞",
                description = "关闭针对对称 NAT（NAT4）的特殊 UDP 穿透算法；运营商封禁这类打洞包时可关闭。",
                cli = "disable-sym-hole-punching",
                default = false
            )
        )
        // Inverted: the key means enabled, cli and invertedFlag both hold disable-upnp, and the
        // default is on.
        add(
            FieldDef(
                "upnp_enabled", "p2p", "打洞 / NAT 穿透", FieldKind.SWITCH,
                label = "UPnP/NAT-PMP 自动端口映射",
                description = "路由器支持 UPnP/NAT-PMP 时自动映射监听端口，提升 P2P 打通成功率；在不受信任的网络中可关闭。推荐开启。",
                cli = "disable-upnp", invertedFlag = "disable-upnp", default = true
            )
        )
        // In NOT_ALLOWED, so its policy is no, as are the two following fields of the 中继 and 带宽限制
        // cards.
        add(
            FieldDef(
                "relay_all_peer_rpc", "p2p", "中继", FieldKind.SWITCH,
                label = "转发全部对等节点 RPC 流量",
                description = "即使节点不在中继白名单内，仍转发其 RPC 管理数据包，帮助对端完成 P2P 建立。",
                cli = "relay-all-peer-rpc",
                default = false
            )
        )
        // A single TEXT value holding space-separated network names, not a LIST.
        add(
            FieldDef(
                "relay_network_whitelist", "p2p", "中继", FieldKind.TEXT,
                label = "中继网络白名单",
                description = "只允许转发白名单内虚拟网络的流量，其他网络不借本机当中继；多个网络名用空格分隔，* 表示全部。",
                placeholder = "* 或 net1 net2", cli = "relay-network-whitelist",
                default = ""
            )
        )
        // TEXT rather than SPIN, so bytes-per-second values get no schema range. The placeholder
        // 1048576 is 1024 × 1024, matching the 1MB/s wording; the cli flag adds -limit.
        add(
            FieldDef(
                "foreign_relay_bps", "p2p", "带宽限制", FieldKind.TEXT,
                label = "非本网流量中转限速（字节/秒）",
                description = "本机作为共享节点时，限制转发其他网络流量的最大速率，默认无限制；单位字节/秒（如 1048576 表示 1MB/s），防止跑满本机带宽；留空不限速。",
                placeholder = "字节/秒，如 1048576", cli = "foreign-relay-bps-limit",
                default = ""
            )
        )
        // Also TEXT and NOT_ALLOWED, and the cli flag likewise adds -limit to the key.
        add(
            FieldDef(
                "instance_recv_bps", "p2p", "带宽限制", FieldKind.TEXT,
                label = "本实例入站总限速（字节/秒）",
                description = "限制当前网络实例整体入站流量的总接收速率，默认无限制，单位字节/秒；留空表示不限速。",
                placeholder = "字节/秒", cli = "instance-recv-bps-limit",
                default = ""
            )
        )
        // One of two LIST fields with a non-empty default. defaultValues returns these three
        // host:port entries as the initial list.
        add(
            FieldDef(
                "stun_servers", "p2p", "STUN 服务器", FieldKind.LIST,
                label = "IPv4 STUN 服务器列表",
                description = "覆盖内置 STUN 地址；STUN 用于探测自身公网 IP 与端口、辅助 NAT 打洞。留空使用内置列表，添加一条空记录表示完全不使用 STUN。默认预置国内 STUN，对称 NAT（NAT4）下多源采样可提高端口预测成功率。",
                placeholder = "stun.example.com:3478", cli = "stun-servers",
                multiline = true,
                default = listOf("stun.qq.com:3478", "stun.miwifi.com:3478", "stun.chat.bilibili.com:3478"),
            )
        )
        // Starts as an empty list, like tcp_stun_servers below.
        add(
            FieldDef(
                "stun_servers_v6", "p2p", "STUN 服务器", FieldKind.LIST,
                label = "IPv6 STUN 服务器列表",
                description = "IPv6 版本的 STUN 服务器配置，作用与 IPv4 STUN 相同。",
                placeholder = "[v6]:3478", cli = "stun-servers-v6",
                multiline = true, default = emptyList<String>()
            )
        )
        // Starts as an empty list; the schema does not copy the IPv4 list into it.
        add(
            FieldDef(
                "tcp_stun_servers", "p2p", "STUN 服务器", FieldKind.LIST,
                label = "TCP STUN 服务器列表",
                description = "自定义 TCP 打洞使用的 STUN 服务器；留空则复用 IPv4 STUN 列表。",
                placeholder = "tcp-stun.example.com:3478", cli = "tcp-stun-servers",
                multiline = true, default = emptyList<String>()
            )
        )

        // ===== listen 监听与高级 ==============================================
        add(
            FieldDef(
                "listeners", "listen", "监听器", FieldKind.LIST,
                label = "监听器列表",
                description = "本机开放的端口与协议，接受其他节点接入；支持 tcp/udp/ws/wss/quic/wg 等。默认 tcp+udp 双监听 11010：固定 UDP 本地端口可让 NAT4 端口预测更稳定，提升打洞成功率。",
                placeholder = "tcp://0.0.0.0:11010", cli = "listeners", short = "l",
                multiline = true,
                default = listOf("tcp://0.0.0.0:11010", "udp://0.0.0.0:11010"),
            )
        )
        // In NOT_ALLOWED, so its policy is no; it starts as an empty list.
        add(
            FieldDef(
                "mapped_listeners", "listen", "监听器", FieldKind.LIST,
                label = "映射监听器公网地址",
                description = "路由器做端口映射时填写公网 IP+端口，外网节点使用该地址连接本机。",
                placeholder = "tcp://1.2.3.4:11223", cli = "mapped-listeners",
                multiline = true, default = emptyList<String>()
            )
        )
        // One of two fields marked cliOnly, the other being disable_env_parsing.
        add(
            FieldDef(
                "no_listener", "listen", "监听器", FieldKind.SWITCH,
                label = "不开启监听器",
                description = "本机不开放任何端口，只主动连接他人，不接受他人主动接入。",
                cli = "no-listener", cliOnly = true, default = false
            )
        )
        // The cli flag expands public to public-addr. All three fields of the IPv6 公网地址 card are
        // in NOT_ALLOWED.
        add(
            FieldDef(
                "ipv6_public_provider", "listen", "IPv6 公网地址", FieldKind.SWITCH,
                label = "共享本机公网 IPv6 网段",
                description = "（Linux）把本机拥有的公网 IPv6 网段共享给对端节点使用。",
                cli = "ipv6-public-addr-provider",
                default = false
            )
        )
        // Same public-addr flag expansion and the policy no.
        add(
            FieldDef(
                "ipv6_public_auto", "listen", "IPv6 公网地址", FieldKind.SWITCH,
                label = "自动获取对端公网 IPv6",
                description = "（Linux）自动从开启共享的对端节点获取公网 IPv6 地址。",
                cli = "ipv6-public-addr-auto",
                default = false
            )
        )
        // TEXT with the same flag expansion and the policy no.
        add(
            FieldDef(
                "ipv6_public_prefix", "listen", "IPv6 公网地址", FieldKind.TEXT,
                label = "手动指定公网 IPv6 网段",
                description = "（Linux）手动填写共享或获取的公网 IPv6 网段前缀。",
                cli = "ipv6-public-addr-prefix",
                default = ""
            )
        )
        // Carries short letter m.
        add(
            FieldDef(
                "instance_name", "listen", "实例与高级", FieldKind.TEXT,
                label = "实例名称",
                description = "同一台电脑运行多个 EasyTier 虚拟网时，用于区分不同实例；留空自动生成。",
                cli = "instance-name", short = "m",
                default = ""
            )
        )
        // Carries short letter w and is stored as one TEXT URL with no format check.
        add(
            FieldDef(
                "config_server", "listen", "实例与高级", FieldKind.TEXT,
                label = "配置服务器地址",
                description = "必须填写完整 URL，如 udp://127.0.0.1:22020/admin；协议可按服务器类型替换为 tcp、ws、wss（ws 被代理为 wss 时）。节点连上后自动拉取组网配置。一般留空。",
                placeholder = "udp://127.0.0.1:22020/admin", cli = "config-server", short = "w",
                default = ""
            )
        )
        // Free text path; it is distinct from config_files below.
        add(
            FieldDef(
                "config_dir", "listen", "实例与高级", FieldKind.TEXT,
                label = "配置目录",
                description = "扫描目录下全部 .toml 文件并一次性启动多个网络实例；Web 下发的配置也会自动保存到该文件夹。一般留空。",
                placeholder = "如 /etc/easytier/", cli = "config-dir",
                default = ""
            )
        )
        // The flag config-file is singular while the key is plural, with short letter c.
        add(
            FieldDef(
                "config_files", "listen", "实例与高级", FieldKind.LIST,
                label = "配置文件路径（TOML）",
                description = "指定一个或多个 TOML 配置文件，启动时读取其中的配置，可添加多个；注意界面参数（命令行）会覆盖配置文件中的同名选项。一般留空。",
                placeholder = "如 /sdcard/easytier/conf.toml", cli = "config-file", short = "c",
                multiline = true, default = emptyList<String>()
            )
        )
        // Free text; the schema does not enforce uniqueness across machines.
        add(
            FieldDef(
                "machine_id", "listen", "实例与高级", FieldKind.TEXT,
                label = "机器 ID",
                description = "本机唯一标识，配置服务器据此识别设备、在断线重连时恢复配置；默认自动读取系统 ID，多台机器不要重复。一般留空。",
                cli = "machine-id",
                default = ""
            )
        )
        // Marked cliOnly like no_listener; it starts off.
        add(
            FieldDef(
                "disable_env_parsing", "listen", "实例与高级", FieldKind.SWITCH,
                label = "禁用配置文件中的环境变量解析",
                description = "开启后，TOML 配置文件里引用的环境变量将不再展开替换，一律按字面内容使用；一般无需开启。",
                cli = "disable-env-parsing", cliOnly = true,
                default = false
            )
        )
        // Carries short letter r. It accepts a port alone or an address:port pair as plain TEXT.
        add(
            FieldDef(
                "rpc_portal", "listen", "RPC 管理", FieldKind.TEXT,
                label = "RPC 管理门户地址",
                description = "本软件界面查询/控制内核所使用的 RPC 监听地址。留空=自动使用本机随机空闲端口（推荐）；也可只填端口号（如 12345，表示 127.0.0.1:12345）或“地址:端口”（如 0.0.0.0:12345 允许其他机器远程管理，请配合 RPC 访问白名单）。",
                placeholder = "留空=自动随机端口，如 12345 或 0.0.0.0:12345", cli = "rpc-portal", short = "r",
                default = ""
            )
        )
        // A single TEXT value with comma-separated entries. Its flag is rpc-portal-whitelist, not
        // derived from the key.
        add(
            FieldDef(
                "rpc_whitelist", "listen", "RPC 管理", FieldKind.TEXT,
                label = "RPC 访问白名单",
                description = "仅允许白名单内 IP 访问 RPC 管理接口，防止外网控制本机节点；留空仅允许本机访问。",
                placeholder = "127.0.0.1/32,::1/128", cli = "rpc-portal-whitelist",
                default = ""
            )
        )
        // Options are built by mapping LIST LEVELS at initialization. The default info is one of
        // them.
        add(
            FieldDef(
                "console_log_level", "listen", "日志（进程级）", FieldKind.COMBO,
                label = "控制台日志级别",
                description = "终端输出日志的等级：trace / debug / info / warn / error / off。",
                cli = "console-log-level", default = "info", options = LOG_LEVELS.map { ComboOption(it, it) }
            )
        )
        // Builds its own option list from LOG_LEVELS. The default off is the list's first entry.
        add(
            FieldDef(
                "file_log_level", "listen", "日志（进程级）", FieldKind.COMBO,
                label = "文件日志级别", description = "写入日志文件的等级；设为 off 则不写文件日志。",
                cli = "file-log-level", default = "off", options = LOG_LEVELS.map { ComboOption(it, it) }
            )
        )
        // Free text; the schema does not tie it to file_log_level.
        add(
            FieldDef(
                "file_log_dir", "listen", "日志（进程级）", FieldKind.TEXT,
                label = "日志文件保存目录",
                description = "内核日志文件的存放目录；留空使用软件默认目录（应用私有目录下 log）。仅当文件日志级别不为 off 时生效。",
                placeholder = "留空使用软件默认日志目录", cli = "file-log-dir",
                default = ""
            )
        )
        // Range 1 to 4096, with the default 100 inside it.
        add(
            FieldDef(
                "file_log_size", "listen", "日志（进程级）", FieldKind.SPIN,
                label = "单日志文件最大大小（MB）",
                description = "单个日志文件达到该大小后自动切分，默认 100MB。",
                cli = "file-log-size", min = 1, max = 4096, default = 100
            )
        )
        // Range 1 to 200, with the default 10 inside it.
        add(
            FieldDef(
                "file_log_count", "listen", "日志（进程级）", FieldKind.SPIN,
                label = "日志文件最大保留数量",
                description = "最多保留的轮转日志文件数量，超过后自动删除最旧日志；默认 10 个。",
                cli = "file-log-count", min = 1, max = 200, default = 10
            )
        )

        // ===== secure 安全模式（Noise 握手）====================================
        add(
            FieldDef(
                "secure_mode", "secure", "安全模式（零信任）", FieldKind.SWITCH,
                label = "安全模式（Noise 握手）",
                description = "新版安全认证体系，不单纯依赖网络密钥，支持临时凭据下发与细粒度权限，使用公私钥做身份校验；与传统密码模式不可混用。",
                cli = "secure-mode",
                default = false
            )
        )
        // A PASSWORD field with an env name; like every field in the secure tab it is in
        // NOT_ALLOWED.
        add(
            FieldDef(
                "local_private_key", "secure", "安全模式（零信任）", FieldKind.PASSWORD,
                label = "本地静态私钥（base64）",
                description = "安全模式下本机的私钥，不填则每次启动随机生成；公共中继节点建议固定，避免重启后公钥变化导致断连。",
                cli = "local-private-key", env = "ET_LOCAL_PRIVATE_KEY",
                default = ""
            )
        )
        // Uses kind PASSWORD even though it holds a public key, and carries its own env name.
        add(
            FieldDef(
                "local_public_key", "secure", "安全模式（零信任）", FieldKind.PASSWORD,
                label = "本地静态公钥（base64）",
                description = "安全模式下本机的公钥，一般可由私钥自动算出，无需手动填写。",
                cli = "local-public-key", env = "ET_LOCAL_PUBLIC_KEY",
                default = ""
            )
        )
        // A PASSWORD field with an env name, in NOT_ALLOWED.
        add(
            FieldDef(
                "credential", "secure", "临时凭据", FieldKind.PASSWORD,
                label = "临时节点凭据私钥",
                description = "临时入网凭证，供访客设备使用，无需把主网络密钥发给他人；填写后自动开启安全模式。",
                cli = "credential", env = "ET_CREDENTIAL",
                default = ""
            )
        )
        // The last field, TEXT rather than PASSWORD; it is also derived as no.
        add(
            FieldDef(
                "credential_file", "secure", "临时凭据", FieldKind.TEXT,
                label = "凭据存储文件路径",
                description = "凭据存储文件路径，用于在管理节点重启后保留已生成的凭据。",
                placeholder = "/path/credential.json", cli = "credential-file",
                default = ""
            )
        )
    }.map { d ->
        // 按键集合派生最终策略
        val p = when (d.key) {
            in REQUIRED -> "req"
            in NOT_ALLOWED -> "no"
            in SERVER_ISSUED -> "empty"
            else -> "opt"
        }
        // Only non-opt results are copied. An opt field is returned as declared, so its policy is
        // whatever FieldDef was constructed with. The mapped list is what FIELDS holds, so ofTab,
        // cardsOf, BY_KEY and defaultValues all read fields that already carry their derived
        // policy.
        if (p == "opt") d else d.copy(policy = p)
    }

    /** 按页签取字段。 */
    fun ofTab(tab: String): List<FieldDef> = FIELDS.filter { it.tab == tab }

    /** 页签内按卡片名分组,保持声明顺序。 */
    fun cardsOf(tab: String): List<Pair<String, List<FieldDef>>> =
        ofTab(tab).groupBy { it.card }.map { it.key to it.value }

    /** 按 key 索引的全部字段。 */
    val BY_KEY: Map<String, FieldDef> = FIELDS.associateBy { it.key }

    /** 各字段默认值表,用作表单初始显示。 */
    fun defaultValues(): Map<String, Any?> = FIELDS.associate { it.key to it.default }
}
