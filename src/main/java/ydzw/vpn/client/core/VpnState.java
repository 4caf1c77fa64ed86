/*
 * Enumerates VPN states as plain constants with no data or behavior.
 */
package ydzw.vpn.client.core;

/** VPN 状态。 */
public enum VpnState {
    STOPPED, STARTING, CONNECTED, STOPPING, ERROR, LOCKED
}
