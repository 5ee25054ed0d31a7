/*
 * Shows the invite-friends screen: it fills its texts with the invite bonus, user email and invite
 * code, and sends every click through one debounced handler. Sharing builds an invite message,
 * sends an analytics event and opens a system chooser. Code entry uses an embedded panel held in
 * m_EnterDialog: enterInviteCode shows it and wires its buttons, onInviteCodeEntered checks and
 * applies the code, and sendingPromocodeInProgress locks the panel until the server answers and
 * setupGui rebuilds the screen.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import org.json.JSONObject

class InviteFriendsFragment : Fragment(R.layout.invite_friends_fragment)
    , View.OnClickListener {
    /**
     * Container of the invite-code entry panel, set by setupGui; every use goes through ?. so the
     * panel steps are skipped while it is null.
     */
    private var m_EnterDialog : FragmentContainerView? = null
    /**
     * Time of the last accepted click on the elapsed-realtime clock, used by onClick to drop quick
     * repeat taps.
     */
    private var mLastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Called only when cheats are on; shows the coin and crystal totals from the server resources,
     * skipping any debug view the layout lacks.
     */
    private fun debugShowBalance() {
        val serverRes = Helper.getServerRes()
        val textCoins = requireView().findViewById<TextView>(R.id.debugTextCoins);
        if (textCoins != null) {
            textCoins.visibility = View.VISIBLE
            textCoins.text = "COINS: " + GameRes.getResTotalByType(serverRes, GameRes.ResType.COINS)
        }
        val textGems = requireView().findViewById<TextView>(R.id.debugTextGems);
        if (textGems != null) {
            textGems.visibility = View.VISIBLE
            textGems.text = "GEMS: " + GameRes.getResTotalByType(serverRes, GameRes.ResType.CRYSTALS)
        }
    }


    /**
     * onInviteCodeEntered calls this again after a code is applied, so it re-reads every value
     * from Helper and resets listeners and visibility each time it runs.
     */
    fun setupGui(view: View) {
        m_EnterDialog = view.findViewById<FragmentContainerView>(R.id.promocode_dialog)

        view.findViewById<View>(R.id.closeBtn).setOnClickListener(this)
        val inviteBonusInfo = Helper.getInviteBonusInfo()
        var msg = resources.getString(R.string.feature_x_coins_reward)
        // Each of the four reward texts swaps the %coins% token for the invite bonus, matching
        // case exactly since ignoreCase is false.
        msg = msg.replace("%coins%", inviteBonusInfo.toString(), false)
        view.findViewById<TextView>(R.id.invite_text1)?.text = msg

        msg = resources.getString(R.string.description_how_to_get_reward)
        msg = msg.replace("%coins%", inviteBonusInfo.toString(), false)
        view.findViewById<TextView>(R.id.invite_description_text1)?.text = msg

        msg = resources.getString(R.string.description_friends_reward)
        msg = msg.replace("%coins%", inviteBonusInfo.toString(), false)
        view.findViewById<TextView>(R.id.invite_description_text2)?.text = msg

        msg = resources.getString(R.string.feature_reward_for_your_friend)
        msg = msg.replace("%coins%", inviteBonusInfo.toString(), false)
        view.findViewById<TextView>(R.id.invite_text2)?.text = msg

        msg = resources.getString(R.string.token_your_id)
        msg = msg.replace("%userId%", Helper.getUserEmail(), false)
        view.findViewById<TextView>(R.id.userEmail)?.text = msg

        view.findViewById<View>(R.id.inviteFriendsBtn).setOnClickListener(this)
        val enterPromoButton = view.findViewById<View>(R.id.enterPromocodeBtn);
        enterPromoButton.setOnClickListener(this)
        view.findViewById<View>(R.id.privacyPoliciyTV).setOnClickListener(this)

        // an invite code can be entered only once
        if (Helper.isInviteCodeAlreadyUsed()) {
            enterPromoButton.visibility = View.GONE;
        }
        else {
            enterPromoButton.visibility = View.VISIBLE;
        }

        // The debug logout and balance show only while the game's cheats are on.
        val cheatsOn = (requireActivity() as DCActivity).isCheatsOn()
        val logoutButton = view.findViewById<View>(R.id.logoutDebug)
        logoutButton.setOnClickListener(this)
        logoutButton.visibility = if (cheatsOn) View.VISIBLE else View.GONE
        if (cheatsOn) debugShowBalance()

        val registrationBonus = Helper.getRegistrationBonusInfo()
        msg = resources.getString(R.string.congrats_on_registration)
        msg = msg.replace("%coins%", registrationBonus.toString(), false)
    }

    override fun onClick(v: View) {
        // Drops any click less than 1000 ms after the last accepted one; the time moves only on
        // accepted clicks, so after a click at 5000 ms, one at 5600 ms is ignored and one at 6100
        // ms goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()

        when(v.id) {
            R.id.closeBtn -> { val a = v.context as DCActivity
                               a.onDominiClubClosedCallback(); a.finish() }
            R.id.logoutDebug -> (v.context as DCActivity).logout()
            R.id.inviteFriendsBtn -> inviteFriends(v)
            R.id.enterPromocodeBtn -> enterInviteCode(v)
            // The panel's close and OK buttons reach this handler only after enterInviteCode has
            // set their listeners.
            R.id.closePromoBtn -> m_EnterDialog?.visibility = View.GONE
            R.id.okPromoBtn -> onInviteCodeEntered(v)
            R.id.privacyPoliciyTV -> Helper.openUrl(v.context as DCActivity, getString(R.string.token_privacy_url))
        }
    }


    private fun getInviteOneLink(): String {
        return Helper.getInviteOneLink()
    }



    private fun inviteFriends(v: View) {
        // Fills the template's tokens with the game name, this user's invite code and the download
        // link, and clears the dynamic-link token.
        var msg = v.context.getString(R.string.token_invite_friend_msg)
        msg = msg.replace("%game_id%", Helper.getGameName(), false)
        msg = msg.replace("%promocode%", Helper.getInviteCode(), false)
        msg = msg.replace("%game_download_links%", getInviteOneLink(), false)
        msg = msg.replace("%game_dynamic_link%", "", false)

        // The analytics payload is a JSON object holding the user id and invite code under the
        // EventParam field names.
        val params = mapOf(ServerHelper.EventParam.UNUQIE_ID.fieldName to UserInfoHelper.getCrtUserId(),
                           ServerHelper.EventParam.INVITE_CODE.fieldName to Helper.getInviteCode(),
                          )
        InviteEvent.sendAnalytics(v.context as Activity, ServerHelper.Events.INVITE_FRIENDS.fieldName, JSONObject(params).toString())

        val receiver = Intent(v.context, ApplicationSelectorReceiver::class.java)
        // The chooser broadcasts this to ApplicationSelectorReceiver once the user picks a target.
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across invites. It is
        // mutable so that the chooser can add the picked target to it.
        val pendingIntent = PendingIntent.getBroadcast(v.context, 0, receiver, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, msg)
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.token_invite_friends), pendingIntent.intentSender)
        this.startActivity(shareIntent)
    }


    /**
     * On success the reward is claimed and the screen refreshed; the panel stays locked from the
     * request until the last callback.
     */
    private fun onInviteCodeEntered(v: View) {
        val txt_code = m_EnterDialog?.findViewById<TextView>(R.id.textEditPromoCode)
        // Trimmed and upper-cased, so " ab12cd " becomes "AB12CD"; if the text field is not found,
        // toString on null gives "null", which at four characters fails the length check.
        val invite_code = txt_code?.text.toString().trim().uppercase()
        // Codes shorter than six characters are rejected here with no server call.
        if (invite_code.length < 6) {
            showInvalidPromocodeAlert(v)
            return
        }

        sendingPromocodeInProgress(true)
        Helper.applyInviteCode(v.context as Activity, invite_code, {session_id: String ->
            if (session_id.length > 0) {
                m_EnterDialog?.visibility = View.GONE

                // The reward claim and reward notice are started before the club info refresh,
                // whose callback then rebuilds the GUI.
                Helper.obtainRewardForAcceptingInvitation(v.context as Activity, session_id, invite_code)

                Helper.onInviteRewardObtained(v.context as Activity, Helper.getInviteBonusInfo())
                // This runs later, so requireView throws if the fragment's view is gone by then;
                // the exception is logged and the lock is still lifted.
                Helper.updateDominiClubInfo(v.context as Activity, {
                    try {
                        this.setupGui(requireView())
                    } catch (e: Exception) {
                        val msg = e.message
                        if (msg != null)
                            Log.d("InviteFriendsFragment", msg)
                    }
                    sendingPromocodeInProgress(false)
                })
            } else {
                sendingPromocodeInProgress(false)
                showInvalidPromocodeAlert(v)
            }
        })
    }

    private fun showInvalidPromocodeAlert(v: View) {
        val alert = AlertDialog.Builder(v.context).create()
        alert.setMessage(getString(R.string.token_invalid_invite_code))
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialog, _ ->
            dialog.dismiss()
        }
        alert.show()
    }

    /**
     * While sending, the OK and close buttons are disabled and the spinner shown, so the code
     * cannot be sent twice or the panel closed mid-request.
     */
    private fun sendingPromocodeInProgress(is_sending: Boolean) {
        val okBtn = m_EnterDialog?.findViewById<View>(R.id.okPromoBtn);
        val cancelBtn = m_EnterDialog?.findViewById<View>(R.id.closePromoBtn);
        val progress = m_EnterDialog?.findViewById<View>(R.id.promocodeProgressBar);
        okBtn?.setEnabled(!is_sending);
        cancelBtn?.setEnabled(!is_sending);
        progress?.visibility = if (is_sending) View.VISIBLE else View.GONE
    }

    /**
     * The panel's buttons are not wired by setupGui, so their listeners are set here each time
     * before the panel is shown.
     */
    private fun enterInviteCode(v: View) {
        val okBtn = m_EnterDialog?.findViewById<View>(R.id.okPromoBtn);
        val cancelBtn = m_EnterDialog?.findViewById<View>(R.id.closePromoBtn);
        okBtn?.setOnClickListener(this)
        cancelBtn?.setOnClickListener(this)
        m_EnterDialog?.visibility = View.VISIBLE
    }
}
