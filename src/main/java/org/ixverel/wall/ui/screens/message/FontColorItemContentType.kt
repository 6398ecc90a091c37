/*
 * Adapts an item-based content-type function to indices by reading items[index] first.
 */
package org.ixverel.wall.ui.screens.message

internal class FontColorItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
