/*
 * Keeps the current user id in memory and in private shared preferences, with all state in the
 * companion, so every caller sees the same id. Creating an instance loads the saved id and calls
 * onReady at once. Until then the preferences are null, and saving or deleting changes only the
 * in-memory id.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseUser

/**
 * Keeps the signed-in user's id across starts, beside the club's Firebase user. Made by
 * Helper.initDClub, it restores the saved id and then calls onReady.
 */
class UserInfoHelper(activity: Activity, onReady: () -> Unit) {
    init {
        m_prefs = activity.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        m_crtUserId = m_prefs?.getString(USER_ID_KEY, "") ?: ""
        onReady()
    }

    companion object {
        private const val PREFS_NAME = "dominiclub_user"
        private const val USER_ID_KEY = "userId"
        private var m_prefs: SharedPreferences? = null
        private var m_crtUserId = ""

        fun getCrtUserId(): String {
            return m_crtUserId
        }

        fun saveUserId(userId: String) {
            m_crtUserId = userId
            m_prefs?.edit()?.putString(USER_ID_KEY, userId)?.apply()
        }

        fun deleteUserId(activity: Activity, onComplete: () -> Unit) {
            m_crtUserId = ""
            m_prefs?.edit()?.remove(USER_ID_KEY)?.apply()
            onComplete()
        }

        fun getCrtFirebaseUser(): FirebaseUser? {
            return Helper.getDominiClubFirebaseAuthInstance().currentUser
        }

        fun isLoggedIn(): Boolean {
            // Needs both a non-empty id and a Firebase current user; the id alone does not count.
            return m_crtUserId.isNotEmpty() && getCrtFirebaseUser() != null
        }
    }
}
