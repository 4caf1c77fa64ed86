/*
 * Bundles a success flag and message with the activity so that an unbind or activation result can
 * be shown later through run. Action 0 selects the unbind display.
 */
package ydzw.vpn.client.ui;

public final class ConfigRunnable implements Runnable {
    public final int action;
    public final ConfigActivity activity;
    public final boolean success;
    public final String message;

    public ConfigRunnable(ConfigActivity activity, boolean success, String message, int action) {
        this.action = action;
        this.activity = activity;
        this.success = success;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ConfigUnbindResultKt.showUnbindResult(this.activity, this.success, this.message);
                return;
            // Any nonzero action, not just 1, shows the activation result.
            default:
                ConfigActivateResultKt.showActivationResult(this.activity, this.success, this.message);
                return;
        }
    }
}
