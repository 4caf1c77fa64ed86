/*
 * Calls MainActivity.connectVpn each time it runs, on whatever thread runs it.
 */
package app.vpn.client;

public final class MainActivityRunnable implements Runnable {
    @Override
    public final void run() {
        MainActivity.connectVpn();
    }
}
