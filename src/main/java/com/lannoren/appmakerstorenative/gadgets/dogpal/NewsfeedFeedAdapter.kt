/*
 * Binds paged newsfeed posts to feed rows: author, post time, a collapsible description, a like
 * checkbox with its count, the latest comments, and either a YouTube video or an image. Taps go
 * out through nullable callback properties that the owner sets. For likes, the adapter first
 * changes the item's likes list itself and then calls the callback. The YouTube player in each row
 * is started only the first time that row gets a non-empty video id. onItemCommentsUpdated lets
 * the owner put fresh comments into the loaded list and redraw only that row.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.arch.lifecycle.Lifecycle
import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedItem
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedLike
import com.lannoren.appmakerstorenative.utils.Glider
import com.bumptech.glide.Glide
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewsfeedFeedAdapter(val context: Context,
                          val lifecycle: Lifecycle,
                          val myFeed: Boolean = false) : PagedListAdapter<NewsfeedItem, NewsfeedFeedAdapter.ViewHolder>(NewsfeedItem.diffUtilItemCallback) {

  /**
   * These values become the description's maxLines, and isExpanded reads the state back by
   * comparing maxLines with the collapsed value.
   */
  companion object {
    const val COLLAPSED_LINES_NUMBER = 2
    const val EXPANDED_LINES_NUMBER = 100
  }

  var likeUnit: ((NewsfeedItem) -> Unit)? = null
  var commentUnit: ((NewsfeedItem) -> Unit)? = null
  var editUnit: ((NewsfeedItem) -> Unit)? = null
  /**
   * With no stored user the id is 0L, and every like check and like change uses that id.
   */
  private val currentUserId = RealmUser.getUser()?.id ?: 0L

  private val mDateFormat = SimpleDateFormat("HH:mm dd/MM/yy", Locale.getDefault())
  private val mCommentDateFormat = SimpleDateFormat("HH:mm, dd MMMM yyyy", Locale.getDefault())

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsfeedFeedAdapter.ViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_newsfeed_feed_item,
      parent, false)
    val holder = ViewHolder(view).apply {
      youtubeVideoView.playerUIController.showFullscreenButton(false)
    }
    // Each holder's player view is added as an observer, so it gets the lifecycle events of the
    // adapter's owner.
    lifecycle.addObserver(holder.youtubeVideoView)
    return holder
  }

  override fun onBindViewHolder(holder: NewsfeedFeedAdapter.ViewHolder, position: Int) {
    val item = getItem(position)
    item?.let {
      // createdAt is in seconds, so it is multiplied by 1000 for Date; for example, 1500000000
      // becomes 1500000000000 ms.
      val date = mDateFormat.format(Date(it.createdAt * 1000))
      holder.tvDate.text = context.getString(R.string.newsfeed_posted_on_date, date)
      holder.tvTitle.text = it.userName
      if (myFeed) {
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_dark, 0)
        holder.itemView.setOnClickListener { _ -> editUnit?.invoke(it) }
      }
      with(holder.tvDescription) {
        if (it.description.isNullOrEmpty()) {
          visibility = View.GONE
        } else {
          visibility = View.VISIBLE
          text = it.description
          // Once laid out, collapse multi-line descriptions and let a tap toggle them
          post {
            if (lineCount > 1) {
              setExpanded(holder.tvDescription, false)
              setOnClickListener {
                setExpanded(holder.tvDescription, !isExpanded(holder.tvDescription))
              }
            } else {
              initLines(holder.tvDescription)
            }
          }
        }
      }
      with(holder.chbLike) {
        // The old listener is removed first, so setting isChecked on a recycled row cannot add or
        // remove a like on whatever item the row showed before.
        setOnCheckedChangeListener(null)
        isChecked = isLiked(it)
        setOnCheckedChangeListener { _, checked ->
          if (checked) {
            // Only the local list changes here; likeUnit gets the changed item and has to persist
            // it, and the count text is refreshed from the list size before that.
            it.likes.add(NewsfeedLike(userId = currentUserId))
          } else {
            // removeAll clears every like with the current user's id, so any duplicate likes go
            // too.
            it.likes.removeAll { like -> like.userId == currentUserId }
          }
          initLikesCount(holder, it)
          likeUnit?.invoke(it)
        }
      }
      initLikesCount(holder, it)
      if (it.isAllowedComments) {
        holder.btnComment.visibility = View.VISIBLE
        holder.btnComment.setOnClickListener { _ -> commentUnit?.invoke(it) }
      } else {
        holder.btnComment.visibility = View.GONE
      }
      if (it.comments.isEmpty()) {
        holder.tvComments.visibility = View.GONE
      } else {
        holder.tvComments.visibility = View.VISIBLE
        // Only the two most recent comments are shown, one per line, each with its own time.
        holder.tvComments.text = it.comments.takeLast(2).joinToString("\n") { comment ->
          val date = " (" + mCommentDateFormat.format(Date(comment.createdAt * 1000)) + ")"
          // When there is no user name, the label falls back to the user id, or 0 when that is
          // also null.
          val user = comment.userName ?: "User #" + (comment.userId ?: 0L)
          user + date + ": " + comment.description
        }
      }
      // Both media views are hidden first because holders are reused; a video id wins over an
      // image when a post has both.
      holder.youtubeVideoView.visibility = View.GONE
      holder.ivPicture.visibility = View.GONE
      if (it.youtubeVideoId != null) {
        holder.youtubeVideoView.visibility = View.VISIBLE
        holder.cueVideo(it.youtubeVideoId)
      } else if (it.image != null) {
        holder.ivPicture.visibility = View.VISIBLE
        Glider.show(context, it.image, holder.ivPicture)
      }

      Glide.with(context)
        .load(it.avatar)
        .placeholder(R.drawable.ic_ams_person)
        .into(holder.ivAvatar)
    }
  }

  /**
   * Expanded shows an up arrow and allows 100 lines, while collapsed shows a down arrow and allows
   * 2, so isExpanded can tell the two states apart.
   */
  private fun setExpanded(textView: TextView, expand: Boolean) {
    if (expand) {
      textView.apply {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0)
        maxLines = EXPANDED_LINES_NUMBER
      }
    } else {
      textView.apply {
        maxLines = COLLAPSED_LINES_NUMBER
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
      }
    }
  }

  /**
   * A one-line description gets no arrow and no line limit, because there is nothing to collapse.
   */
  private fun initLines(textView: TextView) {
    textView.apply {
      setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
      maxLines = EXPANDED_LINES_NUMBER
    }
  }

  /**
   * For example, maxLines 100 gives true and maxLines 2 gives false.
   */
  private fun isExpanded(textView: TextView) = textView.maxLines > COLLAPSED_LINES_NUMBER

  private fun initLikesCount(holder: ViewHolder, item: NewsfeedItem) {
    holder.chbLike.text = context.getString(R.string.newsfeed_number_of_likes, item.likes.size)
  }

  private fun isLiked(item: NewsfeedItem) = item.likes.any { it.userId == currentUserId }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
    val tvDate = view.findViewById<TextView>(R.id.tvDate)
    val tvDescription = view.findViewById<TextView>(R.id.tvDescription)
    val chbLike = view.findViewById<CheckBox>(R.id.chbLike)
    val btnComment = view.findViewById<ImageButton>(R.id.btnComment)
    val tvComments = view.findViewById<TextView>(R.id.tvComments)
    val ivPicture = view.findViewById<ImageView>(R.id.ivPicture)
    val youtubeVideoView = view.findViewById<YouTubePlayerView>(R.id.youtubeVideoView)
    val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
    /**
     * This is the id last passed to cueVideo; the player cues it when it becomes ready, so an id
     * set during startup still loads.
     */
    var currentVideoId: String? = null
    /**
     * This stays null until onReady fires, and calls to cueVideo before then only record the id.
     */
    var youtubePlayer: YouTubePlayer? = null
    /**
     * This guard keeps a recycled holder from initializing its player view a second time.
     */
    var initialized: Boolean = false

    fun init() {
      initialized = true
      youtubeVideoView.initialize(object : YouTubePlayerInitListener {
        override fun onInitSuccess(player: YouTubePlayer) {
          player.addListener(object : AbstractYouTubePlayerListener() {
            override fun onReady() {
              youtubePlayer = player
              // This cues currentVideoId as it is when the player becomes ready, not the id the
              // init call started with.
              player.cueVideo(currentVideoId, 0f)
            }
          })
        }
      }, true)
    }

    /**
     * Passing the id that is already cued does nothing, so rebinding a row with the same video
     * does not restart it.
     */
    fun cueVideo(videoId: String?) {
      if (currentVideoId != videoId) {
        currentVideoId = videoId
        if (!currentVideoId.isNullOrEmpty() && !initialized) {
          init()
        }
        youtubePlayer?.cueVideo(videoId, 0f)
      }
    }
  }

  /**
   * The item is found by id in the current paged list; with no list or no match the position is -1
   * and nothing happens. Otherwise the loaded item's comments are replaced, and the row is rebound
   * so it shows the latest two.
   */
  fun onItemCommentsUpdated(updatedItem: NewsfeedItem) {
    val position = currentList?.indexOfFirst { it.id == updatedItem.id } ?: -1
    if (position >= 0) {
      getItem(position)?.apply {
        comments = updatedItem.comments
      }
      notifyItemChanged(position)
    }
  }
}
