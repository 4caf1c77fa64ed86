// Stand-in for ConstraintLayout's solver widget (androidx.constraintlayout.core.widgets): the
// widget a constraint.helper.ConstraintHelper lays out; Barrier hands resolved sides to it.
package widgets;

public class ConstraintWidget {
}
