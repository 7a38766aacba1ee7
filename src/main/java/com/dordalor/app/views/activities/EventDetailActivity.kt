/*
 * Shows the details of one event passed in through the intent extra "event", and lets the user
 * share it, favourite it, mark interest, check in, preview its image or open its location in a
 * maps app. setupViews fills every view from that event, starts the countdown, creates the view
 * model and only then attaches the click listeners, so no click can reach the view model before it
 * exists. The view model's event LiveData replaces the shared event field and refreshes the
 * favourite, interest and check-in views. Its loading flag shows or hides a progress dialog.
 */
package com.dordalor.app.views.activities

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.View
import com.dordalor.app.R
import com.dordalor.app.repository.models.Event
import com.dordalor.app.utils.AppUtils
import com.dordalor.app.utils.MessageDisplayer
import com.dordalor.app.utils.ScreenSizeHelper
import com.dordalor.app.viewmodels.EventDetailViewModel
import com.dordalor.app.views.dialogs.ImagePreviewFragment
import kotlinx.android.synthetic.main.activity_event_detail.*
import java.text.SimpleDateFormat
import java.util.Date

class EventDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from the intent, then replaced by each event the view model emits; the update methods
     * read it with !!, so it must be non-null before they run.
     */
    private var event: Event? = null
    private lateinit var mEventDetailViewModel: EventDetailViewModel
    /**
     * Set only when the event starts in the future but within the next four days; otherwise it
     * stays null.
     */
    private var countDownTimer: CountDownTimer? = null
    private val messageDisplayer: MessageDisplayer by lazy(initializer = {
        MessageDisplayer(this)
    })

    private val imageWidth = ScreenSizeHelper(this@EventDetailActivity).width
    /**
     * Height is about 1.78 times the screen width, e.g. width 1080 gives (1922.4).toInt() = 1922
     * pixels; both sizes are sent with the event image and the static map image URLs.
     */
    private val imageHeight = (imageWidth * 1.78).toInt()

    companion object {}

    override fun onDestroy() {
        // A closed screen's countdown stops with it.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_event_detail
    }

    override fun shouldUseTransparentStatusBar(): Boolean {
        return true
    }

    override fun setupViews() {
        toolbar.setBackgroundColor(ContextCompat.getColor(this@EventDetailActivity, R.color.colorTransparent))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        (cardView as CardView).radius = 0f
        (cardView as CardView).elevation = resources.getDimension(R.dimen.card_elevation_event_detail)

        // Loads the constraints of the row_event layout into a ConstraintSet and applies them to
        // the card's parent. This zeroes the card's margins (values are pixels) and pulls the
        // featured badge 24 pixels past its end edge.
        val layout = cardView.parent as ConstraintLayout
        val c = ConstraintSet()
        c.clone(this, R.layout.row_event)
        c.setMargin(R.id.ivFeaturedEvent, ConstraintSet.END, -24)
        c.setMargin(R.id.cardView, ConstraintSet.END, 0)
        c.setMargin(R.id.cardView, ConstraintSet.START, 0)
        c.setMargin(R.id.cardView, ConstraintSet.TOP, 0)
        c.applyTo(layout)

        event = intent.getParcelableExtra<Event>("event")

        // With no event extra, the views stay empty and no listeners or view model are set up.
        if(null != event) {
            sdvEventImage.setImageURI(AppUtils.formatImageUrl(event!!.image, imageWidth, imageHeight))
            sdvEventLocImage.setImageURI(buildMapUrl("${event!!.latitude},${event!!.longitude}", imageWidth, imageHeight))
            tvCategory.text = event!!.category
            tvTitle.text = event!!.title
            tvEventTitle.text = event!!.title
            tvEventDescription.text = event!!.description
            tvLocation.text = event!!.location
            tvShortDate.text = event!!.short_date
            tvDate.text = event!!.date
            tvEventTime.text = event!!.duration
            tvEventFees.text = event!!.fees
            tvEventOrganiserName.text = event!!.host_name
            tvEventOrganiserBio.text = event!!.host_description

            startCountdown(event!!.start_time)
            // updateFavourite also calls updateFeatured, because both change ivFavEvent's padding.
            updateFavourite(event?.is_favorited)
            updateFeatured(event?.is_featured)
            updateInterestedUi()
            updateCheckInUi()

            mEventDetailViewModel = ViewModelProviders.of(this@EventDetailActivity).get(EventDetailViewModel::class.java)
            observeViewModel()

            ivShareEvent.setOnClickListener(this)
            ivFavEvent.setOnClickListener(this)
            sdvEventImage.setOnClickListener(this)
            sdvEventLocImage.setOnClickListener(this)
            tvInterestedCount.setOnClickListener(this)
            btnInterested.setOnClickListener(this)
            btnCheckIn.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.sdvEventImage -> {
                // Show the full image in a dialog
                ImagePreviewFragment.Companion.newInstance(arrayListOf(event?.image!!), 0).show(supportFragmentManager, getString(R.string.dialog))
            }
            R.id.sdvEventLocImage -> {
                // Show map
                openMaps("${event?.latitude},${event?.longitude}")
            }
            R.id.ivShareEvent -> {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text), event?.title, event?.date, event?.location))
                }
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)))
            }
            R.id.ivFavEvent -> {
                mEventDetailViewModel.toggleFavorite(event?.id)
            }
            R.id.btnInterested -> {
                // Sends the opposite of the current is_interested value (1 becomes 0, anything
                // else becomes 1) with 0 as the third argument. The buttons change only when the
                // view model emits the updated event.
                mEventDetailViewModel.checkIn(event?.id, if(event!!.is_interested == 1) 0 else 1, 0)
            }
            R.id.btnCheckIn -> {
                mEventDetailViewModel.checkIn(event?.id, 1, 1)
            }
        }
    }

    /**
     * Milliseconds from now to the date, divided by 86,400,000 (one day) and truncated toward
     * zero; e.g. 3.5 days ahead gives 3, and a past date gives zero or a negative number.
     */
    private fun daysUntil(date: Date): Int {
        return ((date.time - System.currentTimeMillis()) / 86400000).toInt()
    }

    /**
     * Three cases: more than 3 whole days away shows the formatted start time; already started
     * also shows the check-in button; otherwise a one-second countdown runs until the start. E.g.
     * 3.9 days ahead truncates to 3, which is not above 3, so the countdown runs.
     */
    private fun startCountdown(startTime: String) {
        val simpleFormat = SimpleDateFormat(getString(R.string.format_server_start_time))
        val dateFormatted = simpleFormat.parse(startTime)
        if(3 < daysUntil(dateFormatted)) {
            tvCountDown.text = event?.formatted_start_time
        } else if (0 > dateFormatted.time - System.currentTimeMillis()) {
            tvCountDown.text = event?.formatted_start_time
            btnCheckIn.visibility = View.VISIBLE
        } else {
            // Keeping the timer lets onDestroy cancel it before ticks reach a destroyed screen.
            countDownTimer = object : CountDownTimer((dateFormatted.time - System.currentTimeMillis()), 1000) {
                override fun onFinish() {
                    tvCountDown.text = getString(R.string.event_on_going)
                    btnCheckIn.visibility = View.VISIBLE
                }

                // text view updates
                override fun onTick(millisUntilFinished: Long) {
                    // Hours are not wrapped at 24, so 90,061,000 ms left shows as 25 hours, 1
                    // minute, 1 second.
                    val seconds = millisUntilFinished / 1000 % 60
                    val minutes = millisUntilFinished / (1000 * 60) % 60
                    val hours = millisUntilFinished / (1000 * 60 * 60)
                    val timeLeft = String.format(getString(R.string.format_count_down_time), hours, minutes, seconds)
                    tvCountDown.text = timeLeft
                }
            }.start()
        }
    }

    private fun updateFavourite(isFav: Int?) {
        when(isFav) {
            1 -> ivFavEvent.setImageResource(R.drawable.ic_cardfavourite_active)
            else -> ivFavEvent.setImageResource(R.drawable.ic_card_favourite)
        }
        // Reads the featured flag from the event field, not from the parameter, so the padding
        // always follows the current event.
        updateFeatured(event!!.is_featured)
    }

    /**
     * The start padding is the same in both cases; only the end padding changes, depending on
     * whether the featured badge is shown.
     */
    private fun updateFeatured(isFeatured: Int?) {
        ivFeaturedEvent.setImageResource(R.drawable.ic_featured_straight)
        when(isFeatured) {
            1 -> {
                ivFeaturedEvent.visibility = View.VISIBLE
                ivFavEvent.setPadding(resources.getDimension(R.dimen.fav_padding_default_start).toInt(), 0, resources.getDimension(R.dimen.fav_padding_activity).toInt(), 0)
            }
            else -> {
                ivFeaturedEvent.visibility = View.GONE
                ivFavEvent.setPadding(resources.getDimension(R.dimen.fav_padding_default_start).toInt(), 0, resources.getDimension(R.dimen.fav_padding_default).toInt(), 0)
            }
        }
    }

    /**
     * getPackageInfo throws when the maps package is not installed; the exception is caught and
     * the method then does nothing.
     */
    private fun openMaps(location: String) {
        val google = "com.google.android.apps.maps"

        var mapsInstalled = false

        try {
            packageManager.getPackageInfo(google, 0)
            mapsInstalled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (mapsInstalled) {
            // location is "latitude,longitude", passed as the daddr (destination) query parameter.
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?daddr=" + location))
            startActivity(mapIntent)
        }
    }

    /**
     * marker is "latitude,longitude"; the image size requested matches the event image size.
     */
    private fun buildMapUrl(marker: String, width: Int, height: Int) : String {
        return "http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=${width}x${height}&maptype=roadmap&markers=$marker&sensor=false"
    }

    private fun observeViewModel() {
        // Both observers are tied to this activity's lifecycle, so they stop receiving updates
        // when it is destroyed.
        mEventDetailViewModel.event.observe(this, Observer<Event> {
            event = it
            updateFavourite(event?.is_favorited)
            updateInterestedUi()
            updateCheckInUi()
        })
        mEventDetailViewModel.loadingData.observe(this, Observer {
            // Expects the loading flag to be non-null.
            if(it!!) {
                messageDisplayer.showProgress(getString(R.string.loading))
            } else {
                messageDisplayer.dismissDialog()
            }
        })
    }

    private fun updateInterestedUi() {
        tvInterestedCount.text = event?.count
        // Only the background and text colour change between states; both cases use the same
        // label.
        when(event?.is_interested) {
            1 -> {
                btnInterested.text = getString(R.string.interested)
                btnInterested.setBackgroundResource(R.drawable.drawable_color_accent_rounded_corners_solid)
                btnInterested.setTextColor(ContextCompat.getColor(this@EventDetailActivity, R.color.colorWhite))
            }
            else -> {
                btnInterested.text = getString(R.string.interested)
                btnInterested.setBackgroundResource(R.drawable.drawable_color_accent_rounded_corners_stroke)
                btnInterested.setTextColor(ContextCompat.getColor(this@EventDetailActivity, R.color.colorPrimary))
            }
        }
        tvInterestedCount.text = event!!.count
    }

    private fun updateCheckInUi() {
        tvInterestedCount.text = event?.count
        // Only a value of 1 counts as checked in, which also disables the button. Whether the
        // button is shown at all is set by startCountdown.
        when(event?.checked_in) {
            1 -> {
                btnCheckIn.text = getString(R.string.checked_in_btn_text)
                btnCheckIn.isEnabled = false
            }
            else -> {
                btnCheckIn.text = getString(R.string.not_checked_in_btn_text)
            }
        }
    }
}
