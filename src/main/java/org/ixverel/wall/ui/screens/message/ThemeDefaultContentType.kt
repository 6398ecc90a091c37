/*
 * Content-type function that returns null for any item it receives.
 */
package org.ixverel.wall.ui.screens.message

internal object ThemeDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
