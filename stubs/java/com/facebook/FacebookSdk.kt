// Stand-in for Facebook's SDK (a sign-in service, not rebuilt here): the calls that the club makes.
package com.facebook

import android.content.Context
import android.content.Intent

object FacebookSdk {
    /**
     * Does nothing in this stub, while Facebook's sdkInitialize sets the SDK up for the app.
     */
    @JvmStatic
    fun sdkInitialize(context: Context) {}
}

class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val token: String)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

/** Hands an activity result to the handler registered for its request code. */
class CallbackManagerImpl : CallbackManager {
    internal val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        handlers[requestCode]?.invoke(resultCode, data) != null
}
