/*
 * Shows a list of RealmGadget items as cells with an icon and a title, and passes the gadget of a
 * clicked cell to the callback given at construction. Cell width depends on how many items there
 * are. Icons load through Glide, either along a custom SVG pipeline or as a plain image load. The
 * title colour and its shadow follow the light/dark flag, which is read once when the adapter is
 * built.
 */
package com.lannoren.appmakerstorenative.adapters

import android.graphics.Color
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.svg.SvgDecoder
import com.lannoren.appmakerstorenative.utils.svg.SvgDrawableTranscoder
import com.lannoren.appmakerstorenative.utils.svg.SvgSoftwareLayerSetter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.StreamEncoder
import com.bumptech.glide.load.resource.file.FileToStreamDecoder
import com.caverock.androidsvg.SVG

import java.io.InputStream

class SubGadgetAdapter(
        val fragment: Fragment,
        val gadgets: List<RealmGadget>,
        val onSubGadgetClick: (RealmGadget) -> Unit) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Read only once, so a later theme change does not reach cells until a new adapter is made.
     */
    private val isLight: Boolean = AppContentSettings.getInstance().isLight

    private val mScreenWidth: Int = fragment.resources.displayMetrics.widthPixels
    private val mDefaultWidth: Int = fragment.resources.getDimensionPixelSize(R.dimen.width_item_in_horizontal_list_view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_subgadgets_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gadget = gadgets[position]

        // Up to three items share the full screen width, for example 1080 px over 3 items gives
        // 360 px each and over 2 items gives 540 px. Binding implies at least one item, so the
        // division never sees zero.
        if (itemCount <= 3) {
            holder.itemView.layoutParams = RecyclerView.LayoutParams(mScreenWidth / itemCount, RecyclerView.LayoutParams.MATCH_PARENT)
        } else {
            holder.itemView.layoutParams = RecyclerView.LayoutParams(mDefaultWidth, RecyclerView.LayoutParams.MATCH_PARENT)
        }

        val url = gadget.largeIcon
        val icon = holder.ivIcon
        // The Uri is opened as an InputStream, decoded to an SVG, and transcoded to a
        // PictureDrawable. DiskCacheStrategy.SOURCE stores the raw stream, which is why the cache
        // decoder reads the file back through the same SvgDecoder.
        if (gadget.isIconDynamicSVG) {
            Glide.with(fragment)
                    .using(Glide.buildStreamModelLoader(Uri::class.java, fragment.activity!!), InputStream::class.java)
                    .from(Uri::class.java)
                    .`as`(SVG::class.java)
                    .transcode(SvgDrawableTranscoder(), PictureDrawable::class.java)
                    .sourceEncoder(StreamEncoder())
                    .cacheDecoder(FileToStreamDecoder(SvgDecoder()))
                    .decoder(SvgDecoder())
                    .animate(android.R.anim.fade_in)
                    .listener(SvgSoftwareLayerSetter<Uri>())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .load(Uri.parse(url))
                    .into(icon)
        } else {
            Glide.with(fragment)
                    .load(url)
                    .into(icon)
        }

        with(holder.tvTitle) {
            text = gadget.title
            setTextColor(if (isLight) Color.BLACK else Color.WHITE)
            // fragment.activity!! throws if the fragment is detached while binding.
            setShadowLayer(1f, 1f, 1f, if (isLight) ContextCompat.getColor(fragment.activity!!, android.R.color.white) else ContextCompat.getColor(fragment.activity!!, android.R.color.black))
        }

        // The listener is set again on each bind, so a recycled view reports the gadget it
        // currently shows and not the one it showed before.
        holder.itemView.setOnClickListener {
            onSubGadgetClick(gadget)
        }
    }

    override fun getItemCount(): Int = gadgets.size
}
