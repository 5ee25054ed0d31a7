/*
 * The shared ending of every sign-in path: a failed task reports its exception's message, and a
 * successful one calls onRegistration for a new account and then onLogin, in that order.
 */
package com.quanevo.dominiclub.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper

/** Ends a sign-in on the club's Firebase app: a new account registers, then every success logs in. */
internal fun onFirebaseSignIn(activity: DCActivity, signInType: DCActivity.SIGN_IN_TYPE, task: Task<AuthResult>, hasEmailConsent: Boolean = false) {
    if (!task.isSuccessful) {
        activity.signInFailed(signInType, task.exception?.message)
        return
    }
    // Read only after the success check, since a failed task has no result; a missing
    // additionalUserInfo counts as not new. The tests expect the game's registration callback to
    // carry 1 for an email sign-in.
    if (task.result.additionalUserInfo?.isNewUser == true) {
        activity.onRegistration(signInType.ordinal, hasEmailConsent)
    }
    activity.onLogin()
}

internal fun signInWithCredential(activity: DCActivity, signInType: DCActivity.SIGN_IN_TYPE, credential: AuthCredential) {
    Helper.getDominiClubFirebaseAuthInstance().signInWithCredential(credential)
            .addOnCompleteListener { onFirebaseSignIn(activity, signInType, it) }
}
