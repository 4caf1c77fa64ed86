/*
 * Drives the VPN controller singleton end to end under Robolectric. The TUN shadow stands in for
 * the VPN interface, and the running engine instances are read from EasyTierJNI by reflection. The
 * controller and its config live for the whole run. Each test therefore starts with init and a
 * forced disconnect, and the teardown disconnects again, rolls back pushed settings and resets the
 * touched net keys. Connection tests take the start intent from the shadow application, build the
 * service with it, and then poll the status through until.
 */
package ydzw.vpn.client.core

import android.app.Application
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import app.vpn.client.host.TunShadow
import com.easytier.jni.EasyTierJNI
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/** VpnController with the service, the engine stand-in and the TUN shadow; the licence check stays in force. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunShadow::class])
class CoreVpnControllerTest {
    /**
     * A getter, so every use returns the application Robolectric set up for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Net keys the tests write. Restore resets each one to its FieldSchema default, and
     * BY_KEY[k]!! makes teardown fail if a key is not in the schema.
     */
    private val touched = listOf("hostname", "ipv4", "extra_peers")

    @Before fun reset() {
        // init has to run before the controller is used; the disconnect after it makes each test
        // begin with no connection.
        VpnController.init(app)
        VpnController.disconnectInternal()
    }

    @After fun restore() {
        VpnController.disconnectInternal()
        // Clears the pushed layer, as applyServerPush(null, null) does in
        // serverPushAppliesAndNullRollsBack.
        VpnController.config.rollbackPush()
        for (k in touched) VpnController.config.net[k] = FieldSchema.BY_KEY[k]!!.default
    }

    /** Runs the main looper (virtual time) while IO work finishes in real time. */
    private fun until(what: String, cond: () -> Boolean) {
        // The 40 s limit is wall-clock time. Each pass moves virtual time on by 200 ms but sleeps
        // only 5 ms for real, so delayed main-thread tasks fire much sooner than they would in
        // real time.
        val end = System.currentTimeMillis() + 40_000
        while (!cond()) {
            // Checked before each idle, so a condition that never holds fails with the name of
            // what was awaited instead of hanging.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(5)
        }
    }

    /**
     * Null while status holds no value.
     */
    private fun state() = VpnController.status.value?.state

    /** The engine stand-in's running instance (read only to see its TUN descriptor). */
    private fun engine(): Any? = (EasyTierJNI::class.java.getDeclaredField("instances")
        .apply { isAccessible = true }.get(EasyTierJNI) as Map<*, *>)[CoreRunner.INSTANCE_NAME]
    /**
     * Null when there is no instance; callers use !! only where an instance has to exist.
     */
    private fun tunFdOf(inst: Any?) = inst?.javaClass?.getDeclaredField("tunFd")?.apply { isAccessible = true }?.getInt(inst)

    /**
     * With no licence, connect ends LOCKED. It starts no service and leaves wantConnection false,
     * yet the recovery job is running.
     */
    @Test fun connectWithoutLicenceIsLocked() {
        val cfg = VpnController.config
        cfg.serverMode = "thirdparty"; cfg.setThirdParty("udp", "relay.myhome.example", 11010)
        VpnController.connect()
        assertEquals(VpnState.LOCKED, state())
        assertEquals("第三方服务器", VpnController.status.value!!.serverText)
        // Puts back builtin mode and an empty third-party host, which restore does not reset.
        cfg.serverMode = "builtin"; cfg.setThirdParty("tcp", "", 12345)
        assertFalse(VpnController.wantConnection)
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(VpnController.recoveryJob!!.isActive)
    }

    /**
     * Runs a whole session: the grant starts the service, the engine connects with the configured
     * net, a push restarts it, a lost instance is brought back, and disconnect stops the service.
     */
    @Test fun grantedStartConnectsFallsSilentRestartsAndDisconnects() {
        val net = VpnController.config.net
        // Set before the grant so the started engine is built from them.
        net["hostname"] = "node-a"; net["ipv4"] = "10.9.9.2/24"; net["extra_peers"] = listOf("udp://peer-b.example:11010")
        VpnController.onVpnPermissionGranted()
        val start = shadowOf(app).nextStartedService
        assertEquals(EasytierVpnService.ACTION_CONNECT, start.action)
        // The grant only records a start intent; building the service with it and delivering it as
        // start id 1 is what leads to CONNECTED.
        val service = Robolectric.buildService(EasytierVpnService::class.java, start).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        until("CONNECTED") { state() == VpnState.CONNECTED }
        val s = VpnController.status.value!!
        assertEquals("10.9.9.2/24", s.virtualIp)
        assertEquals("node-a", s.hostname)
        assertEquals(VpnController.config.serverDisplay(), s.serverText)
        // The first peer is the local node, built from the configured address and hostname.
        // peerCount leaves it out, hence size - 1.
        assertEquals(PeerInfo(ipv4 = "10.9.9.2/24", hostname = "node-a", isLocal = true), s.peers.first())
        assertEquals(s.peers.size - 1, s.peerCount)
        // single fails if the extra peer appears zero times or more than once. Its route is the
        // host:port of the extra_peers entry without the scheme.
        val peer = s.peers.single { it.route == "peer-b.example:11010" }
        assertEquals("udp" to "0 B", peer.proto to peer.rx)
        assertTrue(s.peers.any { it.hostname == "vpn-server.example" })

        // A push that changes net restarts the core; the new instance gets the TUN too.
        val first = engine()
        val fd = tunFdOf(first)!!
        assertTrue(fd > 0)
        VpnController.applyServerPush(JSONObject("""{"net":{"mtu":1410}}"""), "v2")
        // Waits for a different instance object holding the same descriptor, so the restarted
        // engine reuses the existing TUN.
        until("restarted with the TUN") { engine().let { it !== first && tunFdOf(it) == fd } }

        // The engine's instance dies: five empty polls report it, then the reconnect brings it back.
        EasyTierJNI.deleteNetworkInstance(CoreRunner.INSTANCE_NAME)
        // The error text is matched exactly, and while it shows the state is STARTING, not ERROR.
        until("silence reported") { VpnController.status.value!!.error == "内核无响应，正在重连" }
        assertEquals(VpnState.STARTING, state())
        until("restarted") { state() == VpnState.CONNECTED }

        // disconnect only sends ACTION_DISCONNECT. The test hands that intent to the service
        // itself as start id 2, after which the state is STOPPED.
        VpnController.disconnect()
        val stop = shadowOf(app).nextStartedService
        assertEquals(EasytierVpnService.ACTION_DISCONNECT, stop.action)
        service.onStartCommand(stop, 0, 2)
        assertEquals(VpnState.STOPPED, state())
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Once the instance is stopped, nodeInfo returns null.
        assertNull(VpnController.core.nodeInfo())
    }

    @Test fun addressTheBuilderRejectsEndsInError() {
        VpnController.config.net["ipv4"] = "0.0.0.0/24"
        VpnController.onVpnPermissionGranted()
        val service = Robolectric.buildService(EasytierVpnService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        assertEquals(VpnState.ERROR, state())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * Uses a separate AppConfig and CoreRunner, so only the engine is checked. nodeInfo echoes the
     * configured hostname and virtual_ipv4 after startJni, and both queries return null after
     * stop.
     */
    @Test fun engineReportsConfiguredHostAndAddressOnlyWhileStarted() {
        val cfg = AppConfig(app)
        cfg.net["hostname"] = "node-b"; cfg.net["ipv4"] = "10.8.8.3/24"
        val core = CoreRunner(app)
        assertTrue(core.startJni(cfg.buildToml()))
        val node = core.nodeInfo()!!
        assertEquals("node-b" to "10.8.8.3/24", node.getString("hostname") to node.getString("virtual_ipv4"))
        core.stop()
        assertNull(core.nodeInfo())
        assertNull(core.peerList())
    }

    @Test fun serverPushAppliesAndNullRollsBack() {
        val cfg = VpnController.config
        // Starts with no pushed layer, so the local values set next lie beneath the push.
        cfg.rollbackPush()
        cfg.showNodeTable = false
        cfg.net["mtu"] = 1360
        val name = cfg.net["network_name"]
        VpnController.applyServerPush(
            JSONObject("""{"behavior":{"show_node_table":true},"net":{"mtu":1400,"network_name":"other"}}"""), "7")
        assertTrue(cfg.showNodeTable)
        // mtu takes the pushed 1400, but network_name keeps its local value even though the push
        // names another.
        assertEquals(1400 to name, cfg.net["mtu"] to cfg.net["network_name"])
        assertEquals("7", cfg.pushVerApplied)
        // A null push restores the local values (show_node_table false, mtu 1360) and records the
        // applied version as empty.
        VpnController.applyServerPush(null, null)
        assertFalse(cfg.showNodeTable)
        assertEquals(1360, cfg.net["mtu"])
        assertEquals("", cfg.pushVerApplied)
    }

    /**
     * A blank key fails at once with the prompt message. KEY-1 goes to the licence server, fails
     * with the connection message, and leaves the licence UNACTIVATED.
     */
    @Test fun activateEndsInItsMessageForEmptyKeyAndUnreachableServer() {
        val results = mutableListOf<Pair<Boolean, String>>()
        // A single space counts as an empty key.
        VpnController.activate(" ") { ok, msg -> results += ok to msg }
        until("empty key") { results.size == 1 }
        VpnController.activate("KEY-1") { ok, msg -> results += ok to msg }
        until("server") { results.size == 2 }
        assertEquals(false to "请输入授权码（卡密）", results[0])
        assertFalse(results[1].first)
        assertTrue(results[1].second, results[1].second.startsWith("无法连接授权服务器"))
        assertEquals(LicenseState.UNACTIVATED, VpnController.licenseInfo.value!!.state)
    }

    @Test fun bootConnectsOnlyWithBothSwitchesOnAndConsentHeld() {
        // Each call saves both switches through a new AppConfig, sets whether consent is held, and
        // resets status to a new VpnStatus so the result reflects only this broadcast.
        fun boot(onBoot: Boolean, auto: Boolean, consent: Boolean): VpnState? {
            AppConfig(app).apply { startOnBoot = onBoot; autoConnect = auto }
            // A null result from prepare means consent is held; an Intent means the user would
            // still have to grant it.
            ShadowVpnService.setPrepareResult(if (consent) null else Intent())
            VpnController._status.value = VpnStatus()
            BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
            return state()
        }
        // connect() ran: with no licence it ends LOCKED.
        assertEquals(VpnState.LOCKED, boot(onBoot = true, auto = true, consent = true))
        // A new VpnStatus reads STOPPED, so each of these cases shows that the receiver did not
        // connect.
        assertEquals(VpnState.STOPPED, boot(onBoot = false, auto = true, consent = true))
        assertEquals(VpnState.STOPPED, boot(onBoot = true, auto = false, consent = true))
        assertEquals(VpnState.STOPPED, boot(onBoot = true, auto = true, consent = false))
    }
}
