/*
 * Checks that Facebook and Google sign-in register an account only on first use, and that failed
 * sign-ins show a toast and leave nobody logged in. The helpers click a provider button and reply
 * with what the stubbed SDKs read: an access_token or id_token extra for success, and an error
 * extra or RESULT_CANCELED for failure. Each success test signs the same token in twice, with a
 * logout between. The auth stub keys accounts by provider and token, so the second pass reuses the
 * account and adds no registration callback.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import example.GameHost
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The test plays each provider's login screen by answering the intent that the club started. */
class ProviderSignInTest : ClubTest() {
    private fun answer(club: DCActivity, button: Int, resultCode: Int, data: Intent?) {
        click(club, button)
        // Replies to the intent the click just started. receiveResult finds that intent's request
        // code, so the result reaches the club's onActivityResult the way a real login screen's
        // reply would.
        shadowOf(club).receiveResult(shadowOf(club).nextStartedActivityForResult.intent, resultCode, data)
    }

    private fun signInAndOut(club: DCActivity, button: Int, data: Intent) {
        awaitGameCall("onLoginCallback()") { answer(club, button, Activity.RESULT_OK, data) }
        assertTrue(isShown(club, R.id.invite_friends_fragment))
        club.logout()
    }

    private val registrations get() = gameCalls().filter { it.startsWith("onRegistrationCallback") }

    @Test
    fun facebookRegistersOnceThenLogsIn() {
        val club = openClub()
        val token = Intent().putExtra("access_token", "fb-token-1")
        signInAndOut(club, R.id.loginWithFacebookContainer, token)
        signInAndOut(club, R.id.loginWithFacebookContainer, token)
        assertEquals(listOf("onRegistrationCallback(2, false)"), registrations)
    }

    @Test
    fun googleRegistersOnceThenLogsIn() {
        val club = openClub()
        val account = Intent().putExtra("id_token", "google-token-1").putExtra("email", "eve@mail.example")
        signInAndOut(club, R.id.loginWithGoogleContainer, account)
        signInAndOut(club, R.id.loginWithGoogleContainer, account)
        assertEquals(listOf("onRegistrationCallback(3, false)"), registrations)
    }

    @Test
    fun aCancelOrAnErrorToastsItsMessage() {
        val club = openClub()
        GameHost.waitUntil { Helper.isInternetAvailable(club) }
        answer(club, R.id.loginWithFacebookContainer, Activity.RESULT_CANCELED, null)
        assertEquals("Facebook sign-in failed.\nFacebook login was canceled.", ShadowToast.getTextOfLatestToast())
        answer(club, R.id.loginWithFacebookContainer, Activity.RESULT_OK, Intent().putExtra("error", "denied"))
        assertEquals("Facebook sign-in failed.\nFacebook login failed.", ShadowToast.getTextOfLatestToast())
        answer(club, R.id.loginWithGoogleContainer, Activity.RESULT_CANCELED, null)
        // The 16 is the CANCELED status code that the Google stub puts in its ApiException when no
        // id_token comes back.
        assertEquals("Google sign-in failed.\n16: Sign-in cancelled", ShadowToast.getTextOfLatestToast())
        assertEquals(false, UserInfoHelper.isLoggedIn())
    }
}
