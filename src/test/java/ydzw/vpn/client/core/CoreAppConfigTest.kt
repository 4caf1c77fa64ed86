/*
 * Each test builds AppConfig from the Robolectric application, changes values, and then either
 * reads them back through a second instance to show that save persists them, or inspects generated
 * output: TOML config text, a launch triple of arguments, environment and API address, and the
 * results of applying server-pushed settings, server lists, credentials and rollbacks. The apply
 * methods return whether anything changed, and several tests check that repeating the same input
 * returns false. Robolectric gives each test fresh preferences, so every test starts from
 * defaults.
 */
package ydzw.vpn.client.core

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** AppConfig as its callers use it (FieldSchema's field names read through FieldDef). */
@RunWith(RobolectricTestRunner::class)
class CoreAppConfigTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Test fun savedValuesReadBackWithDriftKeysFallingBackToSchema() {
        val a = AppConfig(app)
        a.autoConnect = false
        // The stored 5000 reads back as 1440, and among the net values mtu and net_server_rev
        // survive, default_protocol and need_p2p read back as their schema defaults udp and true,
        // and the unknown key bogus is dropped.
        a.heartbeatIntervalMinutes = 5000
        a.net.putAll(mapOf("mtu" to 1400, "default_protocol" to "tcp", "need_p2p" to false, "net_server_rev" to 3, "bogus" to 1))
        a.save()
        val b = AppConfig(app)
        assertFalse(b.autoConnect)
        assertEquals(1440, b.heartbeatIntervalMinutes)
        // network_name was generated for a and saved, so b reads the same one.
        assertEquals(listOf(1400, 3, a.net["network_name"]), listOf(b.net["mtu"], b.net["net_server_rev"], b.net["network_name"]))
        assertEquals("udp" to true, b.net["default_protocol"] to b.net["need_p2p"])
        assertFalse("bogus" in b.net)
    }

    @Test fun ensureRandomNetworkReplacesOnlyDefaultOrEmptyIdentity() {
        val a = AppConfig(app)
        // A fresh config gets a random identity: net- followed by 8 hex digits, and a 16-hex-digit
        // secret.
        assertTrue(Regex("net-[0-9a-f]{8}").matches(a.net["network_name"] as String))
        assertTrue(Regex("[0-9a-f]{16}").matches(a.net["network_secret"] as String))
        // A custom name is kept, while the default name is replaced.
        a.net["network_name"] = "Mine"; a.ensureRandomNetwork()
        assertEquals("Mine", a.net["network_name"])
        a.net["network_name"] = "EasyTier"; a.ensureRandomNetwork()
        assertNotEquals("EasyTier", a.net["network_name"])
    }

    @Test fun buildTomlWritesPeersIdentityProxiesAndFlags() {
        val a = AppConfig(app)
        // The quote in the network name must be escaped, the blank and the duplicate extra peer
        // dropped, and mtu 100 raised to 576.
        a.net.putAll(mapOf("hostname" to "h1", "ipv4" to "10.1.1.2/24", "network_name" to "n\"x", "network_secret" to "s",
            "extra_peers" to listOf("udp://p.example:1", " ", "udp://p.example:1"),
            "proxy_networks" to listOf(mapOf("cidr" to "192.168.5.0/24")),
            "mtu" to 100, "compression" to "zstd", "enable_encryption" to false))
        val t = a.buildToml()
        assertTrue(t, t.startsWith("instance_name = \"ydzw\"\nhostname = \"h1\"\nipv4 = \"10.1.1.2/24\"\n"))
        // The built-in server URI comes first, followed by the one remaining extra peer.
        assertEquals(listOf(a.builtinServerUri(), "udp://p.example:1"),
            Regex("uri = \"(.*)\"").findAll(t).map { it.groupValues[1] }.toList())
        assertTrue(t, "[network_identity]\nnetwork_name = \"n\\\"x\"\nnetwork_secret = \"s\"\n" in t)
        assertTrue(t, "[[proxy_network]]\ncidr = \"192.168.5.0/24\"\n" in t)
        // stun_servers has to sit at top level, before the first table header.
        assertTrue(t, "stun_servers = [" in t.substringBefore("\n["))
        val flags = t.substringAfter("[flags]\n").lines()
        // zstd is written as Zstd and default_protocol stays udp.
        for (l in listOf("mtu = 576", "enable_encryption = false", "data_compress_algo = \"Zstd\"", "default_protocol = \"udp\""))
            assertTrue(l, l in flags)
    }

    @Test fun buildLaunchPassesPeersSwitchesSecretsForwardsAndProxies() {
        val a = AppConfig(app)
        a.net.putAll(mapOf("instance_name" to "inst-x", "extra_peers" to listOf("udp://p.example:1"), "enable_encryption" to false, "no_listener" to true,
            "network_secret" to "sek",
            "port_forwards" to listOf(mapOf("proto" to "udp", "local" to "8080", "remote" to "10.1.1.9:80")),
            "proxy_networks" to listOf(mapOf("cidr" to "192.168.1.0/24"), mapOf("cidr" to "192.168.2.0/24", "allow" to listOf("tcp")))))
        val (args, env, api) = a.buildLaunch(15888)
        // Collects the value after each occurrence of flag.
        fun after(flag: String) = args.indices.filter { args[it] == flag }.map { args[it + 1] }
        assertEquals(a.builtinServerUri(), after("-p").first())
        // The extra peer is passed once, after the built-in server.
        assertEquals(1, after("-p").count { it == "udp://p.example:1" })
        assertEquals(listOf("inst-x"), after("-m"))
        assertEquals(listOf("true"), after("--disable-encryption"))
        assertTrue("--no-listener" in args)
        // The secret travels only in the environment, never in the arguments.
        assertEquals("sek", env["ET_NETWORK_SECRET"])
        assertFalse("sek" in args)
        assertEquals(listOf("udp://0.0.0.0:8080/10.1.1.9:80"), after("--port-forward"))
        // Proxy networks without an allow list go to -n; the one with an allow list goes to a
        // supplement file passed with -c.
        assertEquals(listOf("192.168.1.0/24"), after("-n"))
        val supplement = File(after("-c").single()).readText()
        assertTrue(supplement, "cidr = \"192.168.2.0/24\"" in supplement && "allow = [\"tcp\"]" in supplement)
        assertEquals("127.0.0.1" to 15888, api)
    }

    @Test fun applyPushedNetKeepsIdentityMatchesTypesAndServerAssignedIp() {
        val a = AppConfig(app)
        val name = a.net["network_name"]
        // The push returns true, yet network_name is kept, mtu 1400.7 becomes the integer 1400,
        // dhcp stays true, ipv4 ends empty and the unknown key is dropped.
        assertTrue(a.applyPushedNet(JSONObject("""{"network_name":"x","mtu":1400.7,"dhcp":"no","unknown":1,"ipv4":"10.2.2.2/24"}""")))
        assertEquals(listOf(name, 1400, true, ""), listOf(a.net["network_name"], a.net["mtu"], a.net["dhcp"], a.net["ipv4"]))
        assertFalse("unknown" in a.net)
        val push = JSONObject("""{"ipv4":"10.2.2.2","dhcp":false}""")
        a.applyNetCredential("n1", "s1", "10.3.3.3") // the server assigns an address
        // While net_server_ip is set, a push carrying ipv4 changes nothing; once it is removed,
        // the same push applies.
        assertFalse(a.applyPushedNet(push))
        a.net.remove("net_server_ip")
        assertTrue(a.applyPushedNet(push))
        assertEquals("10.2.2.2" to false, a.net["ipv4"] to a.net["dhcp"])
    }

    @Test fun applyNetServersAndCredential() {
        val a = AppConfig(app)
        // Of five entries, three URIs result: hosts are trimmed and protocols lower-cased, and s2
        // and s3 (port 70000) give none.
        val raw = JSONArray("""[{"proto":"TCP","host":" s1.example ","port":11010},{"proto":"tcp","host":"s1.example","port":11010},
            {"host":"s2.example","port":"443"},{"proto":"udp","host":"s3.example","port":70000},{"proto":"wss","host":"s4.example","port":443}]""")
        assertTrue(a.applyNetServers(raw))
        assertEquals(listOf("tcp://s1.example:11010", "udp://s1.example:11010", "wss://s4.example:443"), a.builtinServerUris())
        // The same list again changes nothing.
        assertFalse(a.applyNetServers(raw))
        assertTrue(a.applyNetServers(listOf(mapOf("proto" to "wss", "host" to "s4.example", "port" to 443),
            mapOf("host" to "s1.example", "port" to 11010))))
        // The reordered list is saved, so a new instance sees wss first.
        assertEquals("wss://s4.example:443", AppConfig(app).builtinServerUris().first())

        // A blank name is refused; a valid name is trimmed, ipv4 gets /24 and dhcp turns false,
        // and all of it is saved.
        assertFalse(a.applyNetCredential(" ", "s", null))
        assertTrue(a.applyNetCredential(" n1 ", "s1", "10.5.5.5"))
        assertEquals(listOf("n1", "s1", "10.5.5.5/24", false),
            listOf("network_name", "network_secret", "ipv4", "dhcp").map { AppConfig(app).net[it] })
        // Repeating the same credential returns false.
        assertFalse(a.applyNetCredential("n1", "s1", "10.5.5.5"))
    }

    @Test fun rollbackPushRestoresBackupAndClearsRecord() {
        val a = AppConfig(app)
        // Records push version 3 with a backup of behaviour and net values; rollback restores them
        // and clears the version, and a second rollback finds nothing to restore.
        a.markPushApplied("3", JSONObject("""{"behavior":{"show_node_table":false,"auto_connect":true},"net":{"mtu":1360}}"""))
        a.showNodeTable = true; a.autoConnect = false; a.net["mtu"] = 1400
        assertTrue(a.rollbackPush())
        assertEquals(listOf(false, true, 1360, ""), listOf(a.showNodeTable, a.autoConnect, a.net["mtu"], a.pushVerApplied))
        assertFalse(a.rollbackPush())
    }
}
