/*
 * Gives a lazy list index its content type through contentType(items[index]).
 */
package org.ixverel.wall.ui.screens.message

internal class PlainItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
