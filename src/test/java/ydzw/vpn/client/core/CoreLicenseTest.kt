/*
 * Builds LicenseManager from values written directly into the ydzw_license preferences and checks
 * the state, day count and permission it derives from expiry and last-check times. It then calls
 * heartbeat, unbind and activate with no reachable server and checks that the offline rules decide
 * the outcome. The password tests cover the hash format and AppConfig's stored password. The
 * preferences are cleared after each test.
 */
package ydzw.vpn.client.core

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The licence and password rules, offline (no signed reply is made; the server is unreachable). */
@RunWith(RobolectricTestRunner::class)
class CoreLicenseTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("ydzw_license", Context.MODE_PRIVATE)

    @After fun clear() { prefs.edit().clear().commit() }

    /** A LicenseManager rebuilt from stored values: expiry and last check relative to now, in seconds. */
    private fun stored(token: String, expiresIn: Long?, checkedAgo: Long): LicenseManager {
        // Times are in seconds; a null expiry is stored as 0.
        val now = System.currentTimeMillis() / 1000
        prefs.edit().clear().putString("token", token).putString("license_key", "K")
            .putLong("expires_at", expiresIn?.let { now + it } ?: 0).putLong("last_check", now - checkedAgo).commit()
        return LicenseManager(app)
    }

    @Test fun offlineStateDaysAndAllowed() {
        // Three days left and checked an hour ago gives GRACE, allowed, 3 days.
        stored("t", 3 * 86400L, 3600).let {
            assertEquals(LicenseState.GRACE, it.state)
            assertTrue(it.isAllowed)
            assertEquals(3, it.daysRemaining())
        }
        // An hour left but last checked 13 hours ago gives BLOCKED; the remaining hour still
        // counts as 1 day.
        stored("t", 3600, 13 * 3600).let {
            assertEquals(LicenseState.BLOCKED, it.state)
            assertFalse(it.isAllowed)
            assertEquals(1, it.daysRemaining())
        }
        // An expiry already past gives EXPIRED; an empty token gives UNACTIVATED with no day
        // count.
        assertEquals(LicenseState.EXPIRED, stored("t", -10, 60).state)
        stored("", null, 60).let {
            assertEquals(LicenseState.UNACTIVATED, it.state)
            assertNull(it.daysRemaining())
            assertFalse(it.isAllowed)
        }
    }

    @Test fun heartbeatAndUnbindWithoutTokenOrServer() {
        val none = LicenseManager(app)
        // With no token, heartbeat and unbind fail at once with the not-activated messages.
        assertEquals(false to "尚未激活", none.heartbeat())
        assertEquals(false to "尚未激活，无需解绑", none.unbind())
        // Unreachable: the offline rules decide (checked an hour ago → grace, still allowed).
        val grace = stored("t", 86400L, 3600)
        val (ok, msg) = grace.heartbeat()
        assertTrue(msg, ok && msg.startsWith("授权服务器不可达（离线宽限中）"))
        assertEquals(LicenseState.GRACE, grace.state)
        // A failed activation keeps the state the licence had.
        assertTrue(grace.activate("OTHER").second.startsWith("无法连接授权服务器"))
        assertEquals(LicenseState.GRACE, grace.state)
    }

    @Test fun passwordHashingAndConfigPassword() {
        val h = Security.hashPassword("pw1")
        // The hash carries its scheme and a parameter in a fixed prefix; malformed or empty hashes
        // never verify.
        assertTrue(h, h.startsWith("pbkdf2\$200000\$"))
        assertTrue(Security.verifyPassword("pw1", h))
        assertFalse(Security.verifyPassword("pw2", h))
        assertFalse(Security.verifyPassword("pw1", "pbkdf2\$x\$y\$z"))
        assertFalse(Security.verifyPassword("pw1", ""))

        val a = AppConfig(app)
        // With no password set, any password passes.
        assertTrue(a.checkPassword("anything"))
        // A blank password is refused and input is trimmed, so pw1 after " pw1 " changes nothing;
        // a new instance reads the saved password.
        assertFalse(a.applyServerPassword("  "))
        assertTrue(a.applyServerPassword(" pw1 "))
        assertFalse(a.applyServerPassword("pw1"))
        assertTrue(AppConfig(app).checkPassword("pw1"))
        assertFalse(a.checkPassword("pw2"))
    }
}
