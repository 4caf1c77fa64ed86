// Stand-in for AndroidX ViewDragHelper.Callback, with the trimmed signatures the callers use: the calls a drag helper
// makes into its owner while a child view is captured, dragged, released and settled.
package drag;

import android.view.View;

public abstract class ViewDragCallback {
    /** Whether the pointer may capture child. */
    public abstract boolean tryCaptureView(View child, int pointerId);

    public void onViewCaptured(View capturedChild, int activePointerId) {
    }

    public void onViewDragStateChanged(int state) {
    }

    /** The captured view moved to left, dx from where it was. */
    public void onViewPositionChanged(View child, int left, int dx) {
    }

    public void onViewReleased(View child, float xVel, float yVel) {
    }

    public int getViewHorizontalDragRange(View child) {
        return 0;
    }

    /** The left the dragged view may take when the drag asks for left. */
    public int clampViewPositionHorizontal(View child, int left) {
        return 0;
    }

    public int clampViewPositionVertical(View child, int top) {
        return 0;
    }
}
