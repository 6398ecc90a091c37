/*
 * Drives all of the app's navigation through one Compose state value. WallNavGraph holds a single
 * currentScreen, and every screen callback replaces it. The start screen is picked once from the
 * onboarding and login flags. After that, two effects can override it: a logged-out session forces
 * Login, and a pending widget deep link opens a group wall detail. A bottom NavigationBar appears
 * only on five top-level tabs. The final when block renders the composable for the current Screen,
 * passing the data carried by that case and the Scaffold's padding modifier.
 */
package org.ixverel.wall.ui.navigation

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import org.ixverel.wall.DeepLinkSignal
import org.ixverel.wall.repository.AuthRepository
import org.ixverel.wall.storage.TokenStorage
import org.ixverel.wall.storage.TokenStorage1
import org.ixverel.wall.ui.screens.auth.LoginScreen
import org.ixverel.wall.ui.screens.auth.RegisterScreen
import org.ixverel.wall.ui.screens.feeds.FeedSettingsScreen
import org.ixverel.wall.ui.screens.feeds.FeedsScreen
import org.ixverel.wall.ui.screens.friends.AddFriendScreen
import org.ixverel.wall.ui.screens.friends.FriendWallHistoryScreen
import org.ixverel.wall.ui.screens.friends.FriendsScreen
import org.ixverel.wall.ui.screens.groupwalls.ComposeGroupWallMessageScreen
import org.ixverel.wall.ui.screens.groupwalls.CreateGroupWallScreen
import org.ixverel.wall.ui.screens.groupwalls.GroupWallDetailScreen
import org.ixverel.wall.ui.screens.groupwalls.GroupWallHistoryScreen
import org.ixverel.wall.ui.screens.groupwalls.GroupWallInviteFriendsScreen
import org.ixverel.wall.ui.screens.groupwalls.GroupWallMembersScreen
import org.ixverel.wall.ui.screens.groupwalls.GroupWallsScreen
import org.ixverel.wall.ui.screens.history.HistoryScreen
import org.ixverel.wall.ui.screens.home.HomeScreen
import org.ixverel.wall.ui.screens.message.ComposeMessageScreen
import org.ixverel.wall.ui.screens.message.SendMessageScreen
import org.ixverel.wall.ui.screens.onboarding.OnboardingScreen
import org.ixverel.wall.ui.screens.profile.ProfileScreen
import org.koin.compose.koinInject

/**
 * The state is held with plain remember, so it resets whenever this composable leaves composition.
 * authRepository is read synchronously in four places: the start choice, the initial auth value,
 * onboarding completion and the deep-link guard.
 */
@Composable
fun WallNavGraph(authRepository: AuthRepository) {
    // Provides the onboarding flag and the stored group wall names used to title deep-linked
    // walls.
    val tokenStorage: TokenStorage = koinInject()
    // Only its isLoggedIn flow is used here, observed below to react to logouts.
    val sessionStorage: TokenStorage1 = koinInject()
    // Determine start screen: onboarding only shown once, then skip if already logged in
    val startScreen = remember {
        // remember has no keys, so this runs only on first composition. Later flag changes never
        // move the user from here; that is left to the callbacks and effects.
        when {
            // Order matters: the onboarding check wins over the login check. For example,
            // hasSeenOnboarding false with isLoggedIn true still yields Onboarding, and onComplete
            // later sends the user to Home.
            !tokenStorage.hasSeenOnboarding() -> Screen.Onboarding
            authRepository.isLoggedIn() -> Screen.Home
            else -> Screen.Login
        }
    }
    // This is the only navigation state and there is no back stack. Each onBack callback names its
    // destination explicitly, and any extra data must travel inside the Screen value itself.
    var currentScreen by remember { mutableStateOf(startScreen) }

    // Observe auth state: when logged out, ensure current screen is Login so bottom bar is hidden
    val isLoggedInState by (sessionStorage.isLoggedIn
        .collectAsState(initial = authRepository.isLoggedIn()))
    // The effect runs on first composition and again whenever the boolean changes. Seeding
    // collectAsState with the repository's current answer means a logged-in start does not briefly
    // see false and redirect to Login before the flow emits.
    LaunchedEffect(isLoggedInState) {
        // Onboarding is exempt so a logged-out state cannot skip it; onComplete chooses Login or
        // Home itself. When the start screen is already Login, the first run is a no-op.
        if (!isLoggedInState && currentScreen != Screen.Onboarding) currentScreen = Screen.Login
    }

    // Handle widget deep-link: navigate to GroupWallDetail when a signal arrives
    val pendingGroupWallId by DeepLinkSignal.pendingGroupWallId.collectAsState()
    // Keyed on the id value, so the effect reruns only when a different id arrives or the pending
    // value is cleared.
    LaunchedEffect(pendingGroupWallId) {
        // A null value means no link is pending, which is also the state after consume.
        val groupId = pendingGroupWallId ?: return@LaunchedEffect
        // Only navigate if logged in
        if (!authRepository.isLoggedIn()) return@LaunchedEffect
        // The title falls back in order: the widget's own name, then the stored group wall name,
        // then the literal "Group".
        val widgetName = tokenStorage.getGroupWallWidgetName(groupId)
            ?: tokenStorage.getGroupWallName(groupId)
            ?: "Group"
        // Ownership is not looked up on this path, so the detail screen receives isOwner = false.
        currentScreen = Screen.GroupWallDetail(groupId, widgetName, false)
        // Consume runs only after navigating. If the user is not logged in, the early return
        // leaves the signal pending, and the effect does not retry until the id changes.
        DeepLinkSignal.consume()
    }

    // Screens that carry arguments, along with the auth and onboarding screens, are absent from
    // this list, so the bar is hidden on them.
    val bottomNavScreens = listOf(Screen.Home, Screen.Friends, Screen.GroupWalls, Screen.History, Screen.Profile)
    // Recomputed on every recomposition from currentScreen, so the bar appears or disappears as
    // soon as the screen changes.
    val showBottomBar = currentScreen in bottomNavScreens

    // List order is the bar's left-to-right order. Each item's screen is what the selected check
    // and the click assignment use.
    val navItems = listOf(
        BottomNavItem("Wall", { Icon(Icons.Default.Forum, null) }, Screen.Home),
        BottomNavItem("Friends", { Icon(Icons.Default.People, null) }, Screen.Friends),
        BottomNavItem("Groups", { Icon(Icons.Default.Group, null) }, Screen.GroupWalls),
        BottomNavItem("History", { Icon(Icons.Default.History, null) }, Screen.History),
        BottomNavItem("Profile", { Icon(Icons.Default.Person, null) }, Screen.Profile)
    )

    // Apply only the bottom inset so Scaffold's innerPadding only pads the NavigationBar area
    // and does not push content down.
    Scaffold(
        contentWindowInsets = WindowInsets.systemBars.only(WindowInsetsSides.Bottom),
        bottomBar = {
            if (showBottomBar) {
                // Only drawn for the five tab screens. Tapping the already selected tab writes an
                // equal value, which mutableStateOf's default structural policy treats as no
                // change.
                NavigationBar {
                    // Tab switches replace currentScreen outright, so any nested screen state,
                    // such as an open feed or group detail, is dropped rather than restored.
                    navItems.forEach { item ->
                        NavigationBarItem(
                            selected = currentScreen == item.screen,
                            onClick = { currentScreen = item.screen },
                            icon = item.icon,
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        }
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)

        // Binding to screen gives smart-cast access to the case's fields. The lambdas capture that
        // snapshot, which is how GroupWallDetail hands groupWallId, groupName and isOwner forward
        // so its child screens can return with the same values. Some returns are fixed rather than
        // tracked: ComposeMessage always goes back to SendMessage, even when opened from a Home
        // reply or the Friends list. GroupWallInviteFriends carries only the id, so its back goes
        // to the GroupWalls list. Profile's onLogout sets Login directly, alongside the auth-flow
        // effect.
        when (val screen = currentScreen) {
            is Screen.Onboarding -> OnboardingScreen(
                onComplete = {
                    tokenStorage.setOnboardingSeen()
                    currentScreen = if (authRepository.isLoggedIn()) Screen.Home else Screen.Login
                },
                modifier = contentModifier
            )
            is Screen.Login -> LoginScreen(
                onLoginSuccess = { currentScreen = Screen.Home },
                onNavigateToRegister = { currentScreen = Screen.Register },
                modifier = contentModifier
            )
            is Screen.Register -> RegisterScreen(
                onRegisterSuccess = { currentScreen = Screen.Home },
                onNavigateToLogin = { currentScreen = Screen.Login },
                modifier = contentModifier
            )
            is Screen.Home -> HomeScreen(
                onNavigateToCompose = { currentScreen = Screen.SendMessage },
                onNavigateToFeeds = { currentScreen = Screen.Feeds },
                onReplyWithPrefills = { uid, name -> currentScreen = Screen.ComposeMessage(listOf(Pair(uid, name))) },
                modifier = contentModifier
            )
            is Screen.Friends -> FriendsScreen(
                onNavigateToAddFriend = { currentScreen = Screen.AddFriend },
                onNavigateToFriendWallHistory = { uid, name ->
                    currentScreen = Screen.FriendWallHistory(uid, name)
                },
                onWallMessageFriend = { uid, name ->
                    currentScreen = Screen.ComposeMessage(listOf(Pair(uid, name)))
                },
                modifier = contentModifier
            )
            is Screen.AddFriend -> AddFriendScreen(
                onBack = { currentScreen = Screen.Friends },
                modifier = contentModifier
            )
            is Screen.FriendWallHistory -> FriendWallHistoryScreen(
                userId = screen.userId,
                displayName = screen.displayName,
                onBack = { currentScreen = Screen.Friends },
                modifier = contentModifier
            )
            is Screen.Feeds -> FeedsScreen(
                onBack = { currentScreen = Screen.Home },
                onNavigateToFeedSettings = { feedId, feedName ->
                    currentScreen = Screen.FeedSettings(feedId, feedName)
                },
                modifier = contentModifier
            )
            is Screen.FeedSettings -> FeedSettingsScreen(
                feedId = screen.feedId,
                feedName = screen.feedName,
                onBack = { currentScreen = Screen.Feeds },
                modifier = contentModifier
            )
            is Screen.SendMessage -> SendMessageScreen(
                onBack = { currentScreen = Screen.Home },
                onNext = { recipients -> currentScreen = Screen.ComposeMessage(recipients) },
                onNavigateToAddFriend = { currentScreen = Screen.AddFriend },
                modifier = contentModifier
            )
            is Screen.ComposeMessage -> ComposeMessageScreen(
                recipients = screen.recipients,
                onBack = { currentScreen = Screen.SendMessage },
                onSuccess = { currentScreen = Screen.Home },
                modifier = contentModifier
            )
            is Screen.History -> HistoryScreen(
                modifier = contentModifier
            )
            is Screen.Profile -> ProfileScreen(
                onLogout = { currentScreen = Screen.Login },
                modifier = contentModifier
            )
            is Screen.GroupWalls -> GroupWallsScreen(
                onNavigateToCreate = { currentScreen = Screen.CreateGroupWall },
                onNavigateToDetail = { id, name, owner -> currentScreen = Screen.GroupWallDetail(id, name, owner) },
                modifier = contentModifier
            )
            is Screen.CreateGroupWall -> CreateGroupWallScreen(
                onBack = { currentScreen = Screen.GroupWalls },
                onSuccess = { id, name, owner -> currentScreen = Screen.GroupWallDetail(id, name, owner) },
                modifier = contentModifier
            )
            is Screen.GroupWallDetail -> GroupWallDetailScreen(
                groupWallId = screen.groupWallId,
                groupName = screen.groupName,
                isOwner = screen.isOwner,
                onBack = { currentScreen = Screen.GroupWalls },
                onSendMessage = { currentScreen = Screen.ComposeGroupWallMessage(screen.groupWallId, screen.groupName, screen.isOwner) },
                onHistory = { currentScreen = Screen.GroupWallHistory(screen.groupWallId, screen.groupName, screen.isOwner) },
                onMembers = { currentScreen = Screen.GroupWallMembers(screen.groupWallId, screen.groupName, screen.isOwner) },
                modifier = contentModifier
            )
            is Screen.GroupWallHistory -> GroupWallHistoryScreen(
                groupWallId = screen.groupWallId,
                groupName = screen.groupName,
                onBack = { currentScreen = Screen.GroupWallDetail(screen.groupWallId, screen.groupName, screen.isOwner) },
                modifier = contentModifier
            )
            is Screen.GroupWallMembers -> GroupWallMembersScreen(
                groupWallId = screen.groupWallId,
                groupName = screen.groupName,
                isOwner = screen.isOwner,
                onBack = { currentScreen = Screen.GroupWallDetail(screen.groupWallId, screen.groupName, screen.isOwner) },
                onInviteFriends = { currentScreen = Screen.GroupWallInviteFriends(screen.groupWallId) },
                modifier = contentModifier
            )
            is Screen.GroupWallInviteFriends -> GroupWallInviteFriendsScreen(
                groupWallId = screen.groupWallId,
                onBack = { currentScreen = Screen.GroupWalls },
                modifier = contentModifier
            )
            is Screen.ComposeGroupWallMessage -> ComposeGroupWallMessageScreen(
                groupWallId = screen.groupWallId,
                groupName = screen.groupName,
                onBack = { currentScreen = Screen.GroupWallDetail(screen.groupWallId, screen.groupName, screen.isOwner) },
                onSuccess = { currentScreen = Screen.GroupWallDetail(screen.groupWallId, screen.groupName, screen.isOwner) },
                modifier = contentModifier
            )
        }
    }
}
