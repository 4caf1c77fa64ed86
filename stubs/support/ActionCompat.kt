// Stand-in for the AndroidX notification helper's list-element check, used on the service's
// action, person and invisible-action lists: an element must be present (non-null).
package support

object ActionCompat {
    @JvmStatic
    fun checkElement(element: Any?): Any = checkNotNull(element) { "null element in notification list" }
}
