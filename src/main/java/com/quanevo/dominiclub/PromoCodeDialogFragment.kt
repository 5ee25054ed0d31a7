package com.quanevo.dominiclub

import androidx.fragment.app.Fragment

/** The invite-code entry that InviteFriendsFragment shows in its promocode_dialog container. */
class PromoCodeDialogFragment : Fragment(R.layout.promo_code_dialog)
