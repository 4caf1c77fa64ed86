package ydzw.vpn.client.ui;

/**
 * Carries a finished operation's outcome. Action 0 reports an unbind result; any other value
 * reports an activation result.
 */
public final class ConfigRunnable implements Runnable {
    public final int action;
    public final ConfigActivity activity;
    public final boolean success;
    public final String message;

    /**
     * Parameter order differs from field order: the action comes last.
     */
    public ConfigRunnable(ConfigActivity configActivity, boolean z, String str, int i) {
        this.action = i;
        this.activity = configActivity;
        this.success = z;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ConfigActivity$onUnbind$1$1.showUnbindResult(this.activity, this.success, this.message);
                return;
            default:
                ConfigActivity$showActivateDialog$1$1.showActivationResult(this.activity, this.success, this.message);
                return;
        }
    }
}
