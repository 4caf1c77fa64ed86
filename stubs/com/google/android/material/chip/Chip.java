// Stand-in for Material's Chip: a checkable CheckBox whose checked-change listener is kept in the
// public field onCheckedChangeListenerInternal (read by app.vpn.client.CheckedChangeDispatcher).
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class Chip extends CheckBox {
    public OnCheckedChangeListener onCheckedChangeListenerInternal;

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListenerInternal = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
