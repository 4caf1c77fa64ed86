/*
 * Enumerates license states and maps each one to a fixed Chinese display label through text().
 */
package ydzw.vpn.client.core;

public enum LicenseState {
    UNACTIVATED, ACTIVATING, ACTIVE, EXPIRED, REVOKED, GRACE, NETWORK_ERROR, BLOCKED;

    public final String text() {
        // The switch expression has no default, so adding a constant without a label here stops
        // compilation.
        return switch (this) {
            case UNACTIVATED -> "未激活";
            case ACTIVATING -> "激活中…";
            case ACTIVE -> "已授权";
            case EXPIRED -> "授权已到期";
            case REVOKED -> "授权已吊销";
            case GRACE -> "离线宽限中";
            case NETWORK_ERROR -> "授权服务器不可达";
            case BLOCKED -> "授权已锁定";
        };
    }
}
