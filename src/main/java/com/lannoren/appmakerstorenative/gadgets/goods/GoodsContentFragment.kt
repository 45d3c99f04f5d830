/*
 * Shows the detail screen for one goods item. onCreateView inflates the layout, fetches the item
 * through getContentGadgetItem, and fills in the name, the action bar title, the image and the
 * HTML description. The original-size photo URL is kept in mUrlImage. The options menu reads it
 * later to decide whether to offer sharing and what text to share. A Go button appears only when
 * the item has a link, and it opens that link through IntentUtils.
 */
package com.lannoren.appmakerstorenative.gadgets.goods

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmGoodsItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.utils.ShareUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.bumptech.glide.Glide

class GoodsContentFragment : BaseRealmGadgetFragment() {

    companion object {

        /**
         * The arguments bundle is empty; the item shown is obtained by getContentGadgetItem rather
         * than from these arguments.
         */
        fun newInstance(): GoodsContentFragment {
            val args = Bundle()
            val fragment = GoodsContentFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Original photo URL, null until onCreateView finds an item; it is also the text that gets
     * shared.
     */
    private var mUrlImage: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_gadget_goods_content, container, false)

        val textViewName = rootView.findViewById(R.id.textViewNameGoodsContent) as TextView
        val imageView = rootView.findViewById(R.id.imageViewGoodsContent) as ImageView
        val htmlTextView = rootView.findViewById(R.id.htmlTextViewGoodsContent) as CustomWebView

        // If no item is found the fragment returns no view, so setHasOptionsMenu is never called
        // and the inflated layout is dropped.
        val item = getContentGadgetItem(RealmGoodsItem::class.java) ?: return null

        mUrlImage = item.photo?.original
        // mUrlImage is set just before this, so the menu callbacks that follow see the photo URL.
        setHasOptionsMenu(true)

        textViewName.text = item.name
        ActionBarUtils.setTitle(activity, item.name)

        Glide
                .with(activity)
                .load(mUrlImage)
                .asBitmap()
                .transform(LogoTransformation(activity))
                .into(imageView)

        htmlTextView.loadData(item.description)

        val link = item.link

        if (!TextUtils.isEmpty(link)) {
            var url = link

            // links without a scheme are opened as http
            if (!url.startsWith("http")) {
                if (!url.startsWith("https")) {
                    url = "http://" + url
                }
            }

            val goButton = rootView.findViewById<View>(R.id.btnGo)
            goButton.visibility = View.VISIBLE
            goButton.setOnClickListener { IntentUtils.openLink(activity, url) }
        }

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The share item is offered only when there is an image URL; otherwise the menu stays
        // empty.
        if (!TextUtils.isEmpty(mUrlImage) && inflater != null) {
            inflater.inflate(R.menu.share_action, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_item_share -> {
                // Shares the photo URL as text, not the item link.
                ShareUtils.shareText(activity, mUrlImage)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
