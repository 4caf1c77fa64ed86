/*
 * Click listener that captures a factory, container, row list and value list. On click it forwards
 * them all, with the clicked view, to FieldViewFactory.onPortfwdAddClick.
 */
package ydzw.vpn.client.ui.settings;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class FieldAddListener implements View.OnClickListener {
    public final FieldViewFactory factory;
    public final LinearLayout container;
    public final List rows;
    public final List values;

    public FieldAddListener(FieldViewFactory factory, LinearLayout container, ArrayList rows, List values) {
        this.factory = factory;
        this.container = container;
        this.rows = rows;
        this.values = values;
    }

    @Override
    public final void onClick(View view) {
        // The constructor accepts only an ArrayList and the field is final, so casting back to
        // ArrayList always succeeds.
        FieldViewFactory.onPortfwdAddClick(this.factory, this.container, (ArrayList) this.rows, this.values, view);
    }
}
