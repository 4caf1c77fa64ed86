// Stand-in for AndroidX RecyclerView as the peer table uses it: a view group that shows one row
// per item of its adapter (a ListAdapter), laid out one after another in the orientation of
// its LinearLayoutManager. Each row is a holder made by the adapter's onCreateViewHolder and filled
// by onBindViewHolder; holders are kept and re-bound whenever the adapter reports a change.
// It does not scroll or recycle: the rows sit in the screen's own scroll view.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private LinearLayoutManager layoutManager;
    private ListAdapter<?, ?> adapter;
    private final List<ViewHolder> holders = new ArrayList<>();

    /** Holds one row's view (itemView), which the RecyclerView adds as the row. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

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

    public ListAdapter<?, ?> getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter<?, ?> adapter) {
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
    private <VH extends ViewHolder> void showRows(ListAdapter<?, VH> rows) {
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
