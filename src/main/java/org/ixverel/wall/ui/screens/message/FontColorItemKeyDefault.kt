/*
 * Returns null for any argument, never reading its value.
 */
package org.ixverel.wall.ui.screens.message

internal object FontColorItemKeyDefault : (Any) -> Any? {
    override fun invoke(text: Any): Any? = null
}
