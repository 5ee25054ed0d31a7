/*
 * Reports one analytics event, either to Firebase Analytics or through a native method to the
 * game's engine.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

object InviteEvent {
    /** Logs the event to the club's analytics, with the JSON object's fields as its parameters. */
    fun sendAnalytics(context: Context, event: String, params: String) {
        val json = JSONObject(params)
        val bundle = Bundle()
        // Each value goes in as its string form; params that are not a JSON object throw
        // JSONException.
        for (key in json.keys()) bundle.putString(key, json.get(key).toString())
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }

    /** Hands the event to the game's engine. */
    external fun sendAnalyticsEngine(idEvent: String, event: String, params: String)
}
