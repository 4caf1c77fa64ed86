// Stand-in for SwipeDismissBehavior's per-frame settle runnable: each animation frame it moves the
// captured view a step on through the behavior's drag helper; when the view has arrived and was
// dismissed, the view leaves the layout.
package anim;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SettleTask implements Runnable {
    private final SwipeDismissBehavior behavior;
    private final View view;
    private final boolean dismissed;

    public SettleTask(SwipeDismissBehavior behavior, View view, boolean dismissed) {
        this.behavior = behavior;
        this.view = view;
        this.dismissed = dismissed;
    }

    @Override
    public void run() {
        if (behavior.viewDragHelper.continueSettling()) {
            view.postOnAnimation(this);
        } else if (dismissed) {
            view.setVisibility(View.GONE);
        }
    }
}
