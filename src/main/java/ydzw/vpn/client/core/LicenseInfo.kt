/*
 * Holds a license state, optional days remaining, an allowed flag and message text.
 */
package ydzw.vpn.client.core

data class LicenseInfo(
    val state: LicenseState = LicenseState.UNACTIVATED,
    val daysRemaining: Int? = null,
    val allowed: Boolean = false,
    val message: String = ""
)
