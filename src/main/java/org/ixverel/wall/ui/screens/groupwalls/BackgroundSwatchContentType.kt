/*
 * Turns a per-item contentType lambda into an index lambda by looking up items[index].
 */
package org.ixverel.wall.ui.screens.groupwalls

class BackgroundSwatchContentType(private val contentType: (Any?) -> Any?, private val items: List<String>): (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items.get(index))
}
