/*
 * Maps a list index to its item's key by applying the wrapped key lambda to that item.
 */
package org.ixverel.wall.ui.screens.groupwalls

class GroupWallInviteFriendsKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = key.invoke(items[index])
}
