/*
 * Shows a mixed list of site banners, country headings and expandable state rows, and reports the
 * single chosen location through getSelectLocation. Each row's type code picks both the layout
 * onCreateViewHolder inflates and the branch onBindViewHolder takes. Once expanded, a state row
 * hosts a nested SiteNameAdapter that lists its cities with checkboxes. Banner taps and city
 * checks share the lastSelected views and the isBannerSelected flags on the row models, so
 * choosing either kind clears the other. The callback then receives either the chosen site's id,
 * name and country with true, or empty strings with false.
 */
package com.solvilin.client.view.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.refactor.library.SmoothCheckBox
import com.bumptech.glide.Glide
import com.solvilin.client.R
import com.solvilin.client.data.response.City
import com.solvilin.client.data.response.SiteListRowModel
import com.solvilin.client.databinding.LayoutCityRowBinding
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.extensions.getAvertaRegularFont
import com.solvilin.client.extensions.getAvertaSemiBoldFont
import com.solvilin.client.view.callbacks.GetSelectLocation

@Suppress("DEPRECATION")
class SiteListAdapter(
    val context: Context,
    var siteListRowModelMain: List<SiteListRowModel>,
    val getSelectLocation: GetSelectLocation
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Checkbox of the city most recently checked in any state's nested list, kept so a banner tap
     * or another city check can uncheck it. These three fields hold views, not positions, and the
     * outer and nested adapters share them.
     */
    private var lastSelected: SmoothCheckBox? = null
    /**
     * Layout of the banner last highlighted, which is turned white when another banner is chosen
     * or a city is checked.
     */
    private var lastSelectedBannerLayout: RelativeLayout? = null
    /**
     * Name view of the last checked city, set back to grey80 and the regular font when that city
     * loses its selection.
     */
    private var lastSelectedCity: TextView? = null

    /**
     * Row type codes. getItemViewType returns the model's type unchanged, so these must match the
     * values SiteListRowModel.type carries.
     */
    companion object{
        private const val BANNER_VIEW = 1
        private const val COUNTRY_VIEW = 2
        private const val STATE_VIEW = 3
    }


    /**
     * Unknown type codes fall through to the country layout, but onBindViewHolder then binds
     * nothing into it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        when (viewType) {

            BANNER_VIEW -> {

                view =
                    LayoutInflater.from(parent.context).inflate(R.layout.layout_banner_row, parent, false)
                return BannerViewHolder(view)
            }

            COUNTRY_VIEW -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.layout_country_row, parent, false)
                return CountryViewHolder(view)
            }

            STATE_VIEW -> {

                view = LayoutInflater.from(parent.context).inflate(R.layout.layout_state_row, parent, false)
                return StateViewHolder(view)
            }

            else -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.layout_country_row, parent, false)
                return CountryViewHolder(view)

            }
        }
    }

    /**
     * Requires context to be an Activity, because the banner branch and the city rows cast it to
     * load fonts and start Glide; any other Context throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val siteListRowModel = siteListRowModelMain[position]

        when (siteListRowModel.type) {
            BANNER_VIEW -> {

                // Fetched here so the click listener can return the previously checked city to the
                // regular font.
                val avertaRegularFont = (context as Activity).getAvertaRegularFont()
                Glide.with(context as Activity).load(siteListRowModel.banner.locationBanner)
                    .into((holder as BannerViewHolder).bannerImage)
                // A reused row shows its own banner's selection, and a selected banner's row is
                // the one a later tap or city check resets.
                if (siteListRowModel.isBannerSelected) {
                    holder.bannerLayout.setBackgroundColor(Color.parseColor(ColorHelper.secondaryColor))
                    lastSelectedBannerLayout = holder.bannerLayout
                } else {
                    holder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                }
                holder.bannerLayout.setOnClickListener {

                    // Only the model flags of other banners are cleared here; their backgrounds
                    // turn white only through lastSelectedBannerLayout.
                    siteListRowModelMain.forEachIndexed { index, siteListRowModel ->
                        if (index != position)
                            siteListRowModel.isBannerSelected = false
                    }

                    // A second tap on the selected banner deselects it. For example, tapping
                    // banner A selects it and reports A's site with true; tapping A again turns it
                    // white and reports empty strings with false.
                    if (siteListRowModel.isBannerSelected) {
                        holder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        getSelectLocation.onSelectLocation("", "", "", false)
                        siteListRowModel.isBannerSelected = false

                    } else {

                        // Reset background of the last selected banner
                        lastSelectedBannerLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

                        // Uncheck the last checked city
                        if (lastSelected != null) {
                            lastSelected?.isChecked = false
                            lastSelectedCity?.setTextColor(ContextCompat.getColor(context, R.color.grey80))
                            lastSelectedCity?.typeface = avertaRegularFont
                        }
                        // Recorded before highlighting so the next banner tap or city check knows
                        // which layout to turn white.
                        lastSelectedBannerLayout = holder.bannerLayout

                        holder.bannerLayout.setBackgroundColor(Color.parseColor(ColorHelper.secondaryColor))
                        getSelectLocation.onSelectLocation(
                            siteListRowModel.banner.siteID,
                            siteListRowModel.banner.siteName,
                            siteListRowModel.banner.siteCountry,
                            true
                        )
                        siteListRowModel.isBannerSelected = true
                    }
                }
            }

            COUNTRY_VIEW -> {
                (holder as CountryViewHolder).countryName.text = siteListRowModel.country.name

            }
            STATE_VIEW -> {
                (holder as StateViewHolder).stateName.text = siteListRowModel.state.name
                // A reused row shows this state's own cities: their list once the state was
                // expanded, hidden while it is collapsed.
                if (siteListRowModel.isExpanded && (holder.cityRecyclerView.adapter as SiteNameAdapter?)?.siteNameList !== siteListRowModel.state.cityList) {
                    holder.cityRecyclerView.adapter = SiteNameAdapter(siteListRowModel.state.cityList)
                    holder.cityRecyclerView.layoutManager = LinearLayoutManager(context)
                }
                // The city list shows only when the state has been expanded and
                // isRecyclerViewOpened is false; that flag is true while an expanded state is
                // collapsed.
                holder.cityRecyclerView.visibility = if (siteListRowModel.isExpanded && !siteListRowModel.isRecyclerViewOpened) View.VISIBLE else View.GONE
                // The arrow appears only for a non-null, non-empty city list, so a state without
                // cities cannot be expanded and tapping its name does nothing.
                if (siteListRowModel.state.cityList != null) {
                    if (siteListRowModel.state.cityList!!.size != 0) {
                        if (holder.arrowBtn.visibility == View.GONE) {
                            holder.arrowBtn.visibility = View.VISIBLE
                        }
                        // The arrow icon follows the visibility rule above: expand_less while the
                        // cities show, expand_more otherwise.
                        if (siteListRowModel.isExpanded && !siteListRowModel.isRecyclerViewOpened) {
                            holder.arrowBtn.background =
                                ContextCompat.getDrawable(context, R.drawable.ic_expand_less_black_24dp)
                        } else {
                            holder.arrowBtn.background = ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_expand_more_black_24dp
                            )
                        }
                    } else {
                        holder.arrowBtn.visibility = View.GONE
                    }
                } else {
                    holder.arrowBtn.visibility = View.GONE
                }
                // Tapping the state name acts the same as tapping the arrow, which is shown only
                // when the state has cities.
                holder.stateName.setOnClickListener {
                    if (holder.arrowBtn.visibility == View.VISIBLE) holder.arrowBtn.performClick()
                }
                // Three-state toggle. The first tap finds isExpanded false, builds the nested
                // adapter and shows the list. Later taps flip isRecyclerViewOpened: false hides
                // the list and sets it true, and true shows it and sets it false. So taps 1, 2 and
                // 3 give shown, hidden, shown.
                holder.arrowBtn.setOnClickListener {


                    when {
                        siteListRowModel.isExpanded -> {

                            when {
                                siteListRowModel.isRecyclerViewOpened -> {
                                    holder.arrowBtn.background =
                                        ContextCompat.getDrawable(
                                                context,
                                                R.drawable.ic_expand_less_black_24dp
                                        )
                                    holder.cityRecyclerView.visibility = View.VISIBLE
                                    siteListRowModel.isRecyclerViewOpened = false
                                }
                                else -> {
                                    holder.arrowBtn.background =
                                        ContextCompat.getDrawable(
                                                context,
                                                R.drawable.ic_expand_more_black_24dp
                                        )
                                    holder.cityRecyclerView.visibility = View.GONE
                                    siteListRowModel.isRecyclerViewOpened = true
                                }
                            }

                            // Posted to the view's queue, so the scroll to the bottom runs after
                            // this handler has changed the visibility rather than during it.
                            holder.nestedScrollViewCity.post {
                                holder.nestedScrollViewCity.fullScroll(View.FOCUS_DOWN)
                            }
                        }
                        else -> {
                            holder.arrowBtn.background =
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_expand_less_black_24dp
                                )
                            siteListRowModel.isExpanded = true
                            holder.cityRecyclerView.visibility = View.VISIBLE

                            // The nested adapter is created on the first expansion (or by the
                            // bind of a reused row); later toggles reuse it.
                            val adapter = SiteNameAdapter(siteListRowModel.state.cityList)
                            holder.cityRecyclerView.itemAnimator = DefaultItemAnimator()
                            holder.cityRecyclerView.adapter = adapter
                            val mLayoutManager = LinearLayoutManager(context)
                            mLayoutManager.orientation = RecyclerView.VERTICAL
                            holder.cityRecyclerView.layoutManager = mLayoutManager
                            holder.nestedScrollViewCity.post {
                                holder.nestedScrollViewCity.fullScroll(View.FOCUS_DOWN)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the stored type code that both onCreateViewHolder and onBindViewHolder switch on.
     */
    override fun getItemViewType(position: Int): Int {
        return siteListRowModelMain[position].type
    }


    override fun getItemCount(): Int {
        return siteListRowModelMain.size
    }

    /**
     * The id is the position itself, so a row's id changes whenever rows are inserted or removed
     * before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

     /**
      * Holds the tappable banner layout, whose background shows the selection, and the image that
      * Glide loads into.
      */
     class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var bannerLayout: RelativeLayout = itemView.findViewById(R.id.bannerLayout)
        internal var bannerImage: ImageView = itemView.findViewById(R.id.bannerImage)

    }

     class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var countryName: TextView = itemView.findViewById(R.id.countryName)
    }

     /**
      * Holds the state name, the expand arrow, and the nested city list inside its own
      * NestedScrollView.
      */
     class StateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var stateName: TextView = itemView.findViewById(R.id.stateName)
        internal var arrowBtn: Button = itemView.findViewById(R.id.arrowBtn)
        internal var cityRecyclerView: RecyclerView = itemView.findViewById(R.id.cityRecyclerView)
        internal var nestedScrollViewCity: NestedScrollView = itemView.findViewById(R.id.nestedScrollViewCity)
    }



    /**
     * Lists one state's cities. It is inner so its rows can reach the outer adapter's context,
     * getSelectLocation and shared lastSelected fields.
     */
    private inner class SiteNameAdapter(var siteNameList: List<City>?) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val cityRow = LayoutCityRowBinding.inflate(inflater, parent, false)
            return ChildViewHolder(cityRow)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val siteName = siteNameList?.get(position)

            (holder as ChildViewHolder).bind(siteName, position)
        }

        override fun getItemCount(): Int {
            return siteNameList!!.size
        }

        /**
         * Each position gets its own view type, so a city row's holder, with its checkbox state
         * and listeners, is reused only at the same position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class ChildViewHolder(private val cityRow: LayoutCityRowBinding) :
                RecyclerView.ViewHolder(cityRow.root) {

            fun bind(siteNameData: City?, position: Int) {

                val avertaSemiBoldFont = (context as Activity).getAvertaSemiBoldFont()
                val avertaRegularFont = (context as Activity).getAvertaRegularFont()
                cityRow.cityName.text = siteNameData?.name
                // A tap anywhere on the row is routed through the checkbox, so one listener
                // handles both.
                cityRow.cityLayout.setOnClickListener { cityRow.checkboxBtn.performClick() }
                // Any check change clears every banner flag in the outer list, so no banner stays
                // marked selected once a city's checkbox changes.
                cityRow.checkboxBtn.setOnCheckedChangeListener { checkBox, isChecked ->
                    siteListRowModelMain.forEach { siteListRowModel ->
                        siteListRowModel.isBannerSelected = false
                    }
                    if (isChecked) {
                        // Only one city may be checked across all states. A different, previously
                        // checked box is unchecked and its name restyled before this one takes
                        // over.
                        if (lastSelected != null && lastSelected != cityRow.checkboxBtn) {
                            lastSelected!!.isChecked = false
                            lastSelectedCity!!.setTextColor(ContextCompat.getColor(context, R.color.grey80))
                            lastSelectedCity!!.typeface = avertaRegularFont
                        }
                        lastSelectedBannerLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                        lastSelected = cityRow.checkboxBtn
                        lastSelectedCity = cityRow.cityName
                        cityRow.checkboxBtn.setColorChecked(Color.parseColor(ColorHelper.secondaryColor))
                        cityRow.cityName.setTextColor(Color.parseColor(ColorHelper.secondaryColor))
                        cityRow.cityName.typeface = avertaSemiBoldFont
                        // The callback receives the city's own id, name and country. A null city
                        // is still highlighted but reports nothing.
                        if (siteNameData != null)
                            getSelectLocation.onSelectLocation(
                                siteNameData.id,
                                siteNameData.name,
                                siteNameData.siteCountry,
                                isChecked
                            )

                    } else {

                        // Unchecking restyles lastSelectedCity, the name of the city most recently
                        // checked, and then reports an empty selection.
                        lastSelectedCity!!.setTextColor(ContextCompat.getColor(context, R.color.grey80))
                        lastSelectedCity!!.typeface = avertaRegularFont

                        getSelectLocation.onSelectLocation("", "", "", isChecked)
                    }
                }
            }
        }
    }
}
