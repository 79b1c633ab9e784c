package com.solvilin.client.view.activity

import android.app.Activity
import android.view.View
import android.widget.Toast
import com.solvilin.client.R
import com.solvilin.client.data.response.NetworkErrorInfo
import com.solvilin.client.data.response.NetworkErrorType
import com.solvilin.client.databinding.NointernetAndNodataLayoutBinding
import com.solvilin.client.extensions.setSecondaryColorContainedButton
import com.solvilin.client.helpers.MethodHelper

//Shows a view model's error on a list screen the way StatsActivity does: the logout dialog on a
//refused sign-in, the no-internet layout with Try again, the record-not-found layout, or a toast
fun showNetworkError(activity: Activity, mainLayout: View, errorLayout: NointernetAndNodataLayoutBinding, info: NetworkErrorInfo) {
    // errorType must be a valid NetworkErrorType ordinal; any other value throws
    // ArrayIndexOutOfBoundsException.
    when (NetworkErrorType.values()[info.errorType]) {
        // A ServerError always ends in the logout dialog, never a toast with msg.
        NetworkErrorType.ServerError -> MethodHelper.logoutDialog(activity)
        NetworkErrorType.NoInternetLayout -> {
            // The list is hidden while the error layout shows; the screens' data observers reverse
            // both.
            mainLayout.visibility = View.GONE
            errorLayout.noInternetAndNoDataErrorLayout.visibility = View.VISIBLE
            errorLayout.noInternetLogo.setImageResource(R.drawable.ic_img_noconnection)
            errorLayout.noInternetTitle.text = activity.getString(R.string.noConnection)
            errorLayout.noInternetDescription.text = activity.getString(R.string.noInternetLongText)
            errorLayout.noInternetDescription.visibility = View.VISIBLE
            // Style, text and visibility are set on every show because NoDataLayout hides the
            // button and the description.
            setSecondaryColorContainedButton(activity, errorLayout.btnTryagain)
            errorLayout.btnTryagain.text = activity.getString(R.string.btnTryAgain)
            errorLayout.btnTryagain.visibility = View.VISIBLE
            errorLayout.purchasePackageLayout.visibility = View.GONE
        }
        NetworkErrorType.NoDataLayout -> {
            mainLayout.visibility = View.GONE
            errorLayout.noInternetAndNoDataErrorLayout.visibility = View.VISIBLE
            errorLayout.noInternetLogo.setImageResource(R.drawable.ic_nodatafound)
            errorLayout.noInternetTitle.text = activity.getString(R.string.recordNotFound)
            errorLayout.noInternetDescription.visibility = View.GONE
            errorLayout.btnTryagain.visibility = View.GONE
            errorLayout.purchasePackageLayout.visibility = View.GONE
        }
        NetworkErrorType.NoInternetMessage ->
            Toast.makeText(activity, activity.getString(R.string.noInternetLongText), Toast.LENGTH_SHORT).show()
        else -> Toast.makeText(activity, info.msg, Toast.LENGTH_SHORT).show()
    }
}
