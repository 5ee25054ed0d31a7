/*
 * Sends the app's HTTP requests through Volley: each URL is a base server address plus a function
 * name as a path segment, with GET parameters added as a query and POST parameters sent as a form
 * body. All requests share one lazily created queue, each gets its own retry policy, and results
 * come back through the onComplete and onError callbacks. The enums hold the server function names
 * and the analytics event and field names that callers pass in.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class ServerHelper {
    companion object staticFields {
    private val m_serverUrl = "https://api.example"
    private val m_InviteFriendsServerUrl = "https://invites.example"

    /**
     * The first argument is the initial timeout in milliseconds. A policy counts its own retries, so
     * every GET and POST request gets a new one.
     */
    private val m_retryPolicy: RetryPolicy get() = DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

    /**
     * Created on first use by getQueue and then reused by every later request.
     */
    private var m_queue: RequestQueue? = null

    // One queue, on the application context, serves every request, so its threads start only once.
    private fun getQueue(context: Context): RequestQueue {
        return m_queue ?: Volley.newRequestQueue(context.applicationContext).also { m_queue = it }
    }

    /**
     * A JVM system property named dominiclub.serverUrl, if set, overrides the default base
     * address; getInviteFriendsServerUrl does the same with its own property for the invite
     * server.
     */
    fun getServerUrl(): String {
        return System.getProperty("dominiclub.serverUrl", m_serverUrl)
    }

    fun getInviteFriendsServerUrl(): String {
        return System.getProperty("dominiclub.inviteFriendsServerUrl", m_InviteFriendsServerUrl)
    }

    private fun constructUrl(funcName: String, params : Map<String, String>, url: String): String {
        val httpUrl = Uri.parse(url).buildUpon()
        httpUrl.appendPath(funcName)
        for (elem in params) {
            httpUrl.appendQueryParameter(elem.key, elem.value)
        }
        return httpUrl.build().toString()
    }

    fun getRequest(context: Context, funcName: String, params : Map<String, String>, onComplete: (String) -> Unit, onError: (VolleyError) -> Unit) {
        execGetRequest(context, constructUrl(funcName, params, getServerUrl()), onComplete, onError)
    }


    /**
     * Same as getRequest but against a base URL chosen by the caller, such as the one from
     * getInviteFriendsServerUrl.
     */
    fun getRequestWithUrl(context: Context, funcName: String, params : Map<String, String>, url: String, onComplete: (String) -> Unit, onError: (VolleyError) -> Unit) {
        execGetRequest(context, constructUrl(funcName, params, url), onComplete, onError)
    }


    /**
     * Volley runs the request on its own threads and delivers the response or error to the
     * callbacks on the main thread.
     */
    private fun execGetRequest(context: Context, url: String, onComplete: (String) -> Unit, onError: (VolleyError) -> Unit) {
        val queue = getQueue(context)

        val stringRequest = StringRequest(Request.Method.GET, url,
            { response ->
                onComplete(response)
            },
            { error ->
                onError(error)
            }
        )

        stringRequest.retryPolicy = m_retryPolicy
        queue.add(stringRequest)
    }

    fun postRequest(context: Context
                        , funcName: String
                          , params: Map<String, String>
                           , onComplete: (String) -> Unit
                            , onError: (VolleyError) -> Unit
    ) {

        // A POST URL carries no query parameters; the params travel in the body instead.
        val url = constructUrl(funcName, emptyMap(), getServerUrl())
        val queue = getQueue(context)

        val response = Response.Listener<String> {
            response -> Log.d("Response", response); onComplete(response)
        }

        val error = Response.ErrorListener {
            // localizedMessage can be null, so a fixed text is logged in that case before onError
            // runs.
            error -> Log.d("Error.Response", error.localizedMessage ?: "Response error"); onError(error)
        }

        // the parameters are sent as the POST body
        val request = object : StringRequest(Request.Method.POST, url, response, error) {
            // Volley form-encodes this map into the request body.
            override fun getParams(): Map<String, String> {
                return params
            }
        }

        request.retryPolicy = m_retryPolicy
        queue.add(request)
            }
        }

    /**
     * Each funcName is the path segment that constructUrl appends to the server URL.
     */
    enum class Func(val funcName: String) {
        GET_DOMINI_CLUB_CONFIG("getDominiClubConfig"),
        GET_USER_INFO("getUserInfo_v2"),
        GET_INVITE_CODES("getInviteCodes"),
        SET_START_RES("setStartRes"),
        ADD_RES("addRes"),
        SUB_RES("subRes"),
        APPLY_INVITE_CODE("applyInviteCode"),
        CONFIRM_APPLY_INVITE_CODE("confirmApplyInviteCode"),
        GET_GAME_ID_ALIAS("getGameIdAlias")
    }

    /**
     * Field names used as JSON keys in analytics payloads, as in
     * InviteFriendsFragment.inviteFriends.
     */
    enum class EventParam(val fieldName: String) {
        UNUQIE_ID("unique_id"),
        SESSION_ID("sessionId"),
        INVITE_CODE("inviteCode")
    }

    /**
     * Analytics event names; INVITE_FRIENDS is sent when the user opens the invite share chooser.
     */
    enum class Events(val fieldName: String) {
        INVITE_FRIENDS("invite_friend"),
        GET_COINS_FRIENDLINK("get_coins_friendlink"),
        GET_COINS_INVITE("get_coins_invite"),
        REGISTRATION_USER("Registration_user"),
        IS_FIRST_REGISTERED_GAME("isFirstRegisteredGame"),
        UNIQUE_ID_INSTALL_FRIENDLINK("uniqueIdInstallFriendlink"),
        INSTALL_FRIENDLINK("Install_friendlink_new")
    }
}
