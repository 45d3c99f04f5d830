/*
 * Binds a list of stored tweet records to list rows, showing the body text with links, the
 * author's name and avatar, and a date that links to the tweet. When a record carries a retweeted
 * status, the author and date come from that status, while the body text and tweet id come from
 * the outer record. The three patterns and two date formats are shared by every bind. The
 * created-at text is parsed with simpleDateFormat, rewritten with displayDateFormat, and then the
 * shown date is linkified.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.RetweetedStatus
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterResponse
import com.lannoren.appmakerstorenative.gadgets.twitter.realm.TwitterUser
import com.lannoren.appmakerstorenative.utils.Glider

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class TwitterContentFragmentAdapter(private val context: Context,
                                    private val data: List<TwitterResponse>)
    : RecyclerView.Adapter<TwitterContentFragmentAdapter.ViewHolder>() {

    private val patternScreenName = Pattern.compile("@[a-zA-Z0-9]+")
    private val patternHashTag = Pattern.compile("#[a-zA-Z0-9]+")
    /**
     * Matches runs of word characters and spaces, so all of a formatted date such as "5 March
     * 2018" becomes one link target.
     */
    private val patternDate = Pattern.compile("[\\w\\s]+")
    /**
     * Parses the created-at text stored with each tweet. The result is reformatted into
     * displayDateFormat for display.
     */
    private val simpleDateFormat = SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH)
    /**
     * For example, "Mon Mar 5 10:00:00 +0000 2018" is parsed by simpleDateFormat and shown as "5
     * March 2018".
     */
    private val displayDateFormat = SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_gadget_twitter_content_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val twitterData = data[position]
        holder.textViewBody.text = twitterData.text
        // The mask form must run first: it clears existing URL spans, while the pattern forms
        // below only add spans. In the reverse order, the @ and # links would be removed.
        Linkify.addLinks(holder.textViewBody, Linkify.ALL)
        Linkify.addLinks(holder.textViewBody, patternScreenName, HTTP_TWITTER_COM)
        Linkify.addLinks(holder.textViewBody, patternHashTag, HTTPS_TWITTER_COM_HASHTAG,
                null, object : Linkify.TransformFilter {
            override fun transformUrl(matcher: Matcher?, url: String?): String {
                return url!!.replace("#", "") + SRC_HASH
            }
        })

        // A retweet shows the original author and the original time, not the account that
        // retweeted it.
        val retweetedStatus: RetweetedStatus? = twitterData.retweetedStatus
        val user = retweetedStatus?.user ?: twitterData.user
        val createdAt = retweetedStatus?.createdAt ?: twitterData.createdAt

        holder.textViewUserName.text = user.name
        Glider.show(context, user.profileImageUrl, holder.imageView)

        try {
            // If parsing throws, the date text and the date link are both skipped for this bind.
            holder.textViewDate.text = displayDateFormat.format(simpleDateFormat.parse(createdAt))

            val stringBuilder = StringBuilder()
            stringBuilder.append(HTTP_TWITTER_COM).append(user.screenName).append(STATUS)
            Linkify.addLinks(holder.textViewDate, patternDate, stringBuilder.toString(),
                    null, object : Linkify.TransformFilter {
                override fun transformUrl(matcher: Matcher?, url: String?): String {
                    return twitterData.idStr.toString()
                }
            })
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        const val HTTP_TWITTER_COM = "http://twitter.com/"
        const val HTTPS_TWITTER_COM_HASHTAG = "https://twitter.com/hashtag/"
        const val SRC_HASH = "?src=hash"
        const val STATUS = "/status/"
    }

    /**
     * Looks up the four row views once, when the row is created, so that binds reuse them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById<View>(R.id.imageViewTwitterContentItem) as ImageView
        val textViewUserName: TextView = view.findViewById<View>(R.id.textViewUserNameTwitterContentItem) as TextView
        val textViewBody: TextView = view.findViewById<View>(R.id.textViewBodyTwitterContentItem) as TextView
        val textViewDate: TextView = view.findViewById<View>(R.id.textViewDateTwitterContentItem) as TextView
    }
}
