/*
 * Builds one date section of a sectioned RecyclerView that lists private sessions: a header
 * showing the section's date, then one row per PrivateInfo in list order. The sectioned-adapter
 * library calls getContentItemsTotal for the row count, then the two holder factories and the two
 * bind methods. onBindItemViewHolder sets the start time, an optional local-time line for digital
 * sessions, the location, and a status label whose text, color and icon depend on bookingStatus.
 * Tapping an enabled row opens SessionDetailActivity for that session. mContext is used for
 * resources, colors and launching that activity.
 */
package com.solvilin.client.view.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.solvilin.client.R
import com.solvilin.client.data.response.PrivateInfo
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.extensions.DateFormat
import com.solvilin.client.extensions.convertDate
import com.solvilin.client.extensions.convertTime
import com.solvilin.client.extensions.currentDate
import com.solvilin.client.extensions.tomorrowDate
import com.solvilin.client.extensions.getGmtOffSetString
import com.solvilin.client.extensions.getAcronyms
import com.solvilin.client.extensions.setCircleContainedDrawable
import com.solvilin.client.extensions.setTextColorRes
import com.solvilin.client.helpers.MethodHelper
import com.solvilin.client.view.activity.SessionDetailActivity

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The header is a date string that must parse with DateFormat2 unless it equals today's or
 * tomorrow's date string. The row layout is private_list_child and the header layout is
 * private_header; both are passed to the library through SectionParameters.
 */
class PrivateAdapter(private val mContext: Activity, internal val header: String, private var list: List<PrivateInfo>) :
    StatelessSection(
        SectionParameters.builder().itemResourceId(R.layout.private_list_child)
            .headerResourceId(R.layout.private_header).build()
    ) {

    /**
     * The row count is the list size, so the position given to onBindItemViewHolder indexes list
     * directly.
     */
    override fun getContentItemsTotal(): Int {
        return list.size
    }


    /**
     * Wraps each inflated private_list_child view so its child views are looked up once, not on
     * every bind.
     */
    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * Binds one session row. Views are recycled, so the properties that one branch sets (alpha,
     * enabled, drawables, spot visibility) are reset before the status branches.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because getItemViewHolder always returns an ItemViewHolder.
        val itemHolder = holder as ItemViewHolder
        val sessionInfo = list[position]
        // Converts startTime from TimeFormat1 to TimeFormat2. The result is displayed and is also
        // joined to sessionDate below, so DateFormat15 has to read a DateFormat2 date, a space,
        // then a TimeFormat2 time.
        val sessionTime = convertTime(sessionInfo.startTime, DateFormat.TimeFormat1.value, DateFormat.TimeFormat2.value)
        // Only an exact "digital" location type can get the local-time line; every other type
        // clears the label at the else branch.
        if (sessionInfo.sessionLocationType == "digital") {
            // Compares the offsets in force on the session date, so zones that share a standard
            // offset but differ in daylight saving that day still get the local-time line.
            val sessionDay = SimpleDateFormat(DateFormat.DateFormat2.value, Locale.US).parse(sessionInfo.sessionDate)!!.time
            // If both offsets format to the same GMT string on that day (for example, both
            // +05:30), the session already runs in the viewer's clock time and the line stays
            // blank.
            if (getGmtOffSetString(TimeZone.getTimeZone(sessionInfo.timezone).getOffset(sessionDay)) == getGmtOffSetString(
                    TimeZone.getDefault().getOffset(sessionDay)
                )
            ) {
                // The label is cleared instead of hidden, so a recycled row never keeps another
                // session's line.
                itemHolder.sessionTimeTableLabel.text = ""
            } else {
                // Passes the session's date and time, together with its timezone, to convertTime.
                // The DateFormat12 result is the start time quoted in the label.
                val gmtTimeTaken =
                    convertTime("${sessionInfo.sessionDate} $sessionTime", DateFormat.DateFormat15.value, DateFormat.DateFormat12.value, sessionInfo.timezone)
                // The label color comes from ColorHelper.secondaryColor as a string, so it must be
                // a format Color.parseColor accepts.
                itemHolder.sessionTimeTableLabel.setTextColor(Color.parseColor(ColorHelper.secondaryColor))
                // Takes the device zone's long English name. A name containing "GMT" falls back to
                // the words "your timezone" instead of an acronym built from the name.
                val timeZoneName = TimeZone.getDefault().getDisplayName(Locale.ENGLISH)
                if (timeZoneName != null) {
                    if (timeZoneName.contains("GMT")) {
                        itemHolder.sessionTimeTableLabel.text = "Session starts at $gmtTimeTaken your timezone"
                    } else {
                        itemHolder.sessionTimeTableLabel.text = "Session starts at $gmtTimeTaken ${timeZoneName.getAcronyms()}"
                    }
                } else {
                    itemHolder.sessionTimeTableLabel.text = "Session starts at $gmtTimeTaken your timezone"
                }
            }
        } else {
            itemHolder.sessionTimeTableLabel.text = ""
        }
        // These fields are copied as they are, so empty strings from the response show as empty
        // text.
        itemHolder.time.text = sessionTime
        itemHolder.title.text = sessionInfo.sessionName
        itemHolder.duration.text = sessionInfo.duration
        itemHolder.instructorName.text = sessionInfo.instructor
        // With a room the location reads "site • room"; with an empty roomName it shows only the
        // site name.
        if (sessionInfo.roomName.isNotEmpty()) {
            itemHolder.location.text = "${sessionInfo.siteName} • ${sessionInfo.roomName}"
        } else {
            itemHolder.location.text = sessionInfo.siteName
        }
        // A recycled row starts undimmed, enabled, with no status icon and no spot badge.
        itemHolder.myBookingLayout.alpha = 1F
        itemHolder.status.alpha = 1F
        itemHolder.myBookingLayout.isEnabled = true
        itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        itemHolder.spotNumber.visibility = View.GONE
        // An empty status hides the status view entirely; its drawable was already cleared in the
        // reset above.
        if (sessionInfo.bookingStatus.isEmpty()) {
            itemHolder.status.visibility = View.GONE
            itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            itemHolder.status.visibility = View.VISIBLE
            // Each branch sets its own text and color. This when has no else, so a status string
            // matching none of the BookingStatusType values gets no text or color here.
            when (sessionInfo.bookingStatus) {
                BookingStatusType.Booked.value -> {
                    itemHolder.status.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.green
                        )
                    )
                    itemHolder.status.text = mContext.resources.getString(R.string.bookStatusBooked)
                    // The booked icon sits to the left of the text, in the start slot of the four
                    // compound drawables.
                    itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booked, 0, 0, 0)
                    // A spot is only shown when spotID is positive; otherwise the button is
                    // hidden.
                    if (sessionInfo.spotID > 0) {
                        itemHolder.spotNumber.visibility = View.VISIBLE
                        itemHolder.spotNumber.text = sessionInfo.spotName
                        itemHolder.spotNumber.setTextColor(Color.WHITE)
                        // The spot button is disabled after styling, so it works as a filled
                        // circular badge in the primary color and not as a control.
                        itemHolder.spotNumber.setCircleContainedDrawable(Color.parseColor(ColorHelper.primaryColor))
                        itemHolder.spotNumber.isEnabled = false
                    } else {
                        itemHolder.spotNumber.visibility = View.GONE
                    }
                }
                BookingStatusType.Invite.value -> {
                    // An unpaid invite shows the confirm text with the waitlist icon; a
                    // payment-pending invite shows the invite text with no icon.
                    if (!sessionInfo.paymentPending) {
                        val inviteText = mContext.resources.getString(R.string.bookStatusConfirm)
                        val imgSpan = ImageSpan(mContext, R.drawable.waitlist)

                        // This check uses the title text set earlier in this bind, so the title
                        // must be assigned before it. When the check is true, the status stays on
                        // one line with a compound-drawable icon; otherwise the words are stacked,
                        // with the icon embedded in the text.
                        if (MethodHelper.isStatusOneLineOrNot(itemHolder.title.text.toString())) {
                            itemHolder.status.text = inviteText
                            itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
                        } else {
                            // The text is split on single spaces. Only one- or two-word strings
                            // have a branch, so a three-word string sets no text here.
                            val words = inviteText.split(" ")
                            if (words.isNotEmpty()) {
                                if (words.size == 1) {
                                    // Two leading spaces, as below, so the icon replaces the
                                    // first space and not the word's first letter.
                                    val ss = SpannableStringBuilder("  " + words[0])
                                    // The span covers only index 0, so the icon replaces the first
                                    // of the two spaces and the second space stays as a gap before
                                    // the word.
                                    ss.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    itemHolder.status.text = ss
                                } else if (words.size == 2) {
                                    val stringBuilder = StringBuilder()
                                    stringBuilder.append("  ")
                                    stringBuilder.append(words[0])
                                    // For a two-word string "A B", the built text is "  A\nB": the
                                    // icon and first word on one line, the second word on the
                                    // next.
                                    stringBuilder.append("\n")
                                    stringBuilder.append(words[1])
                                    val ss = SpannableStringBuilder(stringBuilder.toString())
                                    ss.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    itemHolder.status.text = ss
                                }
                            }
                        }
                        // The orange color is set after either layout is chosen, so it applies to
                        // both.
                        itemHolder.status.setTextColorRes(R.color.orange)
                    } else {
                        // This branch shows no icon; the bind cleared any earlier one.
                        itemHolder.status.setTextColorRes(R.color.orange)
                        if (MethodHelper.isStatusOneLineOrNot(itemHolder.title.text.toString())) {
                            itemHolder.status.text = mContext.resources.getString(R.string.bookStatusInvite)
                        } else {
                            val status = mContext.resources.getString(R.string.bookStatusInvite)
                            val words = status.split(" ")
                            if (words.isNotEmpty()) {
                                if (words.size == 1) {
                                    itemHolder.status.text = words[0]
                                } else if (words.size == 2) {
                                    // Stacks two words as "A\nB" with no icon, because this branch
                                    // adds no span.
                                    itemHolder.status.text = "${words[0]}\n${words[1]}"
                                }
                            }
                        }
                    }
                }
                BookingStatusType.WaitList.value -> {
                    itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
                    itemHolder.status.setTextColor(ContextCompat.getColor(mContext, R.color.orange))
                    // For example, with waitlistNumber 3 the label reads the waitlist string
                    // followed by " • #3".
                    itemHolder.status.text =
                        mContext.resources.getString(R.string.bookStatusWaitlist) + " • #" + sessionInfo.waitlistNumber
                }

                BookingStatusType.Canceled.value -> {
                    // Dims the row and disables its layout; the bind resets both for other
                    // statuses.
                    itemHolder.myBookingLayout.alpha = 0.7F
                    itemHolder.status.alpha = 0.7F
                    itemHolder.myBookingLayout.isEnabled = false
                    // Clears the icon so a cancelled row shows text only, in red.
                    itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    itemHolder.status.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.red
                        )
                    )
                    itemHolder.status.text = mContext.resources.getString(R.string.bookStatusCancelled)
                }

                // Follows the same one-line or stacked-with-icon layout as the unpaid invite
                // branch, using the awaiting text.
                BookingStatusType.AwaitingConfirmation.value -> {
                    val status = mContext.resources.getString(R.string.bookStatusAwaiting)

                    val imgSpan = ImageSpan(mContext, R.drawable.waitlist)

                    if (MethodHelper.isStatusOneLineOrNot(itemHolder.title.text.toString())) {
                        itemHolder.status.text = status
                        itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
                    } else {
                        val words = status.split(" ")
                        if (words.isNotEmpty()) {
                            if (words.size == 1) {
                                val ss = SpannableStringBuilder("  " + words[0])
                                ss.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                itemHolder.status.text = ss
                            } else if (words.size == 2) {
                                val stringBuilder = StringBuilder()
                                stringBuilder.append("  ")
                                stringBuilder.append(words[0])
                                stringBuilder.append("\n")
                                stringBuilder.append(words[1])
                                val ss = SpannableStringBuilder(stringBuilder.toString())
                                ss.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                itemHolder.status.text = ss
                            }
                        }
                    }
                    itemHolder.status.setTextColorRes(R.color.orange)
                }
                // Uses the same confirm string and layout as an unpaid invite, so both statuses
                // look identical.
                BookingStatusType.WaitListConfirmation.value -> {
                    val status = mContext.resources.getString(R.string.bookStatusConfirm)
                    val imgSpan = ImageSpan(mContext, R.drawable.waitlist)
                    if (MethodHelper.isStatusOneLineOrNot(itemHolder.title.text.toString())) {
                        itemHolder.status.text = status
                        itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
                    } else {
                        val words = status.split(" ")
                        if (words.isNotEmpty()) {
                            if (words.size == 1) {
                                val ss = SpannableStringBuilder("  " + words[0])
                                ss.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                itemHolder.status.text = ss
                            } else if (words.size == 2) {
                                val stringBuilder = StringBuilder()
                                stringBuilder.append("  ")
                                stringBuilder.append(words[0])
                                stringBuilder.append("\n")
                                stringBuilder.append(words[1])
                                val ss = SpannableStringBuilder(stringBuilder.toString())
                                ss.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                itemHolder.status.text = ss
                            }
                        }
                    }
                    itemHolder.status.setTextColorRes(R.color.orange)
                }
                // Matches the booked styling (green text with the booked icon), but shows no spot
                // badge; the reset above already hid the badge.
                BookingStatusType.CheckedIn.value -> {
                    itemHolder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booked, 0, 0, 0)
                    itemHolder.status.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.green
                        )
                    )
                    itemHolder.status.text = mContext.resources.getString(R.string.bookStatusCheckedin)
                }
            }
        }


        // The listener is set again on every bind, so it captures this row's sessionInfo and not
        // the session of a view reused from another row. A cancelled row's layout is disabled, and
        // Android does not deliver clicks to a disabled view, so cancelled sessions do not open
        // details.
        itemHolder.myBookingLayout.setOnClickListener {
            val i = Intent(mContext, SessionDetailActivity::class.java)
            // SessionDetailActivity receives these three extras under these exact keys.
            i.putExtra("sessionID", sessionInfo.sessionID)
            i.putExtra("sessionDate", sessionInfo.sessionDate)
            i.putExtra("siteID", sessionInfo.siteID)

            mContext.startActivity(i)
            // Called right after startActivity so that the custom enter and exit animations apply
            // to this transition.
            mContext.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    /**
     * The cast holds because getHeaderViewHolder always returns a HeaderViewHolder.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerHolder = holder as HeaderViewHolder

        // Plain string equality, so header must use the same format as currentDate() and
        // tomorrowDate() for the Today and Tomorrow labels to appear. Any other value is
        // reformatted from DateFormat2 to DateFormat7.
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
     * Holds the header's single TextView.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header: TextView = view.findViewById(R.id.header)
    }

    /**
     * Looks up each row child view once per inflated view. The bind method relies on these IDs all
     * existing in private_list_child.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: TextView = itemView.findViewById(R.id.time)
        val title: TextView = itemView.findViewById(R.id.title)
        val status: TextView = itemView.findViewById(R.id.status)
        val duration: TextView = itemView.findViewById(R.id.duration)
        val instructorName: TextView = itemView.findViewById(R.id.instructorName)
        val sessionTimeTableLabel: TextView = itemView.findViewById(R.id.sessionTimeTableLabel)
        val location: TextView = itemView.findViewById(R.id.location)
        val spotNumber: Button = itemView.findViewById(R.id.spotNumber)
        val myBookingLayout: LinearLayout = itemView.findViewById(R.id.myBookingLayout)
    }

    companion object {
        const val TAG = "PrivateAdapter"
    }
}
