/*
 * Shows one stats_history_row per LastTwelvemonths entry, filling in its month and session count.
 * The row count is the list's size at each call, and each holder looks up its two TextViews once,
 * when the row view is made.
 */
package com.solvilin.client.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvilin.client.R
import com.solvilin.client.data.response.LastTwelvemonths

//One row a month of the stats history
class StatsHistoryAdapter(private val context: Context, private val monthList: ArrayList<LastTwelvemonths>) :
    RecyclerView.Adapter<StatsHistoryAdapter.HistoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder =
        HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.stats_history_row, parent, false))

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.historyMonth.text = monthList[position].month
        holder.historyCount.text = monthList[position].sessionCount
    }

    override fun getItemCount(): Int = monthList.size

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val historyMonth: TextView = itemView.findViewById(R.id.historyMonth)
        val historyCount: TextView = itemView.findViewById(R.id.historyCount)
    }
}
