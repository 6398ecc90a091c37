/*
 * Maps a list index to the content type of the item at that index, using the wrapped item lambda.
 */
package org.ixverel.wall.ui.screens.groupwalls

class GroupWallInviteFriendsContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
