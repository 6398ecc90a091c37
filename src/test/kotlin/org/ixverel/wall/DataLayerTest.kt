/*
 * Exercises the data layer without any UI, using objects taken from the server rule: the
 * SQLDelight group wall queries, a migration from a hand-built version 3 database, TokenStorage
 * persistence, media upload and UserRepository calls. Each test runs its suspend calls under
 * runBlocking. Several tests depend on which user registered last, because later calls act as the
 * signed-in user.
 */
package org.ixverel.wall

import android.database.sqlite.SQLiteDatabase
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.cash.sqldelight.async.coroutines.synchronous
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.client.statement.request
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.db.WallDatabase
import org.ixverel.wall.di.WallDatabaseWrapper
import org.ixverel.wall.repository.AuthRepository
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.repository.UserRepository
import org.ixverel.wall.storage.TokenStorage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    @get:Rule val server = StubServerRule()

    /**
     * Inserts a group wall message whose fields are fixed except id, wall and createdAt, which are
     * the only values the tests vary.
     */
    private suspend fun WallDatabase.post(id: Long, groupWallId: Long, createdAt: Long) =
        groupWallMessagesQueries.upsertGroupWallMessage(
            id = id, groupWallId = groupWallId, senderId = 1, senderUsername = "ann", senderDisplayName = "Ann",
            senderProfileImageUrl = null, content = "m$id", backgroundColor = "#000000", fontColor = "#FFFFFF",
            backgroundImageUrl = null, reaction = null, createdAt = createdAt
        )

    @Test
    fun groupWallQueriesKeepEachWallApart() = runBlocking {
        val db = server.get<WallDatabaseWrapper>().instance
        val queries = db.groupWallMessagesQueries
        db.post(1, groupWallId = 10, createdAt = 100)
        db.post(2, groupWallId = 10, createdAt = 300)
        db.post(3, groupWallId = 20, createdAt = 200)
        // Wall 10 holds ids 1 (createdAt 100) and 2 (createdAt 300), so the latest is id 2 and
        // history is [2, 1]. Id 3 belongs to wall 20 and appears in neither.
        assertEquals(2L, queries.getLatestGroupWallMessage(10).executeAsOne().id)
        assertEquals(listOf(2L, 1L), queries.getGroupWallHistory(10).executeAsList().map { it.id })

        // Sets a reaction on id 2, the latest message, so the change shows through
        // getLatestGroupWallMessage.
        queries.updateGroupWallReaction("🔥", 2)
        assertEquals("🔥", queries.getLatestGroupWallMessage(10).executeAsOne().reaction)
        queries.removeGroupWallReaction(2)
        assertNull(queries.getLatestGroupWallMessage(10).executeAsOne().reaction)

        // Clearing wall 10 must leave wall 20's message, id 3, in place.
        queries.clearGroupWall(10)
        assertNull(queries.getLatestGroupWallMessage(10).executeAsOneOrNull())
        assertEquals(3L, queries.getLatestGroupWallMessage(20).executeAsOne().id)
    }

    @Test
    fun anUpgradedDatabaseGainsTheGroupWallTable() = runBlocking {
        // A version 3 database: the two message tables before the media columns, no group wall table.
        val columns = "id INTEGER NOT NULL, senderId INTEGER NOT NULL, senderUsername TEXT NOT NULL, " +
            "senderDisplayName TEXT NOT NULL, senderProfileImageUrl TEXT, content TEXT, backgroundColor TEXT NOT NULL, " +
            "fontColor TEXT NOT NULL, backgroundImageUrl TEXT, reaction TEXT, createdAt INTEGER NOT NULL, " +
            "backgroundImageOffsetX REAL NOT NULL DEFAULT 0.0, backgroundImageOffsetY REAL NOT NULL DEFAULT 0.0, theme TEXT"
        // Builds the old file with raw SQLite; mkdirs is needed because the databases folder may
        // not exist yet, and setting version to 3 marks the file for upgrade.
        SQLiteDatabase.openOrCreateDatabase(server.context.getDatabasePath("old.db").apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE DbWallMessage (receiverId INTEGER NOT NULL PRIMARY KEY, $columns)")
            it.execSQL("CREATE TABLE DbMessage (receiverId INTEGER NOT NULL, $columns)")
            it.version = 3
        }
        // Opening an existing file of a lower version makes the driver run the schema's migration
        // from 3; the insert below succeeds only if that migration created the group wall table.
        val driver = AndroidSqliteDriver(WallDatabase.Schema.synchronous(), server.context, "old.db")
        val db = WallDatabase(driver)
        db.post(1, groupWallId = 10, createdAt = 100)
        assertEquals(1L, db.groupWallMessagesQueries.getLatestGroupWallMessage(10).executeAsOne().id)
        driver.close()
    }

    @Test
    fun groupWallNamesSurviveANewTokenStorage() {
        // Wall 4 gets both a name and a widget name, while wall 9 gets only a name here.
        server.get<TokenStorage>().saveGroupWallList(listOf(4L, 9L), mapOf(4L to "Climbers", 9L to "Choir"), mapOf(4L to "Crag"))
        // Wall 9's widget name is set on its own, after the list was saved.
        server.get<TokenStorage>().saveGroupWallWidgetName(9L, "Tenors")
        // A new instance must read back everything the injected one saved, showing that the values
        // are persisted and not kept in memory.
        val fresh = TokenStorage()
        assertEquals(listOf(4L, 9L), fresh.getGroupWallIds())
        assertEquals("Climbers", fresh.getGroupWallName(4L))
        assertEquals("Crag", fresh.getGroupWallWidgetName(4L))
        assertEquals("Tenors", fresh.getGroupWallWidgetName(9L))
    }

    @Test
    fun anUploadedAudioClipIsServedFromItsUrl() = runBlocking {
        server.register("ann")
        // Fetching mediaUrl with the app's HttpClient must return these exact bytes, checked byte
        // for byte.
        val clip = byteArrayOf(0, 1, 2, 3, 5, 8)
        val upload = server.get<MessageRepository>().uploadAudio(clip).getOrThrow()
        assertArrayEquals(clip, server.get<HttpClient>().get(upload.mediaUrl).readRawBytes())
    }

    @Test
    fun callsWithNoScreenWorkAgainstTheServer() = runBlocking {
        // ann registers last, so the calls below up to the SSO login act as ann.
        val bob = server.register("bob")
        val ann = server.register("ann")
        val users = server.get<UserRepository>()
        users.setFavoriteFriend(bob.id).getOrThrow()
        assertEquals(bob.id, users.getMe().getOrThrow().favoriteFriendId)
        users.clearFavoriteFriend().getOrThrow()
        users.grantWallRecentAccess(bob.id).getOrThrow()
        users.grantWallHistoryAccess(bob.id).getOrThrow()
        // Only the recent grant is listed here, even though history access was also granted to
        // bob.
        assertEquals(listOf(bob.id), users.getMyWallRecentGrants().getOrThrow())
        users.revokeWallRecentAccess(bob.id).getOrThrow()
        users.revokeWallHistoryAccess(bob.id).getOrThrow()
        // After both revokes, the two grant lists joined together must be empty.
        assertEquals(emptyList<Long>(), users.getMyWallRecentGrants().getOrThrow() + users.getMyWallHistoryGrants().getOrThrow())
        val photo = users.uploadProfileImage(byteArrayOf(9, 9), "me.png").getOrThrow()
        assertEquals(photo, users.getMe().getOrThrow().profileImageUrl)
        // ann locks bob's wall; the 2 is passed through without being checked here.
        users.lockWall(bob.id, 2).getOrThrow()

        // Switching the session to bob lets getMe show that ann's id is recorded as the locker.
        server.get<AuthRepository>().ssoLogin("google", "token", "bob@example.com", "Bob").getOrThrow()
        assertEquals(bob.id, users.getMe().getOrThrow().id)
        assertEquals(ann.id, users.getMe().getOrThrow().wallLockedBy)
        // Run as bob, unlocking clears wallLockedBy on his own profile.
        users.unlockWall().getOrThrow()
        assertNull(users.getMe().getOrThrow().wallLockedBy)
    }

    @Test
    fun theBaseUrlSettingReachesTheClientsRequests() = runBlocking {
        // A relative path is resolved against the configured base URL, so the request must go to
        // the base URL followed by /feeds.
        val response = server.get<HttpClient>().get("/feeds")
        assertEquals("${server.server.baseUrl}/feeds", response.request.url.toString())
    }
}
