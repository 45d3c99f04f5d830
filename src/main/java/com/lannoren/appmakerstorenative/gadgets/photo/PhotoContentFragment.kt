/*
 * Shows all photos of one gadget in a swipeable pager and offers a share action for the photo on
 * screen. onCreate picks the starting page. onCreateView loads the gadget's photos from Realm and
 * hands them, with the title and description views, to PhotoGadgetPagerAdapter. A page listener
 * then keeps mPosition current, so sharing and saved state follow the user's swipes.
 */
package com.lannoren.appmakerstorenative.gadgets.photo

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPhotoItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.ShareUtils

class PhotoContentFragment : BaseRealmGadgetFragment() {

    companion object {
        /**
         * The same key stores the starting page in the arguments and the current page in the saved
         * state.
         */
        const val ARG_POSITION = "arg_position"
        fun newInstance(gadgetId: Long, position: Int): PhotoContentFragment {
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            args.putLong("gadget_id", gadgetId)

            val fragment = PhotoContentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mPhotos: List<RealmPhotoItem>? = null
    /**
     * Index of the page on screen. onPageSelected updates it, shareUrl reads it and
     * onSaveInstanceState stores it.
     */
    private var mPosition: Int = 0
    private val mOnPageChangeListener = object: ViewPager.OnPageChangeListener{

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            mPosition = position
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A saved bundle wins over the arguments. getInt returns 0 rather than null when the key
        // is missing, so the fallbacks apply only when the bundle itself is null. Example: a
        // fragment recreated while on page 3 starts at 3, and a fresh one with argument 5 starts
        // at 5.
        mPosition = savedInstanceState?.getInt(ARG_POSITION) ?: arguments?.getInt(ARG_POSITION) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gadget_photo_content, container, false)

        val viewPager = view.findViewById(R.id.viewPager) as ViewPager
        val tvTitle = view.findViewById(R.id.textView_title) as TextView
        val tvDescription = view.findViewById(R.id.text_view_description) as TextView

        // copyFromRealm turns the results into plain in-memory objects, so the list no longer
        // depends on the live query.
        mPhotos = realm.copyFromRealm(realm.where(RealmPhotoItem::class.java)
                .equalTo("gadgetId", getGadgetId())
                .findAll())

        viewPager.adapter = PhotoGadgetPagerAdapter(activity!!, mPhotos!!, tvTitle, tvDescription)
        // This is set after the adapter is attached so the pager can jump straight to the restored
        // page.
        viewPager.currentItem = mPosition
        viewPager.addOnPageChangeListener(mOnPageChangeListener)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.share_action, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId) {
            R.id.menu_item_share -> {
                // The click is reported as handled even when sharing is skipped because loading is
                // enabled.
                if(!isLoadingEnabled) shareUrl()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun shareUrl() {
        // The bounds check covers an empty list or a position past the loaded photos; in either
        // case nothing is shared.
        if (mPhotos != null && mPhotos!!.size > mPosition) {
            ShareUtils.loadAndSharePicture(this, mPhotos!![mPosition].photo.original)
        }  
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_POSITION, mPosition)
    }


}
