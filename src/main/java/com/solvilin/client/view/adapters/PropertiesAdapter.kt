/*
 * Shows one section of profile property fields as rows that can be edited, and writes every change
 * into both the entry's fieldValue and the shared postFields map before handing that map to
 * viewModel.postFields. onBindItemViewHolder picks how each row behaves from its fieldType: typed
 * text with optional input filters, a select dialog (setListData), a date picker, a checkbox, or
 * an address row that opens AddressActivity, whose result later returns through updatePlace. Typed
 * rows report each edit through a per-row TextWatcher to editTextChangedListener, which shows
 * validation messages and, for name rows, refreshes the stored names through updateFirstLastName.
 * The date-picker fields (isDateSet and the selected year, month and day) are shared by every date
 * row in this adapter. postFields is the caller's own HashMap, mutated in place, so the caller
 * sees each posted value.
 */
package com.solvilin.client.view.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.refactor.library.SmoothCheckBox

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvilin.client.OFSApplication
import com.solvilin.client.R
import com.solvilin.client.data.response.PropertiesValue
import com.solvilin.client.data.response.SiteDetailsInfo
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.extensions.DateFormat
import com.solvilin.client.extensions.LogEx
import com.solvilin.client.extensions.convertDate
import com.solvilin.client.helpers.MethodHelper
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.helpers.PreferenceHelper.get
import com.solvilin.client.view.activity.AddressActivity
import com.solvilin.client.view.activity.AppType
import com.solvilin.client.view.activity.PropertiesActivity
import com.solvilin.client.view.activity.PropertyFieldType
import com.solvilin.client.viewmodel.profile.PropertiesViewModel

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Content row n always shows propertyList[n]. section has two roles: it is the header text, and
 * when it equals the customString resource it switches rows to number or multi-line text input.
 */
class PropertiesAdapter(private val mContext: Activity, internal val section: String, private var propertyList: ArrayList<PropertiesValue>, private var postFields: HashMap<String, String>, private val viewModel: PropertiesViewModel) : StatelessSection(SectionParameters.builder().itemResourceId(R.layout.profile_row).headerResourceId(R.layout.profile_header).build()), PropertiesActivity.FilterableSection {
    /**
     * A new dialog is created on each tap of a date row, so this holds only the most recent
     * picker.
     */
    private lateinit var datePicker: CalendarDatePickerDialogFragment
    /**
     * Shared by the two dialog listeners: the date-set listener raises it, and the dismiss
     * listener clears the field only if it is still false, then lowers it for the next dialog.
     */
    private var isDateSet = false
    /**
     * Zero-based, matching Calendar.MONTH and setPreselectedDate; the date-set listener stores the
     * picked month minus one here.
     */
    private var monthselected = 0
    private val FRAG_TAG_DATE_PICKER = "fragment_date_picker_name"
    /**
     * Only an exact match with the site's dateFormat selects the day-first pattern; any other
     * value, null included, falls back to the month-first pattern.
     */
    private val dateFormatSite = "DD/MM/YYYY"
    private val dayFirstFormat = "dd/MM/yyyy"
    private val monthFirstFormat = "MM/dd/yyyy"

    private var yearselected = 1990
    private var dayselected = 1

    /**
     * One content row per entry; the header row is counted separately by the section library.
     */
    override fun getContentItemsTotal(): Int {
        return propertyList.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemChild = holder as ItemViewHolder
        itemChild.checkBoxView.setColorChecked(Color.parseColor(ColorHelper.primaryColor))

        // A recycled row first drops the watcher, listeners, filters and locked state that the
        // field it showed before set on it, so that neither this bind's setText nor a later edit
        // reaches that field.
        itemChild.editTextValue.removeTextChangedListener(itemChild.textWatcher)
        itemChild.editTextValue.setOnClickListener(null)
        // Select, date and address rows turn focus off; this gives a recycled row back touch focus
        // before its new type is applied.
        itemChild.editTextValue.isFocusableInTouchMode = true
        // Email rows disable the field, so this re-enable is needed before every bind.
        itemChild.editTextValue.isEnabled = true
        // An empty array drops the AlphaNumeric or Phone filter that an earlier bind may have
        // installed.
        itemChild.editTextValue.filters = arrayOf()
        itemChild.checkBoxView.setOnCheckedChangeListener(null)

        // If MethodHelper.isNull reports the entry, nothing below runs, and the row keeps only the
        // reset state from above.
        if (!MethodHelper.isNull(propertyList[position])) {
            val fieldType = propertyList[position].fieldType
            LogEx.d("", "fieldType =" + propertyList[position].fieldType)
            LogEx.d("", "fieldName=" + propertyList[position].fieldName)

            // Checkbox rows match no branch here and are handled below; any other type that
            // matches nothing keeps whatever inputType the recycled row last had.
            when {
                fieldType == PropertyFieldType.Text.value -> itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT
                fieldType == PropertyFieldType.AlphaText.value -> {
                    itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT
                    // The one-element array replaces the whole filter list, so only
                    // AlphaNumericInputFilter applies.
                    val filterArray = arrayOfNulls<InputFilter>(1)

                    filterArray[0] = AlphaNumericInputFilter()

                    itemChild.editTextValue.filters = filterArray
                }
                fieldType == PropertyFieldType.Phone.value -> {
                    // The seven-digit note is shown in grey as guidance when the row binds;
                    // editTextChangedListener then sets its color and visibility on each edit.
                    itemChild.editTextErrorTextview.visibility = View.VISIBLE
                    itemChild.editTextErrorTextview.text = mContext.resources.getString(R.string.phoneNumberMinimumSevenDigits)
                    itemChild.editTextErrorTextview.setTextColor(ContextCompat.getColor(mContext, R.color.grey64))

                    itemChild.editTextValue.inputType = InputType.TYPE_CLASS_PHONE
                    val filterArray = arrayOfNulls<InputFilter>(1)

                    filterArray[0] = PhoneInputFilter()

                    itemChild.editTextValue.filters = filterArray
                }
                fieldType == PropertyFieldType.Email.value -> {
                    itemChild.editTextValue.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                }
                fieldType == PropertyFieldType.Number.value -> {
                    itemChild.editTextValue.inputType = InputType.TYPE_CLASS_NUMBER
                }
                fieldType == PropertyFieldType.TextArea.value -> {
                    itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    // Turning horizontal scrolling off lets the multi-line text wrap inside the
                    // field rather than scroll sideways.
                    itemChild.editTextValue.setHorizontallyScrolling(false)
                }
                fieldType == PropertyFieldType.Select.value -> {
                    // The field cannot take typing; a tap opens the option dialog built by
                    // setListData for this position.
                    itemChild.editTextValue.isFocusable = false
                    itemChild.editTextValue.setOnClickListener {
                        setListData(itemChild.editTextValue, itemChild.hintTextView, position)
                    }
                }
                fieldType == PropertyFieldType.DatePicker.value -> {
                    itemChild.editTextValue.isFocusable = false

                    // Date entries must carry a fieldName, because it keys postFields in both
                    // dialog listeners; !! throws if it is null.
                    val fieldName = propertyList[position].fieldName!!

                    //Get site details
                    val siteDetailsResponse: String? = PreferenceHelper.defaultPrefs(mContext)["siteDetailsResponse", null]
                    val type = object : TypeToken<SiteDetailsInfo>() {}.type
                    val siteDetailsInfo = Gson().fromJson<Any>(siteDetailsResponse, type) as SiteDetailsInfo
                    val minimumAge = siteDetailsInfo.minimumAge

                    // Only the "dob" field puts the age in its label. For example, a required dob
                    // with minimumAge 18 reads "Date of birth (Minimum age: 18)*", while a
                    // minimumAge of 0 leaves the age out.
                    if (fieldName == "dob") {
                        if (minimumAge != 0) {

                            if (propertyList[position].required!!) {
                                itemChild.editTextValue.hint = "Date of birth (Minimum age: $minimumAge)*"
                                itemChild.hintTextView.hint = "Date of birth (Minimum age: $minimumAge)*"
                            } else {
                                itemChild.editTextValue.hint = "Date of birth (Minimum age: $minimumAge)"
                                itemChild.hintTextView.hint = "Date of birth (Minimum age: $minimumAge)"
                            }

                        } else {
                            if (propertyList[position].required!!) {
                                itemChild.editTextValue.hint = "Date of birth*"
                                itemChild.hintTextView.hint = "Date of birth*"
                            } else {
                                itemChild.editTextValue.hint = "Date of birth"
                                itemChild.hintTextView.hint = "Date of birth"
                            }
                        }
                    } else {
                        if (propertyList[position].required!!) {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel + "*"
                            itemChild.hintTextView.hint = propertyList[position].fieldLabel + "*"
                        } else {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel
                            itemChild.hintTextView.hint = propertyList[position].fieldLabel
                        }
                    }

                    itemChild.editTextValue.setOnClickListener {
                        // The pattern is chosen at tap time, and both parsing the stored value and
                        // formatting a newly picked date use it.
                        val dateFormatterSite = if (siteDetailsInfo.dateFormat == dateFormatSite) {
                            dayFirstFormat
                        } else {
                            monthFirstFormat
                        }

                        datePicker = CalendarDatePickerDialogFragment()

                        // Only "dob" gets a date range and a preselected date; other date fields
                        // open the picker with the library's defaults.
                        if (fieldName == "dob") {

                            // Example: on day d of month m in year Y with minimumAge 18, the range
                            // runs from (Y-100, m, d) to (Y-18, m, d).
                            val c = Calendar.getInstance()
                            c.time = Date()
                            val day = c.get(Calendar.DAY_OF_MONTH)
                            val month = c.get(Calendar.MONTH)
                            val year = c.get(Calendar.YEAR)

                            // Latest selectable date: the site's minimum age
                            val max = MonthAdapter.CalendarDay(year - siteDetailsInfo.minimumAge, month, day)

                            // Earliest selectable birth date is one hundred years before today.
                            val min = MonthAdapter.CalendarDay(year - 100, month, day)

                            // A stored value is parsed with the site's display pattern, so it must
                            // already be in that pattern; an empty or missing value falls back to
                            // the date last picked in this adapter, or 1 January 1990 if none was
                            // picked.
                            if (propertyList[position].fieldValue.orEmpty().length > 0) {

                                // Parsing uses Locale.US and throws ParseException when the stored
                                // text does not match the site pattern.
                                val date = SimpleDateFormat(dateFormatterSite, Locale.US).parse(propertyList[position].fieldValue.toString())
                                val c2 = Calendar.getInstance()
                                c2.time = date
                                val day2 = c2.get(Calendar.DAY_OF_MONTH)
                                val month2 = c2.get(Calendar.MONTH)
                                val year2 = c2.get(Calendar.YEAR)

                                datePicker
                                        .setDateRange(min, max)
                                        .setPreselectedDate(year2, month2, day2)
                            } else {

                                datePicker
                                        .setDateRange(min, max)
                                        .setPreselectedDate(yearselected, monthselected, dayselected)

                            }
                        }

                        // The Ok and Cancel labels are fixed English strings and do not come from
                        // resources.
                        datePicker
                                .setDoneText("Ok")
                                .setCancelText("Cancel")
                                .setOnDismissListener {
                                    // Closing the dialog without a pick clears the shown text, the
                                    // stored value and the posted value, and posts the map with
                                    // the field empty.
                                    if (!isDateSet) {
                                        itemChild.editTextValue.setText("")
                                        itemChild.hintTextView.visibility = View.GONE

                                        propertyList[position].fieldValue = ""
                                        postFields[fieldName] = ""
                                        viewModel.postFields(postFields)
                                    }
                                    isDateSet = false
                                }
                                .setOnDateSetListener { dialog, year, monthOfYear, dayOfMonth ->
                                    isDateSet = true
                                    // The picker reports a zero-based month; this shadowing value
                                    // is the one-based month, so a callback month of 2 becomes 3.
                                    val monthOfYear = monthOfYear + 1

                                    val monthTxt: String
                                    // Pads to two digits: 10 to 12 stay as they are, 1 to 9 gain a
                                    // leading zero, so 3 becomes "03".
                                    monthTxt = if (monthOfYear > 9) {
                                        monthOfYear.toString()
                                    } else {
                                        "0" + monthOfYear
                                    }

                                    val dayOfMonthTxt: String
                                    // The same padding applies to the day: 5 becomes "05" and 15
                                    // stays "15".
                                    dayOfMonthTxt = if (dayOfMonth > 9) {
                                        "$dayOfMonth"
                                    } else {
                                        "0$dayOfMonth"
                                    }

                                    // Remembered so that the next dob picker opened on an empty
                                    // value starts here; any date row of this adapter can
                                    // overwrite it.
                                    yearselected = year
                                    monthselected = monthOfYear - 1
                                    dayselected = dayOfMonth

                                    // For example, year Y, month 3 and day 5 give "Y-03-05".
                                    // convertDate then reformats this from the DateFormat2 pattern
                                    // into the site pattern.
                                    val dateSelected = year.toString() + "-" + monthTxt + "-" + dayOfMonthTxt

                                    val date = convertDate(dateSelected, DateFormat.DateFormat2.value, dateFormatterSite)
                                    itemChild.editTextValue.setText(date)
                                    itemChild.hintTextView.visibility = View.VISIBLE

                                    // The site-formatted text is what gets stored, so a later tap
                                    // can parse it back with the same pattern.
                                    propertyList[position].fieldValue = date
                                    postFields[fieldName] = date
                                    viewModel.postFields(postFields)
                                }
                        // mContext must be an AppCompatActivity to reach supportFragmentManager;
                        // the cast throws otherwise.
                        datePicker.show((mContext as AppCompatActivity).supportFragmentManager, FRAG_TAG_DATE_PICKER)
                    }
                }
            }

            if (fieldType == PropertyFieldType.Checkbox.value) {
                // Checkbox rows hide the text layout and divider and show the check box with its
                // title instead.
                itemChild.textLayout.visibility = View.GONE
                itemChild.checkBoxView.visibility = View.VISIBLE
                itemChild.checkBoxTitle.visibility = View.VISIBLE
                itemChild.line.visibility = View.GONE

                if (propertyList[position].required!!) {
                    itemChild.checkBoxTitle.text = propertyList[position].fieldLabel + "*"

                } else {
                    itemChild.checkBoxTitle.text = propertyList[position].fieldLabel
                }

                if (!TextUtils.isEmpty(propertyList[position].fieldValue)) {
                    // Only "1" or "Yes" counts as checked; any other non-empty value shows as
                    // unchecked.
                    if (propertyList[position].fieldValue == "1" || propertyList[position].fieldValue == "Yes") {
                        itemChild.checkBoxView.isChecked = true
                    } else {
                        itemChild.checkBoxView.isChecked = false
                    }
                } else {
                    // An empty value becomes "No" in the list only; nothing is posted on bind.
                    propertyList[position].fieldValue = "No"
                    itemChild.checkBoxView.isChecked = false
                }

                // A tap on the title toggles the box as if the box itself were tapped, which fires
                // the listener below.
                itemChild.checkBoxTitle.setOnClickListener { itemChild.checkBoxView.performClick() }

                // This is attached after isChecked has been set, and the old listener was cleared
                // at the start of bind, so binding never posts. Unchecking stores and posts an
                // empty string, not "No".
                itemChild.checkBoxView.setOnCheckedChangeListener { checkBox, isChecked ->
                    if (isChecked) {
                        propertyList[position].fieldValue = "Yes"
                        postFields[propertyList[position].fieldName!!] = "Yes"
                    } else {
                        propertyList[position].fieldValue = ""
                        postFields[propertyList[position].fieldName!!] = ""
                    }
                    viewModel.postFields(postFields)
                }
            } else {
                // Every non-checkbox row shows the text layout and divider and hides the checkbox
                // views.
                itemChild.textLayout.visibility = View.VISIBLE
                itemChild.checkBoxView.visibility = View.GONE
                itemChild.checkBoxTitle.visibility = View.GONE
                itemChild.line.visibility = View.VISIBLE

                // Date rows were given their hints above, and this check keeps the dob age label
                // from being overwritten.
                if (fieldType != PropertyFieldType.DatePicker.value) {
                    if (propertyList[position].required!!) {
                        itemChild.editTextValue.hint = propertyList[position].fieldLabel + "*"
                        itemChild.hintTextView.hint = propertyList[position].fieldLabel + "*"
                    } else {
                        itemChild.editTextValue.hint = propertyList[position].fieldLabel
                        itemChild.hintTextView.hint = propertyList[position].fieldLabel
                    }
                }

                // setText runs while no watcher is attached, since the old one was removed and the
                // new one is added further down, so showing the stored value does not post it.
                if (!TextUtils.isEmpty(propertyList[position].fieldValue)) {
                    itemChild.editTextValue.setText(propertyList[position].fieldValue)
                    itemChild.hintTextView.visibility = View.VISIBLE
                } else {
                    itemChild.editTextValue.setText("")
                    itemChild.hintTextView.visibility = View.GONE
                    if (fieldType != PropertyFieldType.DatePicker.value) {
                        if (propertyList[position].required!!) {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel + "*"
                            itemChild.hintTextView.hint = propertyList[position].fieldLabel + "*"
                        } else {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel
                            itemChild.hintTextView.hint = propertyList[position].fieldLabel
                        }
                    }
                }

                // Only typed fields get a watcher; select and date rows post from their dialogs
                // instead.
                if (fieldType == PropertyFieldType.Text.value ||
                        fieldType == PropertyFieldType.AlphaText.value ||
                        fieldType == PropertyFieldType.Number.value ||
                        fieldType == PropertyFieldType.Email.value ||
                        fieldType == PropertyFieldType.Phone.value ||
                        fieldType == PropertyFieldType.TextArea.value) {

                    // The email value is shown but locked; the next bind enables the field again.
                    if (propertyList[position].fieldName == "email") {
                        itemChild.editTextValue.isEnabled = false
                    }

                    // Address rows cannot be typed into; a tap opens AddressActivity with request
                    // code 1100. The addressType extra, 1000 for primary and 1001 for emergency,
                    // is the same value that updatePlace later checks.
                    if (propertyList[position].fieldName == "primary_address" ||
                            propertyList[position].fieldName == "emergency_address") {

                        itemChild.editTextValue.isFocusable = false
                        itemChild.editTextValue.setOnClickListener {

                            val mIntent = Intent(mContext, AddressActivity::class.java)
                            if (propertyList[position].fieldName == "primary_address") {
                                mIntent.putExtra("addressType", 1000)
                                mIntent.putExtra("userAddress", propertyList[position].fieldValue)
                                mContext.startActivityForResult(mIntent, 1100)
                                mContext.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
                            } else {
                                mIntent.putExtra("addressType", 1001)
                                mIntent.putExtra("userAddress", propertyList[position].fieldValue)
                                mContext.startActivityForResult(mIntent, 1100)
                                mContext.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
                            }
                        }
                    }

                    // The row keeps this one watcher until its next bind removes it.
                    itemChild.textWatcher = object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                        override fun afterTextChanged(s: Editable) {
                            editTextChangedListener(fieldType, s.toString(), itemChild, position)
                        }
                    }
                    itemChild.editTextValue.addTextChangedListener(itemChild.textWatcher)
                }
            }

            // Runs after every branch above, so for custom-section and address rows it replaces
            // the inputType set earlier. A Phone field here gets TYPE_CLASS_NUMBER, but its
            // PhoneInputFilter stays in place.
            if (section == mContext.resources.getString(R.string.customString) || propertyList[position].fieldName == "primary_address" ||
                    propertyList[position].fieldName == "emergency_address") {

                if (fieldType == PropertyFieldType.Number.value || fieldType == PropertyFieldType.Phone.value) {
                    itemChild.editTextValue.inputType = InputType.TYPE_CLASS_NUMBER
                } else {
                    itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    itemChild.editTextValue.setHorizontallyScrolling(false)
                }
            }

            // The appType integer resource is compared with the AppType.Block ordinal; on a match,
            // the keyboard action for every row becomes Done.
            if (mContext.resources.getInteger(R.integer.appType) == AppType.Block.ordinal) {
                itemChild.editTextValue.imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as HeaderViewHolder

        // "All" hides the header; any other section name is shown as the header text.
        if (section == "All") {
            headerHolder.profileHeader.visibility = View.GONE
        } else {
            headerHolder.profileHeader.text = section
        }
    }

    /**
     * Shows the option values in a dialog, displays the chosen value and keeps it in the row, but
     * posts that option's optionId.
     */
    private fun setListData(item: EditText, hintTextView: TextView, position: Int) {
        // fieldOptions must be non-null. arr keeps the order of list, so the dialog index which
        // picks the same option in both.
        val list = propertyList[position].fieldOptions!!
        val fieldName = propertyList[position].fieldName!!
        val arr = list.map { it.optionValue }.toTypedArray()
        val sdDialog = AlertDialog.Builder(mContext)
        sdDialog.setItems(arr) { _, which ->

            item.setText(arr[which])
            hintTextView.visibility = View.VISIBLE

            propertyList[position].fieldValue = list[which].optionValue
            // The shown value and the posted value differ: the row stores the optionValue, but
            // postFields gets the optionId, which must be non-null.
            postFields[fieldName] = list[which].optionId!!
            viewModel.postFields(postFields)
        }
        val alert = sdDialog.create()

        // The dialog is shown only when it has a window and is not already on screen.
        if (alert.window != null && !alert.isShowing) {
            alert.show()
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both holders look up their views once, when the holder is created, and reuse them on
         * every bind.
         */
        val profileHeader = view.findViewById<TextView>(R.id.profileHeader)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val checkBoxTitle = itemView.findViewById<TextView>(R.id.checkBoxTitle)
        val checkBoxView = itemView.findViewById<SmoothCheckBox>(R.id.checkBoxView)
        val line = itemView.findViewById<View>(R.id.line)
        val editTextValue = itemView.findViewById<EditText>(R.id.editTextValue)
        val hintTextView = itemView.findViewById<TextView>(R.id.hintTextView)
        val textLayout = itemView.findViewById<LinearLayout>(R.id.textLayout)
        val editTextErrorTextview = itemView.findViewById<TextView>(R.id.editTextErrorTextview)
        /**
         * Holds the watcher that the last bind added, so the next bind can remove exactly that
         * one; it stays null for rows that never had a typed field.
         */
        var textWatcher: TextWatcher? = null
    }

    /**
     * Primary address updates also post country, state and city; a null part is left out, so it
     * keeps its earlier value. An empty address keeps the old value but still posts the map.
     */
    override fun updatePlace(address: String?, addressType: Int?, countryShortName: String?, stateShortName: String?, city: String?) {
        // Each argument is logged on its own line under TAG.
        LogEx.d(TAG, address)
        LogEx.d(TAG, addressType.toString())
        LogEx.d(TAG, countryShortName)
        LogEx.d(TAG, stateShortName)
        LogEx.d(TAG, city)

        // 1000 selects the primary address; any other value, null included, updates the emergency
        // address.
        if (addressType == 1000) {
            // Every entry whose fieldName matches is updated, and each match posts the map once.
            for (i in 0 until propertyList.size) {
                if (propertyList[i].fieldName == "primary_address") {
                    LogEx.d(TAG, propertyList[i].fieldName)

                    if (address != null && address.length > 0) {
                        propertyList[i].fieldValue = address
                        postFields[propertyList[i].fieldName!!] = address
                    }
                    // Only primary-address updates carry country, state and city into postFields;
                    // emergency updates never set these keys.
                    countryShortName?.let { postFields["country"] = it }
                    stateShortName?.let { postFields["state"] = it }
                    city?.let { postFields["city"] = it }

                    viewModel.postFields(postFields)
                }
            }
        } else {
            for (i in 0 until propertyList.size) {
                if (propertyList[i].fieldName == "emergency_address") {
                    LogEx.d(TAG, propertyList[i].fieldName)

                    if (address != null && address.length > 0) {
                        propertyList[i].fieldValue = address
                        postFields[propertyList[i].fieldName!!] = address
                    }
                    viewModel.postFields(postFields)
                }
            }
        }
    }

    /**
     * Called on every text change from a row's watcher. Whether or not the text passes its check,
     * it is stored in the entry and posted; the checks only change the error text and the divider
     * color.
     */
    fun editTextChangedListener(fieldType: String?, changeText: String, itemChild: ItemViewHolder, position: Int) {

        LogEx.d(TAG, changeText)
        // The floating label shows whenever the field has text and hides when it is empty.
        if (changeText.isNotEmpty()) {
            itemChild.hintTextView.visibility = View.VISIBLE
        } else {
            itemChild.hintTextView.visibility = View.GONE
        }

        if (fieldType == PropertyFieldType.Email.value) {
            // Matching uses the platform's Patterns.EMAIL_ADDRESS over the whole text; a partly
            // typed address shows the error until it matches.
            if (!Patterns.EMAIL_ADDRESS.matcher(changeText).matches()) {
                itemChild.editTextErrorTextview.visibility = View.VISIBLE
                itemChild.editTextErrorTextview.text = mContext.resources.getString(R.string.emailIsInvalid)
                itemChild.line.setBackgroundColor(Color.parseColor("#f76744"))

                propertyList[position].fieldValue = changeText
                postFields[propertyList[position].fieldName!!] = changeText
                viewModel.postFields(postFields)
            } else {
                itemChild.editTextErrorTextview.visibility = View.GONE
                itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey16))

                propertyList[position].fieldValue = changeText
                postFields[propertyList[position].fieldName!!] = changeText
                viewModel.postFields(postFields)
            }
        } else if (fieldType == PropertyFieldType.Phone.value) {
            // Every character counts toward the seven, symbols included: "+1 234" has 6 characters
            // and shows the error, while "123-4567" has 8 and passes.
            if (changeText.length < 7) {
                itemChild.editTextErrorTextview.visibility = View.VISIBLE
                itemChild.editTextErrorTextview.text = mContext.resources.getString(R.string.phoneNumberMinimumSevenDigits)
                // The note shown in grey at bind switches to the error color here; a valid length
                // hides it.
                itemChild.editTextErrorTextview.setTextColor(Color.parseColor("#f76744"))

                itemChild.line.setBackgroundColor(Color.parseColor("#f76744"))

                propertyList[position].fieldValue = changeText
                postFields[propertyList[position].fieldName!!] = changeText
                viewModel.postFields(postFields)
            } else {
                itemChild.editTextErrorTextview.visibility = View.GONE

                itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey16))

                propertyList[position].fieldValue = changeText
                postFields[propertyList[position].fieldName!!] = changeText
                viewModel.postFields(postFields)
            }
        } else {
            // An entry with a null fieldName is neither stored nor posted, since it has no key in
            // postFields.
            if (propertyList[position].fieldName != null) {
                if (propertyList[position].fieldName == "firstname") {
                    // A first name shorter than two characters shows the error, but both branches
                    // still store, post and update the saved names.
                    if (changeText.length < 2) {
                        itemChild.editTextErrorTextview.visibility = View.VISIBLE
                        itemChild.editTextErrorTextview.text = mContext.resources.getString(R.string.firstNameErrorMsg)

                        itemChild.line.setBackgroundColor(Color.parseColor("#f76744"))
                        propertyList[position].fieldValue = changeText
                        postFields[propertyList[position].fieldName!!] = changeText
                        viewModel.postFields(postFields)
                        updateFirstLastName()
                    } else {
                        itemChild.editTextErrorTextview.visibility = View.GONE
                        itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey16))
                        propertyList[position].fieldValue = changeText
                        postFields[propertyList[position].fieldName!!] = changeText
                        viewModel.postFields(postFields)
                        updateFirstLastName()
                    }
                } else if (propertyList[position].fieldName == "lastname") {
                    itemChild.editTextErrorTextview.visibility = View.GONE
                    itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey16))
                    propertyList[position].fieldValue = changeText
                    postFields[propertyList[position].fieldName!!] = changeText
                    viewModel.postFields(postFields)
                    updateFirstLastName()
                } else {
                    propertyList[position].fieldValue = changeText
                    postFields[propertyList[position].fieldName!!] = changeText
                    viewModel.postFields(postFields)
                }
            }
        }
    }

    /**
     * Reads and writes the app-wide preferences through OFSApplication.context instead of
     * mContext. The final fullName is right in either list order: if "firstname" comes first, the
     * "lastname" pass reads the first name that was just saved, and if "lastname" comes first, the
     * reverse happens.
     */
    private fun updateFirstLastName() {
        val prefs =
                PreferenceHelper.defaultPrefs(OFSApplication.context)

        for (i in propertyList) {
            if (i.fieldName == "firstname") {
                val lastName: String? = prefs["lastName", null]
                PreferenceHelper.set(prefs, "firstName", i.fieldValue)
                PreferenceHelper.set(prefs, "lastName", lastName)
                PreferenceHelper.set(prefs, "fullName", i.fieldValue + " " + lastName)
            }
            if (i.fieldName == "lastname") {
                val firstName: String? = prefs["firstName", null]
                PreferenceHelper.set(prefs, "firstName", firstName)
                PreferenceHelper.set(prefs, "lastName", i.fieldValue)
                PreferenceHelper.set(prefs, "fullName", firstName + " " + i.fieldValue)
            }
        }
    }

    companion object {
        const val TAG = "PropertiesAdapter"
    }

    /**
     * Keeps letters, hyphens, apostrophes and space characters; digits and other symbols are
     * removed.
     */
    class AlphaNumericInputFilter : InputFilter {

        override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
        ): CharSequence? {

            val sb = StringBuilder()

            for (i in start until end) {
                val c = source[i]
                if (Character.isLetter(c) ||
                        c == '-' ||
                        c == '\'' ||
                        Character.isSpaceChar(c))
                    sb.append(c)
            }

            // Returning null accepts the input as typed. Otherwise only the kept characters are
            // inserted, so pasting "Ann-2" inserts "Ann-".
            if (sb.length == (end - start)) {
                return null
            } else {
                return sb.toString()
            }
        }
    }

    /**
     * Keeps the digits 0 to 9, plus, hyphen, parentheses and space characters; for example, "12a3"
     * is inserted as "123".
     */
    class PhoneInputFilter : InputFilter {

        override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
        ): CharSequence? {

            var s = ""
            for (i in start until end) {
                val c = source[i]
                if (c == '0' ||
                        c == '1' ||
                        c == '2' ||
                        c == '3' ||
                        c == '4' ||
                        c == '5' ||
                        c == '6' ||
                        c == '7' ||
                        c == '8' ||
                        c == '9' ||
                        c == '+' ||
                        c == '-' ||
                        c == '(' ||
                        c == ')' ||
                        Character.isSpaceChar(c))
                    s += c
            }

            // When nothing was removed, null keeps the original input, spans included; otherwise
            // the plain filtered string is inserted.
            if (s.length == (end - start)) {
                return null
            } else {
                return s
            }
        }
    }
}
