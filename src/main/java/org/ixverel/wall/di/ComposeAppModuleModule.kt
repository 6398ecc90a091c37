/*
 * Builds the Koin module for the Compose app screens: it includes SharedModule's definitions and
 * registers one view model per screen, each bound to ViewModel as well as its own class. Every
 * factory pulls its repositories or token storages from the container when the view model is
 * created. The five group wall screens other than the list and creation ones also need the wall's
 * id, supplied by the caller as a Long parameter; all other view models here take no parameters.
 */
@file:JvmName("OrgIxverelWallDiComposeAppModuleModuleKt")

package org.ixverel.wall.di

import androidx.lifecycle.ViewModel
import org.ixverel.wall.repository.AuthRepository
import org.ixverel.wall.repository.FeedRepository
import org.ixverel.wall.repository.FriendRepository
import org.ixverel.wall.repository.GroupWallRepository
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.repository.UserRepository
import org.ixverel.wall.storage.TokenStorage
import org.ixverel.wall.storage.TokenStorage1
import org.ixverel.wall.ui.screens.auth.AuthViewModel
import org.ixverel.wall.ui.screens.friends.FeedsViewModel
import org.ixverel.wall.ui.screens.friends.FriendWallHistoryViewModel
import org.ixverel.wall.ui.screens.friends.FriendsViewModel
import org.ixverel.wall.ui.screens.groupwalls.ComposeGroupWallMessageViewModel
import org.ixverel.wall.ui.screens.groupwalls.CreateGroupWallViewModel
import org.ixverel.wall.ui.screens.groupwalls.GroupWallDetailViewModel
import org.ixverel.wall.ui.screens.groupwalls.GroupWallHistoryViewModel
import org.ixverel.wall.ui.screens.groupwalls.GroupWallInviteFriendsViewModel
import org.ixverel.wall.ui.screens.groupwalls.GroupWallMembersViewModel
import org.ixverel.wall.ui.screens.groupwalls.GroupWallsViewModel
import org.ixverel.wall.ui.screens.history.HistoryViewModel
import org.ixverel.wall.ui.screens.home.HomeViewModel
import org.ixverel.wall.ui.screens.message.SendMessageViewModel
import org.ixverel.wall.ui.screens.profile.ProfileViewModel
import org.koin.core.error.DefinitionParameterException
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.ext.getFullName
import org.koin.plugin.module.dsl.bind
import org.koin.plugin.module.dsl.buildViewModel
import org.koin.plugin.module.dsl.includes

fun ComposeAppModule.module(): Module = module {
    includes(
        SharedModule().module()
    )
    // Binding to ViewModel lets this definition also be found when ViewModel is requested as a
    // secondary type; each view model below does the same.
    buildViewModel(AuthViewModel::class, null) {
        AuthViewModel(get<AuthRepository>())
    }.bind(ViewModel::class)
    buildViewModel(FeedsViewModel::class, null) {
        FeedsViewModel(get<FeedRepository>())
    }.bind(ViewModel::class)
    buildViewModel(FriendWallHistoryViewModel::class, null) {
        FriendWallHistoryViewModel(get<MessageRepository>())
    }.bind(ViewModel::class)
    buildViewModel(FriendsViewModel::class, null) {
        FriendsViewModel(get<FriendRepository>(), get<UserRepository>())
    }.bind(ViewModel::class)
    buildViewModel(CreateGroupWallViewModel::class, null) {
        CreateGroupWallViewModel(get<GroupWallRepository>())
    }.bind(ViewModel::class)
    // The group wall view models need a runtime argument; a caller that supplies no Long gets a
    // DefinitionParameterException instead of a default id.
    buildViewModel(GroupWallDetailViewModel::class, null) { params ->
        val repository = get<GroupWallRepository>()
        // The group wall id is passed as a definition parameter
        val groupWallId = params.getOrNull<Long>()
            ?: throw DefinitionParameterException("No value found for type '${Long::class.getFullName()}'")
        // Worked case: parametersOf(42L) gives groupWallId 42, while parametersOf(42) holds an
        // Int, which getOrNull<Long> does not match, so the exception is thrown.
        GroupWallDetailViewModel(repository, groupWallId)
    }.bind(ViewModel::class)
    // The other group wall view models take their id the same way.
    buildViewModel(GroupWallHistoryViewModel::class, null) { params ->
        val groupWallId = params.getOrNull<Long>()
            ?: throw DefinitionParameterException("No value found for type '${Long::class.getFullName()}'")
        // Unlike the detail definition, the repository is resolved only after the id check, so a
        // missing id fails before GroupWallRepository is ever looked up.
        GroupWallHistoryViewModel(get<GroupWallRepository>(), groupWallId)
    }.bind(ViewModel::class)
    buildViewModel(GroupWallInviteFriendsViewModel::class, null) { params ->
        val groupWallId = params.getOrNull<Long>()
            ?: throw DefinitionParameterException("No value found for type '${Long::class.getFullName()}'")
        // Only the first Long among the parameters is taken; parameters of other types are passed
        // over by getOrNull.
        GroupWallInviteFriendsViewModel(get<FriendRepository>(), get<GroupWallRepository>(), groupWallId)
    }.bind(ViewModel::class)
    buildViewModel(GroupWallMembersViewModel::class, null) { params ->
        val groupWallId = params.getOrNull<Long>()
            ?: throw DefinitionParameterException("No value found for type '${Long::class.getFullName()}'")
        GroupWallMembersViewModel(get<GroupWallRepository>(), groupWallId)
    }.bind(ViewModel::class)
    buildViewModel(ComposeGroupWallMessageViewModel::class, null) { params ->
        val groupWallId = params.getOrNull<Long>()
            ?: throw DefinitionParameterException("No value found for type '${Long::class.getFullName()}'")
        // Both repositories are the shared singles, so this view model works through the same
        // MessageRepository instance the history view models use.
        ComposeGroupWallMessageViewModel(get<GroupWallRepository>(), get<MessageRepository>(), groupWallId)
    }.bind(ViewModel::class)
    buildViewModel(GroupWallsViewModel::class, null) {
        GroupWallsViewModel(get<GroupWallRepository>(), get<UserRepository>())
    }.bind(ViewModel::class)
    buildViewModel(HistoryViewModel::class, null) {
        // HistoryViewModel receives the TokenStorage single directly, the same instance the HTTP
        // client and repositories hold.
        HistoryViewModel(get<MessageRepository>(), get<TokenStorage>())
    }.bind(ViewModel::class)
    buildViewModel(HomeViewModel::class, null) {
        // HomeViewModel is the only screen here given both TokenStorage and TokenStorage1.
        HomeViewModel(get<MessageRepository>(), get<UserRepository>(), get<TokenStorage>(), get<TokenStorage1>())
    }.bind(ViewModel::class)
    buildViewModel(SendMessageViewModel::class, null) {
        SendMessageViewModel(get<FriendRepository>(), get<MessageRepository>())
    }.bind(ViewModel::class)
    buildViewModel(ProfileViewModel::class, null) {
        // ProfileViewModel takes AuthRepository alongside UserRepository; AuthViewModel is the
        // only other definition here that asks for AuthRepository.
        ProfileViewModel(get<UserRepository>(), get<AuthRepository>())
    }.bind(ViewModel::class)
}
