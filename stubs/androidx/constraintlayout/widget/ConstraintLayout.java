// Stand-in for AndroidX ConstraintLayout, the root of activity_settings (toolbar, tabs, pager,
// bottom bar): a vertical LinearLayout stacking its children in layout order. A child with
// 0dp height (match constraint) takes the remaining height; 0dp width becomes match_parent.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        LinearLayout.LayoutParams lp = super.generateLayoutParams(attrs);
        if (lp.height == 0 && lp.weight == 0f) lp.weight = 1f;
        if (lp.width == 0) lp.width = LayoutParams.MATCH_PARENT;
        return lp;
    }
}
