/*
 * Pairs a field's view with a lambda returning its current value.
 */
package ydzw.vpn.client.ui.settings

import android.view.View

class FieldViewHolder(
    val view: View,
    val read: () -> Any?
)
