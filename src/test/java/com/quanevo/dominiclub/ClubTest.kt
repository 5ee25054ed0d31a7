/*
 * Base for the club's tests. Before each test, the shared server and library are started once, any
 * Firebase user is signed out and the game info is reset; then a fresh game activity runs
 * Helper.initDClub. The helpers drive the UI the way a user would and wait on the main looper for
 * the game's callbacks, the analytics log or a toast. After each test, the server URL, the
 * maintenance flag and the cheats property are restored.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import clubserver.ClubServer
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity
import example.GameHost
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Each test starts the game as the example does, signed out, against the shared stand-ins. */
@RunWith(RobolectricTestRunner::class)
abstract class ClubTest {
    protected lateinit var server: ClubServer
    protected lateinit var game: FragmentActivity

    @Before
    fun startGame() {
        server = GameHost.startStandIns()
        // Sign-out happens only once Firebase is set up; with the reset game info below, every
        // test begins signed out.
        if (Helper.m_firebaseInited) Helper.signOutSilently()
        Helper.onLogout()
        Helper.m_gameInfo = Helper.staticFields.gameInfo()
        game = GameHost.startGame()
    }

    @After
    fun resetSettings() {
        GameHost.pointClubAt(server.url)
        server.config.put("the_service_is_down_for_maintance", false)
        System.clearProperty("dominiclub.cheats")
    }

    fun openClub(): DCActivity = GameHost.openClub(game)

    /** Clicks as a user does, past the screens' 1 s click debounce. */
    fun click(view: View) {
        // Advancing the main looper's clock by 1.1 s clears the debounce left by a previous click;
        // idling after the click runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    fun gameCalls() = GameHost.gameCalls()

    fun events(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("logEvent") }

    fun count(call: String) = gameCalls().count { it == call }

    /** Runs the action, then waits until the game hears the call once more. */
    fun awaitGameCall(call: String, action: () -> Unit) {
        // Counts before acting, so a call the game heard earlier does not end the wait.
        val before = count(call)
        action()
        GameHost.waitUntil { count(call) > before }
    }

    fun waitForToast() = GameHost.waitUntil { ShadowToast.getLatestToast() != null }

    /** Fills in and confirms the email screen that the club screen starts. */
    fun emailScreen(club: DCActivity, email: String, password: String, consent: Boolean = false): EmailAuthFirebaseActivity {
        click(club, R.id.loginBtnWithEmail)
        // The email screen is started for a result, so it is taken from the result queue and built
        // by hand.
        val started = shadowOf(club).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(EmailAuthFirebaseActivity::class.java, started.intent).setup().get()
        screen.findViewById<EditText>(R.id.textEmail).setText(email)
        screen.findViewById<EditText>(R.id.textPassword).setText(password)
        screen.findViewById<CheckBox>(R.id.receiveMsgCheckBox).isChecked = consent
        click(screen, R.id.okBtn)
        return screen
    }

    /** Signs in by email and waits until the game hears of the login. */
    fun signIn(club: DCActivity, email: String, consent: Boolean = false) {
        // All accounts share one 7-character password, which is long enough for the email screen's
        // check.
        awaitGameCall("onLoginCallback()") { emailScreen(club, email, "secret1", consent) }
    }

    fun isShown(activity: Activity, id: Int) = activity.findViewById<View>(id).isShown
}
