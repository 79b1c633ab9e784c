package com.solvilin.client.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.data.response.PropertiesSection
import com.solvilin.client.databinding.NointernetAndNodataLayoutBinding
import com.solvilin.client.view.adapters.EditProfileAdapter
import com.solvilin.client.view.adapters.PropertiesAdapter
import com.solvilin.client.viewmodel.MyViewModelFactory
import com.solvilin.client.viewmodel.profile.PropertiesViewModel
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

//The member's profile fields, one section adapter a section; edits are posted as the member types
class PropertiesActivity : AppCompatActivity() {

    private lateinit var viewModel: PropertiesViewModel
    private lateinit var list: RecyclerView
    private lateinit var errorViews: NointernetAndNodataLayoutBinding
    /**
     * Maps a field name to its last edited value. The map is shared by every section adapter and
     * kept across rebuilds, since showSections reuses it.
     */
    private val postFields = HashMap<String, String>()
    private var sections: List<PropertiesSection> = emptyList()
    private var filterable: List<FilterableSection> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_properties)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.propertiesTitle)
        list = findViewById(R.id.mainLayout)
        list.layoutManager = LinearLayoutManager(this)
        // The lookup searches the whole content view, which holds the included error layout.
        errorViews = NointernetAndNodataLayoutBinding.bind(findViewById(android.R.id.content))
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        viewModel = ViewModelProvider(this, MyViewModelFactory(application, arrayOf())).get(PropertiesViewModel::class.java)
        viewModel.propertiesLiveData.observe(this) { showSections(it) }
        //Only the first load shows progress, not the posts made while typing
        viewModel.isViewLoading().observe(this) { progressBar.visibility = if (it && sections.isEmpty()) View.VISIBLE else View.GONE }
        viewModel.onMessageError.observe(this) { showNetworkError(this, list, errorViews, it) }
        errorViews.btnTryagain.setOnClickListener { viewModel.getProperties() }
        viewModel.getProperties()
    }

    //A new adapter each time, so no row keeps a text watcher of an earlier binding; the rows are
    //kept in the view cache rather than rebound to other fields as they scroll
    private fun showSections(newSections: List<PropertiesSection>) {
        sections = newSections
        val adapter = SectionedRecyclerViewAdapter()
        // The appType resource picks the row adapters: Block uses EditProfileAdapter, any other
        // value PropertiesAdapter.
        val block = resources.getInteger(R.integer.appType) == AppType.Block.ordinal
        val params = SectionParameters.builder().itemResourceId(R.layout.profile_row).headerResourceId(R.layout.profile_header).build()
        filterable = sections.map {
            val section: StatelessSection = if (block) EditProfileAdapter(this, it.sectionName, it.fields, postFields, viewModel, params)
                else PropertiesAdapter(this, it.sectionName, it.fields, postFields, viewModel)
            adapter.addSection(section)
            // Both adapters must implement FilterableSection, or this cast throws
            // ClassCastException.
            section as FilterableSection
        }
        // This is set after all sections are added, so itemCount counts every header and row.
        list.setItemViewCacheSize(adapter.itemCount)
        list.adapter = adapter
        list.visibility = View.VISIBLE
        errorViews.noInternetAndNoDataErrorLayout.visibility = View.GONE
    }

    //AddressActivity's result: every section takes it, then the rows show the posted values (the
    //country, state and city rows too; a select row its option's text, not the optionId it keeps);
    //a part left blank keeps the member's value
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data is taken; a cancel leaves the fields as they are.
        if (requestCode != 1100 || resultCode != RESULT_OK || data == null) return
        val fields = sections.flatMap { it.fields }
        // For example, a blank country extra with the field named country holding "IN" gives "IN".
        fun part(key: String) = data.getStringExtra(key).orEmpty().ifBlank { fields.firstOrNull { it.fieldName == key }?.fieldValue.orEmpty() }
        // The address is passed as it came, even blank. addressType defaults to 1000, as
        // AddressActivity does.
        filterable.forEach { it.updatePlace(data.getStringExtra("address"), data.getIntExtra("addressType", 1000), part("country"), part("state"), part("city")) }
        fields.forEach { f ->
            postFields[f.fieldName]?.let { f.fieldValue = it }
            // When no option matches, the value stays as it is, so free text is kept.
            f.fieldOptions?.firstOrNull { it.optionId == f.fieldValue }?.let { f.fieldValue = it.optionValue }
        }
        // New adapters make the rows read the changed fieldValue rather than their old bindings.
        showSections(sections)
    }

    //A section of profile rows that takes the address chosen on AddressActivity
    interface FilterableSection {
        fun updatePlace(address: String?, addressType: Int?, countryShortName: String?, stateShortName: String?, city: String?)
    }
}
