// Stand-in for a thread-safe heap's node contract (as in kotlinx.coroutines' internal heap), which
// app.heap.PriorityHeap orders: a node knows its slot and its heap, and compares to other nodes.
package queue

interface HeapNode : Comparable<HeapNode> {
    /** The node's slot in its heap's array; -1 once removed. */
    var index: Int

    /** Attaches the node to [heap], or detaches it with null. */
    fun setHeap(heap: HeapOwner?)
}
