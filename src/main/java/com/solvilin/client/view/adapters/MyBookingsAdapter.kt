/*
 * Shows one date's bookings as a section of a sectioned RecyclerView: the section header names the
 * day, and each item row shows a session's time, title, instructor, location, booking status and
 * badges. Site details are read from preferences and parsed once, when the section is built. Each
 * item bind first resets whatever a recycled row may still show, then the booking status picks the
 * label, colour, icon and spot badge. After that, preference flags decide whether a buddy badge
 * appears. A tap on a row opens the session detail screen with the booking's identifiers.
 */
package com.solvilin.client.view.adapters

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvilin.client.OFSApplication
import com.solvilin.client.R
import com.solvilin.client.data.response.MyBookingInfo
import com.solvilin.client.data.response.SiteDetailsInfo
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.extensions.DateFormat
import com.solvilin.client.extensions.convertDate
import com.solvilin.client.extensions.convertTime
import com.solvilin.client.extensions.currentDate
import com.solvilin.client.extensions.tomorrowDate
import com.solvilin.client.extensions.setCircleContainedDrawable
import com.solvilin.client.extensions.setRectangleContainedDrawable
import com.solvilin.client.extensions.setTextColorRes
import com.solvilin.client.helpers.MethodHelper
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.view.activity.SessionDetailActivity
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
import java.lang.reflect.Type

/**
 * One section per date: header is a date string compared with currentDate() and tomorrowDate(),
 * and each element of list becomes one item row in the same order.
 */
class MyBookingsAdapter(
    private val mContext: Activity,
    internal val header: String,
    private var list: List<MyBookingInfo>
) : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.mybookings_list_child)
        .headerResourceId(R.layout.mybookings_header)
        .build()
) {
    /**
     * The stored site details JSON is parsed with Gson into SiteDetailsInfo when the section is
     * constructed, so values saved later are not seen by this instance.
     */
    val prefs: SharedPreferences = PreferenceHelper.defaultPrefs(mContext)
    val siteDetailsResponse: String? = prefs.getString("siteDetailsResponse", null)
    /**
     * The anonymous TypeToken subclass captures the SiteDetailsInfo type that Gson needs to
     * deserialize the stored string.
     */
    val siteType: Type = object : TypeToken<SiteDetailsInfo>() {}.type
    val siteDetailsInfo = Gson().fromJson<SiteDetailsInfo?>(siteDetailsResponse, siteType) as SiteDetailsInfo

    /**
     * Only content rows are counted here; the header row comes from the header layout given in
     * SectionParameters.
     */
    override fun getContentItemsTotal(): Int {
        return list.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * position is the index within this section's content, so it indexes list directly; every view
     * touched here must be set or reset on every bind because holders are recycled between
     * bookings.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder

        val myBookingInfo = list[position]
        itemHolder.title.text = myBookingInfo.sessionName
        // The start time is reformatted from the TimeFormat1 pattern to the TimeFormat2 pattern
        // before display.
        itemHolder.time.text = convertTime(
            myBookingInfo.digitalStartTime,
            DateFormat.TimeFormat1.value,
            DateFormat.TimeFormat2.value
        )
        itemHolder.duration.text = myBookingInfo.duration
        itemHolder.timeZoneShortName.text = myBookingInfo.digitalTimeZone

        // The badge background uses the secondary colour with alpha 25 out of 255, giving a faint
        // tint behind the time zone text, which itself is drawn in the full secondary colour.
        itemHolder.timeZoneShortNameLayout.setRectangleContainedDrawable(
            ColorUtils.setAlphaComponent(Color.parseColor(ColorHelper.secondaryColor), 25), 75F
        )

        itemHolder.timeZoneShortName.setTextColor(Color.parseColor(ColorHelper.secondaryColor))

        // A booking counts as online when digitalLocation is true or sessionLocationType is
        // exactly "digital"; only then is the title rebuilt with the live stream icon.
        if (myBookingInfo.digitalLocation || myBookingInfo.sessionLocationType == "digital"
        ) {
            val imageSpan = ImageSpan(mContext, R.drawable.ic_live_stream)
            // The leading space is replaced by the live stream icon
            val sessionTitle = StringBuilder()
            // Two spaces are prepended and the span covers only index 0, so the icon replaces the
            // first space and the second keeps a gap; for a session named Yoga the title becomes
            // two spaces plus Yoga, with the icon over character 0.
            sessionTitle.append("  ")
            sessionTitle.append(myBookingInfo.sessionName)
            val builder = SpannableStringBuilder(sessionTitle)
            builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemHolder.title.text = builder
        }

        // With a room the line reads instructor, bullet, room; with an empty room only the
        // instructor is shown, so no dangling bullet appears.
        if (myBookingInfo.roomName.isEmpty()) {
            itemHolder.instructorName.text = myBookingInfo.instructor
        } else {
            itemHolder.instructorName.text =
                myBookingInfo.instructor + " \u2022 " + myBookingInfo.roomName
        }

        // Same rule for the location line: site name, plus a bullet and the room only when the
        // room is not empty.
        if (myBookingInfo.roomName.isNotEmpty()) {
            itemHolder.location.text =
                myBookingInfo.siteName + " \u2022 " + myBookingInfo.roomName
        } else {
            itemHolder.location.text = myBookingInfo.siteName
        }

        // A recycled row starts undimmed, enabled, with no status icon and no spot or buddy badge;
        // the status branches below set only what their status shows.
        itemHolder.myBookingLayout.alpha = 1F
        itemHolder.status.alpha = 1F
        itemHolder.myBookingLayout.isEnabled = true
        itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        itemHolder.spotNumber.visibility = GONE
        itemHolder.bookedBuddyNameLayout.visibility = GONE

        // With no status the label is hidden and its icon cleared.
        if (myBookingInfo.bookingStatus.isEmpty()) {
            itemHolder.status.visibility = GONE
            itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
        } else {
            itemHolder.status.visibility = VISIBLE
            // Booked: green label with the booked icon, and a round spot badge in the primary
            // colour when spotID is above zero.
            if (myBookingInfo.bookingStatus == BookingStatusType.Booked.value) {
                itemHolder.status.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.green
                    )
                )
                itemHolder.status.text = mContext.resources.getString(R.string.bookStatusBooked)
                itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.booked,
                    0,
                    0,
                    0
                )

                if (myBookingInfo.spotID > 0) {
                    itemHolder.spotNumber.visibility = VISIBLE
                    itemHolder.spotNumber.text = myBookingInfo.spotName
                    itemHolder.spotNumber.setTextColor(Color.WHITE)
                    itemHolder.spotNumber.setCircleContainedDrawable(
                        Color.parseColor(ColorHelper.primaryColor)
                    )
                    // The spot badge is a Button, so it is disabled to keep it from acting as a
                    // separate tap target; it only shows the spot name.
                    itemHolder.spotNumber.isEnabled = false
                } else {
                    itemHolder.spotNumber.visibility = GONE
                }
            } else if (myBookingInfo.bookingStatus == BookingStatusType.Invite.value
            ) {
                // An invite with no pending payment and a non-empty bookingID shows the confirm
                // label with the waitlist icon; any other invite shows the plain invite label with
                // no icon.
                if (!myBookingInfo.paymentPending && !myBookingInfo.bookingID.isEmpty()) {
                    val statusBookingWaitList = mContext.resources.getString(R.string.bookStatusConfirm)
                    val imageSpan = ImageSpan(mContext, R.drawable.waitlist)

                    // The choice is made from the title text as already set above, including the
                    // two leading spaces when the live stream icon was added, so the title must be
                    // bound before the status.
                    if (MethodHelper.isStatusOneLineOrNot(itemHolder.title.text.toString())) {
                        itemHolder.status.text = statusBookingWaitList
                        itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.waitlist,
                            0,
                            0,
                            0
                        )
                    } else {
                        // In the multi-line layout the label is split on single spaces: one word
                        // keeps the icon as an inline span; two words go on two lines with the
                        // icon before the first word.
                        val finalBookingWaitListResult = statusBookingWaitList.split(" ")
                        if (finalBookingWaitListResult.isNotEmpty()) {
                            if (finalBookingWaitListResult.size == 1) {
                                // With a single word two spaces are prepended too, so the icon
                                // replaces the first space and not the word's first letter.
                                val builder = SpannableStringBuilder("  " + finalBookingWaitListResult[0])
                                builder.setSpan(
                                    imageSpan,
                                    0,
                                    1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                itemHolder.status.text = builder
                            } else if (finalBookingWaitListResult.size == 2) {
                                // For a two-word label A B the text becomes two spaces, A, a line
                                // break, then B; the span over index 0 puts the icon on the first
                                // line only.
                                val statusLabel = StringBuilder()
                                statusLabel.append("  ")
                                statusLabel.append(finalBookingWaitListResult[0])
                                statusLabel.append("\n")
                                statusLabel.append(finalBookingWaitListResult[1])
                                val builder = SpannableStringBuilder(statusLabel)
                                builder.setSpan(
                                    imageSpan,
                                    0,
                                    1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                itemHolder.status.text = builder
                            }
                        }
                    }
                    // The orange colour is applied after the text so it covers both the plain and
                    // the spanned form.
                    itemHolder.status.setTextColorRes(R.color.orange)
                } else {
                    itemHolder.status.setTextColorRes(R.color.orange)
                    if (MethodHelper.isStatusOneLineOrNot(itemHolder.title.text.toString())) {
                        itemHolder.status.text =
                            mContext.resources.getString(R.string.bookStatusInvite)
                    } else {
                        // Without the icon the two-word label is simply split onto two lines, A
                        // then a line break then B, with no leading spaces.
                        val statusBooking = mContext.resources.getString(R.string.bookStatusInvite)
                        val statusBookingResult = statusBooking.split(" ")

                        if (statusBookingResult.isNotEmpty()) {
                            if (statusBookingResult.size == 1) {
                                itemHolder.status.text = statusBookingResult[0]
                            } else if (statusBookingResult.size == 2) {
                                itemHolder.status.text =
                                    statusBookingResult[0] + "\n" + statusBookingResult[1]
                            }
                        }
                    }
                    // This invite form shows no icon, so any compound drawable is cleared.
                    itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            } else if (myBookingInfo.bookingStatus == BookingStatusType.WaitList.value
            ) {
                itemHolder.status.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.orange
                    )
                )
                // Waitlist: orange label followed by a bullet and the queue position, so
                // waitlistNumber 3 gives the waitlist label, a bullet, then #3.
                itemHolder.status.text = mContext.resources.getString(R.string.bookStatusWaitlist) +
                        " \u2022 #" + myBookingInfo.waitlistNumber
                itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.waitlist,
                    0,
                    0,
                    0
                )
            } else if (myBookingInfo.bookingStatus == BookingStatusType.Canceled.value) {
                // Only cancelled bookings are dimmed and disabled; the bind resets both first.
                itemHolder.myBookingLayout.alpha = 0.7F
                itemHolder.status.alpha = 0.7F
                itemHolder.myBookingLayout.isEnabled = false
                itemHolder.status.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.red
                    )
                )
                itemHolder.status.text = mContext.resources.getString(R.string.bookStatusCancelled)
                itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            } else if (myBookingInfo.bookingStatus == BookingStatusType.AwaitingConfirmation.value
            ) {
                // Awaiting confirmation uses the same one-line or two-line layout and waitlist
                // icon as the confirmable invite, with its own label.
                val statusAwaitingConfirmation =
                    mContext.resources.getString(R.string.bookStatusAwaiting)
                val imageSpan = ImageSpan(mContext, R.drawable.waitlist)

                if (MethodHelper.isStatusOneLineOrNot(itemHolder.title.text.toString())) {
                    itemHolder.status.text = statusAwaitingConfirmation
                    itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.waitlist,
                        0,
                        0,
                        0
                    )
                } else {
                    val finalAwaitingConfirmationResult =
                        statusAwaitingConfirmation.split(" ")
                    if (finalAwaitingConfirmationResult.isNotEmpty()) {
                        if (finalAwaitingConfirmationResult.size == 1) {
                            val builder =
                                SpannableStringBuilder("  " + finalAwaitingConfirmationResult[0])
                            builder.setSpan(
                                imageSpan,
                                0,
                                1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            itemHolder.status.text = builder
                        } else if (finalAwaitingConfirmationResult.size == 2) {
                            val statusLabel = StringBuilder()
                            statusLabel.append("  ")
                            statusLabel.append(finalAwaitingConfirmationResult[0])
                            statusLabel.append("\n")
                            statusLabel.append(finalAwaitingConfirmationResult[1])
                            val builder = SpannableStringBuilder(statusLabel)
                            builder.setSpan(
                                imageSpan,
                                0,
                                1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            itemHolder.status.text = builder
                        }
                    }
                }
                itemHolder.status.setTextColorRes(R.color.orange)
            } else if (myBookingInfo.bookingStatus == BookingStatusType.WaitListConfirmation.value
            ) {
                // Waitlist confirmation shows the same confirm label and layout as an invite that
                // is ready to confirm.
                val statusBookingWaitList =
                    mContext.resources.getString(R.string.bookStatusConfirm)
                val imageSpan = ImageSpan(mContext, R.drawable.waitlist)
                if (MethodHelper.isStatusOneLineOrNot(itemHolder.title.text.toString())) {
                    itemHolder.status.text = statusBookingWaitList
                    itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.waitlist,
                        0,
                        0,
                        0
                    )
                } else {
                    val finalBookingWaitListResult = statusBookingWaitList.split(" ")

                    if (finalBookingWaitListResult.isNotEmpty()) {
                        if (finalBookingWaitListResult.size == 1) {
                            val builder = SpannableStringBuilder("  " + finalBookingWaitListResult[0])
                            builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemHolder.status.text = builder
                        } else if (finalBookingWaitListResult.size == 2) {
                            val statusLabel = StringBuilder()
                            statusLabel.append("  ")
                            statusLabel.append(finalBookingWaitListResult[0])
                            statusLabel.append("\n")
                            statusLabel.append(finalBookingWaitListResult[1])
                            val builder = SpannableStringBuilder(statusLabel)
                            builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemHolder.status.text = builder
                        }
                    }
                }
                itemHolder.status.setTextColorRes(R.color.orange)
            } else if (myBookingInfo.bookingStatus == BookingStatusType.CheckedIn.value) {
                // Checked in uses the same green colour and booked icon as Booked, but with its
                // own label and no spot badge.
                itemHolder.status.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.green
                    )
                )
                itemHolder.status.text = mContext.resources.getString(R.string.bookStatusCheckedin)
                itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.booked,
                    0,
                    0,
                    0
                )
            }

            // The buddy badge is decided only for rows with a status; rows with an empty status
            // keep the badge hidden by the reset above.
            val prefs = PreferenceHelper.defaultPrefs(OFSApplication.context)
            var clientID = prefs.getString("clientID", null)
            // A missing clientID becomes an empty string so the comparison with buddyID below is
            // between two non-null strings.
            if (clientID == null) {
                clientID = ""
            }

            val bookABuddy = prefs.getBoolean("bookABuddy", false)

            if (bookABuddy) {
                // The badge appears only when the feature flag is on, a buddy name is present, and
                // the buddy is not the signed-in client, so a booking made for oneself shows no
                // badge.
                if (!myBookingInfo.buddyName.isEmpty() && clientID != myBookingInfo.buddyID) {
                    itemHolder.bookedBuddyNameLayout.visibility = VISIBLE
                    itemHolder.bookedBuddyNameLayout.setRectangleContainedDrawable(
                        Color.parseColor(ColorHelper.secondaryColor), 6F
                    )
                    // The background is cast to GradientDrawable, so setRectangleContainedDrawable
                    // must have set one; mutate() lets this row change alpha without changing
                    // other views that share the same drawable state.
                    val gradientDrawable =
                        (itemHolder.bookedBuddyNameLayout.background as GradientDrawable).mutate()
                    // Alpha 25 out of 255 leaves a faint secondary-colour fill, while the buddy
                    // name text uses the full colour.
                    gradientDrawable.alpha = 25
                    (gradientDrawable as GradientDrawable).setColor(Color.parseColor(ColorHelper.secondaryColor))

                    itemHolder.bookedBuddyName.setTextColor(Color.parseColor(ColorHelper.secondaryColor))
                    itemHolder.bookedBuddyName.text = "Booked for " + myBookingInfo.buddyName
                } else {
                    itemHolder.bookedBuddyNameLayout.visibility = GONE
                }
            } else {
                itemHolder.bookedBuddyNameLayout.visibility = GONE
            }
        }

        // The listener is replaced on every bind and captures this row's booking, so a recycled
        // row never opens the previous booking; cancelled rows are disabled above, so taps on
        // their layout do not reach it.
        itemHolder.myBookingLayout.setOnClickListener {
            val intent = Intent(mContext, SessionDetailActivity::class.java)
            intent.putExtra("sessionID", myBookingInfo.sessionID)
            intent.putExtra("sessionDate", myBookingInfo.sessionDate)
            intent.putExtra("siteID", myBookingInfo.siteID)
            // buddyID is added only when present, so the detail screen finds no buddyID extra for
            // bookings without a buddy.
            if (myBookingInfo.buddyID.isNotEmpty())
                intent.putExtra("buddyID", myBookingInfo.buddyID)
            mContext.startActivity(intent)
            // Custom enter and exit animations replace the default transition and are applied
            // right after startActivity.
            mContext.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    /**
     * The header must be in the same format that currentDate() and tomorrowDate() return for the
     * Today and Tomorrow labels to match; any other date is reformatted from DateFormat2 to
     * DateFormat7.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerHolder = holder as HeaderViewHolder

        if (header == currentDate()) {
            headerHolder.header.text = mContext.resources.getString(R.string.labelToday)
        } else if (header == tomorrowDate()) {
            headerHolder.header.text = mContext.resources.getString(R.string.labelTomorrow)
        } else {
            headerHolder.header.text =
                convertDate(header, DateFormat.DateFormat2.value, DateFormat.DateFormat7.value)
        }
    }

    /**
     * Looks up each row view once when the holder is created, so binds reuse the stored references
     * instead of searching the layout each time.
     */
    inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: TextView = itemView.findViewById(R.id.time)
        val title: TextView = itemView.findViewById(R.id.title)
        val status: TextView = itemView.findViewById(R.id.status)
        val duration: TextView = itemView.findViewById(R.id.duration)
        val instructorName: TextView = itemView.findViewById(R.id.instructorName)
        val location: TextView = itemView.findViewById(R.id.location)
        val timeZoneShortName: TextView = itemView.findViewById(R.id.timeZoneShortName)
        val bookedBuddyName: TextView = itemView.findViewById(R.id.bookedBuddyName)
        val spotNumber: Button = itemView.findViewById(R.id.spotNumber)

        val myBookingLayout: LinearLayout = itemView.findViewById(R.id.myBookingLayout)
        val bookedBuddyNameLayout: RelativeLayout =
            itemView.findViewById(R.id.bookedBuddyNameLayout)
        val timeZoneShortNameLayout: RelativeLayout =
            itemView.findViewById(R.id.timeZoneShortNameLayout)
    }

    /**
     * Holds the single text view of the header layout that onBindHeaderViewHolder fills.
     */
    inner class HeaderViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val header: TextView = view.findViewById(R.id.header)
    }

    companion object {
        const val TAG = "MyBookingsAdapter"
    }
}
