/*
 * Opens the club screen signed out and checks what it shows, how it reacts to the server config's
 * maintenance flag, and what its close and privacy links do.
 */
package com.quanevo.dominiclub

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ClubScreenTest : ClubTest() {
    @Test
    fun opensSignedOutWithTheRegistrationBonusFromTheServersConfig() {
        val club = openClub()
        // The 50 comes from the server's config; it is the same bonus that lifts a new account
        // from 100 to 150 coins.
        assertEquals("Register and get 50 coins!", club.findViewById<TextView>(R.id.pos1TV).text.toString())
        assertTrue(isShown(club, R.id.loginBtnWithEmail) && isShown(club, R.id.loginWithFacebookContainer) && isShown(club, R.id.loginWithGoogleContainer))
        assertFalse(isShown(club, R.id.invite_friends_fragment))
        assertFalse(isShown(club, R.id.statusMessage))
        // Opening the club adds exactly one info update after the init call the game saw at start.
        assertEquals(listOf("onInitDCClub()", "onDominiClubInfoUpdatedInternal()"), gameCalls())
    }

    @Test
    fun whileTheServiceIsDownTheEmailButtonHidesAndTheStatusShows() {
        // ClubTest's @After sets the flag back to false, so other tests see the service up.
        server.config.put("the_service_is_down_for_maintance", true)
        val club = openClub()
        assertFalse(isShown(club, R.id.loginBtnWithEmail))
        assertTrue(isShown(club, R.id.statusMessage))
    }

    @Test
    fun closeTellsTheGameThenFinishes() {
        val club = openClub()
        click(club, R.id.closeBtn)
        assertEquals("onDominiClubClosedCallback()", gameCalls().last())
        assertTrue(club.isFinishing)
    }

    @Test
    fun privacyPolicyOpensTheUrl() {
        val club = openClub()
        click(club, R.id.privacyPoliciyTV)
        val started = shadowOf(club).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(club.getString(R.string.token_privacy_url), started.dataString)
    }
}
