/*
 * Shows the tweets of one Twitter screen name, serving stored copies from Realm while a fresh list
 * is fetched. onActivityCreated starts a progress indicator, binds an asynchronous Realm query to
 * the RecyclerView adapter, then fires a TwitterRequest. A successful answer replaces that user's
 * stored tweets, and the Realm change listener then refreshes the adapter. Progress ends from
 * whichever source first has data: the listener once its results are non-empty, or the request
 * callback. The listener is removed in onDestroyView.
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
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.TwitterRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterResponse
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterResponse.TwitterResponseList
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.ThemedButton

import io.realm.Case
import io.realm.RealmChangeListener
import io.realm.RealmResults

class TwitterContentFragment : BaseRealmGadgetFragment() {

    /**
     * Live query results for the current screen name; they stay null until setAdapterData runs and
     * are shared by the adapter, the change listener and the delete step.
     */
    private var mResponsesResults: RealmResults<TwitterResponse>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gadget_twitter_content, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val args = arguments
        // Without arguments or a screen name the screen stays blank: no title, no progress, no
        // query and no request.
        if (args != null) {
            val screenName = args.getString(ARG_SCREEN_NAME)
            if (screenName != null) {
                ActionBarUtils.setTitle(activity, screenName)

                view!!.findViewById<ThemedButton>(R.id.btnGoToBrowser)
                    .setOnClickListener { openInBrowser(screenName) }

                startProgress()
                setAdapterData(screenName)
                fetchTwits(screenName)
            }
        }
    }

    private fun openInBrowser(screenName: String) {
        // The screen name is appended to HTTPS_TWITTER_COM as it is, with no escaping.
        val url = HTTPS_TWITTER_COM + screenName
        IntentUtils.openLink(activity, url)
    }

    private fun setAdapterData(screenName: String) {
        val query = getRealm().where(TwitterResponse::class.java)
        // The match on the nested user.screenName ignores case, so stored tweets still match a
        // name typed in different case. findAllAsync returns empty results at first and fills them
        // later, which is why updates arrive through the change listener.
        mResponsesResults = query.equalTo("user.screenName", screenName, Case.INSENSITIVE).findAllAsync()
        val adapter = TwitterContentFragmentAdapter(activity!!, mResponsesResults!!)
        mResponsesResults?.addChangeListener(object: RealmChangeListener<RealmResults<TwitterResponse>> {
            override fun onChange(results: RealmResults<TwitterResponse>) {
                // An empty result keeps progress running and leaves the empty-or-not decision to
                // the network callback.
                if (!results.isEmpty()) stopProgress(false)
                adapter.notifyDataSetChanged()
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun fetchTwits(screenName: String) {
        getSpiceManager().execute(TwitterRequest(screenName), object : BaseErrorRequestListener<TwitterResponseList>(activity) {
            override fun onRequestSuccess(twits: TwitterResponseList?) {
                if (twits != null) {
                    // Stops progress before writing and passes true for an empty list, so the
                    // empty view shows.
                    stopProgress(twits.isEmpty())
                    updateTwitsInRealm(twits)
                }
            }
            // The base listener shows the failure; progress stops, showing the empty view without cached tweets.
            override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                super.onRequestFailure(statusCode, errorResponse)
                stopProgress(mResponsesResults.isNullOrEmpty())
            }
        })
    }

    private fun updateTwitsInRealm(twits: TwitterResponseList) {
        realm.executeTransaction { realm ->
            mResponsesResults?.deleteAllFromRealm()
            realm.insertOrUpdate(twits)
        }
    }

    override fun onDestroyView() {
        // Detaches the listener so it no longer touches the adapter once the view is gone.
        mResponsesResults?.removeAllChangeListeners()
        super.onDestroyView()
    }

    companion object {

        const val ARG_SCREEN_NAME = "arg_screen_name"
        const val HTTPS_TWITTER_COM = "https://twitter.com/"

        fun newInstance(screenName: String): TwitterContentFragment {
            val args = Bundle()
            args.putString(ARG_SCREEN_NAME, screenName)

            val fragment = TwitterContentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
