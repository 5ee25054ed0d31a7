// Stand-in for Google sign-in (a sign-in service, not rebuilt here). The sign-in screen is the client's
// intent, started for a result; whoever plays it answers with the extras "id_token" and "email", or
// without them for a failure (the extra "error" gives its text).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInAccount(val idToken: String?, val email: String?)

class GoogleSignInOptions private constructor(val idTokenClientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var clientId = options.idTokenClientId
        fun requestIdToken(serverClientId: String) = apply { clientId = serverClientId }
        /**
         * Ignored in this stub, whereas Google's builder adds the email scope to the sign-in
         * request.
         */
        fun requestEmail() = this
        fun build() = GoogleSignInOptions(clientId)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("client_id", options.idTokenClientId)
}

object GoogleSignIn {
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val idToken = data?.getStringExtra("id_token")
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED, data?.getStringExtra("error") ?: "Sign-in cancelled")))
        return Tasks.forResult(GoogleSignInAccount(idToken, data.getStringExtra("email")))
    }
}
