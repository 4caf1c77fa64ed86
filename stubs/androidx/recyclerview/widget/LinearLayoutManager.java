// Stand-in for AndroidX LinearLayoutManager, built as the code calls it, LinearLayoutManager(1):
// the orientation its RecyclerView lays rows out in (1 = vertical, 0 = horizontal, as
// LinearLayout's constants).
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
