/*
 * Sends a view click to one of five static MainActivity handlers picked by the kind set at
 * construction, passing along the activity and the clicked view.
 */
package app.vpn.client;

import android.view.View;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ViewClickDispatcher(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View clicked) {
        switch (kind) {
            case 0:
                MainActivity.openConfigScreen(activity, clicked);
                return;
            case 1:
                MainActivity.onVersionClicked(activity, clicked);
                return;
            case 2:
                MainActivity.onActionClicked(activity, clicked);
                return;
            case 3:
                MainActivity.onActivateClicked(activity, clicked);
                return;
            // Any kind other than 0 to 3 lands here, so out-of-range kinds fall through to
            // openWebsite rather than failing.
            default:
                MainActivity.openWebsite(activity, clicked);
        }
    }
}
