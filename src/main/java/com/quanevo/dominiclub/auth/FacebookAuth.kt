/*
 * init registers one callback on the Facebook LoginManager, and auth starts a login that asks for
 * the email permission; the result reaches the callback through the CallbackManager given to init.
 * Success signs in on Firebase with the token, while cancel and error each report a failure with
 * their own message.
 */
package com.quanevo.dominiclub.auth

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.R

/** Facebook login, then sign-in on the club's Firebase app with the Facebook token. */
object FacebookAuth {

    fun init(callbackManager: CallbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // The club screen is looked up when the result arrives; with none open, the result
                // is dropped.
                val activity = DCActivity.sharedInstance() ?: return
                signInWithCredential(activity, DCActivity.SIGN_IN_TYPE.FACEBOOK, FacebookAuthProvider.getCredential(result.accessToken.token))
            }

            override fun onCancel() {
                loginFailed(R.string.facebook_login_canceled)
            }

            override fun onError(error: FacebookException) {
                loginFailed(R.string.facebook_login_error)
            }
        })
    }

    private fun loginFailed(messageId: Int) {
        val activity = DCActivity.sharedInstance() ?: return
        activity.signInFailed(DCActivity.SIGN_IN_TYPE.FACEBOOK, activity.getString(messageId))
    }

    fun auth(activity: DCActivity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email"))
    }
}
