/*
 * Maps an index to the key lambda's result for items[index].
 */
package org.ixverel.wall.ui.screens.groupwalls

class FontSwatchKey(private val key: (Any?) -> Any?, private val items: List<String>): (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items.get(index))
}
