package com.solvilin.client.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solvilin.client.R

//View binding of nointernet_and_nodata_layout.xml, found inside the screen that includes it
class NointernetAndNodataLayoutBinding private constructor(root: View) {
    val noInternetAndNoDataErrorLayout: LinearLayout = root.findViewById(R.id.noInternetAndNoDataErrorLayout)
    val noInternetLogo: ImageView = root.findViewById(R.id.noInternetLogo)
    val noInternetTitle: TextView = root.findViewById(R.id.noInternetTitle)
    val noInternetDescription: TextView = root.findViewById(R.id.noInternetDescription)
    val btnTryagain: Button = root.findViewById(R.id.btnTryagain)
    val purchasePackageLayout: LinearLayout = root.findViewById(R.id.purchasePackageLayout)

    companion object {
        // root must contain the included layout, such as a screen's root or content view. Lookups
        // search its whole subtree and throw when an id is missing.
        fun bind(root: View): NointernetAndNodataLayoutBinding = NointernetAndNodataLayoutBinding(root)
    }
}
