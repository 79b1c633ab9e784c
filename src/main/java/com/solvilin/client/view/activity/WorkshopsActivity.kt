package com.solvilin.client.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.OFSApplication
import com.solvilin.client.R
import com.solvilin.client.databinding.NointernetAndNodataLayoutBinding
import com.solvilin.client.extensions.statusBarColor
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.view.adapters.WorkshopsAdapter
import com.solvilin.client.viewmodel.MyViewModelFactory
import com.solvilin.client.viewmodel.workshops.WorkshopsViewModel
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

//The workshops of the site in recentSiteID, one WorkshopsAdapter section a date; with no site
//chosen it shows the record-not-found layout
class WorkshopsActivity : AppCompatActivity() {

    private val prefs = PreferenceHelper.defaultPrefs(OFSApplication.context)
    private lateinit var viewModel: WorkshopsViewModel
    private lateinit var mainLayout: RecyclerView
    private lateinit var noInternetNoDataLayoutBinding: NointernetAndNodataLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_workshops, null)
        noInternetNoDataLayoutBinding = NointernetAndNodataLayoutBinding.bind(root)
        setContentView(root)
        statusBarColor(this, window)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.workshopsTitle)
        setSupportActionBar(toolbar)
        mainLayout = findViewById(R.id.mainLayout)
        mainLayout.layoutManager = LinearLayoutManager(this)

        viewModel = ViewModelProvider(this, MyViewModelFactory(application, arrayOf())).get(WorkshopsViewModel::class.java)
        viewModel.workshopsLiveData.observe(this) { workshops ->
            mainLayout.visibility = View.VISIBLE
            noInternetNoDataLayoutBinding.noInternetAndNoDataErrorLayout.visibility = View.GONE
            val sections = SectionedRecyclerViewAdapter()
            workshops.groupBy { it.sessionDate }.forEach { (date, list) ->
                sections.addSection(WorkshopsAdapter(this, date, ArrayList(list)))
            }
            mainLayout.adapter = sections
        }
        viewModel.isViewLoading().observe(this) {
            findViewById<View>(R.id.progressBar).visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.onMessageError.observe(this) { showNetworkError(this, mainLayout, noInternetNoDataLayoutBinding, it) }
        noInternetNoDataLayoutBinding.btnTryagain.setOnClickListener { load() }
        load()
    }

    private fun load() = viewModel.getWorkshops(prefs.getString("recentSiteID", null))
}
