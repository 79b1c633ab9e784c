package com.solvilin.client.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.refactor.library.SmoothCheckBox
import com.solvilin.client.R

//View binding of layout_city_row.xml
class LayoutCityRowBinding private constructor(val root: View) {
    val cityLayout: LinearLayout = root.findViewById(R.id.cityLayout)
    val cityName: TextView = root.findViewById(R.id.cityName)
    val checkboxBtn: SmoothCheckBox = root.findViewById(R.id.checkboxBtn)

    companion object {
        // For adapter rows, pass the RecyclerView as parent and attachToParent false; the
        // RecyclerView attaches the row itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutCityRowBinding =
            LayoutCityRowBinding(inflater.inflate(R.layout.layout_city_row, parent, attachToParent))
    }
}
