/*
 * Drives Helper's game-facing calls against the club server. It covers init, balance changes and
 * their callbacks, replies that are not JSON or never come, calls made signed out or with bad
 * JSON, the share dialog and its stored link, friend links and the support mail.
 */
package com.quanevo.dominiclub

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.android.volley.NetworkDispatcher
import com.sun.net.httpserver.HttpServer
import example.GameHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

class GameCallsTest : ClubTest() {
    private fun coins() = JSONObject(Helper.getServerResJSON()).getJSONObject("COINS").getInt("FREE")

    /**
     * Counts Volley dispatcher threads; the balance test asserts the count is the same before and
     * after, so the calls start no extra ones.
     */
    private fun requestThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

    @Test
    fun initTellsTheGameAndSetsTheAnalyticsUser() {
        assertEquals(listOf("onInitDCClub()"), gameCalls())
        assertTrue(Helper.m_firebaseInited)
        assertTrue("setUserId " in ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg })
    }

    @Test
    fun balanceCallsChangeTheServersBalanceAndTheGettersShowIt() {
        val club = openClub()
        signIn(club, "fay@mail.example")
        val threads = requestThreads()
        // Each call returns before the server answers; the wait ends when its callback reaches the
        // game.
        awaitGameCall("addResCallback()") { Helper.addResCPP(game, """{"COINS":{"FREE":30},"CRYSTALS":{"FREE":5}}""") }
        awaitGameCall("subResCallback()") { Helper.subResCPP(game, """{"COINS":{"FREE":20}}""") }
        var done = false
        Helper.addResForTestApp(game, """{"CRYSTALS":{"FREE":1}}""") { done = true }
        GameHost.waitUntil { done }
        awaitGameCall("onDominiClubInfoUpdatedInternal()") { Helper.updateDominiClubInfoCPP(game) }

        // 160 is 150 after registration, plus 30, minus 20; crystals are 5 plus 1, which is 6.
        assertEquals(160, coins())
        assertEquals(6, GameRes.getResTotalByType(Helper.getServerRes(), GameRes.ResType.CRYSTALS))
        assertEquals("fay@mail.example", Helper.getUserEmailForTestApp())
        assertEquals("fay@mail.example", JSONObject(Helper.getUserInfoJsonString()).getString("email"))
        // Invite codes are at least 6 characters long; InviteTest also checks that they are
        // capital letters.
        assertTrue(Helper.getInviteCode().length >= 6)
        assertFalse(Helper.isInviteCodeAlreadyUsed())
        assertEquals(50, Helper.getRegistrationBonusInfo())
        assertTrue(Helper.isResponseServerCPP(game))
        assertEquals(threads, requestThreads())
    }

    @Test
    fun theGameHearsBackWhenTheServerAnswersNoJsonOrStalls() {
        signIn(openClub(), "joy@mail.example")
        // A server on a system-chosen port that answers 200 with a body that is not JSON; the game
        // must still get its info-updated callback.
        val noJson = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        noJson.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("not json".toByteArray()) } }
        noJson.start()
        GameHost.pointClubAt("http://127.0.0.1:${noJson.address.port}")
        awaitGameCall("onDominiClubInfoUpdatedInternal()") { Helper.updateDominiClubInfoCPP(game) }
        noJson.stop(0)

        // A listening socket that never replies; addResCallback must still arrive, so the stalled
        // request has to end within waitUntil's 10 s.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { stalled ->
            GameHost.pointClubAt("http://127.0.0.1:${stalled.localPort}")
            awaitGameCall("addResCallback()") { Helper.addResCPP(game, """{"COINS":{"FREE":30}}""") }
        }
    }

    @Test
    fun balanceCallsSendNothingSignedOutOrForJsonThatDoesNotParse() {
        var calledBack = 0
        // Signed out, both calls invoke their callbacks before returning, and nothing is sent.
        Helper.addResForTestApp(game, """{"COINS":{"FREE":30}}""") { calledBack++ }
        Helper.subResForTestApp(game, """{"COINS":{"FREE":30}}""") { calledBack++ }
        assertEquals(2, calledBack)

        val club = openClub()
        signIn(club, "gus@mail.example")
        // Unparseable JSON also calls back at once; the refresh then shows the balance still at
        // 150.
        Helper.addResForTestApp(game, "not json") { calledBack++ }
        assertEquals(3, calledBack)
        awaitGameCall("onDominiClubInfoUpdatedInternal()") { Helper.updateDominiClubInfoCPP(game) }
        assertEquals(150, coins())
    }

    @Test
    fun theShareDialogCarriesTheStoredInviteLink() {
        val club = openClub()
        signIn(club, "hal@mail.example")
        DynamicLinkHelper.showShareDialog(game)
        val text = shadowOf(game).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val link = text.substringAfter("bonus: ")
        assertEquals("Play Domino with me! Enter my invite code ${Helper.getInviteCode()} to get a bonus: $link", text)
        // The link names the sharer's user id as invitedBy and the game's store page as link.
        assertEquals(UserInfoHelper.getCrtUserId(), Uri.parse(link).getQueryParameter("invitedBy"))
        assertEquals("https://play.google.com/store/apps/details?id=${game.packageName}", Uri.parse(link).getQueryParameter("link"))

        // A second share ends with the same link, the one saved under STORED_INVITE_LINK_KEY.
        DynamicLinkHelper.showShareDialog(game)
        assertTrue(shadowOf(game).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
        assertEquals(link, Helper.getString(game, "STORED_INVITE_LINK_KEY"))
    }

    @Test
    fun aFriendsLinkGivesTheInstallBonusOnRegistration() {
        // The link's invitedBy goes to the game's engine as an install event.
        DynamicLinkHelper.onLinkReceived(game, "https://invite.example/link?link=https%3A%2F%2Fstore.example&invitedBy=friend-1")
        assertEquals("sendAnalyticsEngine(uniqueIdInstallFriendlink, Install_friendlink_new, {\"unique_id\":\"friend-1\"})", gameCalls().last())
        val club = openClub()
        signIn(club, "ivy@mail.example")
        // 175 is 150 plus the 25 install bonus the game handed in.
        assertEquals(175, coins())
    }

    @Test
    fun aLinkWithoutInvitedByChangesNothing() {
        // Without invitedBy, the game info keeps an empty m_invitedBy and the game hears nothing
        // beyond init.
        DynamicLinkHelper.onLinkReceived(game, "https://invite.example/link?link=https%3A%2F%2Fstore.example")
        assertEquals("", Helper.m_gameInfo.m_invitedBy)
        assertEquals(listOf("onInitDCClub()"), gameCalls())
    }

    @Test
    fun supportMailCarriesTheVersionAndGameName() {
        val mailApp = ComponentName("mail.app", "mail.app.Send")
        // A mail activity matching SENDTO on mailto is registered, so the intent has an app to
        // resolve to.
        shadowOf(game.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(game.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        Helper.openEmailClient(game, "help@club.example")
        val started = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, started.action)
        // The subject joins the "1.0" and "7" given to initDClub as 1.0.7, followed by the game's
        // name.
        assertEquals("mailto:help@club.example?subject=Support 1.0.7 question about Domino", started.dataString)
    }
}
