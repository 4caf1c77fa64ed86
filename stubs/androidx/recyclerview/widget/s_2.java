// Stand-in for the minified AndroidX DiffUtil.ItemCallback s_2: tells the list adapter M_2 whether
// an old and a new item are the same item, and whether its contents are unchanged.
package androidx.recyclerview.widget;

public abstract class s_2<T> {
    public abstract boolean areItemsTheSame(T oldItem, T newItem);

    public abstract boolean areContentsTheSame(T oldItem, T newItem);
}
