/*
 * Binds one section of editable profile fields to a sectioned RecyclerView, one row per
 * PropertiesValue. The field type decides whether a row is a filtered text box, a tap-to-open
 * option dialog, a calendar picker, a checkbox, or a launcher for the address screen. Every change
 * is written into the row's PropertiesValue and into postFields under its fieldName, and then the
 * whole map goes to viewModel.postFields. Address results come back through updatePlace. First and
 * last name edits are also copied into preferences. The date picker fields are shared by all date
 * rows of the section, so the last chosen date carries over between them.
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
import com.solvilin.client.data.response.Options
import com.solvilin.client.data.response.PropertiesValue
import com.solvilin.client.data.response.SiteDetailsInfo
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.extensions.DateFormat
import com.solvilin.client.extensions.LogEx
import com.solvilin.client.extensions.convertDate
import com.solvilin.client.helpers.MethodHelper
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.view.activity.AddressActivity
import com.solvilin.client.view.activity.AppType
import com.solvilin.client.view.activity.PropertiesActivity
import com.solvilin.client.view.activity.PropertyFieldType
import com.solvilin.client.viewmodel.profile.PropertiesViewModel
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * propertyList and postFields are the caller's own collections, mutated in place, so the caller
 * sees every stored value and posted key. mContext has to be an AppCompatActivity, because the
 * date picker casts it to one.
 */
class EditProfileAdapter(private val mContext: Activity,
                         internal val section: String,
                         private var propertyList: ArrayList<PropertiesValue>,
                         private var postFields: HashMap<String, String>,
                         private val viewModel: PropertiesViewModel,
                         sectionParameters: SectionParameters)
    : StatelessSection(sectionParameters), PropertiesActivity.FilterableSection {

    /**
     * Replaced by a new picker on every tap of a date row and only used right after, so it only
     * ever refers to the most recent picker.
     */
    private lateinit var datePicker: CalendarDatePickerDialogFragment
    /**
     * Raised by the date-set listener and read by the dismiss listener, which lowers it again. If
     * it is still false when the picker is dismissed, the row's value is cleared.
     */
    private var isDateSet = false
    /**
     * A 0-based month index in the style of Calendar.MONTH. Together with yearselected 1990 and
     * dayselected 1, an empty dob first opens preselected at year 1990, month index 0, day 1.
     */
    private var monthselected = 0
    private val FRAG_TAG_DATE_PICKER = "fragment_date_picker_name"
    /**
     * site.dateFormat is compared against this string. On a match the day-first pattern is used,
     * and any other value, including null, selects month-first.
     */
    private val dateFormatSite = "DD/MM/YYYY"
    /**
     * SimpleDateFormat patterns used both to show a picked date and to parse it back. Day 5 of
     * month 3 is shown as 05/03/yyyy day-first or 03/05/yyyy month-first.
     */
    private val dayFirstFormat = "dd/MM/yyyy"
    private val monthFirstFormat = "MM/dd/yyyy"
    private var yearselected = 1990
    private var dayselected = 1

    /**
     * One content row per property. The header is supplied separately by the section library.
     */
    override fun getContentItemsTotal(): Int {
        return propertyList.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * Resets the recycled row, sets the input type and filters for the field type, wires the
     * type-specific click or check behaviour, fills the label and the current value, and finally
     * attaches a text watcher for the typing types. The custom-section and Block overrides at the
     * end run after everything else, so they win.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemChild = holder as ItemViewHolder

        itemChild.checkBoxView.setColorChecked(Color.parseColor(ColorHelper.primaryColor))
        // Each comparison of appType with AppType.Block.ordinal picks uppercase hints and the
        // Block colour resources instead of mixed-case labels.
        val appType = mContext.resources.getInteger(R.integer.appType)

        // A recycled row first drops the watcher, listeners, filters and locked state that the
        // field it showed before set on it, so that neither this bind's setText nor a later edit
        // reaches that field.
        itemChild.editTextValue.removeTextChangedListener(itemChild.textWatcher)
        itemChild.editTextValue.setOnClickListener(null)
        // Turning focusable-in-touch-mode on also makes the view focusable again. This undoes the
        // isFocusable = false that Select, date and address rows set, and isEnabled undoes the
        // email lock.
        itemChild.editTextValue.isFocusableInTouchMode = true
        itemChild.editTextValue.isEnabled = true
        // An empty array drops any AlphaText or Phone filter left by the previous field.
        itemChild.editTextValue.filters = arrayOf()
        itemChild.checkBoxView.setOnCheckedChangeListener(null)

        if (!MethodHelper.isNull(propertyList[position])) {
            val fieldType = propertyList[position].fieldType
            // fieldType is a string matched against each PropertyFieldType value. A type that
            // matches none keeps whatever input type the EditText already had.
            if (fieldType == PropertyFieldType.Text.value) {
                itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT
            } else if (fieldType == PropertyFieldType.AlphaText.value) {
                itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT
                val filters = ArrayList<InputFilter>()
                // Filters run on typed and pasted text alike, so characters outside the allowed
                // set never reach the watcher.
                filters.add(0, AlphaNumericInputFilter())
                val filterArray = filters.toTypedArray()
                itemChild.editTextValue.filters = filterArray
            } else if (fieldType == PropertyFieldType.Phone.value) {
                itemChild.editTextValue.inputType = InputType.TYPE_CLASS_PHONE
                val filters = ArrayList<InputFilter>()
                filters.add(0, PhoneInputFilter())
                val filterArray = filters.toTypedArray()
                itemChild.editTextValue.filters = filterArray
            } else if (fieldType == PropertyFieldType.Email.value) {
                itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            } else if (fieldType == PropertyFieldType.Number.value) {
                itemChild.editTextValue.inputType = InputType.TYPE_CLASS_NUMBER
            } else if (fieldType == PropertyFieldType.TextArea.value) {
                itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                // Without this a multi-line field would keep scrolling sideways instead of
                // wrapping.
                itemChild.editTextValue.setHorizontallyScrolling(false)
            } else if (fieldType == PropertyFieldType.Select.value) {
                // Not focusable, so a tap fires the click listener and opens the option dialog
                // instead of the keyboard.
                itemChild.editTextValue.isFocusable = false
                itemChild.editTextValue.setOnClickListener { setListData(itemChild.editTextValue, itemChild.hintTextView, position) }
            } else if (fieldType == PropertyFieldType.DatePicker.value) {
                itemChild.editTextValue.isFocusable = false
                var dateFormat = ""
                // Date rows require a fieldName, which is also the key the picked date is posted
                // under.
                val fname = propertyList[position].fieldName!!
                val prefs = PreferenceHelper.defaultPrefs(mContext)
                // Read again from preferences on every bind of a date row. A stored
                // siteDetailsResponse is required, because the cast to SiteDetailsInfo does not
                // accept a null result.
                val site = Gson().fromJson<SiteDetailsInfo>(prefs.getString("siteDetailsResponse", null), object : TypeToken<SiteDetailsInfo>() {}.type) as SiteDetailsInfo
                val minimumAge = site.minimumAge
                // The dob row gets fixed labels, and the other date rows use fieldLabel. With
                // minimumAge 18 on a required row outside Block, the label reads "Date of birth
                // (Minimum age: 18)*". With minimumAge 0 the age part is left out.
                if (fname.equals("dob")) {
                    if (minimumAge != 0) {
                        if (propertyList[position].required!!) {
                            // Block apps show the same BIRTHDAY label whether or not a minimum age
                            // is set.
                            if (appType == AppType.Block.ordinal) {
                                itemChild.editTextValue.hint = "BIRTHDAY*"
                                itemChild.hintTextView.text = "BIRTHDAY*"
                            } else {
                                itemChild.editTextValue.hint = "Date of birth (Minimum age: " + minimumAge + ")" + "*"
                                itemChild.hintTextView.text = "Date of birth (Minimum age: " + minimumAge + ")" + "*"
                            }

                        } else {
                            if (appType == AppType.Block.ordinal) {
                                itemChild.editTextValue.hint = "BIRTHDAY"
                                itemChild.hintTextView.text = "BIRTHDAY"
                            } else {
                                itemChild.editTextValue.hint = "Date of birth (Minimum age: " + minimumAge + ")"
                                itemChild.hintTextView.text = "Date of birth (Minimum age: " + minimumAge + ")"
                            }

                        }
                    } else {
                        if (propertyList[position].required!!) {
                            if (appType == AppType.Block.ordinal) {
                                itemChild.editTextValue.hint = "BIRTHDAY*"
                                itemChild.hintTextView.text = "BIRTHDAY*"
                            } else {
                                itemChild.editTextValue.hint = "Date of birth*"
                                itemChild.hintTextView.text = "Date of birth*"
                            }
                        } else {
                            if (appType == AppType.Block.ordinal) {
                                itemChild.editTextValue.hint = "BIRTHDAY"
                                itemChild.hintTextView.text = "BIRTHDAY"
                            } else {
                                itemChild.editTextValue.hint = "Date of birth"
                                itemChild.hintTextView.text = "Date of birth"
                            }
                        }
                    }
                } else {
                    // For non-dob date rows only the hint is uppercased in Block apps. The
                    // floating hintTextView keeps fieldLabel as it is.
                    if (propertyList[position].required!!) {
                        if (appType == AppType.Block.ordinal) {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel?.uppercase() + "*"
                        } else {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel + "*"
                        }
                        itemChild.hintTextView.text = propertyList[position].fieldLabel + "*"
                    } else {
                        if (appType == AppType.Block.ordinal) {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel?.uppercase()
                        } else {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel
                        }
                        itemChild.hintTextView.text = propertyList[position].fieldLabel
                    }
                }
                itemChild.editTextValue.setOnClickListener { v ->
                    if (site.dateFormat == dateFormatSite) {
                        dateFormat = dayFirstFormat
                    } else {
                        dateFormat = monthFirstFormat
                    }
                    datePicker = CalendarDatePickerDialogFragment()
                    // Only the dob row gets a date range and a preselected date. Other date rows
                    // open with the picker's own defaults.
                    if (fname.equals("dob")) {
                        val cal = Calendar.getInstance()
                        cal.time = Date()
                        val day = cal.get(Calendar.DAY_OF_MONTH)
                        val month = cal.get(Calendar.MONTH)
                        val year = cal.get(Calendar.YEAR)

                        // The allowed range runs from today's day and month 100 years back to the
                        // same day and month minimumAge years back. With minimumAge 18 in year Y,
                        // the latest selectable date falls in Y-18. A minimumAge of 0 lets the
                        // range reach today.
                        val latestDate = MonthAdapter.CalendarDay(year - site.minimumAge, month, day)
                        val earliestDate = MonthAdapter.CalendarDay(year - 100, month, day)
                        // The stored value is parsed with the same pattern that produced it.
                        // Locale.US keeps digit parsing independent of the device locale. A value
                        // that does not match the pattern throws ParseException.
                        if ((propertyList[position].fieldValue ?: "").length > 0) {
                            val dt = SimpleDateFormat(dateFormat, Locale.US).parse(propertyList[position].fieldValue + "")
                            val cal = Calendar.getInstance()
                            cal.time = dt
                            val days = cal.get(Calendar.DAY_OF_MONTH)
                            val months = cal.get(Calendar.MONTH)
                            val years = cal.get(Calendar.YEAR)
                            // setDateRange takes the earliest date first and the latest second.
                            datePicker.setDateRange(earliestDate, latestDate).setPreselectedDate(years, months, days)
                        } else {
                            // With no stored value, the picker opens at the last date chosen in
                            // this section, or at the field defaults.
                            datePicker.setDateRange(earliestDate, latestDate).setPreselectedDate(yearselected, monthselected, dayselected)
                        }

                    }
                    // Closing the picker without choosing a date clears the field
                    datePicker.setDoneText("Ok").setCancelText("Cancel").setOnDismissListener {
                        if (!isDateSet) {
                            itemChild.editTextValue.setText("")
                            itemChild.hintTextView.visibility = View.GONE
                            // The model entry and the posted key are both emptied before the map
                            // is resent, so the view model also receives the cleared value.
                            propertyList[position].fieldValue = ""
                            postFields.put(fname, "")
                            viewModel.postFields(postFields)
                        }
                        // Lowered on every dismiss, so the next picker starts with no date set.
                        isDateSet = false
                    }.setOnDateSetListener { dialog, year, monthOfYear, dayOfMonth ->
                        isDateSet = true
                        val monthOfYearStr: String
                        val dayOfMonthStr: String
                        // The picker's month is 0-based. Month index 2 becomes 3 and is padded to
                        // "03". Day 9 becomes "09", and day 10 stays "10".
                        val month = monthOfYear + 1
                        monthOfYearStr = if (month > 9) {
                            month.toString()
                        } else {
                            "0$month"
                        }
                        dayOfMonthStr = if (dayOfMonth > 9) {
                            dayOfMonth.toString()
                        } else {
                            "0$dayOfMonth"
                        }
                        // Stored on the adapter rather than on the row, so any empty dob row in
                        // this section opens at this date next time.
                        yearselected = year
                        monthselected = month - 1
                        dayselected = dayOfMonth
                        // A year-month-day string such as Y-03-05 is handed to convertDate with
                        // DateFormat2 and the site pattern. Whatever it returns is shown, stored
                        // and posted.
                        val date = convertDate(year.toString() + "-" + monthOfYearStr + "-" + dayOfMonthStr, DateFormat.DateFormat2.value, dateFormat)
                        itemChild.editTextValue.setText(date)
                        itemChild.hintTextView.visibility = View.VISIBLE
                        propertyList[position].fieldValue = date
                        postFields.put(fname, date)
                        viewModel.postFields(postFields)
                    }
                    // The picker is shown under a fixed tag through the activity's support
                    // fragment manager.
                    datePicker.show((mContext as AppCompatActivity).supportFragmentManager, FRAG_TAG_DATE_PICKER)
                }
            }
            // This is a separate if, so date and select rows also pass through the non-checkbox
            // branch below for their layout and value.
            if (fieldType == PropertyFieldType.Checkbox.value) {
                itemChild.textLayout.visibility = View.GONE
                itemChild.checkBoxView.visibility = View.VISIBLE
                itemChild.checkBoxTitle.visibility = View.VISIBLE
                itemChild.line.visibility = View.GONE
                if (propertyList[position].required!!) {
                    itemChild.checkBoxTitle.text = propertyList[position].fieldLabel + "*"
                } else {
                    itemChild.checkBoxTitle.text = propertyList[position].fieldLabel
                }
                // Only "1" or "Yes" count as checked. An empty value becomes "No" in the model,
                // but it is not posted until the box changes.
                if (!TextUtils.isEmpty(propertyList[position].fieldValue)) {
                    if (propertyList[position].fieldValue == "1" || propertyList[position].fieldValue == "Yes") {
                        itemChild.checkBoxView.setChecked(true)
                    } else {
                        itemChild.checkBoxView.setChecked(false)
                    }
                } else {
                    propertyList[position].fieldValue = "No"
                    itemChild.checkBoxView.setChecked(false)
                }
                itemChild.checkBoxTitle.setOnClickListener { itemChild.checkBoxView.performClick() }
                // Checking posts "Yes". Unchecking stores and posts an empty string rather than
                // "No".
                itemChild.checkBoxView.setOnCheckedChangeListener { smoothCheckBox, isChecked ->
                    if (isChecked) {
                        propertyList[position].fieldValue = "Yes"
                        postFields.put(propertyList[position].fieldName!!, "Yes")
                    } else {
                        propertyList[position].fieldValue = ""
                        postFields.put(propertyList[position].fieldName!!, "")
                    }
                    viewModel.postFields(this.postFields)
                }
            } else {
                itemChild.textLayout.visibility = View.VISIBLE
                itemChild.checkBoxView.visibility = View.GONE
                itemChild.checkBoxTitle.visibility = View.GONE
                itemChild.line.visibility = View.VISIBLE
                // Date rows keep the labels set above. Every other type gets fieldLabel, with "*"
                // when required, and an uppercased hint in Block apps.
                if (!fieldType.equals(PropertyFieldType.DatePicker.value)) {
                    if (propertyList[position].required!!) {
                        if (appType == AppType.Block.ordinal) {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel?.uppercase() + "*"
                        } else {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel + "*"
                        }
                        itemChild.hintTextView.text = propertyList[position].fieldLabel + "*"
                    } else {
                        if (appType == AppType.Block.ordinal) {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel?.uppercase()
                        } else {
                            itemChild.editTextValue.hint = propertyList[position].fieldLabel
                        }
                        itemChild.hintTextView.text = propertyList[position].fieldLabel
                    }
                }

                // The floating hint is visible only while the row has a value.
                if (!TextUtils.isEmpty(propertyList[position].fieldValue)) {
                    itemChild.editTextValue.setText(propertyList[position].fieldValue)
                    itemChild.hintTextView.visibility = View.VISIBLE
                } else {
                    itemChild.editTextValue.setText("")
                    itemChild.hintTextView.visibility = View.GONE
                    if (!fieldType.equals(PropertyFieldType.DatePicker.value)) {
                        if (propertyList[position].required!!) {
                            if (appType == AppType.Block.ordinal) {
                                itemChild.editTextValue.hint = propertyList[position].fieldLabel?.uppercase() + "*"
                            } else {
                                itemChild.editTextValue.hint = propertyList[position].fieldLabel + "*"
                            }
                            itemChild.hintTextView.text = propertyList[position].fieldLabel + "*"
                        } else {
                            if (appType == AppType.Block.ordinal) {
                                itemChild.editTextValue.hint = propertyList[position].fieldLabel?.uppercase()
                            } else {
                                itemChild.editTextValue.hint = propertyList[position].fieldLabel
                            }
                            itemChild.hintTextView.text = propertyList[position].fieldLabel
                        }
                    }
                }
                // Only these typing types get a watcher. Select, date and checkbox rows store
                // their values from their own listeners.
                if (fieldType.equals(PropertyFieldType.Text.value) || fieldType.equals(PropertyFieldType.AlphaText.value) || fieldType.equals(PropertyFieldType.Number.value) || fieldType.equals(PropertyFieldType.Email.value) || fieldType.equals(PropertyFieldType.Phone.value) || fieldType.equals(PropertyFieldType.TextArea.value)) {
                    // The email row is shown but disabled, so it cannot be edited here.
                    if (propertyList[position].fieldName == "email") {
                        itemChild.editTextValue.isEnabled = false
                    }

                    // Address fields are edited in a separate screen
                    if (propertyList[position].fieldName == "primary_address" || propertyList[position].fieldName == "emergency_address") {
                        itemChild.editTextValue.isFocusable = false
                        itemChild.editTextValue.setOnClickListener { v ->
                            val intent = Intent(mContext, AddressActivity::class.java)
                            if (propertyList[position].fieldName == "primary_address") {
                                // 1000 marks the primary address and 1001 the emergency address,
                                // and both use request code 1100. The result goes to the activity,
                                // and updatePlace treats 1000 as primary and any other type as
                                // emergency.
                                intent.putExtra("addressType", 1000)
                                intent.putExtra("userAddress", propertyList[position].fieldValue)
                                mContext.startActivityForResult(intent, 1100)
                                mContext.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
                            } else {
                                intent.putExtra("addressType", 1001)
                                intent.putExtra("userAddress", propertyList[position].fieldValue)
                                mContext.startActivityForResult(intent, 1100)
                                mContext.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
                            }
                        }
                    }
                    // The row keeps this one watcher until its next bind removes it.
                    itemChild.textWatcher = object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                        override fun afterTextChanged(s: Editable) {
                            // The text is trimmed before it is validated and stored. position is
                            // the one captured at this bind, which is why the next bind must
                            // replace the watcher.
                            editTextChangedListener(fieldType, s.toString().trim(), itemChild, position)
                        }
                    }
                    itemChild.editTextValue.addTextChangedListener(itemChild.textWatcher)
                }
            }
            // Runs after the type chain and overrides its input type for the custom section and
            // the address rows. Number and Phone become plain numbers, and any other type becomes
            // wrapping multi-line text. Any Phone filter already attached stays in place.
            if (section == mContext.resources.getString(R.string.customString) || propertyList[position].fieldName == "primary_address" || propertyList[position].fieldName == "emergency_address") {
                if (fieldType == PropertyFieldType.Number.value || fieldType == PropertyFieldType.Phone.value) {
                    itemChild.editTextValue.inputType = InputType.TYPE_CLASS_NUMBER
                } else {
                    itemChild.editTextValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    itemChild.editTextValue.setHorizontallyScrolling(false)
                }

            }
            // Block apps show a Done key on the soft keyboard.
            if (mContext.resources.getInteger(R.integer.appType) == AppType.Block.ordinal) {
                itemChild.editTextValue.imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerHolder = holder as HeaderViewHolder

        // The "All" section hides its header. Every other section shows its name.
        if (section.equals("All")) {
            headerHolder.profileHeader.visibility = View.GONE
        } else {
            headerHolder.profileHeader.text = section
        }
    }

    /**
     * Opens a list dialog of the row's options. Picking one updates the row text, the model and
     * postFields, then resends the map.
     */
    private fun setListData(item: EditText, hintTextView: TextView, position: Int) {
        val listItems = ArrayList<Options>()
        // Select fields must carry fieldOptions. The dialog shows each optionValue, which the row
        // keeps, but the optionId is what gets posted.
        listItems.addAll(propertyList[position].fieldOptions!!)
        val fName = propertyList[position].fieldName!!
        // The dialog lists optionValue in the same order as listItems, so the tapped index i maps
        // straight back to listItems[i].
        val items = arrayOfNulls<CharSequence>(listItems.size)
        for (i in listItems.indices) {
            items[i] = listItems[i].optionValue
        }
        val builder = AlertDialog.Builder(mContext)
        builder.setItems(items) { dialogInterface, i ->
            item.setText(items[i])
            hintTextView.visibility = View.VISIBLE
            propertyList[position].fieldValue = listItems[i].optionValue
            // Every option needs an optionId, which is the value posted under the field name.
            postFields.put(fName, listItems[i].optionId!!)
            viewModel.postFields(postFields)
        }
        val dialog = builder.create()
        // The dialog is shown only when it has a window and is not already showing.
        if (dialog.window != null && !dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Applies an address chosen on the address screen to the matching row, and posts once for
     * every row with that fieldName. This method does not rebind any row, so the new text appears
     * on the next bind.
     */
    override fun updatePlace(address: String?, addressType: Int?, countryShortName: String?, stateShortName: String?, city: String?) {
        LogEx.d(TAG, address)
        LogEx.d(TAG, addressType.toString())
        LogEx.d(TAG, countryShortName)
        LogEx.d(TAG, stateShortName)
        LogEx.d(TAG, city)
        // A null addressType is handled as the emergency address.
        if (addressType != null && addressType == 1000) {
            for (i in propertyList.indices) {
                if (propertyList[i].fieldName == "primary_address") {
                    LogEx.d(TAG, propertyList[i].fieldName!!)
                    // A null or empty address leaves the row's value and posted key unchanged, but
                    // the map is still resent.
                    if (address != null && address.length > 0) {
                        propertyList[i].fieldValue = address
                        postFields.put(propertyList[i].fieldName!!, address)
                    }
                    // A null part is left out, so it keeps its earlier value.
                    countryShortName?.let { postFields.put("country", it) }
                    stateShortName?.let { postFields.put("state", it) }
                    city?.let { postFields.put("city", it) }
                    viewModel.postFields(postFields)
                }
            }
        } else {
            // Emergency addresses post only the address text. country, state and city are set for
            // the primary address only.
            for (i in propertyList.indices) {
                if (propertyList[i].fieldName == "emergency_address") {
                    LogEx.d(TAG, propertyList[i].fieldName!!)
                    if (address != null && address.length > 0) {
                        propertyList[i].fieldValue = address
                        postFields.put(propertyList[i].fieldName!!, address)
                    }
                    viewModel.postFields(postFields)
                }
            }
        }
    }

    /**
     * Called from each row's watcher. It toggles the floating hint, checks email, phone and
     * firstname values, and colours the line and error label. Every value, valid or not, is stored
     * and posted, so only the visible error reflects validity.
     */
    fun editTextChangedListener(fieldType: String?, changeText: String, itemChild: ItemViewHolder, position: Int) {
        LogEx.d(TAG, changeText)
        val appType = mContext.resources.getInteger(R.integer.appType)
        // Empty text hides the floating hint, and any other text shows it.
        if (changeText.length > 0) {
            itemChild.hintTextView.visibility = View.VISIBLE
        } else {
            itemChild.hintTextView.visibility = View.GONE
        }
        if (fieldType.equals(PropertyFieldType.Email.value)) {
            // Patterns.EMAIL_ADDRESS rejects an empty string, so clearing the field shows the
            // invalid-email error.
            if (!Patterns.EMAIL_ADDRESS.matcher(changeText).matches()) {
                itemChild.editTextErrorTextview.visibility = View.VISIBLE
                itemChild.editTextErrorTextview.text = mContext.resources.getString(R.string.emailIsInvalid)
                if (appType == AppType.Block.ordinal) {
                    itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red))
                } else {
                    itemChild.line.setBackgroundColor(Color.parseColor("#f76744"))
                }
                propertyList[position].fieldValue = changeText
                postFields.put(propertyList[position].fieldName!!, changeText)
                viewModel.postFields(postFields)
            } else {
                itemChild.editTextErrorTextview.visibility = View.GONE
                if (appType == AppType.Block.ordinal) {
                    itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blockBgColor2))
                } else {
                    itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey16))
                }
                propertyList[position].fieldValue = changeText
                postFields.put(propertyList[position].fieldName!!, changeText)
                viewModel.postFields(postFields)
            }
        } else if (fieldType.equals(PropertyFieldType.Phone.value)) {
            // Counts the trimmed characters, including + - ( ) and spaces. "+1 2 3" has 6
            // characters, so it shows the seven-digit error, yet it is still posted.
            if (changeText.length < 7) {
                itemChild.editTextErrorTextview.visibility = View.VISIBLE
                itemChild.editTextErrorTextview.text = mContext.resources.getString(R.string.phoneNumberMinimumSevenDigits)
                if (appType == AppType.Block.ordinal) {
                    itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red))
                } else {
                    itemChild.line.setBackgroundColor(Color.parseColor("#f76744"))
                }
                propertyList[position].fieldValue = changeText
                postFields.put(propertyList[position].fieldName!!, changeText)
                viewModel.postFields(postFields)
            } else {
                itemChild.editTextErrorTextview.visibility = View.GONE
                if (appType == AppType.Block.ordinal) {
                    itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blockBgColor2))
                } else {
                    itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey16))
                }
                propertyList[position].fieldValue = changeText
                postFields.put(propertyList[position].fieldName!!, changeText)
                viewModel.postFields(postFields)
            }
        } else {
            // For non-email, non-phone types a row without a fieldName stores and posts nothing.
            if (propertyList[position].fieldName != null) {
                if (propertyList[position].fieldName == "firstname") {
                    // A first name shorter than 2 characters shows an error, but it is still
                    // stored, posted and copied to preferences.
                    if (changeText.length < 2) {
                        itemChild.editTextErrorTextview.visibility = View.VISIBLE
                        itemChild.editTextErrorTextview.text = mContext.resources.getString(R.string.firstNameErrorMsg)
                        if (appType == AppType.Block.ordinal) {
                            itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red))
                        } else {
                            itemChild.line.setBackgroundColor(Color.parseColor("#f76744"))
                        }
                        propertyList[position].fieldValue = changeText
                        postFields.put(propertyList[position].fieldName!!, changeText)
                        viewModel.postFields(postFields)
                        updateFirstLastName()
                    } else {
                        itemChild.editTextErrorTextview.visibility = View.GONE
                        if (appType == AppType.Block.ordinal) {
                            itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blockBgColor2))
                        } else {
                            itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey16))
                        }
                        propertyList[position].fieldValue = changeText
                        postFields.put(propertyList[position].fieldName!!, changeText)
                        viewModel.postFields(postFields)
                        updateFirstLastName()
                    }

                } else if (propertyList[position].fieldName == "lastname") {
                    // Last names have no length rule, so any error shown on this row is cleared.
                    itemChild.editTextErrorTextview.visibility = View.GONE
                    if (appType == AppType.Block.ordinal) {
                        itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blockBgColor2))
                    } else {
                        itemChild.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey16))
                    }
                    propertyList[position].fieldValue = changeText
                    postFields.put(propertyList[position].fieldName!!, changeText)
                    viewModel.postFields(postFields)
                    updateFirstLastName()
                } else {
                    // All other fields are stored and posted without validation.
                    propertyList[position].fieldValue = changeText
                    postFields.put(propertyList[position].fieldName!!, changeText)
                    viewModel.postFields(postFields)
                }

            }
        }
    }

    inner class HeaderViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val profileHeader: TextView = view.findViewById(R.id.profileHeader)
    }

    /**
     * Looks up all row views once per holder. textWatcher belongs to the holder, so each bind can
     * remove exactly the watcher the previous bind added.
     */
    inner class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBoxTitle = itemView.findViewById<TextView>(R.id.checkBoxTitle)
        val checkBoxView = itemView.findViewById<SmoothCheckBox>(R.id.checkBoxView)
        val line = itemView.findViewById<View>(R.id.line)
        val editTextValue = itemView.findViewById<EditText>(R.id.editTextValue)
        val hintTextView = itemView.findViewById<TextView>(R.id.hintTextView)
        val textLayout = itemView.findViewById<LinearLayout>(R.id.textLayout)
        val editTextErrorTextview = itemView.findViewById<TextView>(R.id.editTextErrorTextview)
        var textWatcher: TextWatcher? = null
    }

    /**
     * Copies the first and last name rows into preferences and rebuilds fullName as first, a
     * space, then last. A firstname row "X" with a stored lastName "Y" gives fullName "X Y". If no
     * lastName is stored yet, the template writes the text null in its place.
     */
    private fun updateFirstLastName() {

        // Uses the application context, not mContext, to reach the default preferences.
        val prefs = PreferenceHelper.defaultPrefs(OFSApplication.context)

        for (i in propertyList.indices) {
            if (propertyList[i].fieldName.equals("firstname")) {
                val lastName = prefs.getString("lastName", null)
                PreferenceHelper.set(prefs, "firstName", propertyList[i].fieldValue)
                PreferenceHelper.set(prefs, "lastName", lastName)
                PreferenceHelper.set(prefs, "fullName", "${propertyList[i].fieldValue} $lastName")
            }
            // When both name rows are in this section, the later one in the list writes fullName
            // last, reading the other name as it was just stored.
            if (propertyList[i].fieldName.equals("lastname")) {

                val firstName = prefs.getString("firstName", null)
                PreferenceHelper.set(prefs, "firstName", firstName)
                PreferenceHelper.set(prefs, "lastName", propertyList[i].fieldValue)
                PreferenceHelper.set(prefs, "fullName", "$firstName ${propertyList[i].fieldValue}")
            }
        }
    }

    /**
     * Lets through only digits, + - ( ) and space characters. Returning null keeps the inserted
     * text as it is. Returning the kept characters replaces it, so pasting "12a3" inserts "123".
     */
    class PhoneInputFilter : InputFilter {

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val sb = StringBuilder()
            for (i in start until end) {
                val c = source[i]
                if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5'
                        || c == '6' || c == '7' || c == '8' || c == '9' || c == '+'
                        || c == '-' || c == '(' || c == ')' || Character.isSpaceChar(c)) {
                    sb.append(c)
                }
            }
            // Equal lengths mean nothing was dropped, so null is returned and the original text
            // and its spans are kept.
            val allCharactersValid = sb.length == end - start
            return if (allCharactersValid) null else sb.toString()
        }
    }

    /**
     * Digits are dropped. Only letters, hyphen, apostrophe and space characters pass, so "ab1c" is
     * inserted as "abc".
     */
    class AlphaNumericInputFilter : InputFilter {

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val sb = StringBuilder()
            for (i in start until end) {
                val c = source[i]
                // The apostrophe is accepted, so names like O'Neil are too.
                if (Character.isLetter(c) || c == '-' || c == '\'' || Character.isSpaceChar(c)) {
                    sb.append(c)
                }
            }
            val allCharactersValid = sb.length == end - start
            return if (allCharactersValid) null else sb.toString()
        }
    }

    companion object {

        /**
         * Log tag used by every LogEx call in this adapter.
         */
        const val TAG = "EditProfileAdapter"
    }

}
