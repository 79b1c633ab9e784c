/*
 * Base of the date-sectioned session lists: a subclass names the title, the LiveData to watch, how
 * to load, each item's date and the Section that shows a date's items. onCreate builds the toolbar
 * and the list, creates the shared SessionsViewModel, then observes the subclass's LiveData along
 * with the loading and error streams, and starts the first load. Try again calls load again.
 */
package com.solvilin.client.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.databinding.NointernetAndNodataLayoutBinding
import com.solvilin.client.extensions.statusBarColor
import com.solvilin.client.viewmodel.MyViewModelFactory
import com.solvilin.client.viewmodel.bookings.SessionsViewModel
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

//A screen of the member's sessions in date sections (one section a yyyy-MM-dd session date, in
//the backend's order); no connection -> the no-internet layout with Try again, none -> no data
abstract class SessionListActivity<T> : AppCompatActivity() {

    /**
     * Set in onCreate before liveData() and load() are first called; subclasses read it in those
     * overrides, so calling them earlier throws an uninitialized-property error.
     */
    protected lateinit var viewModel: SessionsViewModel
    private val sections = SectionedRecyclerViewAdapter()

    abstract val titleRes: Int
    abstract fun liveData(): LiveData<List<T>>
    abstract fun load()
    abstract fun dateOf(item: T): String
    abstract fun section(date: String, items: List<T>): Section

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_list)
        val root = findViewById<View>(android.R.id.content)
        val errorViews = NointernetAndNodataLayoutBinding.bind(root)
        val list = findViewById<RecyclerView>(R.id.mainLayout)
        val progressBar = findViewById<View>(R.id.progressBar)
        statusBarColor(this, window)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        findViewById<TextView>(R.id.toolbarTitle).setText(titleRes)
        setSupportActionBar(toolbar)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = sections

        viewModel = ViewModelProvider(this, MyViewModelFactory(application, arrayOf())).get(SessionsViewModel::class.java)
        liveData().observe(this) { items ->
            sections.removeAllSections()
            // groupBy keeps the order in which each date first appears and the item order within
            // it: items dated A, B, A give section A holding both A items, then section B.
            items.groupBy { dateOf(it) }.forEach { (date, rows) -> sections.addSection(section(date, rows)) }
            sections.notifyDataSetChanged()
            list.visibility = View.VISIBLE
            errorViews.noInternetAndNoDataErrorLayout.visibility = View.GONE
        }
        viewModel.isViewLoading().observe(this) { progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.onMessageError.observe(this) { showNetworkError(this, list, errorViews, it) }
        errorViews.btnTryagain.setOnClickListener { load() }
        load()
    }
}
