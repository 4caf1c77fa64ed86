// Stand-in for the minified AndroidX RecyclerView.ViewHolder s0_2: holds one row's view
// (itemView), which RecyclerView adds as the row.
package androidx.recyclerview.widget;

import android.view.View;

public abstract class s0_2 {
    public final View itemView;

    public s0_2(View itemView) {
        this.itemView = itemView;
    }
}
