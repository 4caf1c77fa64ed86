/*
 * Keeps HeapNode elements in an array-backed binary min-heap ordered by compareTo, where each node
 * stores its own slot in index so poll can remove any node by position. offer appends and sifts
 * up, poll moves the last element into the vacated slot and sifts it up or down, and swap is the
 * only step that moves nodes, keeping each index equal to its slot. A node is bound to the heap
 * with setHeap on entry and released with setHeap(null) and index -1 on removal.
 */
package app.heap

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import queue.HeapNode
import queue.HeapOwner

open class PriorityHeap {
    @JvmField
    var items: Array<HeapNode?>? = null

    // Read and written only through sizeUpdater, which looks the field up by this name.
    @Volatile
    private var `_size$volatile`: Int = 0

    /** Adds an element to the heap. */
    fun offer(node: HeapNode) {
        node.setHeap(this as HeapOwner)
        var elements = items
        if (elements == null) {
            // The array is allocated on the first offer with room for 4 nodes.
            elements = arrayOfNulls<HeapNode>(4)
            items = elements
        } else if (sizeUpdater.get(this) >= elements.size) {
            // A full array doubles: at count 4 with 4 slots it becomes 8, and copyOf fills the new
            // slots with null.
            val newLength = sizeUpdater.get(this) * 2
            elements = elements.copyOf(newLength)
            items = elements
        }
        val index = sizeUpdater.get(this)
        // The count is raised before the store, so the new node takes the last used slot and
        // siftUp starts there.
        sizeUpdater.set(this, index + 1)
        elements[index] = node
        node.index = index
        siftUp(index)
    }

    /** Removes the element at the given index and returns it. */
    fun poll(index: Int): HeapNode {
        var index = index
        val elements = items!!
        // After the decrement the count equals the slot of the last element, and that slot is the
        // one that is emptied at the end.
        sizeUpdater.set(this, sizeUpdater.get(this) - 1)

        // If the node being removed has the greatest index, just remove it.
        if (index < sizeUpdater.get(this)) {
            // Example: count 5, poll(1): count becomes 4, the node from slot 4 moves to slot 1 and
            // the removed node now sits in slot 4.
            swap(index, sizeUpdater.get(this))
            val parent = (index - 1) / 2

            // A moved-in element smaller than its parent can only need to rise, so the downward
            // pass is skipped.
            if (index > 0 && elements[index]!!.compareTo(elements[parent]!!) < 0) {
                swap(index, parent)
                siftUp(parent)
            } else {
                while (true) {
                    // left is 2*index+1 and child+2 is the right child 2*index+2; the right child
                    // wins only if it exists and is strictly smaller, so ties go left.
                    var child = 2 * index
                    val left = child + 1
                    if (left >= sizeUpdater.get(this)) break
                    child += 2
                    if (child >= sizeUpdater.get(this) || elements[child]!!.compareTo(elements[left]!!) >= 0) {
                        child = left
                    }

                    if (elements[index]!!.compareTo(elements[child]!!) <= 0) {
                        break
                    }

                    swap(index, child)
                    index = child
                }
            }
        }

        val result = elements[sizeUpdater.get(this)]!!
        result.setHeap(null)
        result.index = -1
        elements[sizeUpdater.get(this)] = null
        return result
    }

    /** Swaps two elements in the heap. */
    fun swap(indexA: Int, indexB: Int) {
        val elements = items!!
        val elementA = elements[indexB]!!
        val elementB = elements[indexA]!!
        elements[indexA] = elementA
        elements[indexB] = elementB
        elementA.index = indexA
        elementB.index = indexB
    }

    fun siftUp(index: Int) {
        var index = index
        while (index > 0) {
            val elements = items!!
            // From index 5 the parent is 2, then 0; equal keys stop the climb because parent <=
            // node breaks.
            val parent = (index - 1) / 2
            val parentNode = elements[parent]!!
            val node = elements[index]!!
            if (parentNode.compareTo(node) <= 0) break
            swap(index, parent)
            index = parent
        }
    }

    companion object {
        @JvmField
        val sizeUpdater: AtomicIntegerFieldUpdater<PriorityHeap> = AtomicIntegerFieldUpdater.newUpdater(
            PriorityHeap::class.java,
            "_size\$volatile"
        )
    }
}
