/*
 * Turns a per-item key function into a per-index one via items[index].
 */
package org.ixverel.wall.ui.screens.message

internal class FontColorItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
