package org.ixverel.wall.ui.screens.groupwalls

// Default per-item lambda for the background swatch list: yields null for every item.
object BackgroundSwatchDefaultKey : (Any?) -> Nothing? {
    /**
     * Returning null means the list supplies no custom key or content type for any item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
