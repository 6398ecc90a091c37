package org.ixverel.wall.ui.screens.groupwalls

import org.ixverel.wall.models.User

/**
 * Binds one friend to the view model so each invite card gets a no-argument click handler.
 */
internal class GroupWallInviteFriendsToggleSelection(
    private val viewModel: GroupWallInviteFriendsViewModel,
    private val user: User,
) : () -> Unit {
    /**
     * Each card holds its own instance, so the id it passes is fixed for that card.
     */
    override fun invoke() {
        viewModel.toggleSelection(user.id)
    }
}
