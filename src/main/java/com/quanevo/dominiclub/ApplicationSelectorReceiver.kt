/*
 * Receives the broadcast that the share chooser sends once the user picks a target app. If that
 * broadcast carries any extras, it sends an invite-friends analytics event with the current user
 * id and invite code as JSON. If there are no extras, the `!!` throws and the catch only logs.
 */
package com.quanevo.dominiclub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson

class ApplicationSelectorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val selectedApplication = intent.extras!!
            if (!selectedApplication.isEmpty) {
                val eventParams = hashMapOf(ServerHelper.EventParam.UNUQIE_ID.fieldName to UserInfoHelper.getCrtUserId(),
                        ServerHelper.EventParam.INVITE_CODE.fieldName to Helper.getInviteCode())
                InviteEvent.sendAnalytics(context, ServerHelper.Events.INVITE_FRIENDS.fieldName, Gson().toJson(eventParams))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ApplicationSelectorReceiver", "Error: collection is null! Please, debugging.")
        }
    }
}
