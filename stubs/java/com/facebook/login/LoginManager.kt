// Stand-in for Facebook login (a sign-in service, not rebuilt here). The login screen is started for a
// result; whoever plays it answers RESULT_OK with the extra "access_token" (a success) or "error", or
// RESULT_CANCELED. The answer reaches the registered callback through the CallbackManager that the
// activity hands its results to.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).handlers[LOGIN_REQUEST_CODE] = { resultCode, data ->
            val token = data?.getStringExtra("access_token")
            when {
                resultCode != Activity.RESULT_OK -> callback.onCancel()
                token != null -> callback.onSuccess(LoginResult(AccessToken(token)))
                else -> callback.onError(FacebookException(data?.getStringExtra("error") ?: "Login failed"))
            }
        }
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        // Starts a plain intent with a custom action, whereas Facebook's LoginManager opens its
        // own login activity or a browser tab.
        val intent = Intent("com.facebook.LOGIN").putExtra("permissions", permissions.joinToString(","))
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    companion object {
        private const val LOGIN_REQUEST_CODE = 0xFB01
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
