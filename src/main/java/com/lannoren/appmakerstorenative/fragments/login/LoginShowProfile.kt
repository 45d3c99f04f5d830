/*
 * Fills one TextView with the stored user's profile as text lines: full name, login, email, phone
 * and an address joined by commas. The data comes from RealmUser.getUser, so for a guest the title
 * is set but the text is left as the layout has it.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * The signed-in user's details as stored.
 */
class LoginShowProfile : BaseAppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_login_show_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.my_profile))
        // Null for a guest; the method stops here and the text view is left unchanged.
        val user = RealmUser.getUser() ?: return
        // listOfNotNull drops only null parts. Zip "1010" and city "Graz" with no address or
        // country give "1010, Graz", but an empty string would still get a separator.
        val name = listOfNotNull(user.firstName, user.lastName).joinToString(" ")
        val address = listOfNotNull(user.address, user.zip, user.city, user.countryName).joinToString(", ")
        view.findViewById<TextView>(R.id.tvProfile).text = listOf(
                name,
                getString(R.string.profile_login, user.login ?: ""),
                getString(R.string.profile_email, user.email ?: ""),
                getString(R.string.profile_phone, user.phone ?: ""),
                getString(R.string.profile_address, address)).joinToString("\n")
    }

    companion object {
        fun newInstance(): LoginShowProfile {
            val fragment = LoginShowProfile()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
