/*
 * Shows a member's session statistics and lets them share a screenshot of the screen. onCreate
 * clears old screenshots, then connects a view model whose LiveData streams drive three things:
 * rendering the stats, the loading state and the error screens. It then asks for the stats. Stats
 * that arrive are written into the header fields and the monthly history list. While loading, the
 * window ignores touches and progressFlag suppresses back presses. setupViewModel must run before
 * setUI, because setUI calls viewModel.getStats().
 */
package com.solvilin.client.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvilin.client.OFSApplication
import com.solvilin.client.R
import com.solvilin.client.data.response.LastTwelvemonths
import com.solvilin.client.data.response.NetworkErrorInfo
import com.solvilin.client.data.response.NetworkErrorType
import com.solvilin.client.data.response.StatsInfo
import com.solvilin.client.databinding.ActivityStatsBinding
import com.solvilin.client.databinding.NointernetAndNodataLayoutBinding
import com.solvilin.client.extensions.ColorHelper
import com.solvilin.client.extensions.LogEx
import com.solvilin.client.extensions.setSecondaryColorContainedButton
import com.solvilin.client.extensions.statusBarColor
import com.solvilin.client.helpers.MethodHelper
import com.solvilin.client.helpers.PreferenceHelper
import com.solvilin.client.helpers.PreferenceHelper.get
import com.solvilin.client.view.adapters.StatsHistoryAdapter
import com.solvilin.client.viewmodel.MyViewModelFactory
import com.solvilin.client.viewmodel.home.StatsViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.Date

//StatsActivity that extends AppCompatActivity
class StatsActivity : AppCompatActivity() {

    //initial declaration
    private lateinit var monthHistoryList: ArrayList<LastTwelvemonths>

    //Animation initial declarations
    private var animationUp: Animation? = null
    private var animationDown: Animation? = null
    /**
     * Read from the application context when the activity is constructed; setUI only uses it to
     * read siteCount.
     */
    private val prefs = PreferenceHelper.defaultPrefs(OFSApplication.context)

    /**
     * Assigned in setupViewModel; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: StatsViewModel
    private lateinit var binding: ActivityStatsBinding
    /**
     * Mirrors the latest loading value so that onBackPressed can ignore the back key while a
     * request is running.
     */
    private var progressFlag: Boolean = false
    private lateinit var noInternetNoDataLayoutBinding: NointernetAndNodataLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatsBinding.inflate(layoutInflater)
        // Bound against the activity's own root, so the error layout's views must exist inside
        // activity_stats; otherwise bind throws for missing views.
        noInternetNoDataLayoutBinding = NointernetAndNodataLayoutBinding.bind(binding.root)
        setContentView(binding.root)

        val imagesFolder = File(cacheDir, "images")
        // Each share writes a new timestamped JPEG here, so wiping the folder at startup stops
        // screenshots from earlier visits piling up in the cache.
        imagesFolder.deleteRecursively()
        setupViewModel()
        setUI()

    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(
            this,
            MyViewModelFactory(
                application,
                arrayOf()
            )
        )
            .get(StatsViewModel::class.java)

        // The activity is the lifecycle owner, so values are delivered only once it is started
        // (after onCreate finishes) and observers are removed on destroy.
        viewModel.statsLiveData.observe(this, renderStats)
        viewModel.isViewLoading().observe(this, isViewLoadingObserver)
        viewModel.onMessageError.observe(this, onMessageErrorObserver)
    }

    private fun setUI() {

        statusBarColor(this, window)

        binding.toolbar.title = ""
        binding.toolbarTitle.text = resources.getString(R.string.statsTitle)
        setSupportActionBar(binding.toolbar)

        //To create a screenshot of stats page
        binding.shareButton.setOnClickListener {
            shareScreenshot()
        }

        // Created before any observer can fire, because renderStats clears this list on every
        // emission.
        monthHistoryList = arrayListOf()

        //Set up the history list
        binding.rvHistoryList.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(binding.rvHistoryList, true)

        binding.sessionTime.setTextColor(
            Color.parseColor(ColorHelper.secondaryColor)
        )

        // A boolean resource decides per build whether the instructor count block is shown at all.
        if (resources.getBoolean(R.bool.isInstructorProfilesDisplay)) {
            binding.instructorsLayout.visibility = View.VISIBLE
        } else {
            binding.instructorsLayout.visibility = View.GONE
        }

        //Arrow down click listener
        binding.imgArrowDown.setOnClickListener {
            // Expanding plays the slide-down animation on a layout that is already set to VISIBLE,
            // then swaps which arrow is shown.
            animationDown =
                AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down_animation)
            binding.previousHistoryLayout.startAnimation(animationDown)
            binding.previousHistoryLayout.visibility = View.VISIBLE
            binding.imgArrowUp.visibility = View.VISIBLE
            binding.imgArrowDown.visibility = View.GONE
        }

        //Arrow up click listener
        binding.imgArrowUp.setOnClickListener {
            // On collapse, the layout stays visible while the slide-up animation plays, and the
            // arrows swap at once.
            animationUp =
                AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up_animation)
            binding.previousHistoryLayout.startAnimation(animationUp)
            binding.imgArrowUp.visibility = View.GONE
            binding.imgArrowDown.visibility = View.VISIBLE

            // The layout is hidden only after 500 ms so the slide-up animation can play first,
            // and only if the down arrow has not expanded it again within that window.
            Handler().postDelayed({
                if (binding.imgArrowDown.visibility == View.VISIBLE) binding.previousHistoryLayout.visibility = View.GONE
            }, 500)
        }

        //Remove visitors details when only one location found
        val siteCount: Int? =
            prefs["siteCount", -1]
        // A missing key yields the default -1, which leaves the visitors block visible; only a
        // stored count of exactly 1 hides it. A count of 3, for example, keeps it.
        if (siteCount != null) {
            if (siteCount == 1) {
                binding.visitorsLayout.visibility = View.GONE
            }
        }

        // Results come back only through the observers registered in setupViewModel, not through a
        // return value.
        viewModel.getStats()

        //Try again button click listener
        noInternetNoDataLayoutBinding.btnTryagain.setOnClickListener {
            // Retry sends the same request again; the error layout is hidden only when renderStats
            // receives non-null stats.
            viewModel.getStats()
        }

    }

    private fun shareScreenshot() {
        val now = Date()
        // The date pattern becomes part of the file name, so each capture normally gets a new file
        // instead of overwriting the previous one.
        val formattedDate = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)
        // The file name is built from the formatted date above.
        val fileName = "/image_$formattedDate.jpg"

        try {
            //To get root view
            val rootView = window.decorView.rootView
            // The bitmap matches the full decor view, status bar area included. ARGB_8888 uses 4
            // bytes per pixel, so a 1080 x 2340 window needs about 10 MB.
            val bitmap = Bitmap.createBitmap(
                rootView.width,
                rootView.height,
                Bitmap.Config.ARGB_8888
            )
            // Renders the current view hierarchy, as it is on screen at this moment, into the
            // bitmap.
            rootView.draw(Canvas(bitmap))
            // If writing the JPEG fails, the error is logged and nothing is shared.
            try {
                val imagesFolder = File(cacheDir, "images")
                // Recreates the folder, since onCreate deleted it.
                imagesFolder.mkdirs()
                val fileData = "$imagesFolder$fileName"
                val out = FileOutputStream(fileData)

                // choose JPEG format
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.close()
            } catch (e: Exception) {
                LogEx.d("Exception", e.toString())
                return
            }
            val imagesFolder = File(cacheDir, "images")
            val newFile = File(imagesFolder, fileName)

            // getUriForFile throws if the file lies outside the paths configured for this
            // authority; the outer catch then only prints the stack trace.
            val contentUri = FileProvider.getUriForFile(this, "com.hapana.sohwellness.fileprovider", newFile)
            if (contentUri != null) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                // Without this flag, the receiving app could not open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.type = "image/jpeg"
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                // If no app handles ACTION_SEND with image/jpeg, the resulting exception is
                // swallowed by the outer Throwable catch.
                startActivity(shareIntent)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private val renderStats = Observer<StatsInfo> {
        // The list is cleared first so each emission replaces the history instead of appending
        // twelve more months.
        monthHistoryList.clear()
        if (it != null) {
            LogEx.d("StatsActivity", "Stats Info $it")
            binding.mainLayout.visibility = View.VISIBLE
            noInternetNoDataLayoutBinding.noInternetAndNoDataErrorLayout.visibility = View.GONE
            populateData(it)
        }
    }

    private val isViewLoadingObserver = Observer<Boolean> {
        // A single value drives the progress bar, the touch lock and progressFlag together; true
        // shows and locks, false hides and unlocks.
        val visibility = if (it) View.VISIBLE else View.GONE
        if (it) {
            progressFlag = true
            binding.progressBar.visibility = visibility
            // FLAG_NOT_TOUCHABLE makes the whole window pass touches through, so no button reacts
            // while loading.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            progressFlag = false
            binding.progressBar.visibility = visibility
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private val onMessageErrorObserver = Observer<NetworkErrorInfo> { networkErrorInfo ->

        val networkErrorType = NetworkErrorType.values()[networkErrorInfo.errorType]
        when (networkErrorType) {
            NetworkErrorType.ServerError -> {
                // A server error shows the logout dialog instead of an inline message.
                MethodHelper.logoutDialog(this)
            }
            // Replaces the main content with the offline screen and a styled retry button; the
            // purchase block is hidden.
            NetworkErrorType.NoInternetLayout -> {
                binding.mainLayout.visibility = View.GONE
                noInternetNoDataLayoutBinding.noInternetAndNoDataErrorLayout.visibility = View.VISIBLE
                noInternetNoDataLayoutBinding.noInternetLogo.setImageResource(R.drawable.ic_img_noconnection)
                noInternetNoDataLayoutBinding.noInternetTitle.text =
                    resources.getString(R.string.noConnection)
                noInternetNoDataLayoutBinding.noInternetDescription.text =
                    resources.getString(R.string.noInternetLongText)
                setSecondaryColorContainedButton(this, noInternetNoDataLayoutBinding.btnTryagain)
                noInternetNoDataLayoutBinding.btnTryagain.text =
                    resources.getString(R.string.btnTryAgain)
                noInternetNoDataLayoutBinding.purchasePackageLayout.visibility = View.GONE
            }
            NetworkErrorType.NoInternetMessage -> {
                Toast.makeText(
                    this,
                    resources.getString(R.string.noInternetLongText),
                    Toast.LENGTH_SHORT
                ).show()
            }
            NetworkErrorType.NoDataLayout -> {
                binding.mainLayout.visibility = View.GONE
                noInternetNoDataLayoutBinding.noInternetAndNoDataErrorLayout.visibility = View.VISIBLE
                // These sizes are layout parameters in pixels, not dp, and they stay on the logo
                // view for later error states.
                noInternetNoDataLayoutBinding.noInternetLogo.layoutParams.height = 300
                noInternetNoDataLayoutBinding.noInternetLogo.layoutParams.width = 300
                noInternetNoDataLayoutBinding.noInternetLogo.scaleType = ImageView.ScaleType.FIT_XY
                noInternetNoDataLayoutBinding.noInternetLogo.setImageResource(R.drawable.ic_nodatafound)
                noInternetNoDataLayoutBinding.noInternetTitle.text =
                    resources.getString(R.string.recordNotFound)
                // The no-data screen hides the description and the retry button, so the user
                // cannot retry from this state.
                noInternetNoDataLayoutBinding.noInternetDescription.visibility = View.GONE
                noInternetNoDataLayoutBinding.btnTryagain.visibility = View.GONE
                noInternetNoDataLayoutBinding.purchasePackageLayout.visibility = View.GONE
            }
            NetworkErrorType.NoDataMessage -> {
                // These message-type errors show the server-supplied text as a toast and leave the
                // current layout unchanged.
                Toast.makeText(this, networkErrorInfo.msg, Toast.LENGTH_SHORT).show()
            }
            NetworkErrorType.LogicError -> {
                Toast.makeText(this, networkErrorInfo.msg, Toast.LENGTH_SHORT).show()
            }
            NetworkErrorType.NoResponse -> {
                Toast.makeText(this, networkErrorInfo.msg, Toast.LENGTH_SHORT).show()
            }
            else -> {
                // nothing as of now
            }
        }
    }

    //To populate data in Stats Activity using in renderStats observer
    private fun populateData(it: StatsInfo) {

        //To bind values in UI
        binding.statsHeaderValue.text = it.sessionsLifetime

        // Joins the count and a localized label with a space; a value of "4" becomes "4 " followed
        // by the label text.
        binding.sessionTime.text =
            "${it.sessions30days} ${resources.getString(R.string.labelInLastThirtyDays)}"
        binding.memberSinceValue.text = it.joinDate
        binding.visitorsCount.text = it.totalLocations
        binding.instructorsCount.text = it.totalInstructors

        // Whatever number of months the response holds is added; the list is not trimmed to
        // twelve.
        monthHistoryList.addAll(it.last12months)

        //Initialize the adapter
        binding.rvHistoryList.adapter = StatsHistoryAdapter(this, monthHistoryList)
    }

    //Handles the toolbar back button
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home item finishes with the back transition, then the call still falls
        // through to the superclass.
        if (item.itemId == android.R.id.home) {
            backPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    //It checks progress bar or progress dialog is visible. If it is not then calls default onBackPressed
    override fun onBackPressed() {
        // While loading, the back press is dropped entirely.
        if (!progressFlag) {
            super.onBackPressed()
            // After the default handling, backPressed calls finish again and replaces the closing
            // animation with the back transition.
            backPressed()
        }
    }


    //Animation added for onBackPressed
    fun backPressed() {
        finish()
        // Must follow finish() so the custom enter and exit animations apply to this closing
        // transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
}
