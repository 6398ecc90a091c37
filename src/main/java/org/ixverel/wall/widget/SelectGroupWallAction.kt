/*
 * Binds one group wall to a selection callback, producing a no-argument action.
 */
package org.ixverel.wall.widget

import org.ixverel.wall.models.GroupWall

internal class SelectGroupWallAction(
    private val onSelectGroupWall: (GroupWall) -> Unit,
    private val wall: GroupWall,
) : () -> Unit {
    /**
     * Each invocation passes the same stored wall to the callback.
     */
    override fun invoke() {
        onSelectGroupWall(wall)
    }
}
