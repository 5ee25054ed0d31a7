/*
 * Checks the typed email and password locally, then signs in on the club's Firebase app and
 * creates the account when Firebase reports no such user. The outcome goes to onFirebaseSignIn
 * with the DCActivity found when the task ends. The screen closes only on success, so a failed
 * attempt can be retried.
 */
package com.quanevo.dominiclub.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper
import com.quanevo.dominiclub.R

/**
 * Email sign-in on the club's Firebase app; an email with no account gets one. DCActivity starts it
 * for a result, and it reports to DCActivity.sharedInstance() itself.
 */
class EmailAuthFirebaseActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_with_email)
        findViewById<View>(R.id.okBtn).setOnClickListener(this)
        findViewById<View>(R.id.closeEmailBtn).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.closeEmailBtn) {
            finish()
            return
        }

        val email = findViewById<EditText>(R.id.textEmail).text.toString().trim()
        val password = findViewById<EditText>(R.id.textPassword).text.toString()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.check_email, Toast.LENGTH_SHORT).show()
            return
        }
        // Passwords shorter than 6 characters, such as "12345", are refused with a toast before
        // any request.
        if (password.length < 6) {
            Toast.makeText(this, R.string.check_password, Toast.LENGTH_SHORT).show()
            return
        }

        val hasEmailConsent = findViewById<CheckBox>(R.id.receiveMsgCheckBox).isChecked
        val auth = Helper.getDominiClubFirebaseAuthInstance()
        // Stays disabled until the task ends, so a second tap cannot start a parallel sign-in.
        v.isEnabled = false
        auth.signInWithEmailAndPassword(email, password)
                .continueWithTask {
                    // Any other failure, such as a wrong password, passes through unchanged and is
                    // reported; it is not turned into a new account.
                    if (it.exception is FirebaseAuthInvalidUserException) auth.createUserWithEmailAndPassword(email, password)
                    else it
                }
                .addOnCompleteListener { task ->
                    v.isEnabled = true
                    DCActivity.sharedInstance()?.let { onFirebaseSignIn(it, DCActivity.SIGN_IN_TYPE.EMAIL, task, hasEmailConsent) }
                    if (task.isSuccessful) finish()
                }
    }
}
