package com.solvilin.client.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R

//View binding of activity_stats.xml
class ActivityStatsBinding private constructor(val root: View) {
    /**
     * Every lookup runs in the constructor. An id missing from activity_stats.xml makes the
     * non-null property throw there, not on first use.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val toolbarTitle: TextView = root.findViewById(R.id.toolbarTitle)
    val shareButton: ImageView = root.findViewById(R.id.shareButton)
    val mainLayout: LinearLayout = root.findViewById(R.id.mainLayout)
    val statsHeaderValue: TextView = root.findViewById(R.id.statsHeaderValue)
    val sessionTime: TextView = root.findViewById(R.id.sessionTime)
    val memberSinceValue: TextView = root.findViewById(R.id.memberSinceValue)
    val visitorsLayout: LinearLayout = root.findViewById(R.id.visitorsLayout)
    val visitorsCount: TextView = root.findViewById(R.id.visitorsCount)
    val instructorsLayout: LinearLayout = root.findViewById(R.id.instructorsLayout)
    val instructorsCount: TextView = root.findViewById(R.id.instructorsCount)
    val imgArrowDown: ImageView = root.findViewById(R.id.imgArrowDown)
    val imgArrowUp: ImageView = root.findViewById(R.id.imgArrowUp)
    val previousHistoryLayout: LinearLayout = root.findViewById(R.id.previousHistoryLayout)
    val rvHistoryList: RecyclerView = root.findViewById(R.id.rvHistoryList)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)

    companion object {
        // The layout is inflated with no parent, so the root's layout_ attributes in the XML are
        // not applied here.
        fun inflate(inflater: LayoutInflater): ActivityStatsBinding =
            ActivityStatsBinding(inflater.inflate(R.layout.activity_stats, null, false))
    }
}
