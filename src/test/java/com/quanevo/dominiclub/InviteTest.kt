/*
 * Checks the invite flow between two accounts of one game. It covers sharing the code and the
 * game's link, the chooser's result broadcast, entering a friend's code once for a bonus on both
 * sides, and a code made under the id domino_game_classic being entered in domino_game.
 */
package com.quanevo.dominiclub

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.view.View
import android.widget.EditText
import android.widget.TextView
import example.GameHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class InviteTest : ClubTest() {
    private fun coins() = JSONObject(Helper.getServerResJSON()).getJSONObject("COINS").getInt("FREE")

    private fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /** Enters a code in the promo-code dialog and waits until the entry is over. */
    private fun enterCode(club: DCActivity, code: String) {
        // Resets first, so the wait below sees only the alert that this entry raises.
        ShadowAlertDialog.reset()
        click(club, R.id.enterPromocodeBtn)
        club.findViewById<EditText>(R.id.textEditPromoCode).setText(code)
        click(club, R.id.okPromoBtn)
        GameHost.waitUntil { latestAlert() != null && !isShown(club, R.id.promocodeProgressBar) }
    }

    private fun refresh(club: DCActivity) = awaitGameCall("onDominiClubInfoUpdatedInternal()") { Helper.updateDominiClubInfoCPP(club) }

    @Test
    fun inviteFriendsSharesTheCodeAndTheGamesLink() {
        val club = openClub()
        signIn(club, "amy@mail.example")
        val code = Helper.getInviteCode()
        // Codes are 6 or more capital letters; a later test enters one in lowercase, and it is
        // accepted.
        assertTrue(code.matches(Regex("[A-Z]{6,}")))
        click(club, R.id.inviteFriendsBtn)
        val chooser = shadowOf(club).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Play Domino with me! Enter my invite code $code to get a bonus: ${GameHost.GAME_LINK}", shared.getStringExtra(Intent.EXTRA_TEXT))
        // Sharing logs invite_friend once with the code and the sharer's id; picking a target logs
        // the same event a second time.
        val event = "logEvent invite_friend {inviteCode=$code, unique_id=${UserInfoHelper.getCrtUserId()}}"
        assertEquals(listOf(event), events().filter { "invite_friend" in it })

        // a target is picked: the chooser's broadcast reaches ApplicationSelectorReceiver with the app's context
        val sender = chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!
        // Sends the chosen component the way the system chooser would, through the IntentSender it
        // was given.
        sender.sendIntent(club, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("mail.app", "mail.app.Send")), null, null)
        GameHost.waitUntil { events().count { "invite_friend" in it } == 2 }
        assertEquals(event, events().last())
    }

    @Test
    fun aFriendsCodeRewardsBothOnceAndHidesTheEnterButton() {
        val club = openClub()
        signIn(club, "ada@mail.example")
        val code = Helper.getInviteCode()
        club.logout()
        signIn(club, "ben@mail.example")

        // A code that is too short and a code with extra letters in front are both refused, and
        // the enter button stays.
        enterCode(club, "ABC")
        assertEquals(club.getString(R.string.token_invalid_invite_code), shadowOf(latestAlert()).message)
        enterCode(club, "ZZZZZZ" + code)
        assertEquals(club.getString(R.string.token_invalid_invite_code), shadowOf(latestAlert()).message)
        assertTrue(isShown(club, R.id.enterPromocodeBtn))

        // Accepted in lowercase; the invitee's bonus is 15, so the balance is 150 plus 15, or 165,
        // after the refresh.
        enterCode(club, code.lowercase())
        GameHost.waitUntil { !isShown(club, R.id.enterPromocodeBtn) }
        assertEquals("15", latestAlert()!!.findViewById<TextView>(R.id.bonusValue).text.toString())
        // Once a code is used, the dialog's container is hidden and the enter button is gone.
        assertFalse(isShown(club, R.id.promocode_dialog))
        assertTrue(events().single { "get_coins_friendlink" in it }.contains("inviteCode=$code"))
        refresh(club)
        assertEquals(165, coins())
        assertTrue(Helper.isInviteCodeAlreadyUsed())
        assertEquals(View.GONE, club.findViewById<View>(R.id.enterPromocodeBtn).visibility)

        // the inviter's next refreshes reward the confirmed session once
        club.logout()
        ShadowAlertDialog.reset()
        // Signing the inviter back in shows the same 15 bonus alert; two refreshes afterwards
        // leave the coins at 165 and log get_coins_invite only once.
        signIn(club, "ada@mail.example")
        GameHost.waitUntil { latestAlert() != null }
        assertEquals("15", latestAlert()!!.findViewById<TextView>(R.id.bonusValue).text.toString())
        refresh(club)
        refresh(club)
        assertEquals(165, coins())
        assertEquals(1, events().count { "get_coins_invite" in it })
    }

    @Test
    fun aCodeOfTheGamesAliasIsAcceptedUnderTheAlias() {
        // startGame runs initDClub again with the alias id, so this account's code is made under
        // it.
        game = GameHost.startGame("domino_game_classic")
        var club = openClub()
        signIn(club, "cat@mail.example")
        val code = Helper.getInviteCode()
        club.logout()

        // The game info is reset before switching back, so nothing from the alias game carries
        // over.
        Helper.m_gameInfo = Helper.staticFields.gameInfo()
        game = GameHost.startGame()
        club = openClub()
        signIn(club, "dex@mail.example")
        enterCode(club, code)
        GameHost.waitUntil { !isShown(club, R.id.enterPromocodeBtn) }
        assertEquals("15", latestAlert()!!.findViewById<TextView>(R.id.bonusValue).text.toString())
    }
}
