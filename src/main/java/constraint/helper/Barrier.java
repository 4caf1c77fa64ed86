/*
 * Configures a BarrierWidget for this helper view and passes margin and gone-widget settings
 * straight through to it. The requested side, type, stays on the view and reaches the widget's
 * barrierType only when updateWidgetSide runs. Until then the widget keeps the barrierType of 0
 * set in init.
 */
package constraint.helper;

import android.content.Context;
import android.util.AttributeSet;

import widgets.BarrierWidget;
import widgets.ConstraintWidget;

public final class Barrier extends ConstraintHelper {
    public BarrierWidget barrierWidget;
    public int effectiveType;
    public int type;

    @Override
    public final void init(AttributeSet attributeSet) {
        // The one widget is stored in both barrierWidget and the inherited helperWidget, so
        // settings made through either reference reach the same object.
        BarrierWidget widget = new BarrierWidget();
        widget.barrierType = 0;
        widget.allowsGoneWidget = true;
        widget.margin = 0;
        widget.isVirtual = false;
        // The margin and gone-widget accessors below dereference barrierWidget, so they need init
        // to have run first.
        this.barrierWidget = widget;
        this.helperWidget = widget;
        validateParams();
    }

    public Barrier(Context context) {
        super(context);
    }

    public boolean getAllowsGoneWidget() {
        return this.barrierWidget.allowsGoneWidget;
    }

    public int getMargin() {
        return this.barrierWidget.margin;
    }

    public int getType() {
        return this.type;
    }

    // Resolves the relative types 5 and 6 to 0 or 1 depending on isRtl.
    @Override
    public final void updateWidgetSide(ConstraintWidget constraintWidget, boolean isRtl) {
        // Types other than 5 and 6 pass through unchanged. For example, type 5 with isRtl true
        // gives effectiveType 1, and with isRtl false gives 0.
        int type = this.type;
        this.effectiveType = type;
        if (isRtl) {
            if (type == 5) {
                this.effectiveType = 1;
            } else if (type == 6) {
                this.effectiveType = 0;
            }
        } else if (type == 5) {
            this.effectiveType = 0;
        } else if (type == 6) {
            this.effectiveType = 1;
        }
        // The resolved side is written only to a BarrierWidget; any other widget type leaves
        // effectiveType recorded on the view alone.
        if (constraintWidget instanceof BarrierWidget) {
            ((BarrierWidget) constraintWidget).barrierType = this.effectiveType;
        }
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        this.barrierWidget.allowsGoneWidget = allowsGoneWidget;
    }

    public void setDpMargin(int marginDp) {
        // Converts dp to pixels and rounds by adding 0.5 before the int cast. For example, 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        this.barrierWidget.margin = (int) ((marginDp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void setMargin(int margin) {
        this.barrierWidget.margin = margin;
    }

    public void setType(int type) {
        // Only stores the value. Neither effectiveType nor the widget's barrierType changes until
        // updateWidgetSide is called.
        this.type = type;
    }
}
