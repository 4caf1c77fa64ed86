package ydzw.vpn.client.ui.settings;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * rows must be an ArrayList, which the constructor enforces; values may be any List. Every click
 * reuses the same container and lists.
 */
public final class FieldAddListener implements View.OnClickListener {
    public final FieldViewFactory factory;
    public final LinearLayout container;
    public final List rows;
    public final List values;

    public FieldAddListener(FieldViewFactory fieldViewFactory, LinearLayout linearLayout, ArrayList arrayList, List list) {
        this.factory = fieldViewFactory;
        this.container = linearLayout;
        this.rows = arrayList;
        this.values = list;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FieldViewFactory.onPortfwdAddClick(this.factory, this.container, (ArrayList) this.rows, this.values, view);
    }
}
