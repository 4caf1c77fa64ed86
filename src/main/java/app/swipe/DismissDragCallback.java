/*
 * Implements swipe-to-dismiss for a child view by answering a drag helper's callbacks. It captures
 * the view when the behavior allows it, fades the view by its horizontal distance from where the
 * drag started, keeps it on its row within the allowed direction, and on release slides it either
 * a full width away or back to the start. Capture records the pointer id and the starting left
 * edge. The movement, clamp and release callbacks all measure against that start, and release
 * frees the pointer. Settling is handed to the behavior's drag helper and carried on by a posted
 * task.
 */
package app.swipe;

import anim.SettleTask;

import drag.ViewDragCallback;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class DismissDragCallback extends ViewDragCallback {
    /**
     * -1 means free, so any pointer may capture; otherwise only this id may, until release resets
     * it.
     */
    public int activePointerId;
    /**
     * Left edge at capture; the origin for alpha, clamping and release targets.
     */
    public int startLeft;
    public final SwipeDismissBehavior behavior;

    public DismissDragCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
        this.activePointerId = -1;
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        int capturedId = this.activePointerId;
        return (capturedId == -1 || capturedId == pointerId) && behavior.canSwipeDismissView(child);
    }

    @Override
    public final void onViewCaptured(View capturedChild, int activePointerId) {
        this.activePointerId = activePointerId;
        this.startLeft = capturedChild.getLeft();
        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // The flag is set only while the parent call runs, so it reads true just during this
            // request.
            behavior.requestingDisallowInterceptTouchEvent = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.requestingDisallowInterceptTouchEvent = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        behavior.getClass();
    }

    @Override
    public final void onViewPositionChanged(View child, int left, int dx) {
        int alignmentThreshold = child.getWidth();
        // Example: width 100 with start 0.1 and end 0.6 gives a fade band from 10 to 60 px; a 35
        // px drag yields alpha 1 - 25/50 = 0.5.
        float origin = alignmentThreshold * behavior.alphaStartSwipeDistance;
        float endAlignment = child.getWidth() * behavior.alphaEndSwipeDistance;
        float absDeltaX = Math.abs(left - this.startLeft);
        if (absDeltaX <= origin) {
            child.setAlpha(1.0f);
        } else if (absDeltaX >= endAlignment) {
            child.setAlpha(0.0f);
        } else {
            float alpha = 1.0f - ((absDeltaX - origin) / (endAlignment - origin));
            child.setAlpha(Math.min(Math.max(0.0f, alpha), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View child, float xVel, float yVel) {
        int targetLeft;
        boolean isDismissed = false;
        this.activePointerId = -1;
        int width = child.getWidth();
        // A fling dismisses when it goes the allowed way; otherwise the drag distance decides.
        if (xVel != 0.0f) {
            // A right-to-left layout mirrors the meaning of start and end.
            boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int swipeDirection = behavior.swipeDirection;
            // 2 accepts a fling either way; 0 and 1 need a matching sign; any other value never
            // dismisses on a fling.
            if (swipeDirection == 2) {
                isDismissed = true;
            } else if (swipeDirection != 0) {
                if (swipeDirection == 1) {
                    isDismissed = isRtl ? xVel > 0.0f : xVel < 0.0f;
                }
            } else {
                isDismissed = isRtl ? xVel < 0.0f : xVel > 0.0f;
            }
        } else {
            int deltaX = child.getLeft() - this.startLeft;
            // Example: width 200 and threshold 0.5 give 100, so releasing 120 px left of start
            // dismisses.
            int threshold = Math.round(child.getWidth() * behavior.dragDismissThreshold);
            isDismissed = Math.abs(deltaX) >= threshold;
        }
        if (isDismissed) {
            // A leftward fling exits left; otherwise the view exits on whichever side of the start
            // it was released.
            if (xVel < 0.0f) {
                targetLeft = this.startLeft - width;
            } else if (child.getLeft() >= this.startLeft) {
                targetLeft = this.startLeft + width;
            } else {
                targetLeft = this.startLeft - width;
            }
        } else {
            targetLeft = this.startLeft;
        }
        // True means the settle has not finished, so a SettleTask for this view and outcome is
        // posted to run on the next animation frame.
        if (behavior.viewDragHelper.settleCapturedViewAt(targetLeft, child.getTop())) {
            child.postOnAnimation(new SettleTask(behavior, child, isDismissed));
        } else if (isDismissed) {
            // Already at the dismiss position: the dismiss completes as at the end of a settle.
            child.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int swipeDirection = behavior.swipeDirection;
        int minLeft;
        int maxRight;
        // Example for 0 in left-to-right: start 0 and width 300 limit left to 0..300, so a drag to
        // -50 returns 0.
        if (swipeDirection == 0) {
            if (isRtl) {
                minLeft = this.startLeft - child.getWidth();
                maxRight = this.startLeft;
            } else {
                minLeft = this.startLeft;
                maxRight = child.getWidth() + minLeft;
            }
        } else if (swipeDirection == 1) {
            if (isRtl) {
                minLeft = this.startLeft;
                maxRight = child.getWidth() + minLeft;
            } else {
                minLeft = this.startLeft - child.getWidth();
                maxRight = this.startLeft;
            }
        } else {
            minLeft = this.startLeft - child.getWidth();
            maxRight = this.startLeft + child.getWidth();
        }
        return Math.min(Math.max(minLeft, left), maxRight);
    }

    @Override
    public final int clampViewPositionVertical(View child, int top) {
        // Keeps the view at its current top, so the drag is horizontal only.
        return child.getTop();
    }
}
