/*
 * Covers the email screen end to end: a first sign-in registers and logs in, logout clears the
 * user, bad input is refused locally, failures are toasted, and the debug controls follow the
 * cheats property.
 */
package com.quanevo.dominiclub

import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import example.GameHost
import org.robolectric.shadows.ShadowToast

class EmailSignInTest : ClubTest() {
    @Test
    fun aNewAccountRegistersOnceAndLogsInAndOut() {
        val club = openClub()
        signIn(club, "ann@mail.example", consent = true)
        val uid = UserInfoHelper.getCrtUserId()
        // Registration comes before login and carries 1 for the email type and true for the ticked
        // consent box.
        assertEquals(listOf("onRegistrationCallback(1, true)", "onLoginCallback()"), gameCalls().filter { it.startsWith("onRegistration") || it.startsWith("onLogin") })
        assertEquals(listOf("logEvent Registration_user {unique_id=$uid}"), events())
        assertTrue(isShown(club, R.id.invite_friends_fragment))
        assertEquals("Your ID: ann@mail.example", club.findViewById<TextView>(R.id.userEmail).text.toString())
        // the server holds the game's start balance and the registration bonus
        assertEquals(150, JSONObject(Helper.getServerResJSON()).getJSONObject("COINS").getInt("FREE"))

        // Logging out clears the id and the user info, brings back the login buttons and tells the
        // game the club closed.
        DCActivity.sharedInstance()!!.logout()
        assertFalse(UserInfoHelper.isLoggedIn())
        assertEquals("", UserInfoHelper.getCrtUserId())
        assertEquals("{}", Helper.getUserInfoJsonString())
        assertTrue(isShown(club, R.id.loginBtnWithEmail))
        assertFalse(isShown(club, R.id.invite_friends_fragment))
        assertEquals("onDominiClubClosedCallback()", gameCalls().last())

        // Signing in again with the same email finds the existing account, so the id stays the
        // same and there is no second registration.
        signIn(club, "ann@mail.example")
        assertEquals(uid, UserInfoHelper.getCrtUserId())
        assertEquals(1, count("onRegistrationCallback(1, true)") + count("onRegistrationCallback(1, false)"))
    }

    @Test
    fun aMalformedEmailOrShortPasswordIsRefusedWithoutSignIn() {
        val club = openClub()
        emailScreen(club, "not-an-email", "secret1")
        assertEquals(club.getString(R.string.check_email), ShadowToast.getTextOfLatestToast())
        // Each attempt is refused before any request, so no Firebase user exists afterwards.
        emailScreen(club, "bob@mail.example", "12345")
        assertEquals(club.getString(R.string.check_password), ShadowToast.getTextOfLatestToast())
        assertNull(UserInfoHelper.getCrtFirebaseUser())
    }

    @Test
    fun aWrongPasswordToastsTheEmailMessageWithTheError() {
        val club = openClub()
        signIn(club, "cid@mail.example")
        club.logout()
        // The existing account makes Firebase fail with a wrong-password error instead of creating
        // a new user, and the screen stays open.
        val screen = emailScreen(club, "cid@mail.example", "wrong-password")
        waitForToast()
        assertEquals("Email sign-in failed.\nThe password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertFalse(UserInfoHelper.isLoggedIn())
    }

    @Test
    fun withoutConnectionTheFailureSaysSo() {
        val club = openClub()
        // Waits for a first successful check, then repoints the club's URL away from the server
        // and waits until the checks report offline.
        GameHost.waitUntil { Helper.isInternetAvailable(club) }
        GameHost.pointClubAt("http://127.0.0.1:9")
        GameHost.waitUntil { !Helper.isInternetAvailable(club) }
        club.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE, "offline")
        // While offline, the failure toast shows the no-connection line above the given message.
        assertEquals("No connection to the server.\noffline", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theDebugPartShowsOnlyWhileTheGameHasCheatsOn() {
        val club = openClub()
        signIn(club, "dan@mail.example")
        assertFalse(isShown(club, R.id.logoutDebug) || isShown(club, R.id.debugTextCoins))

        // The property takes effect only when the screen's GUI is set up again, hence the explicit
        // setupGui call.
        System.setProperty("dominiclub.cheats", "true")
        club.getInviteFriendsFragment().setupGui(club.findViewById(R.id.invite_friends_fragment))
        // 150 coins is the start balance of 100 plus the 50 registration bonus.
        assertEquals("COINS: 150", club.findViewById<TextView>(R.id.debugTextCoins).text.toString())
        click(club, R.id.logoutDebug)
        assertFalse(UserInfoHelper.isLoggedIn())
        assertTrue(isShown(club, R.id.loginBtnWithEmail))
    }
}
