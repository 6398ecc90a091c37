/*
 * Defines the app's navigation destinations as one closed set, each with a fixed route string.
 * Destinations that need no input are singletons, while the rest are data classes that carry their
 * inputs as fields.
 */
package org.ixverel.wall.ui.navigation

sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Register : Screen("register")
    data object Onboarding : Screen("onboarding")
    data object Home : Screen("home")
    data object Profile : Screen("profile")
    data object Friends : Screen("friends")
    data object AddFriend : Screen("add_friend")
    data object History : Screen("history")
    data object SendMessage : Screen("send_message")
    data object Feeds : Screen("feeds")
    data object GroupWalls : Screen("group_walls")
    data object CreateGroupWall : Screen("create_group_wall")
    /**
     * The route is the same for every instance, so the id, name and owner flag live only in the
     * object; two instances are equal only when all three fields match.
     */
    data class GroupWallDetail(val groupWallId: Long, val groupName: String, val isOwner: Boolean) : Screen("group_wall_detail")
    data class GroupWallMembers(val groupWallId: Long, val groupName: String, val isOwner: Boolean) : Screen("group_wall_members")
    data class GroupWallInviteFriends(val groupWallId: Long) : Screen("group_wall_invite_friends")
    data class GroupWallHistory(val groupWallId: Long, val groupName: String, val isOwner: Boolean) : Screen("group_wall_history")
    data class FriendWallHistory(val userId: Long, val displayName: String) : Screen("friend_wall_history")
    /**
     * Each recipient is a Long paired with a String, and the list order is kept as given.
     */
    data class ComposeMessage(val recipients: List<Pair<Long, String>>) : Screen("compose_message")
    data class FeedSettings(val feedId: Long, val feedName: String) : Screen("feed_settings")
    data class ComposeGroupWallMessage(val groupWallId: Long, val groupName: String, val isOwner: Boolean) : Screen("compose_group_wall_message")
}
