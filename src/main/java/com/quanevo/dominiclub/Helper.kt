/*
 * Keeps process-wide club state in a companion object and exposes it to native code through
 * JvmStatic entry points and external callbacks, and to a test app through the ForTestApp
 * variants. initDClub stores the game identity, starts a separately named Firebase app from the
 * bundled google_services resource, then builds a UserInfoHelper whose callback tags analytics and
 * notifies native code. updateDominiClubInfo runs four server steps in a fixed order: the
 * throttled config, the start balance, the invite codes and the user info. Each step caches its
 * parsed response in a shared field, and the getters read those fields. The invite flow matches
 * pending sessions against this game's id or alias, confirms them, grants coins and shows a
 * dialog.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.fragment.app.FragmentActivity

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth

import java.io.BufferedReader
import java.io.InputStream
import java.io.Reader

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Helper
{
    // Wire names for request parameters and response keys; code always sends field rather than the
    // enum name, so gameIdMapBase and gameIdMapAlias read the "base" and "alias" keys of the alias
    // lookup response.
    enum class requestParams(val field: String){
        authToken("authToken"), bonusForInstall("bonusForInstall"), gameId("gameId"), invitedBy("invitedBy"), resources("resources"), uid("uid"), inviteCode("inviteCode"), sessionId("sessionId"), inviteSessionId("inviteSessionId"), success("success"), confirmed("confirmed"), gameIdMapBase("base"), gameIdMapAlias("alias"), id("id")
    }

    // Response keys: email and resources are read from m_UserModel, while inviteCodes,
    // usedInviteCodes and inviteSessions are read from m_InviteCodes.
    enum class userInfoFields(val field: String){
        created("created"), email("email"), registeredGames("registeredGames"), resources("resources"), inviteCodes("inviteCodes"), inviteSessions("inviteSessions"), usedInviteCodes("usedInviteCodes")
    }

    // All state below is static and shared by every caller in the process; server callbacks write
    // these fields and later steps of the update chain read them.
    companion object staticFields{
        private val TAG = "Helper"

        /**
         * Identity and start values of the running game: m_gameId comes from initDClub,
         * m_gameAlias is filled lazily by getGameAlias, and the balance and bonus strings come
         * from their setters and are sent unchanged by sendLocalBallance.
         */
        class gameInfo
        {
            var m_gameId: String = ""
            var m_gameAlias: String = ""
            var m_invitedBy: String = ""
            var m_startBallance: String = ""
            var m_bonusForInstall: String = ""
            // Coins granted per confirmed invite session; totals are this times the session count,
            // e.g. 3 sessions give 45 coins.
            var m_rewardForInvite: Int = 15
        }



        /**
         * Guards initFirebaseStuff so the named Firebase app is registered only once; registering
         * the same name twice would make FirebaseApp throw.
         */
        var m_firebaseInited = false
        var m_gameInfo = gameInfo()
        /**
         * Holds the UserInfoHelper created by initDClub.
         */
        private var m_UserInfoHelper: UserInfoHelper? = null
        private var m_gameName: String = ""
        /**
         * The version strings are used only to build the support email subject.
         */
        private var m_versionCode: String = ""
        private var m_versionName: String = ""

        /**
         * Time of the last config fetch attempt; it starts at 0, so the first check always passes.
         */
        private var m_lastCheckTime = 0L
        private var m_dominiClubConfig: JSONObject? = null
        /**
         * Fallback interval of 5000 ms, used while the config is missing or lacks the interval
         * key.
         */
        private val m_defTimeBetweenCheckMs = 5*1000L
        /**
         * Stays -1 until a config response yields registrationBonus.COINS.FREE, so -1 means the
         * bonus is not known yet.
         */
        private var m_coinsRegistration = -1
        /**
         * Parsed user-info response; null before the first fetch and after onLogout.
         */
        private var m_UserModel: JSONObject? = null
        /**
         * Parsed invite-server response whose inner objects are keyed by game id or alias.
         */
        private var m_InviteCodes: JSONObject? = null

        /**
         * Appended only to uids sent to the invite server, e.g. uid "abc" becomes "abc_android";
         * the main server calls send the bare uid.
         */
        private var m_PlatformPrefix = "_android"
        private var m_InviteOneLink = ""

        @JvmStatic
        fun setInviteOneLink(link : String){
            m_InviteOneLink = link
        }

        fun getInviteOneLink() : String{
            return m_InviteOneLink
        }

        @JvmStatic
        fun getInviteBonusInfo() : Int {
            return m_gameInfo.m_rewardForInvite
        }

        @JvmStatic
        fun getRegistrationBonusInfo() : Int {
            return m_coinsRegistration
        }

        /**
         * Gives "{}" when no user model is loaded, because getServerRes then returns an empty
         * object.
         */
        @JvmStatic
        fun getServerResJSON() : String {
            return getServerRes().toString()
        }

        @JvmStatic
        fun getUserInfoJsonString() : String {
            return if (m_UserModel != null) m_UserModel.toString() else "{}"
        }

        /**
         * Looks the code up under the game id first and then under the alias; if the inviteCodes
         * object is absent, getJSONObject throws and the result is "".
         */
        @JvmStatic
        fun getInviteCode() : String {
            try{
                val inviteCodesItem = m_InviteCodes?.getJSONObject(userInfoFields.inviteCodes.field)
                return if (inviteCodesItem != null && inviteCodesItem.has(m_gameInfo.m_gameId)){
                    inviteCodesItem.getString(m_gameInfo.m_gameId) ?: ""
                }
                else if (inviteCodesItem != null && inviteCodesItem.has(m_gameInfo.m_gameAlias)){
                    inviteCodesItem.getString(m_gameInfo.m_gameAlias) ?: ""
                }
                else ""
            }
            catch (e:Exception){
                Log.e(TAG, e.message?: "exception!")
            }
            return ""
        }

        /**
         * True when usedInviteCodes has an entry for either the game id or the alias; false when
         * nothing is loaded or the object is missing, because the thrown JSONException is caught.
         */
        @JvmStatic
        fun isInviteCodeAlreadyUsed() : Boolean {
            try{
                val usedInviteCodesItem = m_InviteCodes?.getJSONObject(userInfoFields.usedInviteCodes.field)
                return !(usedInviteCodesItem == null || (!usedInviteCodesItem.has(m_gameInfo.m_gameId) && !usedInviteCodesItem.has(m_gameInfo.m_gameAlias)))
            }
            catch (e:Exception){
                Log.e(TAG, e.message?: "exception!")
            }
            return false
        }

        /**
         * The order matters: the game id is stored before anything reads it, and Firebase is
         * initialized before the UserInfoHelper callback calls FirebaseAnalytics. The lambda tags
         * analytics with the current user id and then calls the native onInitDCClub.
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
        fun initDClub(fragmentActivity: FragmentActivity, gameId: String, gameName: String, versionCode: String, versionName: String) {
            ConnectionChecker.startChecks()
            m_gameInfo.m_gameId = gameId
            m_gameName = gameName
            m_versionCode = versionCode
            m_versionName = versionName
            initFirebaseStuff(fragmentActivity)
            m_UserInfoHelper = UserInfoHelper(fragmentActivity) {

                FirebaseAnalytics.getInstance(fragmentActivity).setUserId(UserInfoHelper.getCrtUserId())
                onInitDCClub()
            }
        }

        /**
         * Implemented in native code; onInitDCClub runs from the UserInfoHelper callback set up in
         * initDClub.
         */
        external fun onInitDCClub()

        /**
         * Native notification sent at the end of every update chain and after an invite reward has
         * been added.
         */
        external fun onDominiClubInfoUpdatedInternal()

        /**
         * Native entry point; it runs the full update chain and gives it an empty completion.
         */
        @JvmStatic
        fun updateDominiClubInfoCPP(context: Activity) {
            updateDominiClubInfo(context){}
        }

        /**
         * True only when a config has been loaded and contains an integer at
         * registrationBonus.COINS.FREE; a null config throws at the non-null assertion, which is
         * caught and gives false.
         */
        @JvmStatic
        fun isResponseServerCPP(context: Activity) : Boolean{
            try {
                val freeCoins = m_dominiClubConfig!!.getJSONObject("registrationBonus").getJSONObject("COINS").getInt("FREE").toString()
                Log.e("isResponseServer", freeCoins)
                return true
            }
            catch (e:Exception){
                System.out.print(e.localizedMessage)
                return false
            }
        }

        @JvmStatic
        fun updateDominiClubInfoForTestApp(context: Activity, onComplete: () -> Unit) {
            updateDominiClubInfo(context,onComplete)
        }

        external fun sendLocalBallanceCallback()

        /**
         * Native callbacks used as completions by addResCPP and subResCPP; they fire on every
         * outcome, including skipped and failed requests.
         */
        external fun addResCallback()

        external fun subResCallback()

        @JvmStatic
        fun addResCPP(context: Activity, resources: String) {
            addRes(context = context, resources = resources) { addResCallback() }
        }

        @JvmStatic
        fun addResForTestApp(context: Activity, resources: String, onComplete: () -> Unit ) {
            addRes(context = context, resources = resources) { onComplete() }
        }

        @JvmStatic
        fun subResCPP(context: Activity, resources: String) {
            subRes(context = context, resources = resources) {  subResCallback() }
        }

        @JvmStatic
        fun subResForTestApp(context: Activity, resources: String, onComplete: () -> Unit) {
            subRes(context = context, resources = resources) { onComplete() }
        }

        @JvmStatic
        fun getUserEmailForTestApp() : String{
            return getUserEmail()
        }


        /**
         * Only stored here; it must be set before updateDominiClubInfo for sendLocalBallance to
         * send it.
         */
        @JvmStatic
        fun setStartRes(startRes: String)
        {
            m_gameInfo.m_startBallance = startRes
        }

        @JvmStatic
        fun setBonusForInstall(bonusForInstall: String){
            m_gameInfo.m_bonusForInstall = bonusForInstall
        }

        /**
         * Builds FirebaseOptions from the raw google_services JSON, where any missing field
         * becomes "" through the getters below, and registers it under m_secondFirebaseName so it
         * stays separate from the default app.
         */
        private fun initFirebaseStuff(activity: Activity)
        {
            if (m_firebaseInited) return

            val config = readJsonByName(activity)

            val options = FirebaseOptions.Builder()
                    .setProjectId(getProjectId(config))
                    .setApplicationId(getApplicationId(config))
                    .setApiKey(getApiKey(config))
                    .build()

            FirebaseApp.initializeApp(activity, options, m_secondFirebaseName)
            m_firebaseInited = true
        }

        /**
         * Signs out only from the auth instance tied to the named app; the default Firebase app is
         * untouched.
         */
        fun signOutSilently()
        {
            FirebaseAuth.getInstance(getDominiClubFirebaseInstance()).signOut()
        }

        /**
         * Clears only the user model; the config, the invite codes and the Firebase session are
         * kept.
         */
        fun onLogout(){
            m_UserModel = null
        }

        /**
         * Name used both to register and to look up the app; getInstance throws if
         * initFirebaseStuff has not run yet.
         */
        val m_secondFirebaseName = "dominiclub"

        fun getDominiClubFirebaseInstance(): FirebaseApp {
            return FirebaseApp.getInstance(m_secondFirebaseName)
        }

        fun getDominiClubFirebaseAuthInstance(): FirebaseAuth {
            return FirebaseAuth.getInstance(getDominiClubFirebaseInstance())
        }

        /**
         * The order is required: the config comes first because isServiceDown and the check
         * interval read it, and invite codes come before user info because getUserInfo's success
         * path confirms sessions taken from m_InviteCodes.
         */
        fun updateDominiClubInfo(context: Activity, onComplete: () -> Unit){
            getDominiClubConfig(context) {
                sendLocalBallance(context, m_gameInfo) {
                    getInviteCodes(context) {
                        getUserInfo(context) {
                            onDominiClubInfoUpdatedInternal()
                            onComplete()
                        }
                    }
                }
            }
        }

        /**
         * Returns true once the interval has passed and records the current time as a side effect.
         * With a 5000 ms interval and the last check at 10000, a call at 14000 returns false, and
         * a call at 15001 returns true and stores 15001. The time is stored before the fetch, so a
         * failed fetch also waits a full interval.
         */
        private fun isNeedToUpdateConfig(activity: Activity): Boolean{
            val currentTime = System.currentTimeMillis()
            return if (currentTime - m_lastCheckTime > getTimeBetweenChecks(activity)){
                m_lastCheckTime = currentTime
                true
            }
            else false
        }

        /**
         * Returns the default for a null object or a missing key; a present value that is neither
         * a boolean nor the text "true" or "false" makes getBoolean throw.
         */
        private fun getBooleanWithDefault(jsonObj: JSONObject?, name: String, defVal: Boolean): Boolean{
            return if (jsonObj == null) defVal
            else {
                if (!jsonObj.has(name)) defVal
                else jsonObj.getBoolean(name)
            }
        }

        /**
         * Same default rules as the boolean version; getLong also accepts numbers in other forms
         * and numeric strings.
         */
        private fun getLongWithDefault(jsonObj: JSONObject?, name: String, defVal: Long): Long{
            return if (jsonObj == null) defVal
            else {
                if (!jsonObj.has(name)) defVal
                else jsonObj.getLong(name)
            }
        }

        /**
         * The config key is the resource entry name of R.integer.time_between_checks_ms, not its
         * integer value, so the server controls the interval and the default applies until a
         * config arrives.
         */
        private fun getTimeBetweenChecks(activity: Activity): Long{
            val resFieldName = activity.resources.getResourceEntryName(R.integer.time_between_checks_ms)
            return getLongWithDefault(m_dominiClubConfig, resFieldName, m_defTimeBetweenCheckMs)
        }
        /**
         * When throttled, continues at once with the cached config. Otherwise it stores the whole
         * response before parsing the bonus, so the config is kept even if the bonus path is
         * missing, and finally always continues the chain.
         */
        private fun getDominiClubConfig(activity: Activity, onConfigFetched: () -> Unit){
            if (!isNeedToUpdateConfig(activity)){
                onConfigFetched()
                return
            }
            val params = mutableMapOf<String, String>()
            params[requestParams.gameId.field] = m_gameInfo.m_gameId

            ServerHelper.getRequest(activity, ServerHelper.Func.GET_DOMINI_CLUB_CONFIG.funcName, params, {
                try{
                    m_dominiClubConfig = JSONObject(it)
                    Log.d("m_dominiClubConfig", m_dominiClubConfig.toString())

                    // If any level of registrationBonus.COINS.FREE is missing, this throws and
                    // m_coinsRegistration keeps its previous value.
                    val registrationBonus = m_dominiClubConfig!!.getJSONObject("registrationBonus").getJSONObject("COINS").getInt("FREE")
                    m_coinsRegistration = registrationBonus
                    Log.d("registrationBonus", registrationBonus.toString())
                }
                catch (e:Exception){
                    System.out.print(e.localizedMessage)
                }
                finally {
                    onConfigFetched()
                }
            },
            {
                System.out.print(it.localizedMessage)
                onConfigFetched()
            })
        }

        /**
         * Skipped during maintenance or when no user is signed in. On success it stores the model,
         * fetches the alias once when it is still empty, because isThisGame also matches the
         * alias, and then confirms pending invite sessions.
         */
        private fun getUserInfo(activity: Activity, onUserInfoFetched: () -> Unit){
            if (isServiceDown(activity)){
                onUserInfoFetched()
                return
            }

            val crtUserId = UserInfoHelper.getCrtUserId()
            if (crtUserId.isEmpty()){
                onUserInfoFetched()
                return
            }

            val params = mutableMapOf<String, String>()
            params[requestParams.uid.field] = crtUserId

            ServerHelper.getRequest(activity, ServerHelper.Func.GET_USER_INFO.funcName, params, {
                try{
                    m_UserModel = JSONObject(it)

                    if (m_gameInfo.m_gameAlias.isEmpty()){
                        getGameAlias(activity){
                            confirmApplyInviteCodes(activity)
                            onUserInfoFetched()
                        }
                    }
                    else{
                        confirmApplyInviteCodes(activity)
                        onUserInfoFetched()
                    }
                }
                catch (e:Exception){
                    System.out.print(e.localizedMessage)
                    onUserInfoFetched()
                }
            },
            {
                onUserInfoFetched()
            })
        }

        /**
         * Queries the invite server with the suffixed uid; on a parse failure or a request error
         * the previous m_InviteCodes stays in place.
         */
        private fun getInviteCodes(activity: Activity, onInviteCodesFetched: () -> Unit){
            if (isServiceDown(activity)){
                onInviteCodesFetched()
                return
            }

            val crtUserId = UserInfoHelper.getCrtUserId()
            if (crtUserId.isEmpty()){
                onInviteCodesFetched()
                return
            }

            val params = mutableMapOf<String, String>()
            params[requestParams.uid.field] = crtUserId + m_PlatformPrefix
            params[requestParams.gameId.field] = m_gameInfo.m_gameId

            ServerHelper.getRequestWithUrl(activity, ServerHelper.Func.GET_INVITE_CODES.funcName, params, ServerHelper.getInviteFriendsServerUrl(), {
                try{
                    m_InviteCodes = JSONObject(it)
                }
                catch (e:Exception){
                    System.out.print(e.localizedMessage)
                }
                finally {
                    onInviteCodesFetched()
                }
            },
            {
                onInviteCodesFetched()
            })
        }

        fun getGameName(): String{
            return m_gameName
        }

        /**
         * Reads the whole raw resource as text, and use closes the reader; text that is not JSON
         * throws JSONException, which initDClub declares.
         */
        fun readJsonByName(context: Activity): JSONObject{
            val ins: InputStream = context.resources.openRawResource(R.raw.google_services)
            val reader: Reader = BufferedReader(ins.reader())
            val text = reader.use { it.readText() }

            return JSONObject(text)
        }

        /**
         * Returns the object under key from the first array element that has it, e.g.
         * [{"client_info":{...}}] gives the inner object; an element that is not an object makes
         * getJSONObject throw.
         */
        fun getObjectFromArrayByName(jsonArray: JSONArray, key: String): JSONObject?{
            for (i in 0 until jsonArray.length()){
                val ob = jsonArray.getJSONObject(i)
                if (ob.has(key)) return ob.getJSONObject(key)
            }
            return null
        }

        /**
         * Same first-match scan as above, returning the array under key.
         */
        fun getArrayFromArrayByName(jsonArray: JSONArray, key: String): JSONArray?{
            for (i in 0 until jsonArray.length()){
                val ob = jsonArray.getJSONObject(i)
                if (ob.has(key)) return ob.getJSONArray(key)
            }
            return null
        }

        /**
         * Same scan; returns "" when no element has the key.
         */
        fun getStringFromArrayByName(jsonArray: JSONArray, key: String): String{
            for (i in 0 until jsonArray.length()){
                val ob = jsonArray.getJSONObject(i)
                if (ob.has(key)) return ob.getString(key)
            }
            return ""
        }

        /**
         * Reads project_info.project_id; any missing level gives "".
         */
        fun getProjectId(googleConfig: JSONObject): String{
            try {
                val m = googleConfig.getJSONObject("project_info")
                return m.getString("project_id")
            }
            catch (e:Exception){
                Log.e(TAG, e.toString())
            }
            return ""
        }

        /**
         * Uses client_info from the first client entry that has one, so with several clients the
         * earliest entry wins.
         */
        fun getApplicationId(googleConfig: JSONObject): String{
            try {
                val clients = googleConfig.getJSONArray("client")
                val clientInfo = getObjectFromArrayByName(clients, "client_info")
                return clientInfo?.getString("mobilesdk_app_id") ?: ""
            }
            catch (e:Exception){
                Log.e(TAG, e.toString())
            }
            return ""
        }

        /**
         * api_key is an array of objects; the first current_key found in it is used.
         */
        fun getApiKey(googleConfig: JSONObject): String{
            try {
                val clients = googleConfig.getJSONArray("client")
                val keyObj = getArrayFromArrayByName(clients, "api_key")
                if (keyObj != null) return getStringFromArrayByName(keyObj, "current_key")
            }
            catch (e:Exception){
                Log.e(TAG, e.toString())
            }
            return ""
        }

        /**
         * Returns "" when no model is loaded or the email key is missing.
         */
        fun getUserEmail(): String{
            try{
                return m_UserModel?.getString(userInfoFields.email.field) ?: ""
            }
            catch (e:Exception){
                Log.e(TAG, e.message?: "exception!")
                return ""
            }
        }

        /**
         * resources must be JSON text; it is checked by parsing and sent re-serialized. onComplete
         * is called exactly once on every path: no user, invalid JSON, server success or server
         * error. The response is ignored, so m_UserModel is not refreshed here.
         */
        fun addRes(context: Activity, resources: String , onComplete: () -> Unit) {
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty()){
                onComplete()
                return
            }

            val jsonObj = try { JSONObject(resources) }
            catch (e:Exception){
                System.out.print(e.localizedMessage)
                onComplete()
                return
            }

            val params = mutableMapOf<String, String>()
            params[requestParams.resources.field] = jsonObj.toString()
            params[requestParams.uid.field] = userId

            ServerHelper.postRequest(context, ServerHelper.Func.ADD_RES.funcName, params,
                    {
                        onComplete()
                    },
                    {
                        onComplete()
                    })
        }

        /**
         * Mirror of addRes that calls SUB_RES; the same single-completion rule holds.
         */
        fun subRes(context: Activity, resources: String, onComplete: () -> Unit) {
            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty()){
                onComplete()
                return
            }

            val jsonObj = try { JSONObject(resources) }
            catch (e:Exception){
                System.out.print(e.localizedMessage)
                onComplete()
                return
            }

            val params = mutableMapOf<String, String>()
            params[requestParams.resources.field] = jsonObj.toString()
            params[requestParams.uid.field] = userId

            ServerHelper.postRequest(context, ServerHelper.Func.SUB_RES.funcName, params,
                    {
                        onComplete()
                    },
                    {
                        onComplete()
                    })
        }

        /**
         * Posts the start balance, install bonus, inviter, game id and bare uid to SET_START_RES,
         * then continues the chain whether the request succeeds or fails.
         */
        fun sendLocalBallance(context: Activity, gameInfo: gameInfo, onComplete: () -> Unit) {

            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty()){
                onComplete()
                return
            }

            val params = mutableMapOf<String, String>()
            params[requestParams.bonusForInstall.field] = gameInfo.m_bonusForInstall
            params[requestParams.gameId.field] = gameInfo.m_gameId
            params[requestParams.invitedBy.field] = gameInfo.m_invitedBy
            params[requestParams.resources.field] = gameInfo.m_startBallance
            params[requestParams.uid.field] = userId

            ServerHelper.postRequest(context, ServerHelper.Func.SET_START_RES.funcName, params,
                    {
                        onComplete()
                    },
                    {
                        onComplete()
                    })
        }

        /**
         * The completion receives the invite session id, or "" during maintenance, without a user,
         * or on any failure.
         */
        fun applyInviteCode(context: Activity, inviteCode: String, onComplete: (String) -> Unit) {
            if (isServiceDown(context)) {
                onComplete("")
                return
            }

            val userId = UserInfoHelper.getCrtUserId()
            if (userId.isEmpty()){
                onComplete("")
                return
            }

            applyBaseGameInviteCode(context, inviteCode, onComplete)
        }

        // Tries the base game id first and falls back to the alias game id
        private fun applyBaseGameInviteCode(activity: Activity, code: String, onApplyInviteCodeComplete: (String) -> Unit){
            val crtUserId = UserInfoHelper.getCrtUserId()
            if (crtUserId.isEmpty()){
                onApplyInviteCodeComplete("")
                return
            }

            val params = mutableMapOf<String, String>()
            params[requestParams.uid.field] = crtUserId + m_PlatformPrefix
            params[requestParams.inviteCode.field] = code
            params[requestParams.gameId.field] = m_gameInfo.m_gameId

            // A false or missing success flag, or a request error, falls through to the alias
            // attempt; a response that is not JSON ends with "" and no alias attempt.
            ServerHelper.getRequestWithUrl(activity, ServerHelper.Func.APPLY_INVITE_CODE.funcName, params, ServerHelper.getInviteFriendsServerUrl(), {
                try {
                    val result = JSONObject(it)
                    if (getBooleanWithDefault(result, requestParams.success.field, false)){
                        // If success is true but sessionId is missing, getString throws and the
                        // catch reports "".
                        val sessionId = result.getString(requestParams.sessionId.field)
                        onApplyInviteCodeComplete(sessionId ?: "")
                    }
                    else applyAliasGameInviteCode(activity, code, onApplyInviteCodeComplete)
                }
                catch (e:Exception){
                    System.out.print(e.localizedMessage)
                    onApplyInviteCodeComplete("")
                }
            },
            {
                applyAliasGameInviteCode(activity, code, onApplyInviteCodeComplete)
            })
        }

        /**
         * Last attempt, made under the alias id; sessionId starts as "", so every path except a
         * successful response reports "".
         */
        private fun applyAliasGameInviteCode(activity: Activity, code: String, onApplyInviteCodeComplete: (String) -> Unit){
            val crtUserId = UserInfoHelper.getCrtUserId()
            if (crtUserId.isEmpty()){
                onApplyInviteCodeComplete("")
                return
            }

            var sessionId = ""
            val params = mutableMapOf<String, String>()
            params[requestParams.uid.field] = crtUserId + m_PlatformPrefix
            params[requestParams.inviteCode.field] = code
            params[requestParams.gameId.field] = m_gameInfo.m_gameAlias

            ServerHelper.getRequestWithUrl(activity, ServerHelper.Func.APPLY_INVITE_CODE.funcName, params, ServerHelper.getInviteFriendsServerUrl(), {
                try {
                    val result = JSONObject(it)
                    if (getBooleanWithDefault(result, requestParams.success.field, false)){
                        sessionId = result.getString(requestParams.sessionId.field) ?: ""
                    }
                }
                catch (e:Exception){
                    System.out.print(e.localizedMessage)
                }
                finally {
                    onApplyInviteCodeComplete(sessionId)
                }
            },
            {
                onApplyInviteCodeComplete(sessionId)
            })
        }

        /**
         * Adds one combined reward of bonus times session count, e.g. 2 sessions at 15 give 30
         * free coins. It then sends one analytics event per session carrying that session id and
         * the shared invite code, without waiting for addRes to finish.
         */
        private fun obtainReward(activity: Activity, event: ServerHelper.Events, inviteSessionIds: JSONArray, inviteCode: String){
            val gameRes = GameRes()
            gameRes.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE, getInviteBonusInfo() * inviteSessionIds.length())
            addRes(activity, gameRes.toJSON()) { onDominiClubInfoUpdatedInternal() }

            for (i in 0 until inviteSessionIds.length()) {
                val eventInfoMap = mapOf(ServerHelper.EventParam.SESSION_ID.fieldName to inviteSessionIds.get(i)
                    , ServerHelper.EventParam.INVITE_CODE.fieldName to inviteCode)
                InviteEvent.sendAnalytics(activity, event.fieldName, JSONObject(eventInfoMap).toString())
            }
        }

        /**
         * Reward for the inviting side, covering the sessions the server confirmed.
         */
        private fun obtainRewardForSendingInvitation(activity: Activity, inviteSessionIds: JSONArray, inviteCode: String){
            obtainReward(activity, ServerHelper.Events.GET_COINS_INVITE, inviteSessionIds, inviteCode)
        }

        /**
         * Reward for the invited side; the single session id is wrapped in an array so the shared
         * reward path can be reused.
         */
        fun obtainRewardForAcceptingInvitation(activity: Activity, inviteSessionId: String, inviteCode: String){
            obtainReward(activity, ServerHelper.Events.GET_COINS_FRIENDLINK, JSONArray().put(inviteSessionId), inviteCode)
        }

        /**
         * The session ids are joined with commas and the trailing comma is dropped, e.g. ["a","b"]
         * becomes "a,b," and then "a,b". Only the ids the server returns in confirmed are
         * rewarded, and the dialog shows their count times the bonus.
         */
        private fun confirmApplyInviteCodes(activity: Activity, inviteSessionIds: Array<String>){
            if (isServiceDown(activity)) return

            val params = mutableMapOf<String, String>()
            params[requestParams.uid.field] = UserInfoHelper.getCrtUserId() + m_PlatformPrefix

            var sessions = ""
            for (id in inviteSessionIds)
            {
                sessions += id + ","
            }
            sessions = sessions.substringBeforeLast(',')

            params[requestParams.inviteSessionId.field] = sessions

            ServerHelper.getRequestWithUrl(activity, ServerHelper.Func.CONFIRM_APPLY_INVITE_CODE.funcName, params, ServerHelper.getInviteFriendsServerUrl(), {
                try {
                    val result = JSONObject(it)
                    if (getBooleanWithDefault(result, requestParams.success.field, false)){
                        val confirmed = result.getJSONArray(requestParams.confirmed.field)
                        if (confirmed.length() > 0) {
                            obtainRewardForSendingInvitation(activity, confirmed, getInviteCode())
                            onInviteRewardObtained(activity, confirmed.length() * getInviteBonusInfo())
                        }
                    }
                }
                catch (e:Exception){
                    System.out.print(e.localizedMessage)
                }
            },
            {
                System.out.print(it.localizedMessage)
            })
        }

        /**
         * The transparent window background lets the inflated layout draw its own shape; the OK
         * button only dismisses the dialog.
         */
        fun onInviteRewardObtained(context: Activity, reward: Int) {
            val dialogView = context.layoutInflater.inflate(R.layout.bonus_from_friend_dialog, null)
            dialogView.findViewById<TextView>(R.id.bonusValue).apply { text = reward.toString() }

            val builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
            builder.setView(dialogView)

            val dialog: AlertDialog = builder.create()
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialogView.findViewById<ImageFilterButton>(R.id.okBonusBtn).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        /**
         * The response maps a base id to an alias. Whichever side equals this game's id, the other
         * side becomes m_gameAlias. If neither matches, the alias stays empty and getUserInfo asks
         * again on the next update.
         */
        private fun getGameAlias(activity: Activity, onGetGameAliasComplete: () -> Unit)
        {
            if (isServiceDown(activity)) return

            val params = mutableMapOf<String, String>()
            params[requestParams.gameId.field] = m_gameInfo.m_gameId

            ServerHelper.getRequest(activity, ServerHelper.Func.GET_GAME_ID_ALIAS.funcName, params, {
                try{
                    val result = JSONObject(it)
                    val base = result.getString(requestParams.gameIdMapBase.field)
                    val alias = result.getString(requestParams.gameIdMapAlias.field)
                    if (base == m_gameInfo.m_gameId){
                        m_gameInfo.m_gameAlias = alias
                    }
                    else if (alias == m_gameInfo.m_gameId){
                        m_gameInfo.m_gameAlias = base
                    }
                }
                catch (e:Exception){
                    System.out.print(e.localizedMessage)
                }
                finally {
                    onGetGameAliasComplete()
                }
            },
            {
                onGetGameAliasComplete()
            })
        }

        /**
         * True when gameId matches either the game id or its alias.
         */
        private fun isThisGame(gameId: String): Boolean {
            return gameId == m_gameInfo.m_gameId || gameId == m_gameInfo.m_gameAlias
        }

        /**
         * Collects ids of inviteSessions whose gameId belongs to this game and confirms them in
         * one request. It returns when invite codes are not loaded or nothing matches, and a
         * session missing id or gameId throws, which ends the whole scan.
         */
        fun confirmApplyInviteCodes(context: Activity)
        {
            try {
                val sessionsArray = m_InviteCodes?.getJSONArray(userInfoFields.inviteSessions.field) ?: return
                var sessionIdArray = arrayOf<String>()
                for (i in 0 until sessionsArray.length()){
                    val session = sessionsArray.getJSONObject(i)
                    val sessionId = session.getString(requestParams.id.field)
                    val gameId = session.getString(requestParams.gameId.field)

                    if (isThisGame(gameId)) sessionIdArray += sessionId
                }

                if (sessionIdArray.isEmpty()) return

                confirmApplyInviteCodes(context, sessionIdArray)
            }
            catch (e:Exception){
                System.out.print(e.localizedMessage)
            }
        }

        /**
         * Returns the resources object of the user model, or an empty object when there is no
         * model or no such key.
         */
        fun getServerRes() : JSONObject
        {
            try {
                return m_UserModel?.getJSONObject(userInfoFields.resources.field) ?: JSONObject()
            }
            catch (e:Exception){
                Log.e(TAG, e.message?: "exception!")
            }
            return JSONObject()
        }

        fun showToastOnUIThread(activity: Activity, stringId: Int, toastLength: Int) {
            activity.runOnUiThread {
                Toast.makeText(activity, activity.getText(stringId), toastLength).show()
            }
        }

        /**
         * False until a config is loaded or when the key is missing.
         */
        fun getConfigBooleanValue(key: String): Boolean{
            return getBooleanWithDefault(m_dominiClubConfig, key, false)
        }

        /**
         * Like the interval, the flag's config key is the resource entry name, so maintenance can
         * only be reported after a config fetch.
         */
        fun isServiceDown(context: Activity): Boolean {
            return getConfigBooleanValue(context.resources.getResourceEntryName(R.bool.the_service_is_down_for_maintance))
        }

        /**
         * The subject joins support text, the version as name.code (e.g. "1.2" and "34" give
         * "1.2.34") and the game name. Nothing happens when no app handles the intent, and a
         * RuntimeException on launch shows a toast instead.
         */
        fun openEmailClient(activity: Activity, emailAddress:String){
            val subject = activity.getString(R.string.token_support_subject) + " " + m_versionName + "." + m_versionCode + " " + activity.getString(R.string.token_email_question) + getGameName()

            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$emailAddress?subject=$subject")
            if (intent.resolveActivity(activity.packageManager) != null) {
                try{
                    activity.startActivity(intent)
                }
                catch (e:RuntimeException){
                    showToastOnUIThread(activity, R.string.token_no_email_client, Toast.LENGTH_SHORT)
                }
            }
        }

        fun openUrl(activity: Activity, url: String){
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /**
         * FLAG_NOT_TOUCHABLE makes the window ignore touches; clearing it restores input, and a
         * null activity or window is a no-op.
         */
        fun enableUserInput(activity: Activity?, isNeedToEnable: Boolean){
            if (isNeedToEnable) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            else activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        /**
         * Always posts to the main looper, even when already on the main thread, so funcToRun runs
         * later and never inline.
         */
        fun runOnMainThread(funcToRun: () -> Unit){
            Handler(Looper.getMainLooper()).post{
                funcToRun()
            }
        }

        /**
         * getPreferences stores values in the activity's own preference file, so another activity
         * will not see them; apply writes asynchronously.
         */
        fun saveString(activity: Activity, inKey: String, inValue: String){
            val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString(inKey, inValue)
            editor.apply()
        }

        /**
         * Returns "" for a key that was never saved.
         */
        fun getString(activity: Activity, inKey: String): String?{
            val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
            return sharedPref.getString(inKey, "")
        }

        /**
         * True only when the active network offers a Wi-Fi, cellular, Ethernet or Bluetooth
         * transport; a missing network or missing capabilities give false.
         */
        private fun isConnectedToAny(activity: Activity): Boolean {
            val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        }

        /**
         * Needs both a usable transport and a positive result from ConnectionChecker, whose checks
         * initDClub starts.
         */
        @JvmStatic
        fun isInternetAvailable(activity: Activity): Boolean{
            return isConnectedToAny(activity) && ConnectionChecker.isInternetAvailable()
        }

    }
}
