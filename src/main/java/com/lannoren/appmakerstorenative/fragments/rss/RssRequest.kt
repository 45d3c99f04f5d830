package com.lannoren.appmakerstorenative.fragments.rss

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.realm.RssItem
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.CRC32

/**
 * Reads the RSS document at the url into its items. It calls no API, so the service stays unused.
 */
class RssRequest(private val url: String) : BaseRetrofitRequest<List<RssItem>>() {

    override fun loadDataFromNetwork(): List<RssItem>? {
        // Parsed as XML whatever content type the server sends.
        val document = Jsoup.connect(url).ignoreContentType(true).parser(Parser.xmlParser()).get()
        return document.select("item").map { toRssItem(it) }
    }

    private fun toRssItem(item: Element): RssItem {
        val title = item.selectFirst("title")?.text()
        val description = item.selectFirst("description")?.text()
        // An item without a page link (e.g. a podcast episode) opens its enclosure
        val enclosures = item.select("enclosure[url]")
        val link = item.selectFirst("link")?.text()?.takeIf { it.isNotBlank() }
                ?: enclosures.firstOrNull { !it.attr("type").startsWith("image") }?.attr("url")
        val image = enclosures.firstOrNull { it.attr("type").startsWith("image") }?.attr("url")
                ?: Jsoup.parse(description ?: "").selectFirst("img[src]")?.attr("src")
        // A stable id from the guid, else the link, else the title; items that have none of these
        // all get the same id.
        val key = CRC32()
        key.update((item.selectFirst("guid")?.text() ?: link ?: title ?: "").toByteArray())
        return RssItem(key.value, title, parseDate(item.selectFirst("pubDate")?.text()), description, image, link)
    }

    /**
     * RFC 822 dates as RSS writes them; 0 when missing or unreadable.
     */
    private fun parseDate(date: String?): Long {
        if (date == null) return 0
        return try {
            // Locale.ENGLISH lets day and month names parse on any device locale, e.g. "Tue, 3 Jun
            // 2008 11:05:30 +0000".
            SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(date.trim())?.time ?: 0
        } catch (e: ParseException) {
            0
        }
    }
}
