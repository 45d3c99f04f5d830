/*
 * Lists Aparat items from Realm, filtered by the URL type in its arguments and, at root level, by
 * gadget id or, below root, by parent id. Below root it also fetches the parent channel's videos
 * from the network and replaces that channel's stored rows with them, and the Realm query then
 * shows the new rows. Tapping a video opens it in another activity through a links content
 * fragment. Tapping any other item pushes a new instance of this fragment, set to the video type,
 * for that item's id.
 */
package com.lannoren.appmakerstorenative.gadgets.aparat

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmAparatItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.AparatVideosRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.links.LinksContentFragment
import com.lannoren.appmakerstorenative.utils.ListUtils
import io.realm.RealmQuery

class AparatListFragment : BaseRealmGadgetListFragment<RealmAparatItem>() {

    /**
     * Stays null until onCreate reads the arguments; getNewAdapter force-unwraps it, so the
     * fragment needs the ARG_URL_TYPE argument that newInstance sets.
     */
    private var urlType: String? = null

    override fun getRealmClass(): Class<RealmAparatItem> = RealmAparatItem::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            urlType = arguments!!.getString(ARG_URL_TYPE)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only levels below root fetch from the network; if no stored item matches this level,
        // nothing is fetched and only stored rows show.
        if (!isRootLevel) {
            val contentGadgetItem = getContentGadgetItem(RealmAparatItem::class.java)
            if (contentGadgetItem != null) {
                fetchVideos(contentGadgetItem.id)
            }
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        // Videos use a two-column grid; other types keep whatever layout manager the base class
        // returns.
        return if (isVideoType) GridLayoutManager(activity, 2) else super.getLayoutManager()
    }

    private val isVideoType: Boolean
        get() = "video" == urlType

    override fun isReplaceOneItem() = false

    override fun getRealmQuery(): RealmQuery<RealmAparatItem> {
            // For example, the main screen's "channel" tab at root matches urlType "channel" and
            // the gadget id, while a child opened from a channel matches "video" and that
            // channel's id as parentId.
            val query = realm.where(realmClass).equalTo("urlType", urlType)
            return if (!isRootLevel) {
                query.equalTo("parentId", parentId)
            } else {
                query.equalTo("gadgetId", gadgetId)
            }
        }

    override fun getNewAdapter(): BaseRealmAdapter<RealmAparatItem> {
        return AparatListAdapter(activity!!,
                urlType!!)
    }

    override fun initRootSubgadgets() {

    }

    override fun getChildFragment(item: RealmAparatItem): Fragment? {
        return null
    }

    private fun fetchVideos(channelId: Long) {
        spiceManager.execute(AparatVideosRequest(channelId, gadgetId),
                object : BaseErrorRequestListener<RealmAparatItem.RealmAparatItemsWrapper>(activity) {
                    override fun onRequestSuccess(realmAparatItems: RealmAparatItem.RealmAparatItemsWrapper?) {
                        // A null or empty response leaves the stored rows unchanged instead of
                        // clearing them.
                        if (realmAparatItems != null && !ListUtils.isEmpty(realmAparatItems.items)) {
                            updateAparatItems(realmAparatItems.items)
                        }
                    }
                })
    }

    private fun updateAparatItems(realmAparatItems: List<RealmAparatItem>) {
        for (realmAparatItem in realmAparatItems) {
            // Stamping this level's parentId and the type "video" on each item makes the fetched
            // rows match getRealmQuery for this fragment.
            realmAparatItem.parentId = parentId
            realmAparatItem.urlType = "video"
        }

        // Replace the stored videos of this channel with the fetched ones
        realm.executeTransaction { realm ->
            val query = realm.where(RealmAparatItem::class.java)
            // The delete matches parentId alone, whatever the urlType. Because it runs in the same
            // transaction as the insert, the change commits as a single step.
            query.equalTo("parentId", parentId).findAll()
                    .deleteAllFromRealm()
            realm.insertOrUpdate(realmAparatItems)
        }
    }

    override fun onItemClick(position: Int, item: RealmAparatItem) {
        if (isVideoType) {
            val title = item.title
            val url = item.frame
            val id = item.id
            val fragment = LinksContentFragment.newInstance(gadgetId, id, title, url, false)
            // Passes the fragment's class name and arguments to GadgetActivity.start instead of
            // adding the fragment here. The force-unwrap relies on newInstance having set the
            // arguments.
            GadgetActivity.start(activity!!, fragment.javaClass.name, fragment.arguments!!)
        } else {
            openListFragment(item.id)
        }
    }

    private fun openListFragment(parentId: Long) {
        // The replace goes on the back stack, so Back pops the video list and returns to the
        // channel list.
        fragmentManager!!.beginTransaction()
                .replace(R.id.container, newInstance(gadgetId, parentId, "video"))
                .addToBackStack(null)
                .commit()
    }

    companion object {
        val ARG_URL_TYPE = "arg_url_type"

        fun newInstance(
                gadgetId: Long,
                parentId: Long,
                urlType: String
        ): AparatListFragment {
            val args = Bundle()
            args.putString(ARG_URL_TYPE, urlType)
            // These are the keys the base class reads into gadgetId and parentId.
            args.putLong("gadget_id", gadgetId)
            args.putLong("param_id", parentId)
            val fragment = AparatListFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
