// Stand-in for AndroidX ListAdapter: the adapter a RecyclerView takes, holding a list submitted
// with submitList. Subclasses make and fill row holders (onCreateViewHolder, onBindViewHolder) and
// read items with getItem. A submitted list is compared with the current one through the
// DiffUtil.ItemCallback; when any row differs, its RecyclerView re-binds its rows.
package androidx.recyclerview.widget;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListAdapter<T, VH extends RecyclerView.ViewHolder> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private List<T> currentList = Collections.emptyList();
    RecyclerView recyclerView;

    protected ListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public int getItemCount() {
        return currentList.size();
    }

    protected T getItem(int position) {
        return currentList.get(position);
    }

    public void submitList(List<T> list) {
        List<T> newList = list == null
                ? Collections.<T>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(list));
        boolean changed = isChanged(currentList, newList);
        currentList = newList;
        if (changed && recyclerView != null) {
            recyclerView.onItemsChanged();
        }
    }

    private boolean isChanged(List<T> oldList, List<T> newList) {
        if (oldList.size() != newList.size()) {
            return true;
        }
        for (int i = 0; i < oldList.size(); i++) {
            T oldItem = oldList.get(i);
            T newItem = newList.get(i);
            if (!diffCallback.areItemsTheSame(oldItem, newItem)
                    || !diffCallback.areContentsTheSame(oldItem, newItem)) {
                return true;
            }
        }
        return false;
    }
}
