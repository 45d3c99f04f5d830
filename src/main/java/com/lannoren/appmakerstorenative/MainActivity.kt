/*
 * Home screen that draws what is stored from the last start, then downloads the app content
 * through its spice manager. On success the content goes into AppContentSettings, the screen is
 * redrawn, and GadgetUpdateService starts with a receiver that redraws the gadget grid on
 * RESULT_OK; the privacy policy check follows success and failure alike. One Realm stays open from
 * onCreate to onDestroy, and gadget taps pass through mAdmobManager before GadgetTransactionImpl
 * opens the gadget. A signed-in user reaches the profile menu from the options menu, and a logout
 * result from it signs them out here.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.AppContentRequest
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener
import com.lannoren.appmakerstorenative.fragments.login.LoginProfileMenuFragment
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo
import com.lannoren.appmakerstorenative.gcm.DeviceRegister
import com.lannoren.appmakerstorenative.managers.AdmobInterstitialManager
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.PrivacyPolicyVerifier
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.utils.getThemedSecondaryColor
import com.lannoren.appmakerstorenative.utils.setInverseTextColorWithShadow

import io.realm.Realm
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The home screen: loads the app's content, starts the gadget download and lists the root gadgets.
 */
class MainActivity : BaseAppActivity(), OnGadgetFragmentInteractionListener {

    private val mSpiceManager = AppSpiceManager()
    private val mGadgetTransaction by lazy { GadgetTransactionImpl(this) }
    // Opened in onCreate and closed in onDestroy; showGadgets queries it, and
    // mAdmobManager.adjustAdmob is handed it.
    private lateinit var mRealm: Realm
    // Its state survives recreation: restoreState in onCreate reads what saveState wrote in
    // onSaveInstanceState.
    private val mAdmobManager = AdmobInterstitialManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        mRealm = Realm.getDefaultInstance()
        rvGadgets.layoutManager = GridLayoutManager(this, 3)
        mSpiceManager.start(AMSApplication[this].apiComponent.api)
        mAdmobManager.restoreState(savedInstanceState)
        // Registration runs in the background only while no registration id is stored, so later
        // starts skip it.
        if (DeviceRegister.getRegistrationId(this).isEmpty()) DeviceRegister.registerInBackground(this)
        // What is stored from the last start shows at once; the download refreshes it.
        showContent()
        loadContent()
    }

    private fun loadContent() {
        // Visible only while the request runs; both callbacks hide it.
        pbHome.visibility = View.VISIBLE
        mSpiceManager.execute(AppContentRequest(this), object : RequestListener<RealmAppContent> {
            override fun onRequestSuccess(result: RealmAppContent?) {
                pbHome.visibility = View.GONE
                // A null result leaves the stored settings unchanged, yet the screen is still
                // redrawn from them.
                result?.let { AppContentSettings.instance.update(it) }
                showContent()
                // The gadget download starts only after the content has loaded. The receiver's
                // handler is on the main looper, so it may touch views, and the isFinishing check
                // stops redraws into a closing activity.
                GadgetUpdateService.start(this@MainActivity, object : ResultReceiver(Handler(Looper.getMainLooper())) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        if (resultCode == Activity.RESULT_OK && !isFinishing) showGadgets()
                    }
                })
                PrivacyPolicyVerifier.verify(this@MainActivity)
            }

            override fun onRequestFailure(throwable: Throwable) {
                pbHome.visibility = View.GONE
                Toaster.showError(this@MainActivity, R.string.error_loading_content)
                // The privacy policy check runs even when the content could not be loaded.
                PrivacyPolicyVerifier.verify(this@MainActivity)
            }
        })
    }

    /** The app's look (colours, background, banners) and its gadgets. */
    private fun showContent() {
        val settings = AppContentSettings.instance
        toolbar.title = settings.getName().ifEmpty { getString(R.string.app_name) }
        toolbar.setBackgroundColor(getThemedSecondaryColor())
        toolbar.setTitleTextColor(if (settings.isMainLight) Color.BLACK else Color.WHITE)
        homeRoot.setBackgroundColor(settings.mainBackgroundColor)
        vBackgroundOverlay.setBackgroundColor(settings.backgroundOverlay)
        Glider.show(this, settings.getBackgroundImage(this)?.large, ivBackground)

        // showContent runs once for the stored content and again after the download, so the old
        // banners are removed before the new ones are added.
        llBanners.removeAllViews()
        settings.getBanners()?.forEach { banner ->
            val image = ImageView(this)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            llBanners.addView(image, LinearLayout.LayoutParams(resources.displayMetrics.widthPixels,
                    resources.getDimensionPixelSize(R.dimen.home_banner_height)))
            Glider.show(this, banner.photo?.large, image)
        }
        // The strip is hidden when no banner was added, as with a null or empty banner list.
        svBanners.visibility = if (llBanners.childCount > 0) View.VISIBLE else View.GONE
        showGadgets()
    }

    /** The stored gadgets the app has a screen for. */
    private fun showGadgets() {
        // Only gadgets with isFinished set are shown, in ascending id: stored ids 7, 3 and 5, with
        // 5 unfinished, show as 3, 7.
        val gadgets = mRealm.where(RealmGadget::class.java).equalTo("isFinished", true).sort("id").findAll()
        // copyFromRealm gives unmanaged copies, so the adapter's list does not follow later writes
        // to the Realm; a new adapter is set on each redraw.
        rvGadgets.adapter = GadgetsAdapter(mRealm.copyFromRealm(gadgets))
        // The admob item (ads setup) comes with the gadgets.
        mAdmobManager.adjustAdmob(mRealm, this)
    }

    override fun onNewGadgetSelected(key: String?, gadgetId: Long) {
        // The gadget is opened by the block handed to mAdmobManager rather than directly.
        mAdmobManager.showAdAndExecuteUnit { mGadgetTransaction.onNewGadgetSelected(key, gadgetId) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mAdmobManager.saveState(outState)
    }

    /** The signed-in user reaches the profile menu from here; it answers RESULT_LOGOUT when they log out. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The profile item exists only while UserToken reports a signed-in user;
        // invalidateOptionsMenu after logout rebuilds the menu.
        if (UserToken.isAuthorized()) menu.add(Menu.NONE, R.id.menu_item_profile, Menu.NONE, R.string.profile)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_item_profile) return super.onOptionsItemSelected(item)
        // LoginProfileMenuFragment opens in ThemedActivity with empty arguments, and its answer
        // comes back under REQUEST_PROFILE.
        startActivityForResult(ThemedActivity.getStartIntent(this, LoginProfileMenuFragment::class.java.name, Bundle()), REQUEST_PROFILE)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both constants are 11, but one is matched against the request code and the other against
        // the result code.
        if (requestCode == REQUEST_PROFILE && resultCode == RESULT_LOGOUT) {
            LoginUpdateUserInfo.logout()
            invalidateOptionsMenu()
        }
    }

    override fun onDestroy() {
        mSpiceManager.shouldStop()
        mRealm.close()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_PROFILE = 11
        const val RESULT_LOGOUT = 11
    }

    // Binds the copied gadgets to the grid; each cell shows the gadget's large icon and title and
    // opens the gadget on tap.
    private inner class GadgetsAdapter(val gadgets: List<RealmGadget>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.activity_main_gadget, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val gadget = gadgets[position]
            Glider.show(this@MainActivity, gadget.largeIcon, holder.itemView.findViewById(android.R.id.icon))
            holder.itemView.findViewById<TextView>(android.R.id.text1).apply {
                text = gadget.title
                setInverseTextColorWithShadow(AppContentSettings.instance.isMainLight)
            }
            holder.itemView.setOnClickListener { onNewGadgetSelected(gadget.key, gadget.id) }
        }

        override fun getItemCount() = gadgets.size
    }
}
