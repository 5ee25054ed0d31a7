// The game's part, played under Robolectric: starts the stand-ins (stubs/), creates the game's activity,
// hands in the game's values, initialises the club, opens the club screen the way a game does, waits
// until loading ends and prints what the screen shows.
// Run: mvn -q test -Dtest=ExampleGame
package example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import clubserver.ClubServer
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper
import com.quanevo.dominiclub.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExampleGame {
    @Test
    fun run() {
        // Must come first: it sets the server URL properties and loads the game library before
        // startGame calls Helper.initDClub.
        GameHost.startStandIns()
        val game = GameHost.startGame()
        // Returns only after the club screen's progress bar is gone, or throws after 10 s.
        val club = GameHost.openClub(game)
        println("The club screen shows:")
        GameHost.shownTexts(club.window.decorView).forEach { println("  $it") }
        println("The game was called: " + GameHost.gameCalls())
    }
}

object GameHost {
    const val GAME_ID = "domino_game"
    const val GAME_NAME = "Domino"
    /**
     * The tests expect 150 free coins after a first registration: these 100 plus the 50
     * registration bonus.
     */
    const val START_RES = """{"COINS":{"FREE":100}}"""
    /**
     * A registration that follows a friend's link ends at 175 coins in the tests: 150 plus these
     * 25.
     */
    const val BONUS_FOR_INSTALL = """{"COINS":{"FREE":25}}"""
    const val GAME_LINK = "https://game.example/get"
    /**
     * Null until startStandIns first succeeds; it is set only after the library loads, so a failed
     * load leaves it null.
     */
    private var server: ClubServer? = null

    /** Starts the club server's stand-in, points the club at it and loads the game's stand-in, once. */
    fun startStandIns(): ClubServer {
        server?.let { return it }
        // Needs the dominiclub.serverData and dominiclub.gameLibrary system properties.
        val started = ClubServer(File(System.getProperty("dominiclub.serverData"))).start()
        pointClubAt(started.url)
        System.load(System.getProperty("dominiclub.gameLibrary"))
        server = started
        return started
    }

    /**
     * Both URLs point to the same server; tests repoint them to other ports, and ClubTest resets
     * them after each test.
     */
    fun pointClubAt(url: String) {
        System.setProperty("dominiclub.serverUrl", url)
        System.setProperty("dominiclub.inviteFriendsServerUrl", url)
    }

    fun startGame(gameId: String = GAME_ID): FragmentActivity {
        val game = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Helper.setStartRes(START_RES)
        Helper.setBonusForInstall(BONUS_FOR_INSTALL)
        Helper.setInviteOneLink(GAME_LINK)
        // The support-mail test expects version 1.0.7, so the club joins "1.0" and "7" that way.
        Helper.initDClub(game, gameId, GAME_NAME, "7", "1.0")
        return game
    }

    fun openClub(game: Activity): DCActivity {
        game.startActivity(Intent(game, DCActivity::class.java))
        // Robolectric only records started intents, so the club activity is built from the
        // recorded one and brought to resumed by setup().
        val club = Robolectric.buildActivity(DCActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        waitUntil { club.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        return club
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling runs the tasks queued on the main looper; the 10 ms sleep gives network
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    fun shownTexts(view: View): List<String> = when {
        // isShown is false when the view or any ancestor is not visible, which prunes hidden
        // subtrees; buttons are TextViews, so their labels are listed too.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** What the game's stand-in was called with, in order. */
    fun gameCalls(): List<String> = ShadowLog.getLogsForTag("Game").map { it.msg }
}
