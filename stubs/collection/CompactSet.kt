// Stand-in for an AndroidX ArraySet-like set (the service merges contact URIs through it): an
// insertion-ordered set sized up front, handing on to java.util.LinkedHashSet.
package collection

class CompactSet<E>(capacity: Int) : java.util.LinkedHashSet<E>(capacity)
