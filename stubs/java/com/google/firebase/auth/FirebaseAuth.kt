// Stand-in for Firebase Authentication (Firebase is not served here). Accounts live in memory, one uid
// each: email accounts checked by password, provider accounts found by their credential's token. The
// club server's stand-in (stubs/server) reads the accounts' emails from here, as the real server asks
// the auth service.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseAuth private constructor() {
    private class Account(val user: FirebaseUser, val password: String?)

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(accounts) {
        val account = accounts[email]
            ?: return Tasks.forException(FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."))
        // A wrong password fails here with a plain FirebaseAuthException, where Firebase gives the
        // subclass FirebaseAuthInvalidCredentialsException.
        if (account.password != password)
            return Tasks.forException(FirebaseAuthException("The password is invalid or the user does not have a password."))
        signedIn(account.user, false)
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(accounts) {
        // Firebase reports a taken email as FirebaseAuthUserCollisionException and rejects a
        // password under six characters as weak. This stub gives a plain FirebaseAuthException and
        // takes any password.
        if (accounts.containsKey(email))
            return Tasks.forException(FirebaseAuthException("The email address is already in use by another account."))
        val user = FirebaseUser(newUid(), email)
        accounts[email] = Account(user, password)
        signedIn(user, true)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = synchronized(accounts) {
        if (credential.token.isEmpty()) return Tasks.forException(FirebaseAuthException("The supplied auth credential is malformed."))
        val key = credential.provider + ":" + credential.token
        val existing = accounts[key]
        val account = existing ?: Account(FirebaseUser(newUid(), null), null).also { accounts[key] = it }
        signedIn(account.user, existing == null)
    }

    fun signOut() {
        currentUser = null
    }

    /**
     * The task is already complete here, whereas Firebase's completes only after a network call.
     */
    private fun signedIn(user: FirebaseUser, isNew: Boolean): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult(user, AdditionalUserInfo(isNew)))
    }

    companion object {
        private val instances = HashMap<String, FirebaseAuth>()
        private val accounts = HashMap<String, Account>()

        private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = instances.getOrPut(app.name) { FirebaseAuth() }

        /** The email of the account with this uid ("" for a provider account), or null for no account. */
        fun emailOf(uid: String): String? = synchronized(accounts) {
            accounts.values.firstOrNull { it.user.uid == uid }?.let { it.user.email ?: "" }
        }
    }
}

class FirebaseUser(val uid: String, val email: String?)

class AdditionalUserInfo(val isNewUser: Boolean)

class AuthResult(val user: FirebaseUser, val additionalUserInfo: AdditionalUserInfo?)

open class FirebaseAuthException(message: String) : Exception(message)

class FirebaseAuthInvalidUserException(message: String) : FirebaseAuthException(message)

open class AuthCredential(val provider: String, val token: String)

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = AuthCredential("facebook.com", accessToken)
}

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential("google.com", idToken ?: accessToken ?: "")
}
