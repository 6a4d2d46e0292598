/*
 * Runs the app's main screen: a toolbar with a profile header, a navigation drawer, one fragment
 * container and a banner ad area. onCreate calls setupViews first, which sets up the stored
 * preferences, the security provider install, the in-app update check, the banner controller and
 * the profile launcher. It then sets up the drawer, records first-install state, shows
 * HomeFragment and routes every back press to navigateBack. Drawer choices go through openScreen,
 * which puts the toolbar in back-arrow mode and passes fragments to showFragment. Profile data is
 * read from the Room database on the IO dispatcher and applied on the main dispatcher, and
 * permission results come back through PermissionHelper to the listener callbacks at the end.
 */
package selnerex.com.selnerex.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.alarm.AppSettings
import app.alarm.BaseLocalizedActivity
import app.alarm.PermissionDialogs
import app.alarm.ReminderUtils
import app.backup.BackupFragment
import app.backup.HomeFragment
import app.backup.RingtoneSettingsFragment
import app.billing.RestoreBillingManager
import binding.ActivityMainBinding
import app.common.AppUpdateHelper
import app.common.CoroutineDispatchers
import app.common.DeviceUtils
import app.common.EncryptedPrefs
import app.common.PermissionHelper
import app.common.AndroidUtils
import promo.AppInfoFragment
import app.promo.FeedbackFragment
import app.promo.MoreAppsFragment
import app.promo.ShareFragment
import com.example.commoncodelibrary.activities.TutorialActivity
import com.example.commoncodelibrary.utils.AdImageView
import com.google.android.gms.ads.AdView
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import app.dialog.ActivityTracker
import app.ads.AdManager
import app.common.ConfirmDialog
import ui.ads.BannerAdsController

/**
 * Acts as its own drawer item listener, security provider install listener and permission event
 * listener, so those callbacks all land in the overrides below.
 */
class MainActivity : BaseLocalizedActivity(), NavigationView.OnNavigationItemSelectedListener,
    ProviderInstaller.ProviderInstallListener , PermissionHelper.PermissionEventListener{

    /**
     * Assigned in setupViews; updateLayoutForFragment dereferences it with !!, so no fragment
     * switch or resume may run before setupViews.
     */
    private var adManager: BannerAdsController? = null

    /**
     * Set from the application's prefs in setupViews; isFirstTimeInstall and subscriptionStatus
     * read it, so they must run after that call.
     */
    private lateinit var storeData: EncryptedPrefs

    /**
     * Registered inside setupViews during onCreate, because activity result launchers must be
     * registered before the activity is started.
     */
    private lateinit var inAppUpdateActivityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private var inAppUpdateManager: AppUpdateHelper? = null
    private lateinit var myInformationResultLauncher: ActivityResultLauncher<Intent>

    private var drawerToggle: ActionBarDrawerToggle? = null

    lateinit var binding: ActivityMainBinding


    /**
     * Whatever fragment occupies content_container at this moment; null before the first
     * transaction has executed.
     */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.content_container)


    /**
     * Receives the outcome of the resolution dialog shown in onProviderInstallFailed, and hands it
     * to onProviderUpdateResult.
     */
    private val providerResultLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { this.onProviderUpdateResult(it) }

    /**
     * Set when that resolution did not return RESULT_OK; onPostResume consumes it to try the
     * install once more.
     */
    private var retryProviderInstall = false

    /**
     * Holds whichever ConfirmDialog was shown last, exit or prompt, so the listeners and onPause
     * can dismiss it.
     */
    var dialog: ConfirmDialog? = null


    /**
     * Saved in onSaveInstanceState, so a recreated activity does not ask for notification
     * permission a second time.
     */
    private var isPermissionRequested = false

    /**
     * Asks for notification permission only on Android 13 or later, only when it is not yet
     * granted, and only when at least one medication or appointment is stored. For example, 0
     * medications and 2 appointments lead to a request, and 0 and 0 lead to none.
     */
    private fun requestNotificationPermissionIfNeeded() {
        val appContext = this@MainActivity

        // The permission check and both count queries run on the IO dispatcher; only the request
        // itself switches to main.
        lifecycleScope.launch(CoroutineDispatchers.io) {
            if (!DeviceUtils.SdkVersion.isAndroid13OrLater() ||
                PermissionHelper.hasPermission(appContext, Manifest.permission.POST_NOTIFICATIONS)
            ) return@launch

            val roomDB = SelneRexRoomDB.getInstance(appContext)

            val medicationCount = roomDB.userInformationDao.getMedicationCount()
            val appointmentCount = roomDB.appointmentDao.getAppointmentCount()

            if (medicationCount > 0 || appointmentCount > 0) {
                // The flag is set before the request is shown, so a rotation while the system
                // dialog is open does not ask again.
                isPermissionRequested = true

                withContext(CoroutineDispatchers.main) {
                    requestNotificationPermission()
                }
            }
        }
    }


    /**
     * Back navigation.
     */
    private fun handleBackPressed(activity: MainActivity) {
        // Every back press from the dispatcher callback registered in onCreate ends up here.
        activity.navigateBack()
    }

    /**
     * A blank title means home mode and shows the profile container; any other title hides it.
     * When enable is true, the drawer is locked closed and the hamburger is swapped for a back
     * arrow whose click goes through the back dispatcher to navigateBack. For example, openScreen
     * with a settings title gives enable true, a hidden profile and the back arrow.
     */
    private fun updateToolbar(enable: Boolean, title: String) {
        if (title.isBlank()) {
            binding.headerBar!!.profileContainer.visibility = View.VISIBLE
        } else {
            binding.headerBar!!.profileContainer.visibility = View.GONE
        }
        setTitle(title)

        if (enable) {
            // Locking stops a swipe from opening the drawer while the back arrow stands in for the
            // hamburger.
            binding.drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            drawerToggle?.isDrawerIndicatorEnabled = false
            supportActionBar?.apply {
                setHomeAsUpIndicator(R.drawable.ic_back_black)
                setDisplayHomeAsUpEnabled(true)
            }
            // ActionBarDrawerToggle only calls this listener while its drawer indicator is
            // disabled, which the line above ensures.
            drawerToggle?.setToolbarNavigationClickListener { view ->
                onToolbarNavigationClick(
                    this@MainActivity,
                    view
                )
            }
        } else {
            // Home mode unlocks the drawer, restores the toggle's indicator, drops the back
            // listener and sets the menu icon on the toolbar directly.
            binding.drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            drawerToggle?.let {
                it.isDrawerIndicatorEnabled = true
                it.setToolbarNavigationClickListener(null)
            }
            binding.headerBar!!.toolbar.setNavigationIcon(R.drawable.ic_menu)
        }
    }

    private fun onToolbarNavigationClick(activity: MainActivity, ignored: View) {
        // Hides the up arrow before dispatching back; navigateBack then calls updateToolbar(false,
        // "") to restore home mode.
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        activity.onBackPressedDispatcher.onBackPressed()
    }

    private fun navigateBack() {
        if (AppSettings.adsDisabled)
            return

        // Checked in order: an open drawer only closes, BackupFragment goes to a new HomeFragment,
        // HomeFragment asks to quit, and any other screen goes back to the detached Home.
        if (binding.drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout!!.closeDrawer(GravityCompat.START)
        } else {
            val fragment = currentFragment

            // showFragment puts BackupFragment in with replace, which removes Home from the
            // container, so a new HomeFragment is created here instead of looking one up by tag.
            if (fragment is BackupFragment) {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.content_container, HomeFragment(),
                        HomeFragment::class.java.simpleName
                    )
                    .commit()
                updateToolbar(false, "")
                // Refreshes the header name and picture, which become visible again once the blank
                // title restores the profile container.
                loadProfile()
            } else if (fragment is HomeFragment) {
                showExitDialog()
            } else {
                // showFragment's else branch only detaches Home, so it is still held under its
                // class-name tag; the !! below depends on that.
                val homeFragment =
                    supportFragmentManager.findFragmentByTag(HomeFragment::class.java.simpleName)

                currentFragment?.let {
                    supportFragmentManager.beginTransaction().apply {
                        detach(it)
                        attach(homeFragment!!)
                        commit()
                    }
                }
                // Resets banner visibility and the button bar colour for Home, since this path
                // does not go through showFragment.
                updateLayoutForFragment(homeFragment)
                updateToolbar(false, "")
            }
        }
    }

    /**
     * The monthly flag wins over the annual one; for example, both true gives "Monthly", only
     * annual true gives "Annually", and both false gives "Not Subscribed". The value is passed to
     * FeedbackFragment.
     */
    private val subscriptionStatus: String
        get() {
            val status = StringBuilder()

            if (storeData.getBoolean("is_premium_monthly_available", false)) {
                if (status.isNotEmpty()) status.append(" | ")
                status.append("Monthly")
            } else if (storeData.getBoolean("is_premium_annually_available", false)) {
                if (status.isNotEmpty()) status.append(" | ")
                status.append("Annually")
            }

            return status.toString().takeIf { it.isNotEmpty() } ?: "Not Subscribed"
        }


    /**
     * UI methods.
     */

    private fun updateLayoutForFragment(fragment: Fragment?) {
        // Two independent choices are made for the incoming fragment: MoreApps and Feedback hide
        // the banner while others let the controller decide, and RingtoneSettings gets a grey
        // button bar while others get white. A null fragment falls into both else branches.
        val buttonLayout = findViewById<LinearLayout>(R.id.button_layout)

        when (fragment) {
            is MoreAppsFragment, is FeedbackFragment -> {
                adManager!!.hide()
            }

            else -> {
                adManager!!.updateVisibility()
            }
        }


        when (fragment) {
            is RingtoneSettingsFragment -> {
                buttonLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrey))
            }

            else -> {
                buttonLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
            }
        }
    }

    /**
     * Listener methods.
     */
    private fun openScreen(title: String, fragment: Fragment?, intent: Intent?) {
        // The fragment and the intent are handled independently; the upgrade and tutorial items
        // pass only an intent, so the toolbar keeps its current mode.
        if (fragment != null) {
            updateToolbar(true, title)
            showFragment(fragment)
        }

        if (intent != null) {
            startActivity(intent)
        }
    }

    private fun onInAppUpdateResult(activity: MainActivity, result: ActivityResult) {
        // Only RESULT_OK and RESULT_CANCELED keep the activity open; any other result code from
        // the update flow finishes it.
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                Log.v("MyActivity", "Update flow completed!")
            }

            Activity.RESULT_CANCELED -> {
                Log.v("MyActivity", "User cancelled Update flow!")
            }

            else -> {
                activity.finish()
            }
        }
    }


    /**
     * Profile methods.
     */
    private fun onProfileEditResult(activity: MainActivity, result: ActivityResult) {
        // Only a successful return reloads the header; a cancelled edit leaves the shown name and
        // picture as they are.
        if (result.resultCode == Activity.RESULT_OK) {
            activity.loadProfile()
        }
    }

    /**
     * Initialization methods.
     */

    private fun openMyInformation(activity: MainActivity, view: View) {
        // Launching through the registered launcher routes the result to onProfileEditResult.
        val myInformationScreen = Intent(activity, MyInformationScreen::class.java)
        activity.myInformationResultLauncher.launch(myInformationScreen)
    }

    /**
     * Compares the installed version code with the one stored last time. A stored 0 or a higher
     * installed code counts as a new install: the new code is stored, appointment alarms are
     * synced and a delayed setup is posted 800 ms later. Any purchase turns that into false. An
     * unchanged version returns the stored flag, which onCreate sets to false. For example, stored
     * 10 and installed 11 with no purchase stores 11 and returns true.
     */
    private fun isFirstTimeInstall(): Boolean {
        var versionCode = 0

        try {
            val packageName = packageName
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // The long version code is narrowed to Int for storage with putInt.
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val previousVersionCode = storeData.getInt("previous_version_code", 0)
        val isFirstTime: Boolean

        if (previousVersionCode == 0 || versionCode > previousVersionCode) {
            isFirstTime = true
            storeData.putInt("previous_version_code", versionCode)
            ReminderUtils.syncAppointmentAlarms(this)
            // Posted to the main looper, so the setup runs after onCreate finishes, not inline.
            Handler(Looper.getMainLooper()).postDelayed({
                ReminderUtils.runDelayedSetup(this)
            }, 800)

        } else {
            isFirstTime = false
        }

        val hasAnyPurchase = ReminderUtils.hasAnyPurchase(this)

        // A new version with an active purchase is not treated as a first install
        return if (isFirstTime && hasAnyPurchase) {
            false
        } else if (isFirstTime) {
            true
        } else {
            // Defaults to true until onCreate writes false after the first true result.
            storeData.getBoolean("first_time_install_", true)
        }
    }

    private fun onErrorDialogDismissed(activity: MainActivity, dialog: DialogInterface) {
        // Dismissing the services error dialog is treated the same as an unresolvable install
        // failure.
        activity.onProviderInstallGivenUp()
    }

    private fun setupViews() {
        val app = application as MyApplication
        // Must come first, since isFirstTimeInstall and other later steps in onCreate read
        // storeData.
        storeData = app.prefs!!

        val toolbar = binding.headerBar!!.toolbar
        setSupportActionBar(toolbar)

        // Runs asynchronously; the outcome arrives in onProviderInstalled or
        // onProviderInstallFailed.
        ProviderInstaller.installIfNeededAsync(this, this)

        // The launcher is registered before checkForUpdate so the helper can start the update flow
        // through it.
        inAppUpdateActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                this.onInAppUpdateResult(this, result)
            }
        inAppUpdateManager = AppUpdateHelper().apply {
            checkForUpdate(
                this@MainActivity,
                inAppUpdateActivityResultLauncher,
                "SelneRex"
            )
        }

        val scrollParams = binding.contentContainer.layoutParams as ConstraintLayout.LayoutParams

        scrollParams.height = ReminderUtils.getAdBannerHeight(this)


        val adView = findViewById<AdView>(R.id.ad_view)
        val imageAdView = findViewById<AdImageView>(R.id.imageAdView)
        val buttonLayout = findViewById<LinearLayout>(R.id.button_layout)
        // Built from the banner view, the image ad view and the button bar, and used afterwards by
        // updateLayoutForFragment, onResume and onDestroy through adManager.
        adManager = BannerAdsController(adView, imageAdView, buttonLayout, this)

        myInformationResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> //Code to handle returning Data
                this.onProfileEditResult(this, result)
            }

        val profileView = binding.headerBar!!.profileContainer
        profileView.setOnClickListener { view -> openMyInformation(this@MainActivity, view) }

        loadProfile()
    }

    private fun onProviderUpdateResult(
        result: ActivityResult
    ) {
        // Any result other than RESULT_OK schedules a single retry in onPostResume.
        if (result.resultCode != Activity.RESULT_OK) {
            retryProviderInstall = true
        }
    }

    /**
     * Empty by design of the listener contract here: giving up leaves the app running with no
     * further action.
     */
    private fun onProviderInstallGivenUp() {}

    private fun setDefaultProfileImage() {
        binding.headerBar!!.profileImage.setImageResource(R.drawable.profile_drawable)
    }

    /**
     * When the table has no record, the name is cleared and the default picture is shown.
     * Otherwise the single stored record fills the name and picture on the main dispatcher.
     */
    private fun loadProfile() {
        val roomDB = SelneRexRoomDB.getInstance(this)

        lifecycleScope.launch(CoroutineDispatchers.io) {
            val informationCount = roomDB.doseDao.getInformationCount()
            if (informationCount <= 0) {
                withContext(CoroutineDispatchers.main) {
                    binding.headerBar!!.nameText.text = ""
                    setDefaultProfileImage()
                }
                return@launch
            }

            // The !! depends on the count check above, which guarantees that a row exists.
            val profile = roomDB.doseDao.getInformation()!!
            withContext(CoroutineDispatchers.main) {
                setFullNameText(profile.userName)
                setProfilePicture(profile.userProfilePic)
            }
        }
    }

    /**
     * Drawer methods.
     */

    private fun updateNavHeader() {
        // The premium label is shown when there is any purchase or a paused one, and in that same
        // case the upgrade item is hidden. For example, a paused purchase alone still shows
        // "premium 4.3" with no upgrade entry. onResume calls this each time, so the header is
        // recomputed after returning from the upgrade screen.
        val headerView = binding.navigationView.getHeaderView(0)
        val appNameView = headerView.findViewById<TextView>(R.id.app_name_text_view)
        val appVersionView = headerView.findViewById<TextView>(R.id.app_version_text_view)

        val hasAnyPurchase = ReminderUtils.hasAnyPurchase(this)
        val isPurchasePaused = ReminderUtils.isPurchasePaused(this)
        val isPurchaseActive =
            hasAnyPurchase || isPurchasePaused


        appNameView.text = resources.getString(R.string.app_name)

        if (isPurchaseActive) {
            appVersionView.text = "${resources.getString(R.string.premium)} 4.3"
        } else {
            appVersionView.text = "${resources.getString(R.string.basic)} 4.3"
        }

        val menu = binding.navigationView.menu

        val upgradeItem = menu.findItem(R.id.menu_upgrade)
        upgradeItem.setVisible(!(hasAnyPurchase || isPurchasePaused))
    }

    private fun setupNavigationDrawer() {
        // Runs from both onCreate and onPostCreate; the second call replaces drawerToggle and
        // resets the toolbar to home mode again.
        drawerToggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.headerBar!!.toolbar,
            R.string.drawer_open, R.string.drawer_close
        )
        updateToolbar(false, "")
        binding.navigationView.setNavigationItemSelectedListener(this)
        // A null tint list leaves the menu icons in their own drawable colours.
        binding.navigationView.itemIconTintList = null
        binding.navigationView.itemTextColor = null
        binding.navigationView.setItemIconSize(
            resources.getDimensionPixelSize(R.dimen._24sdp))
    }


    /**
     * Confirm dialog.
     */
    private fun showExitDialog() {
        // Confirming calls finishAffinity, which closes every activity in this task, not just this
        // one.
        dialog = ConfirmDialog(this, "",
            getString(R.string.quit_application),
            getString(R.string.quit_app), getString(R.string.cancel),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {
                    dialog!!.dismiss()
                }

                override fun onConfirm() {
                    dialog!!.dismiss()
                    finishAffinity()
                }
            }
        )
        dialog!!.show()
    }

    private fun showPromptDialog() {
        // Shown from onResume when DeviceUtils.isUserProfile returns true; the negative text is
        // empty and the dialog is not cancelable, so confirming, which closes the task, is the
        // expected way out.
        dialog = ConfirmDialog(
            this, getString(R.string.my_information),
            getString(R.string.profile_edit_desc),
            getString(R.string.okay),
            "",
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {
                    dialog?.dismiss()
                }

                override fun onConfirm() {
                    dialog?.dismiss()
                    finishAffinity()
                }
            })
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * Fragment methods.
     */
    private fun showFragment(fragment: Fragment) {
        // Home and Backup replace the container under fixed tags. Any other screen detaches the
        // current fragment, so back can attach Home again, and is added under its class name,
        // which needs a fragment already shown.
        updateLayoutForFragment(fragment)
        // updateLayoutForFragment runs before the commit, so the banner and button bar already
        // match the incoming fragment.
        val tx = supportFragmentManager.beginTransaction()

        when (fragment) {
            is HomeFragment -> {
                tx.replace(R.id.content_container, fragment, HomeFragment::class.java.simpleName)
            }

            is BackupFragment -> {
                tx.replace(R.id.content_container, fragment, BackupFragment::class.java.simpleName)
            }

            else -> {
                // The !! needs a fragment in the container, which onCreate ensures by showing
                // HomeFragment before any drawer item can be chosen.
                tx.detach(currentFragment!!).add(
                    R.id.content_container, fragment,
                    fragment.javaClass.simpleName
                )
            }
        }

        // commit only schedules the transaction, so currentFragment still returns the old fragment
        // until it runs.
        tx.commit()
    }

    private fun setFullNameText(fullName: String?) {
        // Null or blank names show as empty text; others go through ReminderUtils.formatName.
        binding.headerBar!!.nameText.text = if (fullName != null && !fullName.isBlank())
            ReminderUtils.formatName(fullName)
        else
            ""
    }

    /**
     * The picture is stored as Base64 text. Null, blank or undecodable image data falls back to
     * the default drawable, since decodeByteArray returns null for bytes it cannot read.
     */
    private fun setProfilePicture(profilePic: String?) {
        var bitmap: Bitmap? = null
        if (profilePic != null) {
            val profilePicFinal: String? =
                if (profilePic.isBlank()) null else profilePic

            if (profilePicFinal != null) {
                val imageBytes: ByteArray = Base64.decode(profilePicFinal, Base64.DEFAULT)
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            }
        }

        if (bitmap != null) {
            binding.headerBar!!.profileImage.setImageBitmap(bitmap)
        } else {
            setDefaultProfileImage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Must run before isFirstTimeInstall, which needs storeData, and before showFragment,
        // which needs adManager.
        setupViews()

        if (!AndroidUtils.isPlayStoreInstalled(this)) {
            AdManager.showPlayStorePrompt(this)
        }

        setupNavigationDrawer()

        if (isFirstTimeInstall()) {
            // Clearing the flag makes later launches with the same version return false through
            // the stored value.
            storeData.putBoolean("first_time_install_", false)
        }
        showFragment(HomeFragment())

        // The callback is always enabled, so the default back behaviour, which would finish the
        // activity, never runs and navigateBack decides instead.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed(this@MainActivity)
            }
        })

        // A restored flag of true skips the request; a fresh start always checks again.
        if (savedInstanceState != null) {
            isPermissionRequested =
                savedInstanceState.getBoolean("isPermissionRequested", false)
            if (!isPermissionRequested) {
                requestNotificationPermissionIfNeeded()
            }
        } else {
            isPermissionRequested = false
            requestNotificationPermissionIfNeeded()
        }


    }

    override fun onDestroy() {
        // Releases the banner before super.onDestroy and stops the update helper's listener, so
        // neither outlives the activity.
        binding.adView!!.destroy()
        inAppUpdateManager?.unregisterListener()
        super.onDestroy()
        ActivityTracker.release()

        // Cleanup ad resources
        AdManager.dismissDialog()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Upgrade and the last item open activities; the rest open fragments titled with the menu
        // text. Every choice closes the drawer and returns true, so the item is shown as selected.
        when (menuItem.itemId) {
            R.id.menu_settings -> openScreen(menuItem.title.toString(), BackupFragment(), null)

            R.id.menu_ringtone_settings ->
                openScreen(menuItem.title.toString(), RingtoneSettingsFragment(), null)

            R.id.menu_upgrade -> openScreen("", null, Intent(this, UpgradeScreen::class.java))

            R.id.menu_more_apps -> openScreen(
                menuItem.title.toString(),
                MoreAppsFragment.newInstance("com.medical_reminder"),
                null
            )

            R.id.menu_feedback -> openScreen(
                menuItem.title.toString(),
                FeedbackFragment.newInstance(
                    51,
                    "4.3",
                    448,
                    subscriptionStatus,
                    getString(R.string.feedback_subject)
                ),
                null
            )

            R.id.menu_share -> {
                val appName = getString(R.string.app_name)
                val appDescription =
                    getString(R.string.app_description)
                val appShareMessage = getString(R.string.app_name)
                // The package_name string is passed as the share URL and app_name doubles as the
                // share message.
                val appUrl = getString(R.string.package_name)

                openScreen(
                    menuItem.title.toString(),
                    ShareFragment.newInstance(
                        appName,
                        appDescription,
                        R.drawable.share_app_icon, appShareMessage, appUrl
                    ),
                    null
                )
            }

            R.id.menu_about -> {
                // Uses the same rule as updateNavHeader: basic only when there is neither an
                // active nor a paused purchase.
                val versionText =
                    if (!ReminderUtils.hasAnyPurchase(this) && !ReminderUtils.isPurchasePaused(this))
                        getString(R.string.basic) + " 4.3"
                    else
                        getString(R.string.premium) + " 4.3"
                openScreen(
                    menuItem.title.toString(),
                    AppInfoFragment.newInstance(
                        resources.getString(
                            R.string.app_name
                        ),
                        versionText,
                        R.drawable.about_app_icon
                    ),
                    null
                )
            }

            R.id.menu_privacy_policy -> {
                // Builds a video address from a string resource and passes it to TutorialActivity
                // under the VIDEO_ID extra.
                val tutorialUrl =
                    "https://www.videos.example/tutorials/mr/${getString(R.string.app_privacy_policy)}.mp4"
                openScreen(
                    "",
                    null,
                    Intent(this@MainActivity, TutorialActivity::class.java)
                        .putExtra("VIDEO_ID", tutorialUrl)
                )
            }
        }

        if (binding.drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout!!.closeDrawer(GravityCompat.START)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        //Pauses the ads
        binding.adView!!.pause()
        // Dismisses any open confirm dialog; onResume shows the profile prompt again if its
        // condition still holds.
        dialog?.dismiss()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupNavigationDrawer()
    }

    override fun onPostResume() {
        super.onPostResume()

        // The retry happens at most once per failed resolution, because the flag is cleared
        // whether or not a retry ran.
        if (retryProviderInstall) {
            ProviderInstaller.installIfNeededAsync(this, this)
        }
        retryProviderInstall = false
    }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // Resolvable errors show the services dialog, whose result goes to providerResultLauncher
        // and whose dismissal goes to onErrorDialogDismissed; others give up at once.
        if (apiAvailability.isUserResolvableError(errorCode)) {
            apiAvailability.showErrorDialogFragment(this, errorCode, providerResultLauncher) {
                onErrorDialogDismissed(this, it)
            }
        } else {
            onProviderInstallGivenUp()
        }
    }

    override fun onProviderInstalled() {}

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Empty arrays mean the request was interrupted, so nothing is forwarded to the helper.
        if (grantResults.isEmpty() || permissions.isEmpty()) {
            return
        }

        // Records the first permission of this request, so onAllPermissionsGranted can tell a
        // storage grant from others.
        AppSettings.message = permissions[0]

        // Centralized permission handling
        PermissionHelper.handlePermissionResult(
            activity = this,
            requestCode = requestCode,
            permissions = arrayOf(*permissions),
            grantResults = grantResults,
            permissionEventListener = this
        )
    }



    override fun onResume() {
        super.onResume()

        // After a restore, the task restarts at StartingScreen; the flag is cleared first so this
        // runs only once.
        if (RestoreBillingManager.restoring) {
            RestoreBillingManager.restoring = false
            startActivity(Intent(this, StartingScreen::class.java))
            finishAffinity()
        }

        //Resumes the ads
        binding.adView!!.resume()

        // Runs on every resume, so the purchase label and the upgrade item follow any change made
        // while away.
        updateNavHeader()

        updateLayoutForFragment(currentFragment)

        // Called on every resume through ReminderUtils.createDailyAlarm.
        ReminderUtils.createDailyAlarm(this)

        if (DeviceUtils.isUserProfile(this)) {
            showPromptDialog()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onCreate skip the notification request after recreation once it has been made.
        outState.putBoolean("isPermissionRequested", isPermissionRequested)

    }

    // Centralized permission result callbacks
    override fun onAllPermissionsGranted() {
        // Acts only when the granted request was for storage and the ringtone screen is still in
        // the container; then it opens the picker.
        if (AppSettings.message == Manifest.permission.READ_EXTERNAL_STORAGE &&
            currentFragment is RingtoneSettingsFragment) {
            (currentFragment as RingtoneSettingsFragment).launchRingtonePicker()
        }
    }

    override fun onPermissionDenied(permission: String) {
        // Only notification and storage denials show a rationale dialog; any other permission is
        // ignored here.
        when (permission) {
            Manifest.permission.POST_NOTIFICATIONS -> {
                PermissionDialogs.showNotificationPermissionDialog(this, this)
            }
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                val rationale = getString(R.string.storage_author_compose_email_attachment_rationale)
                PermissionDialogs.showStoragePermissionDialog(this, rationale, this)
            }
        }
    }

    override fun onPermissionPermanentlyDenied(permission: String) {
        // Permanently denied notification and storage permissions get their own dialogs; any other
        // permission is ignored.
        when (permission) {
            Manifest.permission.POST_NOTIFICATIONS -> {
                PermissionDialogs.showSubtitleDialogThree(this)
            }
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                val rationale = getString(R.string.storage_author_compose_email_attachment_rationale)
                PermissionDialogs.showSubtitleDialogTwo(this, rationale)
            }
        }
    }

    // Direct request methods using PermissionDialogs
    fun requestStoragePermission() {
        // Hands this activity to PermissionDialogs both as host and as event listener, so the
        // result comes back through onRequestPermissionsResult.
        PermissionDialogs.requestStoragePermission(this, this)
    }

    fun requestNotificationPermission() {
        // Reached on the main dispatcher from requestNotificationPermissionIfNeeded after
        // isPermissionRequested has been set.
        PermissionDialogs.requestNotificationPermission(this, this)
    }



}
