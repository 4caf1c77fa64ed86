/*
 * Click listener shared by two add actions on FieldViewFactory. It captures an enabled flag, the
 * target container and the item list, and its action code chooses the proxy handler or the generic
 * list handler.
 */
package ydzw.vpn.client.ui.settings;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class FieldToggleListener implements View.OnClickListener {
    public final int action;
    public final FieldViewFactory factory;
    public final boolean enabled;
    public final LinearLayout container;
    public final List items;

    public FieldToggleListener(FieldViewFactory factory, boolean enabled, LinearLayout container, ArrayList items, int action) {
        this.action = action;
        this.factory = factory;
        this.enabled = enabled;
        this.container = container;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        // The constructor takes an ArrayList and the field is final, so this cast always succeeds.
        // It runs before the switch for both branches.
        ArrayList arrayList = (ArrayList) this.items;
        switch (this.action) {
            case 0:
                FieldViewFactory.onProxyAddClick(this.factory, this.enabled, this.container, arrayList, view);
                return;
            // Any nonzero action, not only 1, goes to onListAddClick with the same captured
            // arguments.
            default:
                FieldViewFactory.onListAddClick(this.factory, this.enabled, this.container, arrayList, view);
                return;
        }
    }
}
