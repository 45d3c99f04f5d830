/*
 * Maps a gadget key to the fully qualified class name of its root fragment. The when picks a class
 * and .name gives its JVM name; an unmapped key falls through the elvis and comes back unchanged.
 * NotIncludedGadget.isFinished passes this result to Class.forName, so for an unmapped key such as
 * "booking" it looks up a class named just "booking". Keys match exactly and case-sensitively, and
 * "dogpal" is the one key whose fragment name does not follow the key.
 */
package com.lannoren.appmakerstorenative.gadgets

import com.lannoren.appmakerstorenative.gadgets.aparat.AparatMainFragment
import com.lannoren.appmakerstorenative.gadgets.blog.BlogMainFragment
import com.lannoren.appmakerstorenative.gadgets.dogpal.NewsfeedMainFragment
import com.lannoren.appmakerstorenative.gadgets.email.EmailMainFragment
import com.lannoren.appmakerstorenative.gadgets.employees.EmployeesMainFragment
import com.lannoren.appmakerstorenative.gadgets.events.EventsMainFragment
import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrMainFragment
import com.lannoren.appmakerstorenative.gadgets.forecast.ForecastMainFragment
import com.lannoren.appmakerstorenative.gadgets.form_editor.FormEditorMainFragment
import com.lannoren.appmakerstorenative.gadgets.goods.GoodsMainFragment
import com.lannoren.appmakerstorenative.gadgets.gotoweb.GotowebMainFragment
import com.lannoren.appmakerstorenative.gadgets.information.InformationMainFragment
import com.lannoren.appmakerstorenative.gadgets.news.NewsMainFragment
import com.lannoren.appmakerstorenative.gadgets.notificator.NotificatorMainFragment
import com.lannoren.appmakerstorenative.gadgets.photo.PhotoMainFragment
import com.lannoren.appmakerstorenative.gadgets.podcasts.PodcastsMainFragment
import com.lannoren.appmakerstorenative.gadgets.poi.PoiMainFragment
import com.lannoren.appmakerstorenative.gadgets.qrcode.QrcodeMainFragment
import com.lannoren.appmakerstorenative.gadgets.radio.RadioMainFragment
import com.lannoren.appmakerstorenative.gadgets.search.SearchMainFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayMainFragment
import com.lannoren.appmakerstorenative.gadgets.telegram.TelegramMainFragment
import com.lannoren.appmakerstorenative.gadgets.twitter.TwitterMainFragment
import com.lannoren.appmakerstorenative.gadgets.you_tube.YouTubeMainFragment

/**
 * A new gadget fragment needs a branch in this when. Without one, its key comes back unchanged and
 * isFinished reports false for it.
 */
object GadgetLoader {

    /**
     * The class name of the fragment a gadget key opens. A key without one gives back the key
     * itself, which no fragment can be made from.
     */
    fun getFragmentNameByKey(key: String): String = when (key) {
        "aparat" -> AparatMainFragment::class.java
        "blog" -> BlogMainFragment::class.java
        "dogpal" -> NewsfeedMainFragment::class.java
        "email" -> EmailMainFragment::class.java
        "employees" -> EmployeesMainFragment::class.java
        "events" -> EventsMainFragment::class.java
        "flickr" -> FlickrMainFragment::class.java
        "forecast" -> ForecastMainFragment::class.java
        "form_editor" -> FormEditorMainFragment::class.java
        "goods" -> GoodsMainFragment::class.java
        "gotoweb" -> GotowebMainFragment::class.java
        "information" -> InformationMainFragment::class.java
        "news" -> NewsMainFragment::class.java
        "notificator" -> NotificatorMainFragment::class.java
        "photo" -> PhotoMainFragment::class.java
        "podcasts" -> PodcastsMainFragment::class.java
        "poi" -> PoiMainFragment::class.java
        "qrcode" -> QrcodeMainFragment::class.java
        "radio" -> RadioMainFragment::class.java
        "search" -> SearchMainFragment::class.java
        "take_away" -> TakeAwayMainFragment::class.java
        "telegram" -> TelegramMainFragment::class.java
        "twitter" -> TwitterMainFragment::class.java
        "you_tube" -> YouTubeMainFragment::class.java
        else -> null
    }?.name ?: key
}
