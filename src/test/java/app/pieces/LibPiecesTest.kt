/*
 * Exercises three library pieces in isolation under Robolectric: a binary heap whose nodes track
 * their own slot and owner, a barrier helper that maps its type to a widget side by layout
 * direction and turns dp margins into pixels, and a swipe-dismiss drag callback. The heap test
 * checks after every change that each node's index matches its slot, then removes one node from
 * the middle and drains the rest from the root. The drag test calls the callback directly and
 * idles the main looper between steps so that settling finishes.
 */
package app.pieces

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.heap.PriorityHeap
import app.swipe.DismissDragCallback
import com.google.android.material.behavior.SwipeDismissBehavior
import constraint.helper.Barrier
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import queue.HeapNode
import queue.HeapOwner
import widgets.BarrierWidget

/** Library pieces of the first commit: PriorityHeap, Barrier, DismissDragCallback. */
@RunWith(RobolectricTestRunner::class)
class LibPiecesTest {
    /**
     * Heap adds nothing to PriorityHeap except the HeapOwner type, so it can be handed to each
     * node's setHeap.
     */
    private class Heap : PriorityHeap(), HeapOwner
    /**
     * Nodes order by key alone; index -1 means the node is in no heap, and owner records the last
     * setHeap argument so the test can see the heap detach a removed node.
     */
    private class Node(val key: Int) : HeapNode {
        override var index = -1
        var owner: HeapOwner? = null
        override fun setHeap(heap: HeapOwner?) { owner = heap }
        override fun compareTo(other: HeapNode) = key.compareTo((other as Node).key)
    }

    /**
     * The element count is read through PriorityHeap's sizeUpdater, not through a method.
     */
    private fun Heap.size() = PriorityHeap.sizeUpdater.get(this)

    /**
     * Checks the heap's invariant that the node in each used slot of items reports that slot as
     * its index; slots past size are not checked.
     */
    private fun Heap.assertIndices() =
        (0 until size()).forEach { assertEquals(it, items!![it]!!.index) }

    @Test
    fun heapGivesNodesInOrderAndPollsAnyIndex() {
        val heap = Heap()
        val nodes = listOf(5, 3, 8, 1, 9, 2, 7, 6, 4).map { Node(it) }
        // Asserting after every offer catches an index left stale while a node moves up.
        nodes.forEach { heap.offer(it); heap.assertIndices() }
        // nodes[2] has key 8 and is not at the root, so poll(index) removes from the middle of the
        // array.
        val eight = nodes[2]
        assertSame(eight, heap.poll(eight.index))
        assertEquals(-1, eight.index)
        assertEquals(null, eight.owner)
        heap.assertIndices()
        val out = ArrayList<Int>()
        // Each poll(0) takes the current minimum, so the keys come out ascending; 8 is missing
        // because it was removed above.
        while (heap.size() > 0) { out += (heap.poll(0) as Node).key; heap.assertIndices() }
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, 9), out)
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun barrierResolvesSidesAndRoundsDpMargin() {
        val barrier = Barrier(RuntimeEnvironment.getApplication())
        val widget = BarrierWidget()
        // Each triple is a barrier type with the widget side expected for left-to-right and for
        // right-to-left; types 5 and 6 swap between 0 and 1 with direction, while 3 maps to itself
        // both ways.
        for ((type, ltr, rtl) in listOf(Triple(5, 0, 1), Triple(6, 1, 0), Triple(3, 3, 3))) {
            barrier.setType(type)
            barrier.updateWidgetSide(widget, false)
            assertEquals(ltr, widget.barrierType)
            barrier.updateWidgetSide(widget, true)
            assertEquals(rtl, widget.barrierType)
        }
        // At hdpi the density is 1.5, so 5 dp gives 7.5 px, asserted as 8, and -5 dp gives -7.5
        // px, asserted as -7: halves round upward for both signs.
        barrier.setDpMargin(5)
        assertEquals(8, barrier.margin)
        barrier.setDpMargin(-5)
        assertEquals(-7, barrier.margin)
    }

    @Test
    fun dragCallbackClampsFadesAndSettles() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(200, 50)) })
        val behavior = SwipeDismissBehavior().apply {
            // The fade distances are fractions of the 200 px width, so alpha falls from 1 at 20 px
            // to 0 at 120 px; at 70 px that is (70 - 20) / 100 = 0.5 of the way, hence the 0.5
            // alpha checked in dragAndRelease.
            swipeDirection = 0; alphaStartSwipeDistance = 0.1f; alphaEndSwipeDistance = 0.6f
        }
        val helper = behavior.viewDragHelper
        // The cast requires the behavior's drag helper to be built with a DismissDragCallback.
        val callback = helper.callback as DismissDragCallback
        // Idles one second of main-looper time so posted settle steps run to the end.
        val frames = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        frames()

        fun dragAndRelease(to: Int) {
            // Pointer 7 captures the view; a capture for pointer 8 must then be refused while the
            // view is held.
            assertTrue(helper.tryCaptureViewForDrag(view, 7))
            assertFalse(callback.tryCaptureView(view, 8))
            // The view is moved first and the move reported afterwards, in the order a real drag
            // uses.
            view.offsetLeftAndRight(to - view.left)
            callback.onViewPositionChanged(view, to, to)
            if (to == 70) assertEquals(0.5f, view.alpha, 0.001f)
            callback.onViewReleased(view, 0f, 0f)
            frames()
        }
        // With this view at left 0, the horizontal position is held between 0 and 200, the view's
        // width.
        assertEquals(0, callback.clampViewPositionHorizontal(view, -50))
        assertEquals(200, callback.clampViewPositionHorizontal(view, 500))

        // Released at 70 with no velocity, the view settles back to 0 at full alpha; released at
        // 120 it slides to 200, fully faded and GONE.
        dragAndRelease(70)
        assertEquals(0, view.left)
        assertEquals(1f, view.alpha, 0f)
        dragAndRelease(120)
        assertEquals(200, view.left)
        assertEquals(0f, view.alpha, 0f)
        assertEquals(View.GONE, view.visibility)
        // Released exactly at the dismiss position: nothing to settle, still dismissed.
        view.visibility = View.VISIBLE
        // Shows the view again and moves it back to left 0 before the last drag.
        view.offsetLeftAndRight(-view.left)
        dragAndRelease(200)
        assertEquals(View.GONE, view.visibility)
    }
}
