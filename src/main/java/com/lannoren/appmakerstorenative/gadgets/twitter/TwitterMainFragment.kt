/*
 * Shows a Twitter gadget, either as a list of accounts or, when the gadget has just one account,
 * straight as that account's tweets. onViewCreated reads the gadget's RealmTwitterItem records.
 * With more than one record, initAdapter queries TwitterUser objects for those usernames,
 * downloads tweets for names with no stored user, and lists the live results. A successful
 * download is written by updateScreenTweets in a Realm transaction. The change listener on the
 * results then redraws the list, and onDestroyView removes that listener.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTwitterItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.TwitterRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterResponse
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterUser

import io.realm.Case
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.kotlin.oneOf

class TwitterMainFragment: BaseRealmGadgetFragment() {
    /**
     * Live query results are kept in a field so that onDestroyView can detach the listener added
     * in initAdapter.
     */
    private var mTwitterResults: RealmResults<TwitterUser>? = null
    /**
     * Set on the first initAdapter call and never reset, so downloads happen at most once per
     * fragment instance, even if the view is recreated.
     */
    private var mTwitsUpdated = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.recycler_view_with_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRootSubgadgets()
        setDefaultTitle()

        // With zero records, neither branch runs and the list stays empty.
        val twitterItems = realm.where(RealmTwitterItem::class.java).equalTo("gadgetId", gadgetId).findAll()
        if (twitterItems.size == 1) { // if there is the only item - open it immediately, without list
            openContentFragment(twitterItems[0].username)
        } else if(twitterItems.isNotEmpty()) {
            // Detached copies are enough here, because initAdapter reads only the usernames.
            initAdapter(realm.copyFromRealm(twitterItems)) // let's display twits according to the screen names
        }
    }

    /**
     * Init TwitterMainFragmentAdapter and download twits for screen names that are not saved in DB yet
     */
    private fun initAdapter(gadgetTwitterItems: List<RealmTwitterItem>) {
        val screenNames = mutableListOf<String>()
        // Records with a null username are skipped.
        gadgetTwitterItems.forEach { it.username?.let { screenNames.add(it) } }
        val screenNamesArray = screenNames.toTypedArray()

        mTwitterResults = realm.where(TwitterUser::class.java).oneOf("screenName", screenNamesArray, Case.INSENSITIVE).findAll()
        if (!mTwitsUpdated) {
            mTwitsUpdated = true
            val twitterUserScreenNames = mTwitterResults!!.map { it.screenName }
            // For example, with gadget names [Alice, bob] and a stored user "alice", the names are
            // compared without regard to case, so only "bob" is downloaded.
            val screenNamesToDownload = screenNamesArray.filter { name -> twitterUserScreenNames.none { it.equals(name, true) } } // we want to download absent twits

            for (screenName in screenNamesToDownload) { // for new screen names
                // let's download twits with all names regardless has it been added to the list later
                fetchTwits(screenName)
            }
        }

        // Row taps add the content fragment to the back stack, so that back returns to this list.
        // The single-item path does not add it.
        val adapter = TwitterMainFragmentAdapter(activity!!, mTwitterResults!!) {
            twitterUser -> openContentFragment(twitterUser.screenName, true) }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Redraws every row whenever a Realm commit changes the matching users, such as a commit
        // from updateScreenTweets.
        mTwitterResults?.addChangeListener(RealmChangeListener<RealmResults<TwitterUser>> {
            adapter.notifyDataSetChanged()
        })
    }

    private fun openContentFragment(screenName: String, addToBackStack: Boolean = false) =
        openChildFragment(TwitterContentFragment.newInstance(screenName), addToBackStack)

    private fun fetchTwits(screenName: String) {
        spiceManager.execute(TwitterRequest(screenName),
                object : BaseErrorRequestListener<TwitterResponse.TwitterResponseList>(activity) {
                    override fun onRequestSuccess(twits: TwitterResponse.TwitterResponseList?) {
                        twits?.let {
                            updateScreenTweets(screenName, it)
                        }
                    }

                    // On failure nothing is stored, and this name is not requested again while
                    // mTwitsUpdated stays true.
                    override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) { }
                })
    }

    /**
     * Save twits to the database
     */
    internal fun updateScreenTweets(screenName: String, twits: TwitterResponse.TwitterResponseList) {
        // The delete and the copy run in one transaction, so listeners see a single change. If the
        // transaction throws, Realm cancels it and the old tweets remain. The delete matches the
        // nested user's screen name without regard to case.
        realm.executeTransaction { transactionRealm ->
            // replace the previously stored twits of this screen name
            transactionRealm.where(TwitterResponse::class.java)
                    .equalTo("user.screenName", screenName, Case.INSENSITIVE)
                    .findAll()
                    .deleteAllFromRealm()
            transactionRealm.copyToRealmOrUpdate(twits)
        }
    }

    override fun onDestroyView() {
        // The adapter belongs to the view being destroyed, so the listener must stop calling it.
        mTwitterResults?.removeAllChangeListeners()
        super.onDestroyView()
    }
}
