// Stand-in for Material's SwipeDismissBehavior: the swipe settings app.swipe.DismissDragCallback
// reads, and a drag helper (in place of AndroidX ViewDragHelper) that runs that callback: it
// captures a view and settles it to a target, a step per frame, reporting each move.
package com.google.android.material.behavior;

import android.view.View;

import app.swipe.DismissDragCallback;
import drag.ViewDragCallback;

public class SwipeDismissBehavior {
    /** 0 start-to-end, 1 end-to-start, 2 either way. */
    public int swipeDirection = 2;
    /** Fraction of the width a drag must travel to dismiss on release. */
    public float dragDismissThreshold = 0.5f;
    /** Fractions of the width where fading starts and where the view is fully faded. */
    public float alphaStartSwipeDistance = 0f;
    public float alphaEndSwipeDistance = 0.5f;
    /** Raised while the behavior itself asks the parent not to intercept touches. */
    public boolean requestingDisallowInterceptTouchEvent;
    public final DragHelper viewDragHelper = new DragHelper(new DismissDragCallback(this));

    public boolean canSwipeDismissView(View view) {
        return true;
    }

    public static final class DragHelper {
        public final ViewDragCallback callback;
        private View captured;
        private int finalLeft;
        private int finalTop;

        DragHelper(ViewDragCallback callback) {
            this.callback = callback;
        }

        /** Captures child for pointerId if the callback allows it. */
        public boolean tryCaptureViewForDrag(View child, int pointerId) {
            if (!callback.tryCaptureView(child, pointerId)) return false;
            captured = child;
            callback.onViewCaptured(child, pointerId);
            return true;
        }

        /** Starts moving the captured view to (left, top); true while it has yet to get there. */
        public boolean settleCapturedViewAt(int left, int top) {
            finalLeft = left;
            finalTop = top;
            return captured != null && (captured.getLeft() != left || captured.getTop() != top);
        }

        /** Moves the captured view half the remaining way (at least 1 px); true while not there. */
        public boolean continueSettling() {
            if (captured == null) return false;
            int dx = step(finalLeft - captured.getLeft());
            int dy = step(finalTop - captured.getTop());
            captured.offsetLeftAndRight(dx);
            captured.offsetTopAndBottom(dy);
            if (dx != 0 || dy != 0) callback.onViewPositionChanged(captured, captured.getLeft(), dx);
            return captured.getLeft() != finalLeft || captured.getTop() != finalTop;
        }

        private static int step(int remaining) {
            int half = remaining / 2;
            return half != 0 ? half : remaining;
        }
    }
}
