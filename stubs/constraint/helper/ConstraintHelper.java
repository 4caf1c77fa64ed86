// Stand-in for ConstraintLayout's ConstraintHelper: a View that owns a solver widget. The
// constructor runs init so a subclass sets its widget up; updateWidgetSide hands the helper's
// settings to a widget (a subclass decides how).
package constraint.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import widgets.ConstraintWidget;

public abstract class ConstraintHelper extends View {
    protected ConstraintWidget helperWidget;

    public ConstraintHelper(Context context) {
        super(context);
        init(null);
    }

    /** Sets up {@link #helperWidget}; attrs is null when built from code. */
    protected void init(AttributeSet attrs) {
    }

    /** Checks that init gave the helper its widget. */
    protected void validateParams() {
        if (helperWidget == null) throw new IllegalStateException("helper has no widget");
    }

    public void updateWidgetSide(ConstraintWidget widget, boolean isRtl) {
    }
}
