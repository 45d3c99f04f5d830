/*
 * Builds the signed-in user's profile menu as a RecyclerView list whose entries depend on stored
 * gadget settings and the user record. onCreateView opens the user Realm and creates the adapter.
 * onViewCreated then adds the points and profile-access items from a live RealmUser query, which
 * is re-run on each change, followed by a delivery-addresses item and the privacy items. Taps
 * arrive as numeric ids in onClick and either push a fragment onto the back stack, open a choice
 * dialog, or start the privacy screen. onDestroyView detaches the query listener and closes the
 * user Realm opened in onCreateView.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.LoginProfileMenuAdapter
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.login.LoginUser
import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.UpdateUserRequest
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmString
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.fragments.MyDeliveryLocationsFragment
import com.lannoren.appmakerstorenative.fragments.privacy_policy.PrivacyPolicyFragment
import com.lannoren.appmakerstorenative.managers.RealmUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where

class LoginProfileMenuFragment : BaseAppFragment(),
        LoginProfileMenuAdapter.OnItemClickListener {

    /**
     * Live query over every RealmUser row in the user Realm. Its first row is read as the current
     * user by the points title, the access subtitle and the access dialog.
     */
    private var mUserRealmResults: RealmResults<RealmUser>? = null

    /**
     * Returns true if any take_away gadget without a fixed address lists "delivery_type" in its
     * obligatory-field order. Gadgets with null settings are dropped by mapNotNull, and a null
     * order counts as empty. The break only leaves the inner loop, but once the flag is true it is
     * never reset.
     */
    private fun isDeliveryMenuVisible(): Boolean {

        var deliveryMenuEnable = false
        getRealm().where<RealmGadget>()
                .equalTo("key", "take_away")
                .findAll()
                .mapNotNull {
                    it.settings
                }.forEach {
                    if (!it.isFixedAddress) {
                        for (sett in it.settingsObligatoryFields?.order ?: emptyList<RealmString>()) {
                            if (sett.value == "delivery_type") {
                                deliveryMenuEnable = true
                                break
                            }
                        }
                    }
                }
        return deliveryMenuEnable
    }
    /**
     * Both values must be positive, so pointsReward 10 with amountForPoints 0 hides the item. With
     * no take_away gadget, any() on the empty list returns false.
     */
    private fun isPointsMenuVisible(): Boolean {

        return getRealm().where<RealmGadget>()
                .equalTo("key", "take_away")
                .findAll()
                .mapNotNull {
                    it.settings
                }.any {
                    it.pointsReward > 0 && it.amountForPoints > 0
                }

    }

    /**
     * User Realm held from onCreateView until onDestroyView. Gadget queries use getRealm()
     * instead.
     */
    private var mUserRealm: Realm? = null
    private var mAdapter: LoginProfileMenuAdapter? = null

    companion object {

        fun newInstance(): LoginProfileMenuFragment {
            val fragment = LoginProfileMenuFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds the list in code rather than from a layout. The user Realm is opened here so it
     * exists before onViewCreated queries it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mUserRealm = RealmUtils.getUserRealm()

        // Without this call, onCreateOptionsMenu is not invoked and the logout action never
        // appears.
        setHasOptionsMenu(true)

        val recyclerView = RecyclerView(activity)
        recyclerView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        recyclerView.isNestedScrollingEnabled = false
        mAdapter = LoginProfileMenuAdapter(activity)
        mAdapter!!.setOnItemClickListener(this)
        recyclerView.adapter = mAdapter

        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Items are added in this order: points (2) and access (3), then delivery (1), then
        // privacy policy (4) and user agreement (5).
        initRealmMenuItems()

        if(isDeliveryMenuVisible()){
            initDeliveryMenuItem()
        }


        initPrivacyItems()
    }

    /**
     * The privacy policy entry is always added. The user agreement entry is added only when
     * privacyPolicyText is neither null nor blank.
     */
    private fun initPrivacyItems() {
        val menuItem = LoginProfileMenuAdapter.ProfileMenuItem(
                4,
                getString(R.string.privacy_policy))
        mAdapter?.addMenuItem(menuItem)

        val realmAppStatus = RealmAppStatus.getInstance()
        if (!realmAppStatus.privacyPolicyText.isNullOrBlank()) {
            val userAgreementItem = LoginProfileMenuAdapter.ProfileMenuItem(
                    5,
                    getString(R.string.user_agreement))
            mAdapter?.addMenuItem(userAgreementItem)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title is set here, once the host activity is available to ActionBarUtils.
        ActionBarUtils.setTitle(activity, getString(R.string.profile))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.profile_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Logout only finishes the host with RESULT_LOGOUT; acting on that result is left to
            // the caller.
            R.id.menu_item_user_logout -> {
                // Result code telling the host activity that the user logged out
                activity?.setResult(MainActivity.RESULT_LOGOUT)
                activity?.finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Replaces the container and records a back-stack entry, so Back returns to this menu.
     * fragmentManager!! throws if the fragment is detached.
     */
    private fun openMenuItem(fragment: Fragment) {
        fragmentManager!!.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }

    private fun initDeliveryMenuItem() {
        // With no stored user, the delivery item is skipped entirely. Otherwise the subtitle is
        // formatted with the user's locationsCount.
        val realmUser = RealmUser.getUser() ?: return
        val locationsCount = realmUser.locationsCount

        val menuDeliveryLocations = LoginProfileMenuAdapter.ProfileMenuItem(
                1,
                getString(R.string.my_delivery_addresses)
        )
        menuDeliveryLocations.subtitle = getString(R.string.you_have_delivery_addresses, locationsCount)
        mAdapter?.addMenuItem(menuDeliveryLocations)
    }


    override fun onResume() {
        super.onResume()
        // Called on every resume, including when returning from a fragment opened through
        // openMenuItem.
        LoginUpdateUserInfo.updateUserFromServer(spiceManager)
    }

    private fun updatePointsMenuItem(realmUsers: RealmResults<RealmUser>) {
        if(isPointsMenuVisible()){
            // With no user row, totalPoints falls back to 0, so the title becomes the my_points
            // text followed by " (0)".
            val totalPoints = realmUsers.firstOrNull()?.totalPoints ?: 0
            val title = getString(R.string.my_points) + " (" + totalPoints + ")"
            mAdapter?.addMenuItem(LoginProfileMenuAdapter.ProfileMenuItem(2, title))
        }
    }

    private fun initRealmMenuItems() {
        // mUserRealmResults!! below throws if mUserRealm is null. The listener only fires on later
        // changes, so the menus are also built once immediately.
        mUserRealmResults = mUserRealm?.where(RealmUser::class.java)?.findAll()
        mUserRealmResults?.addChangeListener { result -> initMenusFromRealmResults(result) }
        initMenusFromRealmResults(mUserRealmResults!!)
    }

    private fun initMenusFromRealmResults(results: RealmResults<RealmUser>) {
        updatePointsMenuItem(results)
        initProfileAccessMenu(results)
    }

    private fun initProfileAccessMenu(results: RealmResults<RealmUser>) {
        // The access item exists only when at least one gadget with key "dogpal" is stored.
        val useDogpalStatus = getRealm()
                .where<RealmGadget>()
                .equalTo("key", "dogpal")
                .count() > 0

        if (!useDogpalStatus) return

        val menuAccess = LoginProfileMenuAdapter.ProfileMenuItem(
                3,
                getString(R.string.menu_contact_details_sharing))
        // A missing user or an unrecognised profileAccess value leaves the subtitle null.
        menuAccess.subtitle = when (results.firstOrNull()?.profileAccess) {
            "private" -> getString(R.string.profile_access_private)
            "public" -> getString(R.string.profile_access_public)
            "followers_only" -> getString(R.string.profile_access_follow)
            else -> null
        }
        mAdapter?.addMenuItem(menuAccess)
    }

    // Menu ids: 0 profile, 1 delivery addresses, 2 points, 3 profile access, 4 privacy policy, 5 user agreement
    override fun onClick(menuId: Int) {
        // The ids here must match those passed to each ProfileMenuItem. Ids with no branch are
        // ignored.
        when (menuId) {
            0 -> openMenuItem(LoginShowProfile.newInstance())
            1 -> openMenuItem(MyDeliveryLocationsFragment.newInstance())
            2 -> openMenuItem(LoginPointsListFragment.newInstance())
            3 -> showProfileAccessDialog()
            4 ->
                PrivacyPolicyFragment.startInActivity(activity!!, PrivacyPolicyFragment.TYPE_PRIVACY_POLICY)
            5 ->
                PrivacyPolicyFragment.startInActivity(activity!!, PrivacyPolicyFragment.TYPE_USER_AGREEMENT)
        }
    }

    private fun showProfileAccessDialog() {
        // optionsValues and options are parallel by index. The else branch cannot be reached
        // because the array has exactly three entries.
        val optionsValues = arrayOf("public", "followers_only", "private")
        val options = Array<CharSequence>(optionsValues.size) {
            when (it) {
                0 -> getString(R.string.profile_access_public)
                1 -> getString(R.string.profile_access_follow)
                2 -> getString(R.string.profile_access_private)
                else -> ""
            }
        }
        // A null or unrecognised current value preselects index 0, which is "public".
        var checkedIndex = 0
        val currentValue = mUserRealmResults?.firstOrNull()?.profileAccess
        when (currentValue) {
            "followers_only" -> checkedIndex = 1
            "private" -> checkedIndex = 2
        }

        AlertDialog.Builder(requireContext())
                .setTitle(R.string.message_who_can_see_contact_details)
                .setSingleChoiceItems(options, checkedIndex, DialogInterface.OnClickListener { dialog, which ->
                    val value = optionsValues.getOrNull(which)
                    // getOrNull guards against an index outside the three options. The dialog is
                    // dismissed only after a valid choice has been sent.
                    if (value != null) {
                        updateUserProfileAccess(value)
                        dialog.dismiss()
                    }
                })
                .show()
    }

    private fun updateUserProfileAccess(newAccess: String) {
        // The request carries a SignUpModel whose endUser is a fresh LoginUser with only
        // profileAccess set to the chosen value.
        val signUp = SignUpModel()
        val user = LoginUser()
        user.profileAccess = newAccess
        signUp.endUser = user
        // The result arrives through spiceManager callbacks. Both handlers are empty, so nothing
        // is written locally from the response here.
        spiceManager.execute(UpdateUserRequest(signUp), object : BaseErrorRequestListener<RealmUser>(activity) {
            override fun onRequestSuccess(responseUser: RealmUser?) {
            }

            override fun onRequestFailure(statusCode: Int, error: ErrorResponse) {
            }
        })
    }

    override fun onDestroyView() {
        // The change listener is removed before the Realm is closed, so no callback runs against a
        // closed instance. super is called last.
        mUserRealmResults?.removeAllChangeListeners()
        mUserRealm?.close()
        super.onDestroyView()
    }
}
