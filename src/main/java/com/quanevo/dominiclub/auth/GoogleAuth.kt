/*
 * auth builds Google sign-in options that ask for an id token for the club's OAuth client and for
 * the email, then starts Google's sign-in screen. processAuth turns the returned data into a
 * Firebase credential or into a failure report.
 */
package com.quanevo.dominiclub.auth

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.GoogleAuthProvider
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper
import org.json.JSONArray

/** Google sign-in, then sign-in on the club's Firebase app with the account's id token. */
object GoogleAuth {

    fun auth(activity: DCActivity) {
        // Throws JSONException when the JSON read by readJsonByName has no client array.
        val clients = Helper.readJsonByName(activity).getJSONArray("client")
        val oauthClients = Helper.getArrayFromArrayByName(clients, "oauth_client") ?: JSONArray()
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Helper.getStringFromArrayByName(oauthClients, "client_id"))
                .requestEmail()
                .build()
        // The GOOGLE ordinal serves as the request code, so this result can be told apart from
        // other sign-in types.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).signInIntent, DCActivity.SIGN_IN_TYPE.GOOGLE.ordinal)
    }

    fun processAuth(activity: DCActivity, resultCode: Int, data: Intent?) {
        try {
            // getResult throws ApiException when Google sign-in failed or was cancelled, and that
            // becomes a signInFailed report.
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            signInWithCredential(activity, DCActivity.SIGN_IN_TYPE.GOOGLE, GoogleAuthProvider.getCredential(account.idToken, null))
        } catch (e: ApiException) {
            activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE, e.message)
        }
    }
}
