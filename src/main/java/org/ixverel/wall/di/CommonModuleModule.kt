/*
 * Builds the Koin module for CommonModule: it pulls in NativeModule's definitions, then registers
 * singletons for the database driver factory, the API client, the repositories and the
 * serialization, token storage, HTTP and coroutine scope objects, plus one widget view model. Each
 * definition resolves its dependencies through get only when its instance is created, so the order
 * of declarations below does not matter; HttpClient can be declared after the WallApiClient that
 * needs it.
 */
@file:JvmName("OrgIxverelWallDiCommonModuleModuleKt")

package org.ixverel.wall.di

import androidx.lifecycle.ViewModel
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import org.ixverel.wall.api.WallApiClient
import org.ixverel.wall.db.DriverFactory
import org.ixverel.wall.repository.AuthRepository
import org.ixverel.wall.repository.FeedRepository
import org.ixverel.wall.repository.FriendRepository
import org.ixverel.wall.repository.GroupWallRepository
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.repository.UserRepository
import org.ixverel.wall.storage.TokenStorage
import org.ixverel.wall.storage.TokenStorage1
import org.ixverel.wall.viewmodel.WidgetViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.plugin.module.dsl.bind
import org.koin.plugin.module.dsl.buildSingle
import org.koin.plugin.module.dsl.buildViewModel
import org.koin.plugin.module.dsl.includes

fun CommonModule.module(): Module = module {
    includes(
        NativeModule().module()
    )
    buildSingle(DriverFactory::class, null, { DriverFactory() }).bind(KoinComponent::class)
    buildSingle(WallApiClient::class, null, { WallApiClient(get<HttpClient>()) })
    buildSingle(AuthRepository::class, null, {
        // Because every entry here is a single, this TokenStorage is the same instance that
        // HttpClient and the other repositories receive.
        AuthRepository(get<WallApiClient>(), get<TokenStorage>(), get<TokenStorage1>(), get<WallDatabaseWrapper>())
    })
    buildSingle(FeedRepository::class, null, { FeedRepository(get<WallApiClient>()) })
    buildSingle(FriendRepository::class, null, { FriendRepository(get<WallApiClient>()) })
    buildSingle(GroupWallRepository::class, null, {
        GroupWallRepository(get<WallApiClient>(), get<TokenStorage>(), get<WallDatabaseWrapper>())
    })
    buildSingle(MessageRepository::class, null, {
        MessageRepository(get<WallApiClient>(), get<TokenStorage>(), get<WallDatabaseWrapper>())
    })
    buildSingle(UserRepository::class, null, { UserRepository(get<WallApiClient>()) })
    // A view model definition rather than a single, giving a fresh WidgetViewModel per ViewModel
    // owner, also resolvable as ViewModel or KoinComponent.
    buildViewModel(WidgetViewModel::class, null) { WidgetViewModel() }
        .bind(ViewModel::class)
        .bind(KoinComponent::class)
    // The provider functions below are declared on CommonModule, the outer receiver
    buildSingle(Json::class, null, {
        json()
    })
    buildSingle(TokenStorage::class, null, {
        tokenStorage()
    })
    buildSingle(TokenStorage1::class, null, {
        // The CoroutineScope passed here is the single produced by dispatcher() below, so
        // TokenStorage1 shares it with anything else that asks for a scope.
        tokenStorage1(get<ContextWrapper>(), get<CoroutineScope>())
    })
    buildSingle(HttpClient::class, null, {
        httpClient(get<HttpClientEngine>(), get<Json>(), get<TokenStorage>())
    })
    buildSingle(CoroutineScope::class, null, {
        dispatcher()
    })
}
