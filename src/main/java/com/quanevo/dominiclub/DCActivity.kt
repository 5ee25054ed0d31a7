/*
 * Hosts the club's fullscreen landscape sign-in screen. It shows login buttons while no user is
 * signed in and the invite-friends fragment once one is. On creation it shows a spinner, waits for
 * Helper to refresh club info, then builds the UI. Login and logout likewise run async Helper work
 * between startLoading(true) and startLoading(false) in the callback. Sign-in results return
 * through onActivityResult to Facebook's callback manager and to GoogleAuth. Native external
 * functions tell the host about login, registration and closing. A static instance lets other code
 * reach the live activity.
 */
package com.quanevo.dominiclub

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentContainerView
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity
import com.quanevo.dominiclub.auth.FacebookAuth
import com.quanevo.dominiclub.auth.GoogleAuth
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.auth.FirebaseAuth
import com.safedk.android.utils.Logger
import org.json.JSONObject

class DCActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy only while it still points at the destroyed
         * activity, so an older instance's destroy never clears a newer one.
         */
        var mInstance: DCActivity? = null

        /**
         * Returns null while no activity is alive.
         */
        fun sharedInstance() : DCActivity? {
            return mInstance;
        }

        /**
         * Logs the call, then starts the activity for result. A null intent is skipped without
         * error.
         */
        @JvmStatic
        fun safedk_DCActivity_startActivityForResult_05cff6a776a561952c31ed986e626f26(activity: DCActivity, intent: Intent?, requestCode: Int): Unit {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/dominiclub/DCActivity;->startActivityForResult(Landroid/content/Intent;I)V");
            if(intent != null)
            activity.startActivityForResult(intent, requestCode);
            
        }
    }

    /**
     * FacebookAuth is bound to this manager in onCreate, and every result in onActivityResult is
     * fed to it so Facebook sign-in can complete.
     */
    private val m_facebookCallbackManager = CallbackManager.Factory.create()
    /**
     * Container for the invite-friends fragment. setupGui hides it while logged out.
     */
    private var mInviteFragment: FragmentContainerView? = null

    /**
     * Ordinals double as request codes, so EMAIL is 1 and GOOGLE is 3.
     */
    enum class SIGN_IN_TYPE { APPLE, EMAIL, FACEBOOK, GOOGLE }

    /**
     * Implemented in native code; the native library must be loaded before these are called, or
     * the JVM throws UnsatisfiedLinkError.
     */
    private external fun onLoginCallback()
    private external fun onRegistrationCallback(_signInType: Int, _hasEmailConsent: Boolean)

    external fun onDominiClubClosedCallback()

    external fun isCheatsOn(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mInstance = this;

        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(application)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        setContentView(R.layout.dominiclub_activity_main);

        mInviteFragment = findViewById(R.id.invite_friends_fragment);

        // Lets content draw edge to edge with both system bars hidden; a swipe shows them only
        // temporarily.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController =
                ViewCompat.getWindowInsetsController(window.decorView)
        // Configure the behavior of the hidden system bars
        windowInsetsController?.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hide both the status bar and the navigation bar
        windowInsetsController?.hide(WindowInsetsCompat.Type.systemBars())

        // Cutout mode exists only from API 28; short-edge mode lets the layout extend into a
        // notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        FacebookAuth.init(m_facebookCallbackManager)

        // Input stays disabled and the spinner visible until club info arrives; continueLoading
        // turns them off in its callback.
        startLoading(true)
        continueLoading()
    }

    private fun continueLoading() {
        // setupGui waits for this update so that login and service state are current when the UI
        // is built.
        Helper.updateDominiClubInfo(this@DCActivity) {
            setupGui()

            startLoading(false)
        }
    }

    /**
     * Property initializers run during construction, so the tag is set before any lifecycle
     * callback uses it.
     */
    private val TAG = this::class.simpleName

    /**
     * Toggles the spinner and user input together. Callers pass true before async work and false
     * in its completion callback.
     */
    fun startLoading(needToStart: Boolean) {
        val progressView = findViewById<ProgressBar>(R.id.progressBar)

        if (needToStart) {
            Helper.enableUserInput(this@DCActivity, false)
            progressView.visibility = View.VISIBLE
        } else {
            Helper.enableUserInput(this@DCActivity, true)
            progressView.visibility = View.GONE
        }
    }
    /**
     * Rebuilds the UI on every resume, such as returning from email sign-in. On first start this
     * runs before the club info update finishes, so the UI is built twice.
     */
    override fun onResume() {
        super.onResume()

        setupGui()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mInstance === this) mInstance = null
    }

    /**
     * Called after a successful sign-in. If no Firebase user exists, it throws to the caller
     * before any async work starts.
     */
    fun onLogin() {

        startLoading(true)

        val firebaseUser = UserInfoHelper.getCrtFirebaseUser()
                ?:
                throw Exception("Error while calling UserInfoHelper.getCrtFirebaseUser()!")

        val userId = firebaseUser.uid
        UserInfoHelper.saveUserId(userId)

        // Order matters: the local balance is pushed first, then club info is refreshed, then the
        // UI is rebuilt. After that the native side is told, and only then is input re-enabled.
        Helper.sendLocalBallance(this@DCActivity, Helper.m_gameInfo) {

            Helper.updateDominiClubInfo(this@DCActivity) {
                setupGui()

                onLoginCallback()

                startLoading(false)
            }
        }
    }

    /**
     * Sends the registration event with the Firebase uid, or an empty string when no user exists.
     * Then it passes the sign-in type and consent flag to native code. Both startLoading calls run
     * synchronously around this.
     */
    fun onRegistration(_signInType: Int, _hasEmailConsent: Boolean) {

        startLoading(true)

        val eventParams = mapOf(ServerHelper.EventParam.UNUQIE_ID.fieldName to (UserInfoHelper.getCrtFirebaseUser()?.uid ?: ""))
        InviteEvent.sendAnalytics(this@DCActivity, ServerHelper.Events.REGISTRATION_USER.fieldName, JSONObject(eventParams).toString())

        onRegistrationCallback(_signInType, _hasEmailConsent);

        startLoading(false)
    }

    /**
     * Signs out of the club's own Firebase app instance returned by Helper, not the default one.
     * Then it clears local user data and tells the host the club was closed.
     */
    fun logout() {
        val app = Helper.getDominiClubFirebaseInstance()

        startLoading(true)
        FirebaseAuth.getInstance(app).signOut()

        // onLogout turns loading on again and turns it off only when deleting the user id
        // completes.
        onLogout()

        startLoading(false)

        // Notify that DominiClub was closed
        onDominiClubClosedCallback()
    }

    private fun onLogout() {

        startLoading(true)

        UserInfoHelper.deleteUserId(this) {
            Helper.onLogout();

            setupGui()

            startLoading(false)
        }
    }

    /**
     * Every result goes to Facebook's manager first. Only request code 3 (GOOGLE) reaches
     * GoogleAuth; email results with code 1 fall to the log branch.
     */
    override fun onActivityResult(_requestCode: Int, _resultCode: Int, data: Intent?) {
        super.onActivityResult(_requestCode, _resultCode, data)

        m_facebookCallbackManager.onActivityResult(_requestCode, _resultCode, data)

        if (_requestCode == SIGN_IN_TYPE.GOOGLE.ordinal) {
            GoogleAuth.processAuth(this, _resultCode, data)
        } else {
            Log.w(TAG, "Check flag")
        }
    }

    /**
     * No connection outranks the provider-specific text, and email or Apple failures keep the
     * generic email text. For example, a Google failure while offline shows token_no_connection
     * with the exception message, if any, appended on a new line.
     */
    fun signInFailed(_signInType: SIGN_IN_TYPE, _exceptionMsg: String? = null) {
        startLoading(false)

        var msgKey = R.string.email_sign_in_failed
        if (Helper.isInternetAvailable(this@DCActivity).not()) {
            msgKey = R.string.token_no_connection
        } else {
            when (_signInType) {
                SIGN_IN_TYPE.GOOGLE -> msgKey = R.string.google_sign_in_failed
                SIGN_IN_TYPE.FACEBOOK -> msgKey = R.string.facebook_sign_in_failed
                else -> {}
            }
        }
        var msg = getString(msgKey)
        if (_exceptionMsg != null) {
            msg += "\n" + _exceptionMsg
        }
        val toast = Toast.makeText(this@DCActivity, msg, Toast.LENGTH_LONG)
        toast.show()
    }

    /**
     * If Helper reports the service down, the email login button is hidden and the status message
     * shown; otherwise the reverse.
     */
    private fun checkServiceAvailable() {
        val emailButton = findViewById<RelativeLayout>(R.id.loginBtnWithEmail)
        val tv = findViewById<TextView>(R.id.statusMessage)
        if (Helper.isServiceDown(this@DCActivity)) {
            emailButton.visibility = View.GONE
            tv.visibility = View.VISIBLE
        } else {
            emailButton.visibility = View.VISIBLE
            tv.visibility = View.GONE
        }
    }

    /**
     * Runs on every resume and after each async update. setOnClickListener replaces any earlier
     * listener, so repeated calls do not stack handlers.
     */
    private fun setupGui() {

        checkServiceAvailable()

        findViewById<ImageFilterButton>(R.id.closeBtn)
                .setOnClickListener(this@DCActivity)

        findViewById<View>(R.id.privacyPoliciyTV).setOnClickListener(this@DCActivity)

        // If not logged in
        if (UserInfoHelper.isLoggedIn() == false) {

            val loginButton = findViewById<RelativeLayout>(R.id.loginBtnWithEmail)
            loginButton.setOnClickListener(this@DCActivity)

            val fbButton = findViewById<RelativeLayout>(R.id.loginWithFacebookContainer)
            fbButton.setOnClickListener(this@DCActivity)

            val googleButton = findViewById<RelativeLayout>(R.id.loginWithGoogleContainer)
            googleButton.setOnClickListener(this@DCActivity)

            val tvMsg = findViewById<TextView>(R.id.pos1TV)
            // Substitutes the registration bonus for the "%coins%" placeholder. For example, a
            // bonus of 50 puts "50" where "%coins%" stood.
            val registrationBonusMsg = resources.getString(
                    R.string.token_get_coins_for_registration).replace(
                            "%coins%", Helper.getRegistrationBonusInfo().toString(), false)
            tvMsg.text = registrationBonusMsg

            mInviteFragment?.visibility = View.GONE;
        } else {
            // Relies on the container found in onCreate being non-null; the fragment then fills
            // it.
            getInviteFriendsFragment()
                    .setupGui(mInviteFragment!!)
            mInviteFragment?.visibility = View.VISIBLE;
        }
    }

    /**
     * The cast throws if the container holds no InviteFriendsFragment.
     */
    fun getInviteFriendsFragment(): InviteFriendsFragment {
        val fragment = supportFragmentManager.findFragmentById(R.id.invite_friends_fragment)
        return fragment as InviteFriendsFragment
    }

    /**
     * Time of the last accepted click, used for a one-second debounce. For example, taps at 5000
     * ms and 5600 ms accept only the first, and a tap at 6100 ms is accepted.
     */
    private var mLastClickTime: Long = 0
    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return
        mLastClickTime = SystemClock.elapsedRealtime()

        val id = v.id
        if (id == R.id.closeBtn) {
            // The native side is told before the activity finishes.
            onDominiClubClosedCallback()
            finish()
        } else if (id == R.id.privacyPoliciyTV)
            Helper.openUrl(this@DCActivity, getString(R.string.token_privacy_url))
        else if (id == R.id.loginBtnWithEmail)
            // Email sign-in runs in its own activity under request code 1, and its result comes
            // back through onActivityResult.
            DCActivity.safedk_DCActivity_startActivityForResult_05cff6a776a561952c31ed986e626f26(this@DCActivity, Intent(this@DCActivity, EmailAuthFirebaseActivity::class.java), SIGN_IN_TYPE.EMAIL.ordinal)
        else if (id == R.id.loginWithFacebookContainer) FacebookAuth.auth(this)
        else if (id == R.id.loginWithGoogleContainer) GoogleAuth.auth(this)
    }
}
