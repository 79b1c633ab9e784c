/*
 * Builds one date section of a sectioned RecyclerView of sessions: a header row showing Today,
 * Tomorrow or a formatted date, and one row per SessionInfo in the list. Site settings are read as
 * JSON from the default preferences and parsed with Gson once when the section is built;
 * bookedStatus parses them again each time it runs. Binding a row first fills the fixed fields and
 * resets recycled state. It then branches on the lowercased session status, and the Open, Waitlist
 * and Full statuses hand off to bookedStatus, which picks the status label and action button from
 * the booking status. A tap on the row or its button opens SessionDetailActivity unless the
 * booking is ineligible.
 */
package com.solvilin.client.view.adapters

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvilin.client.OFSApplication
import com.solvilin.client.R
import com.solvilin.client.data.response.SessionInfo
import com.solvilin.client.data.response.SiteDetailsInfo
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.extensions.DateFormat
import com.solvilin.client.extensions.convertDate
import com.solvilin.client.extensions.convertTime
import com.solvilin.client.extensions.currentDate
import com.solvilin.client.extensions.tomorrowDate
import com.solvilin.client.extensions.setCircleContainedDrawable
import com.solvilin.client.extensions.setRectangleContainedDrawable
import com.solvilin.client.extensions.setRectangleOutlinedDrawable
import com.solvilin.client.extensions.getColorCompat
import com.solvilin.client.extensions.setTextColorRes
import com.solvilin.client.helpers.MethodHelper
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.helpers.PreferenceHelper.get
import com.solvilin.client.view.activity.SessionDetailActivity

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import java.lang.reflect.Type

/**
 * One section of a sectioned list. mContext supplies resources, drawables and the activity used to
 * start SessionDetailActivity. section is the date string the header compares and formats.
 * workshopsList supplies the rows in order, and the two layout ids are the ones the section
 * library inflates for items and for the header.
 */
class WorkshopsAdapter(val mContext: Activity, internal val section: String, private val workshopsList: ArrayList<SessionInfo>) : StatelessSection(
        SectionParameters.builder()
            .itemResourceId(R.layout.workshops_list_child)
            .headerResourceId(R.layout.workshops_header)
            .build()
    ) {
    /**
     * Read once at construction; the click handler and bookedStatus fetch preferences again on
     * their own.
     */
    val prefs: SharedPreferences = PreferenceHelper.defaultPrefs(mContext)
    /**
     * Null when no site details have been stored yet.
     */
    val siteDetailsResponse: String? = prefs["siteDetailsResponse", null]

    /**
     * The anonymous TypeToken subclass keeps the full type, so Gson knows what to build.
     */
    val siteType: Type = object : TypeToken<SiteDetailsInfo>() {}.type
    /**
     * Precondition: site details must already be stored. Gson returns null for a null JSON string,
     * and the cast to the non-null SiteDetailsInfo then throws while the section is being built.
     */
    val siteDetailsInfo = Gson().fromJson(siteDetailsResponse, siteType) as SiteDetailsInfo

    /**
     * The section's row count is the list size; the section library adds the header row on top of
     * this count.
     */
    override fun getContentItemsTotal(): Int {
        return workshopsList.size
    }

    /**
     * The view passed in is inflated from the item layout id given in SectionParameters.
     */
    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * Rows are recycled, so what the branches below set only for some sessions (alpha, the
     * button's enablement, the status label's visibility and drawable, spotNumber, txtStatus) is
     * reset before them.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because getItemViewHolder is the only place item holders are created, and
        // it always makes an ItemViewHolder.
        val itemControllerChild = holder as ItemViewHolder

        // position counts from the first item inside this section, so it indexes workshopsList
        // directly.
        val sessionInfo = workshopsList[position]

        // The outline is styled again on every bind, so no branch below needs to restore the
        // button's background.
        itemControllerChild.btnStatus.setRectangleOutlinedDrawable(
                4,
                mContext.getColorCompat(R.color.borderColor),
                mContext.getColorCompat(R.color.bgColor1),
                75f
        )
        // Plain trimmed name. The digital branch below may swap it for a spanned version built
        // from the untrimmed name.
        itemControllerChild.title.text = sessionInfo.sessionName.trim()
        // Start time is read in TimeFormat1 and shown in TimeFormat2.
        itemControllerChild.time.text = convertTime(sessionInfo.digitalStartTime, DateFormat.TimeFormat1.value, DateFormat.TimeFormat2.value)
        itemControllerChild.duration.text = sessionInfo.duration
        itemControllerChild.timeZoneShortName.text = sessionInfo.digitalTimeZone

        // setAlphaComponent takes an alpha from 0 to 255, so 25 draws the secondary color at about
        // 10% opacity (25/255 ≈ 0.098) behind text drawn in the same color at full opacity.
        itemControllerChild.timeZoneShortNameLayout.setRectangleContainedDrawable(ColorUtils.setAlphaComponent(Color.parseColor(ColorHelper.secondaryColor), 25), 75f)
        itemControllerChild.timeZoneShortName.setTextColor(Color.parseColor(ColorHelper.secondaryColor))
        // Either condition is enough: a site-wide digital flag marks every row, and a session
        // whose location type is "digital" is marked even on other sites.
        if (siteDetailsInfo.digitalLocation || sessionInfo.sessionLocationType == "digital") {
            val imageSpan = ImageSpan(mContext, R.drawable.ic_live_stream)
            // Leading spaces leave room for the live stream icon span
            val ss = SpannableStringBuilder("  " + sessionInfo.sessionName)
            // The span covers only index 0. For a session named Yoga, the text "  Yoga" shows as
            // icon, space, Yoga.
            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            itemControllerChild.title.text = ss
        }

        // With a room name the line reads "Instructor • Room"; with an empty one it shows only the
        // trimmed instructor.
        if (sessionInfo.roomName.isNotEmpty()) {
            itemControllerChild.instructor.text = sessionInfo.instructor.trim() + " • " + sessionInfo.roomName
        } else {
            itemControllerChild.instructor.text = sessionInfo.instructor.trim()
        }

        itemControllerChild.classesLayout.alpha = 1f
        itemControllerChild.status.alpha = 1f
        itemControllerChild.btnStatus.isEnabled = true
        itemControllerChild.status.visibility = View.VISIBLE
        itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        itemControllerChild.spotNumber.visibility = View.GONE
        itemControllerChild.txtStatus.visibility = View.GONE

        // With no session status the row is dimmed and cannot be tapped, and both the status label
        // and the button are hidden.
        if (sessionInfo.sessionStatus.isEmpty()) {
            itemControllerChild.status.visibility = View.GONE
            itemControllerChild.btnStatus.visibility = View.GONE
            itemControllerChild.classesLayout.alpha = 0.7f
            itemControllerChild.status.alpha = 0.7f
            itemControllerChild.classesLayout.isEnabled = false
            itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
        } else {
            // Lowercased first, so the comparisons below match whatever letter case the status
            // arrives in.
            val status: String = sessionInfo.sessionStatus.toLowerCase()
            when {
                // Open, Waitlist and Full all keep the row tappable and leave the label and button
                // to bookedStatus, which decides them from the booking status.
                status == SessionStatus.Open.value -> {
                    itemControllerChild.classesLayout.isEnabled = true
                    bookedStatus(sessionInfo, itemControllerChild)
                }
                status == SessionStatus.Waitlist.value -> {
                    itemControllerChild.classesLayout.isEnabled = true
                    bookedStatus(sessionInfo, itemControllerChild)
                }
                // A closed session stays tappable while the user holds a booking or a waitlist
                // place. Any other booking status shows a dimmed Closed label.
                status == SessionStatus.Closed.value -> {
                    itemControllerChild.classesLayout.isEnabled = true
                    itemControllerChild.btnStatus.visibility = View.GONE
                    when {
                        sessionInfo.bookingStatus == SessionBookStatus.Booked.value -> {
                            itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusBooked)
                            itemControllerChild.status.setTextColorRes(R.color.green)
                            itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booked, 0, 0, 0)
                            // The spot badge is shown only for a positive spotID and displays
                            // spotName. Disabling it makes it display only, not an action.
                            if (sessionInfo.spotID > 0) {
                                itemControllerChild.spotNumber.visibility = View.VISIBLE
                                itemControllerChild.spotNumber.text = sessionInfo.spotName
                                itemControllerChild.spotNumber.setTextColor(Color.WHITE)
                                itemControllerChild.spotNumber.setCircleContainedDrawable(Color.parseColor(ColorHelper.primaryColor))
                                itemControllerChild.spotNumber.isEnabled = false
                            } else {
                                itemControllerChild.spotNumber.visibility = View.GONE
                            }
                        }
                        sessionInfo.bookingStatus  == SessionBookStatus.WaitList.value -> {
                            // With waitlistNumber 3 the label reads "<waitlist text> • #3".
                            itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusWaitlist) + " • " + "#" + sessionInfo.waitlistNumber.toString()
                            itemControllerChild.status.setTextColorRes(R.color.orange)
                            itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
                        }
                        else -> {
                            itemControllerChild.btnStatus.visibility = View.GONE
                            itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusClosed)
                            itemControllerChild.status.setTextColorRes(R.color.red)
                            itemControllerChild.classesLayout.alpha = 0.7f
                            itemControllerChild.status.alpha = 0.7f
                            itemControllerChild.classesLayout.isEnabled = false
                        }
                    }
                }
                // Cancelled and Complete sessions are end states: the label is red, the row is
                // dimmed and taps are ignored.
                status == SessionStatus.Cancelled.value -> {
                    itemControllerChild.btnStatus.visibility = View.GONE
                    itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusCancelled)
                    itemControllerChild.status.setTextColorRes(R.color.red)
                    itemControllerChild.classesLayout.alpha = 0.7f
                    itemControllerChild.status.alpha = 0.7f
                    itemControllerChild.classesLayout.isEnabled = false
                }
                status == SessionStatus.Complete.value -> {
                    itemControllerChild.btnStatus.visibility = View.GONE
                    itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusComplete)
                    itemControllerChild.status.setTextColorRes(R.color.red)
                    itemControllerChild.classesLayout.alpha = 0.7f
                    itemControllerChild.status.alpha = 0.7f
                    itemControllerChild.classesLayout.isEnabled = false
                }
                // Full is handled the same way as Open; bookedStatus decides the label.
                status == SessionStatus.Full.value -> {
                    itemControllerChild.classesLayout.isEnabled = true
                    bookedStatus(sessionInfo, itemControllerChild)
                }
                else -> {
                    // An unrecognised session status gets a blank label and a dimmed, disabled
                    // row. This is the only path that also disables the button.
                    itemControllerChild.btnStatus.visibility = View.GONE
                    itemControllerChild.btnStatus.isEnabled = false
                    itemControllerChild.status.text = ""
                    itemControllerChild.classesLayout.alpha = 0.7f
                    itemControllerChild.status.alpha = 0.7f
                    itemControllerChild.classesLayout.isEnabled = false
                }
            }
        }

        // A new listener is attached on every bind and captures this position's sessionInfo,
        // replacing the one left on the recycled row. Branches that disable classesLayout stop
        // taps from reaching it.
        itemControllerChild.classesLayout.setOnClickListener {
            // Ineligible bookings only show a short toast and open nothing.
            if (sessionInfo.bookingStatus  == SessionBookStatus.InEligible.value) {
                Toast.makeText(mContext, mContext.resources.getString(R.string.errorIneligiblityMessage), Toast.LENGTH_SHORT).show()
            } else {
                val preferences = PreferenceHelper.defaultPrefs(mContext)
                // Looked up at tap time, not at bind time. A missing value is sent on as an empty
                // siteID extra.
                val recentSiteID: String? = preferences["recentSiteID", null]

                val intent = Intent(mContext, SessionDetailActivity::class.java)
                intent.putExtra("sessionID", sessionInfo.sessionID)
                intent.putExtra("sessionDate", sessionInfo.sessionDate)
                intent.putExtra("siteID", recentSiteID ?: "")
                mContext.startActivity(intent)
                // Called right after startActivity, so the custom enter and exit animations apply
                // to this transition.
                mContext.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            }
        }

        itemControllerChild.btnStatus.setOnClickListener {
            // Forwards to the row's click, so the button and the row share the same ineligible
            // check and navigation.
            itemControllerChild.classesLayout.performClick()
        }

    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    /**
     * The header has no data of its own; it is worked out entirely from the section string.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerController = holder as HeaderViewHolder

        // Exact string match, so section must use the same format that currentDate() and
        // tomorrowDate() return. Any other date is converted from DateFormat2 to DateFormat7.
        if (section == currentDate()) {
            headerController.header.text = mContext.resources.getString(R.string.labelToday)

        } else if (section == tomorrowDate()) {
            headerController.header.text = mContext.resources.getString(R.string.labelTomorrow)
        } else {
            headerController.header.text = convertDate(section, DateFormat.DateFormat2.value, DateFormat.DateFormat7.value)
        }
    }

    /**
     * Called only from the Open, Waitlist and Full branches of onBindItemViewHolder. It hides the
     * button first, so only the LateCancel and empty-booking branches can show it again. Site
     * details are parsed again from preferences through OFSApplication.context on each call, with
     * the same stored-value precondition as the field.
     */
    private fun bookedStatus(sessionInfo: SessionInfo, itemControllerChild: ItemViewHolder) {
        itemControllerChild.btnStatus.visibility = View.GONE
        val preferences = PreferenceHelper.defaultPrefs(OFSApplication.context)
        val strSiteDetails: String? = preferences["siteDetailsResponse", null]
        val siteType = object : TypeToken<SiteDetailsInfo>() {}.type
        val siteDetailsInfo = Gson().fromJson(strSiteDetails, siteType) as SiteDetailsInfo
        when {
            sessionInfo.bookingStatus  == SessionBookStatus.Booked.value -> {
                itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusBooked)
                itemControllerChild.status.setTextColorRes(R.color.green)
                itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.booked,
                    0,
                    0,
                    0
                )
                if (sessionInfo.spotID > 0) {
                    itemControllerChild.spotNumber.visibility = View.VISIBLE
                    itemControllerChild.spotNumber.text = sessionInfo.spotName
                    itemControllerChild.spotNumber.setTextColor(Color.WHITE)
                    itemControllerChild.spotNumber.setCircleContainedDrawable(Color.parseColor(ColorHelper.primaryColor))
                    itemControllerChild.spotNumber.isEnabled = false
                } else {
                    itemControllerChild.spotNumber.visibility = View.GONE
                }
            }
            // Invite without pending payment shows the confirm label with the waitlist icon. With
            // pending payment it shows the invite label and no icon, since the bind reset already
            // cleared the drawable.
            sessionInfo.bookingStatus  == SessionBookStatus.Invite.value -> {
                if (!sessionInfo.paymentPending) {
                    val confirmSession = mContext.resources.getString(R.string.bookStatusConfirm)
                    val imageSpan = ImageSpan(mContext, R.drawable.waitlist)
                    // The check is made on the title's current text, which includes the two
                    // leading spaces when the live icon span was added. If it passes, the label
                    // stays on one line with the icon as a compound drawable. Otherwise the label
                    // is split into lines and the icon goes in as a span.
                    if (MethodHelper.isStatusOneLineOrNot(itemControllerChild.title.text.toString())) {
                        itemControllerChild.status.text = confirmSession
                        itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
                    } else {
                        // Status doesn't fit beside the title, so it is broken into two lines
                        val split = confirmSession.split(" ")
                        // split always returns at least one element. For a two-word label "A B",
                        // the text is "  A\nB" with the icon on index 0. A label of three or more
                        // words matches no branch, so the status text stays as it was.
                        if (split.size > 0) {
                            if (split.size == 1) {
                                // Padded like the two-word case, so the icon span on index 0
                                // replaces a space and not the first letter of the word.
                                val ss = SpannableStringBuilder("  " + split[0])
                                ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                itemControllerChild.status.text = ss
                            } else if (split.size == 2) {
                                val ss = SpannableStringBuilder("  " + split[0] + "\n" + split[1])
                                ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                                itemControllerChild.status.text = ss
                            }
                        }
                    }
                    // Set after every text choice, so the orange color applies to both the
                    // one-line and the split form.
                    itemControllerChild.status.setTextColorRes(R.color.orange)
                } else {
                    // Pending payment: the same one-line-or-split choice as above, but as plain
                    // text with no icon.
                    itemControllerChild.status.setTextColorRes(R.color.orange)
                    if (MethodHelper.isStatusOneLineOrNot(itemControllerChild.title.text.toString())) {
                        itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusInvite)
                    } else {
                        val inviteSession = mContext.resources.getString(R.string.bookStatusInvite)
                        val split = inviteSession.split(" ")
                        if (split.size > 0) {
                            if (split.size == 1) {
                                itemControllerChild.status.text = split[0]
                            } else if (split.size == 2) {
                                itemControllerChild.status.text = split[0] + "\n" + split[1]
                            }
                        }
                    }
                }
            }
            // Same waitlist label as the Closed session branch. With waitlistNumber 3 it reads
            // "<waitlist text> • #3".
            sessionInfo.bookingStatus  == SessionBookStatus.WaitList.value -> {
                itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusWaitlist) + " • " + "#" + sessionInfo.waitlistNumber.toString()
                itemControllerChild.status.setTextColorRes(R.color.orange)
                itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
            }
            // Awaiting confirmation uses the same one-line-or-split layout as a confirmable
            // invite, with the awaiting label in place of the confirm label.
            sessionInfo.bookingStatus  == SessionBookStatus.AwaitingConfirmation.value -> {
                val awaitingSession = mContext.resources.getString(R.string.bookStatusAwaiting)
                val imageSpan = ImageSpan(mContext, R.drawable.waitlist)
                if (MethodHelper.isStatusOneLineOrNot(itemControllerChild.title.text.toString())) {
                    itemControllerChild.status.text = awaitingSession
                    itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
                } else {
                    val split = awaitingSession.split(" ")
                    if (split.size > 0) {
                        if (split.size == 1) {
                            val ss = SpannableStringBuilder("  " + split[0])
                            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemControllerChild.status.text = ss
                        } else if (split.size == 2) {
                            val ss = SpannableStringBuilder("  " + split[0] + "\n" + split[1])
                            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemControllerChild.status.text = ss
                        }
                    }
                }
                itemControllerChild.status.setTextColorRes(R.color.orange)
            }
            // Waitlist confirmation shows exactly what an Invite with no pending payment shows.
            sessionInfo.bookingStatus  == SessionBookStatus.WaitListConfirmation.value -> {
                val confirmSession = mContext.resources.getString(R.string.bookStatusConfirm)
                val imageSpan = ImageSpan(mContext, R.drawable.waitlist)
                if (MethodHelper.isStatusOneLineOrNot(itemControllerChild.title.text.toString())) {
                    itemControllerChild.status.text = confirmSession
                    itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.waitlist, 0, 0, 0)
                } else {
                    val split = confirmSession.split(" ")
                    if (split.size > 0) {
                        if (split.size == 1) {
                            val ss = SpannableStringBuilder("  " + split[0])
                            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemControllerChild.status.text = ss
                        } else if (split.size == 2) {
                            val ss = SpannableStringBuilder("  " + split[0] + "\n" + split[1])
                            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            itemControllerChild.status.text = ss
                        }
                    }
                }
                itemControllerChild.status.setTextColorRes(R.color.orange)
            }
            // Checked in uses the same green color and booked icon as Booked, but has no spot
            // badge.
            sessionInfo.bookingStatus  == SessionBookStatus.CheckedIn.value -> {
                itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusCheckedin)
                itemControllerChild.status.setTextColorRes(R.color.green)
                itemControllerChild.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booked, 0, 0, 0)
            }
            // Ineligible shows a red note in txtStatus. The row stays enabled, so a tap reaches
            // the click handler's toast. With remaining 5 and session size display on, status
            // reads "5 <spots left label>".
            sessionInfo.bookingStatus  == SessionBookStatus.InEligible.value -> {
                itemControllerChild.txtStatus.visibility = View.VISIBLE
                itemControllerChild.txtStatus.text = mContext.resources.getString(R.string.bookStatusIneligible)
                itemControllerChild.txtStatus.setTextColorRes(R.color.red)
                if (siteDetailsInfo.displaySessionSize) {
                    itemControllerChild.status.visibility = View.VISIBLE
                    itemControllerChild.status.text = sessionInfo.remaining.toString() + " " +
                            mContext.resources.getString(R.string.labelSpotsLeft)
                } else {
                    // INVISIBLE rather than GONE keeps the label's space in the row layout.
                    itemControllerChild.status.visibility = View.INVISIBLE
                    itemControllerChild.status.text = ""
                }
                itemControllerChild.status.setTextColorRes(R.color.grey64)
            }
            // After a late cancel, an Open session offers Rejoin and a Waitlist session offers
            // Join Waitlist. Any other session status shows Full and dims the row.
            sessionInfo.bookingStatus  == SessionBookStatus.LateCancel.value -> {
                when {
                    sessionInfo.sessionStatus  == SessionStatus.Open.value -> {
                        itemControllerChild.btnStatus.text = mContext.resources.getString(R.string.btnReJoin)
                        itemControllerChild.btnStatus.visibility = View.VISIBLE
                        itemControllerChild.status.visibility = View.INVISIBLE
                        itemControllerChild.status.text = ""
                        itemControllerChild.status.setTextColorRes(R.color.grey64)
                    }
                    sessionInfo.sessionStatus  == SessionStatus.Waitlist.value -> {
                        itemControllerChild.btnStatus.text = mContext.resources.getString(R.string.btnJoinWaitlist)
                        itemControllerChild.btnStatus.visibility = View.VISIBLE
                        itemControllerChild.status.visibility = View.INVISIBLE
                        itemControllerChild.status.text = ""
                        itemControllerChild.status.setTextColorRes(R.color.grey64)
                    }
                    else -> {
                        itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusFull)
                        itemControllerChild.status.setTextColorRes(R.color.red)
                        itemControllerChild.btnStatus.visibility = View.GONE
                        itemControllerChild.classesLayout.alpha = 0.7f
                        itemControllerChild.status.alpha = 0.7f
                        itemControllerChild.classesLayout.isEnabled = false
                    }
                }
            }
            // No booking yet: the session status picks Book, Join Waitlist, Full or Closed. Any
            // other session status leaves the status text as an earlier bind set it.
            sessionInfo.bookingStatus.isEmpty() -> {
                when {
                    sessionInfo.sessionStatus  == SessionStatus.Open.value -> {
                        // Only here and in the late-cancel branches does the button become visible
                        // again after bookedStatus hid it.
                        itemControllerChild.btnStatus.text = mContext.resources.getString(R.string.btnBook)
                        itemControllerChild.btnStatus.visibility = View.VISIBLE
                        if (siteDetailsInfo.displaySessionSize) {
                            itemControllerChild.status.visibility = View.VISIBLE
                            // With remaining 12 the label reads "12 <spots left label>". It is
                            // hidden when the site turns off session size display.
                            itemControllerChild.status.text = sessionInfo.remaining.toString() + " " +
                                    mContext.resources.getString(R.string.labelSpotsLeft)
                        } else {
                            itemControllerChild.status.visibility = View.INVISIBLE
                            itemControllerChild.status.text = ""
                        }
                        itemControllerChild.status.setTextColorRes(R.color.grey64)
                    }
                    sessionInfo.sessionStatus  == SessionStatus.Waitlist.value -> {
                        itemControllerChild.btnStatus.text = mContext.resources.getString(R.string.btnJoinWaitlist)
                        itemControllerChild.btnStatus.visibility = View.VISIBLE
                        itemControllerChild.status.visibility = View.INVISIBLE
                        itemControllerChild.status.text = ""
                        itemControllerChild.status.setTextColorRes(R.color.grey64)
                    }
                    sessionInfo.sessionStatus  == SessionStatus.Full.value -> {
                        // Full and Closed both dim and disable the row and hide the button; only
                        // the label text differs.
                        itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusFull)
                        itemControllerChild.status.setTextColorRes(R.color.red)
                        itemControllerChild.btnStatus.visibility = View.GONE
                        itemControllerChild.classesLayout.alpha = 0.7f
                        itemControllerChild.status.alpha = 0.7f
                        itemControllerChild.classesLayout.isEnabled = false
                    }
                    sessionInfo.sessionStatus  == SessionStatus.Closed.value -> {
                        itemControllerChild.btnStatus.visibility = View.GONE
                        itemControllerChild.status.text = mContext.resources.getString(R.string.bookStatusClosed)
                        itemControllerChild.status.setTextColorRes(R.color.red)
                        itemControllerChild.classesLayout.alpha = 0.7f
                        itemControllerChild.status.alpha = 0.7f
                        itemControllerChild.classesLayout.isEnabled = false
                    }
                }
            }
            else -> {
                // Any booking status not matched above gets a blank label and a dimmed, disabled
                // row.
                itemControllerChild.status.text = ""
                itemControllerChild.btnStatus.visibility = View.GONE
                itemControllerChild.classesLayout.alpha = 0.7f
                itemControllerChild.status.alpha = 0.7f
                itemControllerChild.classesLayout.isEnabled = false
            }
        }
    }

    /**
     * Made by getHeaderViewHolder from the header layout; it holds only the date label.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val header: TextView = view.findViewById(R.id.header)

    }

    /**
     * View lookups happen once per holder; they throw if the row layout lacks any of these ids or
     * uses a different view type.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: TextView = itemView.findViewById(R.id.time)
        val title: TextView = itemView.findViewById(R.id.title)
        val status: TextView = itemView.findViewById(R.id.status)
        val txtStatus: TextView = itemView.findViewById(R.id.textStatus)
        val duration: TextView = itemView.findViewById(R.id.duration)
        val instructor: TextView = itemView.findViewById(R.id.instructor)
        val timeZoneShortName: TextView = itemView.findViewById(R.id.timeZoneShortName)
        val btnStatus: Button = itemView.findViewById(R.id.btnStatus)
        /**
         * Also a Button, but used as the round spot badge, not as an action.
         */
        val spotNumber: Button = itemView.findViewById(R.id.spotNumber)
        val classesLayout: LinearLayout = itemView.findViewById(R.id.classesLayout)

        /**
         * Gets the tinted rounded background on every bind, behind timeZoneShortName.
         */
        val timeZoneShortNameLayout: RelativeLayout = itemView.findViewById(R.id.timeZoneShortNameLayout)
    }

    companion object {

        /**
         * Fixed tag string named after the class.
         */
        const val TAG = "WorkshopsAdapter"
    }
}
