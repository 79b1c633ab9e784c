/*
 * Robolectric tests of the profile edit screen against the local backend. Edits reach the stored
 * properties and show on reopening, and a recycled row view carries only its own field's value and
 * settings with both adapters. An invalid email and a short phone show their errors, the address
 * screen's result refills the address rows, and the birth-date picker is capped by the site's
 * minimum age.
 */
package com.solvilin.client.view.activity

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.solvilin.client.R
import com.solvilin.client.TestSupport
import com.solvilin.client.data.network.ApiService
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.view.adapters.EditProfileAdapter
import com.solvilin.client.viewmodel.profile.PropertiesViewModel
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The h2000dp qualifier makes the screen tall enough that more than ten rows are attached at once,
 * which open waits for and row searches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PropertiesActivityTest {

    private fun open(member: String): PropertiesActivity {
        TestSupport.startBackend()
        TestSupport.signIn(member)
        val activity = Robolectric.buildActivity(PropertiesActivity::class.java).setup().get()
        // Only attached rows count as children, so this waits until the loaded fields have been
        // laid out.
        TestSupport.waitUntil { activity.findViewById<RecyclerView>(R.id.mainLayout).childCount > 10 }
        return activity
    }

    //The edit field of the row whose label starts with label
    private fun row(activity: Activity, label: String): EditText {
        val list = activity.findViewById<RecyclerView>(R.id.mainLayout)
        // Matches the first attached row whose hint begins with label, so "Email" finds "Email*";
        // rows off the screen are not searched, and no match throws.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<EditText>(R.id.editTextValue) }
            .first { it.hint.startsWith(label) }
    }

    private fun error(field: EditText) = (field.parent.parent as View).findViewById<TextView>(R.id.editTextErrorTextview)

    /**
     * Reads the member's stored fields straight from the backend on the test thread, apart from
     * the screen.
     */
    private fun stored(member: String) = ApiService(RuntimeEnvironment.getApplication()).get("api/properties", mapOf("clientID" to member))

    @Test
    fun editsReachTheBackendAndAreShownOnReopening() {
        val activity = open("1002")
        row(activity, "Notes").setText("Left knee")
        row(activity, "Preferred time").performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        // Field edits are posted on a background thread, so the test waits until the backend holds
        // both values.
        TestSupport.waitUntil { stored("1002").let { it.contains("Left knee") && it.contains("Evening") } }

        val reopened = open("1002")
        assertEquals("Left knee", row(reopened, "Notes").text.toString())
        assertEquals("Evening", row(reopened, "Preferred time").text.toString())
    }

    //One row view bound to the fields of each hint in turn, as the list reuses it while scrolling
    private fun recycled(list: RecyclerView, vararg hints: String): EditText = TestSupport.recycled(list,
        { it.findViewById<EditText>(R.id.editTextValue)?.hint?.toString() }, *hints).findViewById(R.id.editTextValue)

    @Test
    fun aReusedRowShowsAndEditsOnlyItsOwnField() {
        val activity = open("1002")
        val list = activity.findViewById<RecyclerView>(R.id.mainLayout)
        // Returns the activity's own view model, so its propertiesLiveData holds the field objects
        // that the adapter edits.
        val viewModel = ViewModelProvider(activity).get(PropertiesViewModel::class.java)
        val sections = viewModel.propertiesLiveData.value!!
        fun value(name: String) = sections.flatMap { it.fields }.first { it.fieldName == name }.fieldValue
        fun check(option: Int, optionText: String) {
            // A view bound first to First name and then to the empty Member number field must not
            // keep the first name's text.
            assertEquals("", recycled(list, "First name*", "Member number").text.toString())
            recycled(list, "First name*", "Last name*").setText("Lee")
            // Typing while the view is bound to Last name changes only lastname in the loaded
            // fields; firstname keeps its value.
            assertEquals(listOf("Bram", "Lee"), listOf(value("firstname"), value("lastname")))
            // The select row's locked, clickable field, the disabled email and the letters-only
            // filter stay with their own fields
            val notes = recycled(list, "Preferred time", "Notes for instructors")
            assertTrue(notes.isFocusableInTouchMode)
            assertFalse(notes.hasOnClickListeners())
            assertTrue(recycled(list, "Email*", "Phone").isEnabled)
            assertEquals(0, recycled(list, "Last name*", "First name*").filters.size)
            // A chosen option is shown as its text when its row is bound again
            recycled(list, "Preferred time").performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option)
            // The option is read after the view was bound to Notes and back, so its text comes
            // from the stored field, not the view.
            assertEquals(optionText, recycled(list, "Notes for instructors", "Preferred time").text.toString())
        }
        check(0, "Morning")

        // The same with the adapter that the Block app type hosts
        val params = SectionParameters.builder().itemResourceId(R.layout.profile_row).headerResourceId(R.layout.profile_header).build()
        list.adapter = SectionedRecyclerViewAdapter().apply {
            // The new sections share the loaded field objects, so firstname and lastname keep
            // their values from the first check.
            sections.forEach { addSection(EditProfileAdapter(activity, it.sectionName, it.fields, HashMap(), viewModel, params)) }
        }
        check(1, "Afternoon")
    }

    @Test
    fun anInvalidEmailAndAShortPhoneShowTheirErrors() {
        val activity = open("1004")
        val email = row(activity, "Email")
        val phone = row(activity, "Phone")
        email.setText("cleo@")
        // Five digits is short enough to raise the phone error.
        phone.setText("12345")

        assertEquals(View.VISIBLE, error(email).visibility)
        assertEquals(activity.getString(R.string.emailIsInvalid), error(email).text.toString())
        assertEquals(activity.getString(R.string.phoneNumberMinimumSevenDigits), error(phone).text.toString())
        assertEquals(Color.parseColor("#f76744"), error(phone).currentTextColor)
        // The invalid email is still sent and stored; the error only marks the row.
        TestSupport.waitUntil { stored("1004").contains("cleo@") }
    }

    @Test
    fun theAddressScreenFillsTheAddressRows() {
        val activity = open("1003")
        row(activity, "Preferred time").performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        row(activity, "Home address").performClick()
        // The test builds AddressActivity from the intent that the click started and hands its
        // result back by hand, since Robolectric does not deliver results itself.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(1000, started.getIntExtra("addressType", 0))
        val address = Robolectric.buildActivity(AddressActivity::class.java, started).setup().get()
        mapOf(R.id.addressText to "9 Kiln Street", R.id.countryText to "GB", R.id.stateText to "Wales", R.id.cityText to "Cardiff")
            .forEach { (id, text) -> address.findViewById<EditText>(id).setText(text) }
        address.findViewById<Button>(R.id.btnSave).performClick()
        shadowOf(activity).receiveResult(started, shadowOf(address).resultCode, shadowOf(address).resultIntent)
        TestSupport.waitUntil { stored("1003").contains("Cardiff") }

        // The rows refill after the result is handled, so the test waits for City before reading
        // the rest.
        TestSupport.waitUntil { row(activity, "City").text.toString() == "Cardiff" }
        assertEquals("9 Kiln Street", row(activity, "Home address").text.toString())
        assertEquals("GB", row(activity, "Country").text.toString())
        assertEquals("Wales", row(activity, "State").text.toString())
        assertEquals("Afternoon", row(activity, "Preferred time").text.toString())
    }

    @Test
    fun theBirthDateCanBeAtMostTheMinimumAgeAgo() {
        // Choosing site S2 before opening lets the view model store that site's details, whose
        // minimum age of 18 the hint and the picker use.
        PreferenceHelper.set(PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication()), "recentSiteID", "S2")
        val activity = open("1002")
        val dob = row(activity, "Date of birth")
        assertEquals("Date of birth (Minimum age: 18)*", dob.hint.toString())
        dob.performClick()
        // The picker is a fragment found by tag after the click, so the test waits until it is
        // added.
        TestSupport.waitUntil { activity.supportFragmentManager.findFragmentByTag("fragment_date_picker_name") != null }

        val picker = activity.supportFragmentManager.findFragmentByTag("fragment_date_picker_name") as CalendarDatePickerDialogFragment
        val latest = Calendar.getInstance().apply { set(Calendar.YEAR, get(Calendar.YEAR) - 18) }
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Compares on yyyy-MM-dd only: the picker's latest date is today's month and day, 18 years
        // back.
        assertEquals(format.format(latest.time), format.format(Date(picker.maxDate.dateInMillis)))
    }
}
