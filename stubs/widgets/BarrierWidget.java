// Stand-in for ConstraintLayout's barrier solver widget: holds the settings constraint.helper.Barrier
// gives it (resolved side, whether gone views count, margin in pixels, virtual flag).
package widgets;

public class BarrierWidget extends ConstraintWidget {
    public int barrierType;
    public boolean allowsGoneWidget;
    public int margin;
    public boolean isVirtual;
}
