// Stand-in for the heap type a queue.HeapNode belongs to; app.heap.PriorityHeap casts itself to it,
// so a usable heap is a PriorityHeap subclass that is also a HeapOwner.
package queue

interface HeapOwner
