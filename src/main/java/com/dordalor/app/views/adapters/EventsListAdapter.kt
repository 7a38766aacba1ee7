/*
 * Shows a paged list of events in a RecyclerView, followed by a footer row that either asks the
 * host fragment for the next page or shows an end message. The host fragment supplies data through
 * loadEvents and updateEvent. It is cast at construction to the two callback interfaces, through
 * which it receives favorite taps and load-more requests. Each event row binds image, text,
 * featured and favorite state, plus a live countdown when the start is near. Tapping a row opens
 * the detail screen, shares text, or reports the favorite click by event id.
 */
package com.dordalor.app.views.adapters

import android.content.Intent
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dordalor.app.R
import com.dordalor.app.repository.models.Event
import com.dordalor.app.utils.AppUtils
import com.dordalor.app.utils.ScreenSizeHelper
import com.dordalor.app.views.activities.EventDetailActivity
import com.dordalor.app.views.activities.ActivityUtils
import com.dordalor.app.views.base.BaseFragment
import com.dordalor.app.views.paging.OnLoadMoreListener
import kotlinx.android.synthetic.main.row_event.view.*
import kotlinx.android.synthetic.main.row_load_more.view.*
import java.text.SimpleDateFormat
import java.util.Date

class EventsListAdapter constructor(private val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val events: MutableList<Event> = mutableListOf()
    private val screenWidth: Int
    private val imageHeight: Int
    private val favoriteCallbacks: FavoriteEventCallBacks
    private val loadMoreListener: OnLoadMoreListener

    private var hasMore = false

    init {
        screenWidth = ScreenSizeHelper(fragment.activity!!).width
        // The image is requested at a fixed tall ratio of the screen width; for example, a width
        // of 1080 gives (1080 * 1.78).toInt() = 1922 px, and both values go to the image URL
        // formatter.
        imageHeight = (screenWidth * 1.78).toInt()
        // The fragment must implement both FavoriteEventCallBacks and OnLoadMoreListener, or
        // construction throws ClassCastException.
        favoriteCallbacks = fragment as FavoriteEventCallBacks
        loadMoreListener = fragment as OnLoadMoreListener
    }

    fun getEventCount() = events.size

    /**
     * Matches by id and handles only the first match. With update true and is_favorited 0, the row
     * is removed; otherwise the stored event is replaced. A null event or an unknown id changes
     * nothing.
     */
    fun updateEvent(event: Event?, update: Boolean = false) {
        event ?: return
        for (i in events.indices) {
            if (event.id == events[i].id) {
                when {
                    update && event.is_favorited == 0 -> {
                        events.removeAt(i)
                        notifyDataSetChanged()
                    }
                    else -> {
                        events[i] = event
                        notifyDataSetChanged()
                    }
                }
                break
            }
        }
    }

    /**
     * Page 1 replaces the whole list and later pages append. hasMore is judged from the size of
     * this page alone, not from the total held.
     */
    fun loadEvents(events: List<Event>, page: Int) {
        if (1 == page) this.events.clear()
        this.events.addAll(events)
        notifyDataSetChanged()
        // A full page of 20 means more pages may follow
        hasMore = 20 <= events.size
    }

    /**
     * The extra row is the footer under any events: loading while more pages may follow, else
     * "no more events".
     */
    override fun getItemCount() = when (events.isNotEmpty()) {
        true -> events.size + 1
        else -> events.size
    }

    /**
     * Only the position just past the last event is the footer, and it exists only when the list
     * is non-empty, since getItemCount adds one only then.
     */
    override fun getItemViewType(position: Int) = when {
        position == events.size -> 1
        else -> 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> (holder as LoadMoreViewHolder).showLoadingState()
            else -> (holder as EventViewHolder).bind(events[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        1 -> LoadMoreViewHolder(ActivityUtils.inflate(parent, R.layout.row_load_more, false))
        else -> EventViewHolder(ActivityUtils.inflate(parent, R.layout.row_event, false))
    }

    inner class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * loadMore is called every time the footer is bound while hasMore is true, so scrolling to
         * the end requests the next page. For example, after a page of 20, the footer at position
         * 20 triggers loadMore; if the next page brings 7, hasMore becomes false and the message
         * shows instead.
         */
        fun showLoadingState() = when {
            hasMore -> {
                itemView.tvNoMoreData.visibility = View.GONE
                itemView.progressBar.visibility = View.VISIBLE
                loadMoreListener.loadMore()
            }
            else -> {
                itemView.progressBar.visibility = View.GONE
                itemView.tvNoMoreData.visibility = View.VISIBLE
                itemView.tvNoMoreData.text = fragment.getString(R.string.no_more_events)
            }
        }
    }

    /**
     * One listener serves the whole row, the share icon and the favorite icon; onClick tells them
     * apart by view id.
     */
    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var countDownTimer: CountDownTimer? = null

        init {
            itemView.clParent.setOnClickListener(this)
            itemView.ivShareEvent.setOnClickListener(this)
            itemView.ivFavEvent.setOnClickListener(this)
        }

        fun bind(event: Event) {

            itemView.sdvEventImage.setImageURI(AppUtils.Formatters.formatImageUrl(event.image, screenWidth, imageHeight))

            itemView.tvShortDate.text = event.short_date

            itemView.tvTitle.text = event.title
            itemView.tvLocation.text = event.location
            itemView.tvCategory.text = event.category
            itemView.tvInterestedCount.text = event.count

            // when(1) compares each flag with 1. A featured event shows its badge and uses
            // fav_padding as the favorite icon's end padding instead of fav_padding_default.
            when (1) {
                event.is_featured -> {
                    itemView.ivFeaturedEvent.visibility = View.VISIBLE

                    val paddingStart = fragment.resources.getDimension(R.dimen.fav_padding_default_start)
                    val paddingEnd = fragment.resources.getDimension(R.dimen.fav_padding)
                    itemView.ivFavEvent.setPadding(paddingStart.toInt(), 0, paddingEnd.toInt(), 0)
                }
                else -> {
                    itemView.ivFeaturedEvent.visibility = View.GONE

                    val paddingStart = fragment.resources.getDimension(R.dimen.fav_padding_default_start)
                    val paddingEnd = fragment.resources.getDimension(R.dimen.fav_padding_default)
                    itemView.ivFavEvent.setPadding(paddingStart.toInt(), 0, paddingEnd.toInt(), 0)
                }
            }
            when (1) {
                event.is_favorited -> {
                    itemView.ivFavEvent.setImageResource(R.drawable.ic_cardfavourite_active)
                }
                else -> {
                    itemView.ivFavEvent.setImageResource(R.drawable.ic_card_favourite)
                }
            }

            // start_time is parsed with the server format string, and diff is the number of
            // milliseconds until the start, negative once it has passed.
            val eventDate = SimpleDateFormat(fragment.getString(R.string.format_server_start_time)).parse(event.start_time)
            val diff = eventDate.time - System.currentTimeMillis()
            // A recycled holder may still run the timer of its previous event
            countDownTimer?.cancel()
            // daysUntil truncates, so an event 3 days and 23 hours away gives 3 and still gets a
            // countdown; static text is shown only from 4 whole days onward or after the start.
            when {
                3 < daysUntil(eventDate) -> itemView.tvCountDown.text = event.formatted_start_time
                0 > diff -> itemView.tvCountDown.text = event.formatted_start_time
                else -> {
                    countDownTimer = object : CountDownTimer(eventDate.time - System.currentTimeMillis(), 1000) {
                        override fun onFinish() {
                            itemView.tvCountDown.text = fragment.getString(R.string.event_on_going)
                        }

                        // For example, 3,723,000 ms left gives hours 1, minutes 2 and seconds 3.
                        // Hours are not wrapped at 24, so three days left shows 72 or more hours.
                        override fun onTick(millisUntilFinished: Long) {
                            val seconds = millisUntilFinished / 1000 % 60
                            val minutes = millisUntilFinished / (1000 * 60) % 60
                            val hours = millisUntilFinished / (1000 * 60 * 60)

                            // Ticks can arrive after the fragment loses its activity, so the text
                            // is only set while one is attached, and the timer stops once it is
                            // gone; the fragment must be a BaseFragment.
                            when (!(fragment as BaseFragment).hasNoActivity()) {
                                true -> itemView.tvCountDown.text = String.format(fragment.getString(R.string.format_count_down_time), hours, minutes, seconds)
                                false -> cancel()
                            }
                        }
                    }.start()
                }
            }
        }

        /**
         * adapterPosition indexes straight into events, which holds only for event rows, the only
         * rows this listener is attached to.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.clParent -> {
                    fragment.startActivity(Intent(fragment.activity!!, EventDetailActivity::class.java)
                            .putExtra("event", events[adapterPosition]))
                }
                R.id.ivShareEvent -> {
                    val event = events[adapterPosition]
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    val format = fragment.getString(R.string.share_text)
                    val shareBody = String.format(format, event.title, event.date, event.location)
                    share.putExtra(Intent.EXTRA_TEXT, shareBody)
                    fragment.startActivity(Intent.createChooser(share, fragment.getString(R.string.share_via)))
                }
                R.id.ivFavEvent -> {
                    favoriteCallbacks.onFavoriteClicked(events[adapterPosition].id)
                }
            }
        }
    }

    /**
     * Implemented by the host fragment, which receives the id of the tapped event and is expected
     * to update the list back through updateEvent.
     */
    interface FavoriteEventCallBacks {
        fun onFavoriteClicked(id: Int)
    }

    companion object

    /**
     * Integer division drops the remainder: 36 hours gives 1 day, and any time less than a day
     * ahead or behind gives 0.
     */
    private fun daysUntil(date: Date): Int {
        val diff = date.time - System.currentTimeMillis()
        val days = diff / (1000 * 60 * 60 * 24)
        return days.toInt()
    }
}
