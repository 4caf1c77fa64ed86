// Stand-in for AndroidX DiffUtil's ItemCallback: tells the ListAdapter whether an old and a new
// item are the same item, and whether its contents are unchanged.
package androidx.recyclerview.widget;

public class DiffUtil {
    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(T oldItem, T newItem);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);
    }
}
