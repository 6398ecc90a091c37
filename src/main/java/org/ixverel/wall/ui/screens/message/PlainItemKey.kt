/*
 * Gives a lazy list index its key by applying key to items[index].
 */
package org.ixverel.wall.ui.screens.message

internal class PlainItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
