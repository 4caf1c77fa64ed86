// Stand-in for AndroidX LinearLayoutManager, built as the code calls it, with an orientation: the
// one its RecyclerView lays rows out in (LinearLayout.VERTICAL or HORIZONTAL).
package androidx.recyclerview.widget;

public class LinearLayoutManager {
    private final int orientation;

    public LinearLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
