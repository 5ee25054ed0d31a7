/*
 * Builds and shares the user's invite link, and reads the inviter back out of incoming links.
 * Sharing runs in two stages. Stage 1 builds or reuses a link carrying invitedBy set to the
 * current user id. Stage 2 fills the invite message template and offers it through the system
 * share chooser, whose choice fires ApplicationSelectorReceiver. onLinkReceived stores the
 * invitedBy value on Helper's game info and sends an install analytics event.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import com.safedk.android.utils.Logger
import org.json.JSONObject

class DynamicLinkHelper {
    companion object {

        /**
         * Key under which Helper stores the last built invite link.
         */
        private val STORED_INVITE_LINK_KEY = "STORED_INVITE_LINK_KEY"

        fun getGPLinkByPkg(id: String, shortLink: Boolean): String {
            return if (shortLink) "market://details?id=".plus(id)
            else "https://play.google.com/store/apps/details?id=".plus(id)
        }

        // STEP2
        fun stage2TextGeneration(activity: Activity, shortDynamicLink: String) {
            // Fills the link, game name and invite code placeholders; the download-links
            // placeholder is replaced with nothing.
            var createInviteLinkMsg = activity.getString(R.string.token_invite_friend_msg)
            createInviteLinkMsg = createInviteLinkMsg.replace("%game_dynamic_link%", shortDynamicLink, false)
            createInviteLinkMsg = createInviteLinkMsg.replace("%game_id%", Helper.getGameName(), false)
                    .replace("%promocode%", Helper.getInviteCode(), false).replace("%game_download_links%", "", false)
            showShareDialogInternal(activity, createInviteLinkMsg)
        }

        private fun showShareDialogInternal(activity: Activity, textToShare: String) {
            // Create Intent to handle Selector result
            val receiver = Intent(activity, ApplicationSelectorReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across shares. The
            // chooser fires it through its IntentSender once the user picks a target.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(activity, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT)
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, textToShare)
            }
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, Intent.createChooser(shareIntent, activity.getString(R.string.token_invite_friends),
                    pendingIntent.intentSender))
        }

        // STEP1
        @JvmStatic
        fun showShareDialog(activity: Activity) {
            stage1LinkGeneration(activity)
        }

        fun stage1LinkGeneration(activity: Activity) {
            // The stored link is reused while it invites for the signed-in user.
            val userId = UserInfoHelper.getCrtUserId()
            var link = Helper.getString(activity, STORED_INVITE_LINK_KEY) ?: ""
            // Rebuilds when nothing is cached or the cached link names another user. For example,
            // a cached link with invitedBy=u1 while u2 is signed in is replaced and saved.
            if (link.isEmpty() || Uri.parse(link).getQueryParameter("invitedBy") != userId) {
                // The link parameter carries the https store URL for this package, not the market
                // form.
                link = Uri.parse(activity.getString(R.string.dynamic_links_url_prefix)).buildUpon()
                        .appendQueryParameter("link", getGPLinkByPkg(activity.packageName, false))
                        .appendQueryParameter("invitedBy", userId)
                        .build().toString()
                Helper.saveString(activity, STORED_INVITE_LINK_KEY, link)
            }
            stage2TextGeneration(activity, link)
        }

        @JvmStatic
        fun onLinkReceived(activity: Activity, deeplink: String) {
            // The whole string is decoded once before parsing, so percent-encoded parameters are
            // read as plain query text.
            val deepLinkAsUri = Uri.parse(Uri.decode(deeplink))
            for (queryParamName in deepLinkAsUri.queryParameterNames) {
                if (queryParamName == "invitedBy") {
                    val queryParamValue = deepLinkAsUri.getQueryParameter(queryParamName)
                    // An empty value still overwrites m_invitedBy, but no event is sent.
                    if (queryParamValue != null) {
                        Helper.m_gameInfo.m_invitedBy = queryParamValue
                        if (queryParamValue.isNotEmpty()) {
                            val eventParams = mapOf(ServerHelper.EventParam.UNUQIE_ID.fieldName to queryParamValue)
                            InviteEvent
                                    .sendAnalyticsEngine(ServerHelper.Events.UNIQUE_ID_INSTALL_FRIENDLINK.fieldName,
                                                    ServerHelper.Events.INSTALL_FRIENDLINK.fieldName,
                                                    JSONObject(eventParams).toString())
                        }
                    }
                    // Only the first invitedBy parameter is used.
                    break
                }
            }
        }

        /**
         * Logs the call, then starts the activity. A null intent is skipped without error.
         */
        fun safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity: Activity, intent:Intent?): Unit {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if(intent != null)
            activity.startActivity(intent);
            
        }

        
    }
}
