// Stand-in for AndroidX RecyclerView as the peer table uses it: a view group that shows one row
// per item of its adapter (an M_2 list adapter), laid out one after another in the orientation of
// its LinearLayoutManager. Each row is a holder made by the adapter's onCreateViewHolder and filled
// by onBindViewHolder; holders are kept and re-bound whenever the adapter reports a change.
// It does not scroll or recycle: the rows sit in the screen's own scroll view.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private LinearLayoutManager layoutManager;
    private M_2<?, ?> adapter;
    private final List<s0_2> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            setOrientation(layoutManager.getOrientation());
        }
    }

    public M_2<?, ?> getAdapter() {
        return adapter;
    }

    public void setAdapter(M_2<?, ?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
            showRows(adapter);
        }
    }

    /** Called by the adapter when its items changed: one bound row per item again. */
    void onItemsChanged() {
        showRows(adapter);
    }

    @SuppressWarnings("unchecked")
    private <VH extends s0_2> void showRows(M_2<?, VH> rows) {
        int count = rows.getItemCount();
        while (holders.size() > count) {
            removeView(holders.remove(holders.size() - 1).itemView);
        }
        for (int position = 0; position < count; position++) {
            if (position == holders.size()) {
                VH holder = rows.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
            rows.onBindViewHolder((VH) holders.get(position), position);
        }
    }
}
